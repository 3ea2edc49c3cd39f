/*
 * Callback through which ShareHelper reports, on the UI thread, whether sharing began.
 */
package app.share;

/**
 * Hears how a share went: started is true once the send intent was handed to the system, false
 * when it could not be.
 */
public interface ShareCallback {
    void onShareResult(boolean started);
}
