/*
 * Answers a page's JavaScript prompt from the dialog button this listener is attached to.
 */
package app.web;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

/** A JS prompt's button: action 1 answers the page with the text typed, any other cancels it. */
public final class PromptButtonListener implements DialogInterface.OnClickListener {
    public final int action;
    public final JsPromptResult result;
    public final EditText input;

    public PromptButtonListener(int action, JsPromptResult result, EditText input) {
        this.action = action;
        this.result = result;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action == 1) {
            // The text is read when the button is tapped. An empty field confirms an empty string,
            // and the button index which is not consulted.
            result.confirm(input.getText().toString());
        } else {
            result.cancel();
        }
    }
}
