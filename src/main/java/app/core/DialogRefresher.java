/*
 * Rebuilds a managed dialog. removeDialog drops the Activity's cached instance for dialogId, so
 * the following showDialog calls onCreateDialog again instead of redisplaying the old dialog.
 */
package app.core;

import android.app.Activity;

import com.velralio.game.MainCanvas;

/**
 * runnable for refreshing dialog routine.
 * it uses attributes of MainCanvas class.
 */
public final class DialogRefresher implements Runnable
{
    public final MainCanvas canvas;
    public final int dialogId;

    public DialogRefresher(MainCanvas canvas, int dialogId)
    {
        this.canvas = canvas;
        this.dialogId = dialogId;
    }

    @Override
    public final void run()
    {
        Activity activity = canvas.activity;
        activity.removeDialog(dialogId);
        canvas.activity.showDialog(dialogId);
    }
}
