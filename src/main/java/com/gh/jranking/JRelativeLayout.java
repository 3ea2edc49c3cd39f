/*
 * Abstract relative layout that swallows every touch reaching its own handler, logs detachment,
 * and holds lifecycleState, which GRankView sets to -1 when it tears down.
 */
package com.gh.jranking;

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
	
	/**
	 * Starts at 0; GRankView runs its teardown only while this is 0 or more.
	 */
	public int lifecycleState = 0;

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(getClass().getSimpleName(), "detached view");
	}

	/**
	 * Returning true stops unhandled touches here; final keeps subclasses from changing this.
	 */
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
}
