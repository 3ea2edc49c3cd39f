/*
 * Plain Activity that also serves as a View click listener.
 */
package com.gh.jengine;

import android.app.Activity;
import android.view.View;

public class JModal extends Activity implements View.OnClickListener
{

	@Override
	public void onClick(View v) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
