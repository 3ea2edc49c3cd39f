/*
 * Dialog button listener whose only action is to dismiss the dialog that was clicked.
 */
package com.velralio.game;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
