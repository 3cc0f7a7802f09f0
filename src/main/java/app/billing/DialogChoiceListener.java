/*
 * Dialog button listener tagged with an integer index, so one class can serve the buttons of
 * several dialogs.
 */
package app.billing;

import android.content.DialogInterface;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction; values outside 0 to 6 fall through the switch just as the listed ones
     * do.
     */
    public final int index;

    public DialogChoiceListener(int index) {
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // No variant does more than let the dialog close.
        switch (index) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
        }
    }
}
