/*
 * Abstract SurfaceView base that passes each constructor straight to SurfaceView and declares
 * SurfaceHolder.Callback, so concrete subclasses must supply the surface created, changed and
 * destroyed callbacks.
 */
package com.gh.jengine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public abstract class JMainCanvas extends SurfaceView implements SurfaceHolder.Callback {
	
	public JMainCanvas(Context context, AttributeSet attrs, int defStyle)
	{ super(context, attrs, defStyle); }

	public JMainCanvas(Context context, AttributeSet attrs)
	{ super(context, attrs); }

	public JMainCanvas(Context context)
	{ super(context); }

	static {
		new Random(System.currentTimeMillis());
		new Random();
	}
}
