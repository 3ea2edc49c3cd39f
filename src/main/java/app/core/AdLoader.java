/*
 * Adds an advertising view to the activity's root layout. When url is null it adds an AdMob banner
 * at the bottom centre; otherwise it adds a JavaScript-enabled WebView that shows url across the
 * display width. It builds views, so run() must execute on the thread that owns rootLayout.
 */
package app.core;

import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.velralio.game.MainCanvas;
import com.velralio.game.MainGame;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * runnable for ad loading routine.
 * it uses attributes of MainCanvas class.
 */
public final class AdLoader implements Runnable
{
    public final MainCanvas canvas;
    public final String url;

    public AdLoader(MainCanvas canvas, String u, String t)
    {
        this.canvas = canvas;
        url = u;
    }

    @Override
    public final void run()
    {
        MainGame activity = canvas.activity;
        float density = activity.getResources().getDisplayMetrics().density;
        // A height of 50 units is scaled to pixels and rounded to the nearest whole number:
        // density 2.0 gives 100.5, which is cast to 100, and density 1.5 gives 75. Only the
        // WebView branch uses this height.
        int height = 50;
        if (density != 1.0F) {
            height = (int)(height * density + 0.5D);
        }
        // The banner branch returns early and leaves webView untouched. The listener is attached
        // before loadAd, so load events reach AdViewCallback.
        if (url == null)
        {
            activity.adView = new AdView(activity);
            activity.adView.setAdSize(AdSize.BANNER);
            activity.adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest request = new AdRequest(builder);
            MainGame.AdViewCallback listener = activity.new AdViewCallback();
            activity.adView.setAdListener(listener);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER);
            activity.adView.setLayoutParams(params);
            activity.rootLayout.addView(activity.adView);
            activity.adView.requestFocus();
            activity.adView.loadAd(request);
            return;
        }
        activity.webView = new WebView(activity);
        activity.webView.getSettings().setJavaScriptEnabled(true);
        activity.webView.loadUrl(url);
        activity.rootLayout.addView(activity.webView, activity.display.getWidth(), height);
    }
}
