/*
 * Abstract linear layout that swallows every touch reaching its own onTouchEvent and logs
 * detachment under the concrete subclass's simple name.
 */
package com.gh.jengine;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public abstract class JLinearLayout extends LinearLayout
{
	public JLinearLayout(Context context) {
		super(context);
	}
	
	public JLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Returning true claims each gesture, so a touch no child handles stops here and does not
	 * reach views behind; final keeps subclasses from changing this.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Consume all touch events
		return true;
	}
	
	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(getClass().getSimpleName(), "detached view");
	}

	/**
	 * Does nothing by default; subclasses may override it.
	 */
	public void setNetAction(boolean bNetAction)
	{}
}
