/*
 * Dialog button handler that closes the MainActivity reached through a
 * CheckLoginCompleteListener's device.
 */
package app.billing;

import android.content.DialogInterface;

import com.lanvedor.app.MainActivity;

/**
 * Both kinds close the activity. host.device.host must be a MainActivity, or the cast throws.
 */
public final class FinishActivityDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final CheckLoginCompleteListener host;

    public FinishActivityDialogListener(CheckLoginCompleteListener host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // kind only selects between two branches that do the same thing.
        switch (kind) {
            case 0:
                ((MainActivity) host.device.host).finish();
                break;
            default:
                ((MainActivity) host.device.host).finish();
                break;
        }
    }
}
