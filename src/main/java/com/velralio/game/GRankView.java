/*
 * A JAbsLayout that takes itself out of the view tree. removeSelf uses the inherited state field
 * as a one-shot flag, so detaching from its parent and dropping its children happen at most once,
 * whether removeSelf is called directly or runs when the view is detached.
 */
package com.velralio.game;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.regex.Pattern;

public class GRankView extends JAbsLayout
{
    @Override
    public final void finalize()
        throws Throwable
    {
        super.finalize();
    }

    public GRankView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        new Animation.AnimationListener() {

            public final void onAnimationEnd(Animation animation)
            {
                removeSelf();
            }

            public final void onAnimationRepeat(Animation animation)
            {
            }

            public final void onAnimationStart(Animation animation)
            {
            }
        };
        Pattern.compile("[a-zA-Z_0-9]*");
        new callbacks.ResultListener() {

            public final void onResult(int code)
            {
                if (code != 0)
                {
                    if (code == 1)
                        throw new NullPointerException();
                    if (code == 3)
                        throw new NullPointerException();
                    if (code == 4)
                        throw new NullPointerException();
                }
            }
        };
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Any detach, however it is started, ends in removeSelf, so a detached rank view also
        // loses its children.
        removeSelf();
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    /**
     * Sets state to -1 before parent.removeView, which can detach the view and re-enter this
     * method through onDetachedFromWindow. Example: state 0 becomes -1, removeView runs,
     * onDetachedFromWindow calls removeSelf, and that call sees -1 and returns after the log line.
     */
    public final void removeSelf()
    {
        Log.d("rank", "del()");
        if (state < 0)
            return;
        state = -1;
        ViewGroup parent = (ViewGroup)getParent();
        if (parent != null)
            parent.removeView(this);
        // Children are cleared even when the view had no parent.
        removeAllViews();
    }
}
