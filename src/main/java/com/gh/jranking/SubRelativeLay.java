/*
 * Base layout for the ranking views, holding a state value and the owning RankActivity; it logs
 * its class name when detached and takes every touch that reaches it.
 */
package com.gh.jranking;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public abstract class SubRelativeLay extends RelativeLayout
{
	public int state = 0;
	public RankActivity activity;
  
	public SubRelativeLay(Context context)
	{
		super(context);
	}
	
	public SubRelativeLay(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Empty here, so calling it has no effect unless a subclass overrides it.
	 */
	public void setNetAction(boolean stime)
	{
		
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		Log.d(this.getClass().getSimpleName(), "detached view");
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent ev)
	{
	
		// Returning true consumes each touch event, so it is not passed up to the parent view.
		return true;
	}
}
