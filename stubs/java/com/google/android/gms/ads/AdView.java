package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * STAND-IN for the ads SDK's banner view; not the real SDK, and it fetches nothing. It shows a plain
 * placeholder banner (a dark orange bar with the word "AD") of the set ad size, and loadAd(request)
 * reports "loaded" to the listener at once.
 */
public class AdView extends View {
    private AdSize size = AdSize.BANNER;
    private String adUnitId;
    private AdListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context) {
        super(context);
    }

    /**
     * Settable again here; the SDK allows setting the ad size only once.
     */
    public void setAdSize(AdSize size) {
        this.size = size;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad: the placeholder needs nothing, so the listener hears "loaded" at once. */
    public void loadAd(AdRequest request) {
        // No check that ad size and unit id were set first, which the SDK demands before loadAd.
        invalidate();
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.width * density + 0.5f), widthMeasureSpec),
                resolveSize((int) (size.height * density + 0.5f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.rgb(200, 90, 0));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() * 0.6f);
        canvas.drawText("AD", getWidth() / 2f, getHeight() * 0.75f, paint);
    }
}
