package app.core;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Edit text view listener for no action.
 */
public final class NoopEditorActionListener implements TextView.OnEditorActionListener
{
    /**
     * Returning false leaves the action unconsumed, so the default editor action still runs.
     */
    @Override
    public final boolean onEditorAction(TextView view, int arg1, KeyEvent event)
    {
        return false;
    }
}
