/*
 * Finishes the MainActivity held as owner.device.host when the dialog button is clicked. Both
 * branches of the mode switch do the same thing, and the host must be a MainActivity for the cast
 * to succeed.
 */
package app.billing;

import android.content.DialogInterface;

import com.lanvedor.app.MainActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final TokenFetchListener owner;

    public FinishOnClickListener(TokenFetchListener owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0 -> ((MainActivity) owner.device.host).finish();
            default -> ((MainActivity) owner.device.host).finish();
        }
    }
}
