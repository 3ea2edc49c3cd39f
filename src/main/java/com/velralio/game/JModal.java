/*
 * An Activity that also acts as a View click listener through its onClick method.
 */
package com.velralio.game;

import android.app.Activity;
import android.view.View;

public class JModal extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View argv) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
