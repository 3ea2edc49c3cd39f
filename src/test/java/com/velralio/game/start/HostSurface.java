/*
 * Gives every SurfaceView a holder backed by a bitmap that tests can create, draw on and read.
 * getHolder always returns the same Holder for a view; a test calls create to size the bitmap and
 * fire surfaceCreated then surfaceChanged on each callback, after which lockCanvas hands out a
 * Canvas on that bitmap, snapshot copies it and destroy fires surfaceDestroyed.
 */
package com.velralio.game.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a SurfaceView, which Robolectric leaves out: each SurfaceView gets a holder
 * whose lockCanvas draws into a screen bitmap, and {@link #create} fires the surface callbacks
 * the way the OS does once the window is shown.
 */
@Implements(SurfaceView.class)
public class HostSurface extends ShadowSurfaceView {

	/**
	 * One holder per view's shadow, so each getHolder call sees the callbacks registered earlier.
	 */
	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public static Holder holderOf(SurfaceView view) {
		return (Holder) view.getHolder();
	}

	/** A holder over a bitmap; the game thread draws into it while it holds the holder's lock. */
	public static final class Holder implements SurfaceHolder {
		private final List<Callback> callbacks = new ArrayList<Callback>();
		public Bitmap screen;

		/** Gives the surface its size and fires surfaceCreated and surfaceChanged. */
		public void create(int width, int height) {
			screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Iterating a copy lets a callback add or remove callbacks during the call without a
			// ConcurrentModificationException.
			for (Callback c : new ArrayList<Callback>(callbacks)) {
				c.surfaceCreated(this);
				c.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
			}
		}

		public void destroy() {
			for (Callback c : new ArrayList<Callback>(callbacks)) {
				// screen is left in place, so lockCanvas still returns a canvas after destroy.
				c.surfaceDestroyed(this);
			}
		}

		/** A copy of what the surface shows now. */
		public Bitmap snapshot() {
			// Synchronized on the holder, so drawing that holds the same lock cannot run during
			// the copy.
			synchronized (this) {
				return screen.copy(Bitmap.Config.ARGB_8888, false);
			}
		}

		@Override public void addCallback(Callback callback) { callbacks.add(callback); }
		@Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) { }
		@Override public void setFixedSize(int width, int height) { }
		@Override public void setSizeFromLayout() { }
		@Override public void setFormat(int format) { }
		@Override public void setKeepScreenOn(boolean screenOn) { }
		/**
		 * Null before create; after it each call wraps the same bitmap, so unlockCanvasAndPost has
		 * nothing to post.
		 */
		@Override public Canvas lockCanvas() { return screen == null ? null : new Canvas(screen); }
		@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		@Override public void unlockCanvasAndPost(Canvas canvas) { }
		/**
		 * Reports 0x0 until create has made the bitmap.
		 */
		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, screen == null ? 0 : screen.getWidth(), screen == null ? 0 : screen.getHeight()); }
		@Override public Surface getSurface() { return null; }
	}
}
