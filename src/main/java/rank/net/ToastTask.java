package rank.net;

import android.content.Context;
import android.widget.Toast;

import com.gh.jranking.RankActivity;

public final class ToastTask implements Runnable {
    public final String message;
    public final Context context;

    public ToastTask(RankActivity activity, String message) {
        this.context = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        // This must run on a thread with a Looper, such as the UI thread.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
