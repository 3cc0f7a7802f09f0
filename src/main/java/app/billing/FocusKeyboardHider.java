/*
 * Hides the soft keyboard when a view loses focus, using the form's activity to get the input
 * method service.
 */
package app.billing;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class FocusKeyboardHider implements View.OnFocusChangeListener {
    public final RegistrationForm host;

    public FocusKeyboardHider(RegistrationForm host) {
        this.host = host;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus is ignored. HIDE_NOT_ALWAYS leaves a keyboard open if it was forced open.
        if (hasFocus)
            return;
        InputMethodManager imm = (InputMethodManager) this.host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
