package com.velralio.game;

import android.graphics.Bitmap;

/**
 * Holds one bitmap together with a rectangle (x, y, width, height) inside it; the bitmap
 * constructor covers the whole image from the origin. recycleBitmap frees the bitmap and nulls the
 * field, so a later call or the finalizer finds nothing left to recycle.
 */
public final class BitmapSlot {

    public Bitmap bitmap;
    public int x;
    public int y;
    public int width;
    public int height;

    public BitmapSlot() {
    }

    public BitmapSlot(Bitmap source) {
        this.bitmap = source;
        this.x = 0;
        this.y = 0;
        this.width = source.getWidth();
        this.height = source.getHeight();
    }

    public final void recycleBitmap() {
        if (this.bitmap == null) {
            return;
        }
        this.bitmap.recycle();
        this.bitmap = null;
    }

    @Override
    public final void finalize() throws Throwable {

        super.finalize();
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
        this.bitmap = null;
    }
}
