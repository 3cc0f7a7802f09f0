/*
 * Dispatches a dialog click by code to one of thirty private handlers, each with an empty body, so
 * a click runs no code of this class whatever the code is. Codes 0 to 29 map to ignoreClick1
 * through ignoreClick30, one number above the code. Any other code matches no case and leaves the
 * switch without a call. No state beyond the final code is kept, so one instance can serve any
 * number of clicks.
 */
package app.billing;

import android.content.DialogInterface;

/**
 * Dialog button listener without an action of its own; clicking only
 * dismisses the dialog. {@link #code} tells the call sites apart.
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    /**
     * Set once at construction. ErrorDialogTask passes 0, RegisterUiTask 22, RegisterResultTask
     * 24, RegisterMailTask 25 and 26, and RegisterFailureTask 27.
     */
    public final int code;

    public ChoiceClickListener(int code) {
        this.code = code;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Example: code 22, given to the duplicate-user dialog of RegisterUiTask, selects
        // ignoreClick23. The dialog and which arguments are passed on but never read.
        switch (code) {
            case 0 -> ignoreClick1(dialog, which);
            case 1 -> ignoreClick2(dialog, which);
            case 2 -> ignoreClick3(dialog, which);
            case 3 -> ignoreClick4(dialog, which);
            case 4 -> ignoreClick5(dialog, which);
            case 5 -> ignoreClick6(dialog, which);
            case 6 -> ignoreClick7(dialog, which);
            case 7 -> ignoreClick8(dialog, which);
            case 8 -> ignoreClick9(dialog, which);
            case 9 -> ignoreClick10(dialog, which);
            case 10 -> ignoreClick11(dialog, which);
            case 11 -> ignoreClick12(dialog, which);
            case 12 -> ignoreClick13(dialog, which);
            case 13 -> ignoreClick14(dialog, which);
            case 14 -> ignoreClick15(dialog, which);
            case 15 -> ignoreClick16(dialog, which);
            case 16 -> ignoreClick17(dialog, which);
            case 17 -> ignoreClick18(dialog, which);
            case 18 -> ignoreClick19(dialog, which);
            case 19 -> ignoreClick20(dialog, which);
            case 20 -> ignoreClick21(dialog, which);
            case 21 -> ignoreClick22(dialog, which);
            case 22 -> ignoreClick23(dialog, which);
            case 23 -> ignoreClick24(dialog, which);
            case 24 -> ignoreClick25(dialog, which);
            case 25 -> ignoreClick26(dialog, which);
            case 26 -> ignoreClick27(dialog, which);
            case 27 -> ignoreClick28(dialog, which);
            case 28 -> ignoreClick29(dialog, which);
            case 29 -> ignoreClick30(dialog, which);
        }
    }

    /**
     * This is empty like every other handler here. To give one call site an action, edit the
     * handler numbered one above that site's code, not the handler with the same number.
     */
    private void ignoreClick1(DialogInterface dialog, int which) {
    }

    private void ignoreClick2(DialogInterface dialog, int which) {
    }

    private void ignoreClick3(DialogInterface dialog, int which) {
    }

    private void ignoreClick4(DialogInterface dialog, int which) {
    }

    private void ignoreClick5(DialogInterface dialog, int which) {
    }

    private void ignoreClick6(DialogInterface dialog, int which) {
    }

    private void ignoreClick7(DialogInterface dialog, int which) {
    }

    private void ignoreClick8(DialogInterface dialog, int which) {
    }

    private void ignoreClick9(DialogInterface dialog, int which) {
    }

    private void ignoreClick10(DialogInterface dialog, int which) {
    }

    private void ignoreClick11(DialogInterface dialog, int which) {
    }

    private void ignoreClick12(DialogInterface dialog, int which) {
    }

    private void ignoreClick13(DialogInterface dialog, int which) {
    }

    private void ignoreClick14(DialogInterface dialog, int which) {
    }

    private void ignoreClick15(DialogInterface dialog, int which) {
    }

    private void ignoreClick16(DialogInterface dialog, int which) {
    }

    private void ignoreClick17(DialogInterface dialog, int which) {
    }

    private void ignoreClick18(DialogInterface dialog, int which) {
    }

    private void ignoreClick19(DialogInterface dialog, int which) {
    }

    private void ignoreClick20(DialogInterface dialog, int which) {
    }

    private void ignoreClick21(DialogInterface dialog, int which) {
    }

    private void ignoreClick22(DialogInterface dialog, int which) {
    }

    private void ignoreClick23(DialogInterface dialog, int which) {
    }

    private void ignoreClick24(DialogInterface dialog, int which) {
    }

    private void ignoreClick25(DialogInterface dialog, int which) {
    }

    private void ignoreClick26(DialogInterface dialog, int which) {
    }

    private void ignoreClick27(DialogInterface dialog, int which) {
    }

    private void ignoreClick28(DialogInterface dialog, int which) {
    }

    private void ignoreClick29(DialogInterface dialog, int which) {
    }

    /**
     * Reached only for code 29, the highest code the switch handles.
     */
    private void ignoreClick30(DialogInterface dialog, int which) {
    }
}
