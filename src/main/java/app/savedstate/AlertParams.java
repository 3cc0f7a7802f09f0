package app.savedstate;

import android.content.Context;
import android.content.DialogInterface;

/**
 * What an alert shows; AlertDialogBuilder fills it and builds the dialog from it.
 */
public final class AlertParams {
    public final Context context;
    public CharSequence message;
    public boolean cancelable = true;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;

    public AlertParams(Context context) {
        this.context = context;
    }
}
