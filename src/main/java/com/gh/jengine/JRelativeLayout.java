/*
 * Abstract relative layout that swallows every touch reaching its own onTouchEvent, logs
 * detachment under the subclass's simple name, and offers an empty setNetAction hook.
 */
package com.gh.jengine;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public abstract class JRelativeLayout extends RelativeLayout
{
	public JRelativeLayout(Context context, AttributeSet attrs)
	{ super(context, attrs); }

	public JRelativeLayout(Context context)
	{ super(context); }

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// 수납
		return true;
	}

	/**
	 * Does nothing by default; subclasses may override it.
	 */
	public void setNetAction(boolean bNetAction) {
	}
	
	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(getClass().getSimpleName(), "detached view");
	}
}
