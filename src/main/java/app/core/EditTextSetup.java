/*
 * Creates a fresh single-line EditText for the owner, prefilled with the camera's nickname and
 * wired to the supplied editor-action listener. Each run replaces owner.editText with a new view.
 */
package app.core;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velralio.game.TitleState;

/**
 * runnable for initializing EditText view (for receiving user name) routine.
 * it uses attributes of TitleState class.
 */
public final class EditTextSetup implements Runnable
{
    public final TitleState owner;
    public final TextView.OnEditorActionListener editorListener;

    public EditTextSetup(TitleState owner, NoopEditorActionListener editorListener)
    {
        this.owner = owner;
        this.editorListener = editorListener;
    }

    @Override
    public final void run()
    {
        Context context = owner.canvas.context;
        owner.editText = new EditText(context);
        
        owner.editText.setOnEditorActionListener(editorListener);
        owner.editText.setText(owner.canvas.camera.nickname);
        owner.editText.setTextSize(8.0F);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F);
        owner.editText.setLayoutParams(params);
        owner.editText.setSingleLine();
        
        // LengthFilter caps edits at 12 characters. The nickname is set before the filter exists,
        // so a longer nickname is not shortened.
        InputFilter[] filters = { new InputFilter.LengthFilter(12) };
        owner.editText.setFilters(filters);
    }
}
