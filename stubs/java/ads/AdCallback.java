package ads;

/**
 * STAND-IN for the ads SDK's ad listener (minified name ads.AdCallback as the game uses it); not the
 * real SDK. The stand-in AdView calls onLoaded when it has "loaded" its placeholder.
 */
public abstract class AdCallback {

    public void onOpened() {
    }

    public void onClosed() {
    }

    public void onLoaded() {
    }
}
