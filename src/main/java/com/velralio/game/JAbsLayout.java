/*
 * Base AbsoluteLayout for game views. Its state field starts at 0 and subclasses can use it as a
 * flag; GRankView sets it to -1 once removed. Touches that reach this view are always consumed.
 */
package com.velralio.game;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

public abstract class JAbsLayout extends AbsoluteLayout
{
    public int state;

    public JAbsLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.state = 0;
    }

    public JAbsLayout(Context context)
    {
        super(context);
        this.state = 0;
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        Log.d(this.getClass().getSimpleName(), "detached view");
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        // Returning true consumes every touch that reaches this view, so it does not fall through
        // to views behind it.
        return true;
    }

    /**
     * No-op hook that subclasses can override.
     */
    public void setNetAction(boolean enabled)
    {
    }
}
