package app.billing;

import android.content.DialogInterface;

import com.lanvedor.app.MainActivity;

/**
 * Both kinds close the activity. host.owner.context must be a MainActivity, or the cast throws.
 */
public final class FinishActivityDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final StateHolder host;

    public FinishActivityDialogListener(StateHolder host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((MainActivity) host.owner.context).finish();
                break;
            default:
                ((MainActivity) host.owner.context).finish();
                break;
        }
    }
}
