package com.google.android.gms.ads;

/**
 * STAND-IN for the ads SDK's ad size; not the real SDK. BANNER is the standard banner, 320x50 dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * The SDK offers getWidth() and getHeight() instead of fields.
     */
    public final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
