/*
 * Shadows Toast so a toast's view also reaches the window: makeText gives toasts of apps targeting
 * 29 or lower a TextView of their text, and show(), after ShadowToast records the toast, adds that
 * view as a non-focusable panel and removes it after 3500 ms for LENGTH_LONG, else 2000 ms.
 */
package com.velralio.game.start;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/**
 * Toasts as the OS shows them: for an app that targets 29 or less a text toast has its view, and
 * a shown toast's view is on the screen for its duration (Robolectric only records toasts).
 */
@Implements(Toast.class)
public class HostToast extends ShadowToast {
	@RealObject Toast realToast;

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		if (context.getApplicationInfo().targetSdkVersion <= 29) {
			TextView view = new TextView(context);
			view.setText(text);
			toast.setView(view);
		}
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		// Goes through the text overload so resource-based toasts get the view too.
		return makeText(context, context.getString(resId), duration);
	}

	@Override
	@Implementation
	protected void show() {
		super.show();
		final View view = realToast.getView();
		// No view means nothing to place; a view that has a parent is still shown from an earlier
		// show(), so it is not added twice.
		if (view == null || view.getParent() != null) {
			return;
		}
		final WindowManager windows = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
		// -2 is WRAP_CONTENT for both width and height, so the panel is only as big as the text.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		windows.addView(view, params);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				windows.removeView(view);
			}
		}, realToast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
	}
}
