/*
 * A concrete share callback that stores 1 or -1 in shareState and logs which of the two outcomes
 * arrived.
 */
package share;

import android.util.Log;

/**
 * The result screen's share callback: keeps how the share went.
 */
public class ResultData extends app.result.ResultData {

    @Override
    public void onShareResult(boolean started) {
        shareState = started ? 1 : -1;
        Log.d("VELRALIO", "share " + (started ? "started" : "failed"));
    }
}
