/*
 * Builds one send intent from an optional recipient list, subject, file, text and type. It then
 * starts a chooser for that intent on the UI thread and tells the callback whether the start
 * succeeded. Only the first element of each array is used, except recipients, which are attached
 * whole.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Shares files through the system's send intent (ACTION_SEND in a chooser), on the UI thread.
 */
public final class ShareHelper {

    /**
     * Each array may be empty: recipients, subjects (first used), files (the first is attached as
     * a file Uri), texts (first used as the text) and types (first used as the MIME type; JPEG when
     * none).
     */
    public static void share(final Activity activity, final ShareCallback callback, String[] recipients,
            String[] subjects, String[] files, String[] texts, String[] types) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // Elements after the first are ignored here and below; an empty types array gives
        // image/jpeg.
        intent.setType(types.length > 0 ? types[0] : "image/jpeg");
        if (recipients.length > 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        }
        if (subjects.length > 0) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subjects[0]);
        }
        if (files.length > 0) {
            // Only the array's length decides whether a stream is attached; the path itself is not
            // checked before it becomes a Uri.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(files[0])));
        }
        if (texts.length > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, texts[0]);
        }
        // Building the intent happens on the calling thread, while startActivity and the callback
        // both run later on the UI thread, so the callback always follows the start attempt.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean started = false;
                try {
                    activity.startActivity(Intent.createChooser(intent, null));
                    started = true;
                } catch (RuntimeException e) {
                    Log.e("VELRALIO", "share failed", e);
                }
                // A null callback is allowed; the outcome is then visible only in the log, and
                // only on failure.
                if (callback != null) {
                    callback.onShareResult(started);
                }
            }
        });
    }
}
