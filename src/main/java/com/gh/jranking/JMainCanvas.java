/*
 * Abstract SurfaceView base for the ranking package; its three constructors pass straight to
 * SurfaceView, and it adds no surface callbacks of its own.
 */
package com.gh.jranking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.Random;

public abstract class JMainCanvas extends SurfaceView
{
	public JMainCanvas(Context context, AttributeSet attrs, int defStyle)
	{ super(context, attrs, defStyle); }

	public JMainCanvas(Context context, AttributeSet attrs)
	{ super(context, attrs); }

	public JMainCanvas(Context context)
	{ super(context); }

	static {
		new Random(System.currentTimeMillis());
	}
}
