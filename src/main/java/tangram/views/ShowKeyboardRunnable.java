/*
 * Focuses the given EditText and asks the input method manager to show the soft keyboard for it.
 * EditTextComponent posts it after each bind.
 */
package tangram.views;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ShowKeyboardRunnable implements Runnable {

    public final EditText target;

    public ShowKeyboardRunnable(EditText view) {
        this.target = view;
    }

    @Override
    public void run() {
        target.requestFocus();
        InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as implicit, so the system may decline it or hide the
        // keyboard again, unlike SHOW_FORCED.
        imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
    }
}
