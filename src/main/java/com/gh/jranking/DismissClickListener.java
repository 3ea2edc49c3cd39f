/*
 * Closes the dialog whose button was clicked, and does nothing else.
 */
package com.gh.jranking;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		dialog.dismiss();
	}
	
}
