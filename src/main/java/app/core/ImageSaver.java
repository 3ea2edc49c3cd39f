/*
 * Runs on its own thread to write the result bitmap as a JPEG into the app's cache directory, then
 * passes the file path to ShareHelper for sharing. Any exception, from opening the file through
 * sharing, is logged. If writing fails, the share step does not run.
 */
package app.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.velralio.game.MainGame;

import app.result.ResultData;
import app.share.ShareCallback;
import app.share.ShareHelper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * thread for writing the resulting image file and sharing it.
 * it uses parameters of MainGame class.
 */
public final class ImageSaver extends Thread
{
    public final MainGame game;
    public final Bitmap bitmap;
    public final Activity activity;
    public final ShareCallback shareHandler;

    public ImageSaver(MainGame parent, Bitmap result, MainGame activity, ResultData handler)
    {
        game = parent;
        bitmap = result;
        this.activity = activity;
        shareHandler = handler;
    }

    @Override
    public final void run()
    {
        try
        {
            // Because the file name is fixed, each save overwrites the previous image. The value
            // 80 is the JPEG quality on a scale of 0 to 100.
            File file = new File(game.getCacheDir(), "velralio.jpg");
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
            ShareHelper.share(activity, shareHandler, new String[0], new String[0],
                                new String[] { file.getPath() }, new String[] { "" }, new String[0]);
        }
        catch (Exception ex)
        {
            int state = MainGame.lifecycleState;
            Log.e("VELRALIO", "exception while writing image", ex);
        }
    }
}
