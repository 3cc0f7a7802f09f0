/*
 * Holds an alert's content in an AlertParams until show() reads it into a framework dialog. The
 * setters only write fields, so they may be called in any order, and show() uses whatever the
 * fields hold at that moment. No setter covers the negative button; callers write its text and
 * listener into params directly.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.savedstate.AlertParams;

/**
 * Collects an alert's texts and buttons in params, then builds and shows a framework AlertDialog.
 */
public final class AlertDialogBuilder {
    public final AlertParams params;

    public AlertDialogBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public final void setMessage(int textRes) {
        // getText keeps any styling of the resource text, so its spans reach the dialog.
        params.message = params.context.getText(textRes);
    }

    public final void setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        // Both overloads end in setPositiveButtonText, so the last call replaces text and listener
        // together.
        setPositiveButtonText(params.context.getText(textRes), listener);
    }

    public final void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButtonText(text, listener);
    }

    public final void setPositiveButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
        params.positiveButtonText = text;
        params.positiveButtonListener = listener;
    }

    /**
     * A button without text is left out of the dialog.
     */
    public final AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context);
        builder.setMessage(params.message);
        // cancelable stays true unless a caller changes params, which lets the back key dismiss
        // the alert.
        builder.setCancelable(params.cancelable);
        if (params.positiveButtonText != null) {
            builder.setPositiveButton(params.positiveButtonText, params.positiveButtonListener);
        }
        if (params.negativeButtonText != null) {
            builder.setNegativeButton(params.negativeButtonText, params.negativeButtonListener);
        }
        // Each call builds and displays a new dialog.
        return builder.show();
    }
}
