/*
 * Button handler for registration error dialogs that always finishes the form's activity, whatever
 * kind it was given.
 */
package app.billing;

import android.content.DialogInterface;

public final class DialogFinishListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final RegistrationForm screen;

    public DialogFinishListener(RegistrationForm screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every branch, default included, calls finish. RegisterButtonClickListener's error
        // dialogs pass kinds 1–6, and any other value lands in default with the same result.
        switch (kind) {
            case 0:
                screen.activity.finish();
                break;
            case 1:
                screen.activity.finish();
                break;
            case 2:
                screen.activity.finish();
                break;
            case 3:
                screen.activity.finish();
                break;
            case 4:
                screen.activity.finish();
                break;
            case 5:
                screen.activity.finish();
                break;
            case 6:
                screen.activity.finish();
                break;
            default:
                screen.activity.finish();
        }
    }
}
