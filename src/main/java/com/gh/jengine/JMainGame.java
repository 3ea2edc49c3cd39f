/*
 * Base game activity that builds two full-size frame layouts, keeps the screen on, and can open a
 * web page in another app. onCreate and onResume are final, so subclasses cannot replace them.
 * onResume registers a UserPresentReceiver only while the keyguard is up and none is pending. The
 * receiver and onDestroy each unregister it and null the shared userPresentReceiver field, so at
 * most one registration exists at a time.
 */
package com.gh.jengine;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class JMainGame extends Activity
{

	public FrameLayout fullLayout;
	public FrameLayout centerLayout;
	public UserPresentReceiver userPresentReceiver;

	/**
	 * A null Url, or one of four characters or fewer, is replaced by a fixed default before the
	 * view intent is sent; for example "abcd" falls back and "a.com" does not.
	 */
	public void OpenHeroWeb(String Url)
	{
		if ((Url==null) || (Url.length() <= 4))
			Url = "http://store.example/";
		// startActivity throws ActivityNotFoundException when no installed app can handle the URI.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Url)));
	}

	
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		windowManager.getDefaultDisplay();

		// Both layouts get match-parent params, but this method does not attach either one to the
		// window.
		fullLayout = new FrameLayout(this);
		FrameLayout.LayoutParams fullParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		fullLayout.setLayoutParams(fullParam);

		centerLayout = new FrameLayout(this);
		// The CENTER gravity only has an effect when the parent of this layout is a FrameLayout.
		FrameLayout.LayoutParams centerParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
		centerLayout.setLayoutParams(centerParam);

		// Keeps the display from sleeping while this activity's window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		
		// While the lock screen is up, wait for ACTION_USER_PRESENT, which is sent once the user
		// unlocks. The receiver unregisters itself on the first one, or at destroy; one that is
		// still waiting is kept.
		KeyguardManager keyMan = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		if(keyMan.inKeyguardRestrictedInputMode() && userPresentReceiver == null)
		{
			 final IntentFilter filter = new IntentFilter();
			 filter.addAction(Intent.ACTION_USER_PRESENT);
			 userPresentReceiver = new UserPresentReceiver();
			 registerReceiver(userPresentReceiver, filter);
		} 
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// This covers destruction while the device is still locked; nulling the field afterwards
		// stops a late broadcast from unregistering the receiver a second time, which would throw
		// IllegalArgumentException.
		if(userPresentReceiver != null)
		{
			unregisterReceiver(userPresentReceiver);
			userPresentReceiver = null;
		}
	}
	
	
	/**
	 * Non-static inner class, so it can reach the enclosing activity's field; apart from
	 * unregistering itself it does nothing.
	 */
	public final class UserPresentReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals(Intent.ACTION_USER_PRESENT))
			{
				JMainGame activity = JMainGame.this;
				
				// Reads the activity's field instead of using this, so a receiver that onDestroy
				// has already cleared is not unregistered again.
				UserPresentReceiver receiver = activity.userPresentReceiver;
				if(receiver != null)
				{
					activity.unregisterReceiver(receiver);
					activity.userPresentReceiver = null;
				}
			}
		}
	}
}
