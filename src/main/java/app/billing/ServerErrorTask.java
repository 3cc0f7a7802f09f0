/*
 * Shows login-check dialogs or starts background work, and every branch casts owner.target to
 * TokenFetchListener. That listener's device.host must be a MainActivity, which supplies the
 * dialog context, the messages and the button labels. The dialog branches differ only in their
 * message and in the DialogActionListener mode: 5, 6 or 7.
 */
package app.billing;

import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

import app.adapters.MultiAdapter;
import app.dialogs.AlertDialogBuilder;
import app.device.DeviceIdentity;

/**
 * UI-thread reactions for the token-based login check.
 *
 * Per-mode behavior:
 *   0 - server-unreachable dialog
 *   1 - server-error dialog
 *   2 - starts a background thread for the device identity
 *   other - server-error dialog
 */
public final class ServerErrorTask implements Runnable {
    /**
     * Modes 0 and 1 choose their own dialogs, and 2 starts the background thread. Any other value
     * shows the server-error dialog with listener mode 7.
     */
    public final int mode;

    public final MultiAdapter owner;

    public ServerErrorTask(MultiAdapter owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                TokenFetchListener tokenFetch = (TokenFetchListener) owner.target;
                AlertDialogBuilder builder = new AlertDialogBuilder((MainActivity) tokenFetch.device.host);
                String message = ((MainActivity) tokenFetch.device.host).getString(R.string.am_servernoresponse);
                builder.params.message = message;
                builder.setPositiveButton(((MainActivity) tokenFetch.device.host).getString(R.string.btn_ok), new DialogActionListener(this, 5));
                builder.show();
            }
            case 1 -> {
                TokenFetchListener tokenFetch = (TokenFetchListener) owner.target;
                AlertDialogBuilder builder = new AlertDialogBuilder((MainActivity) tokenFetch.device.host);
                String message = ((MainActivity) tokenFetch.device.host).getString(R.string.am_servererr);
                builder.params.message = message;
                builder.setPositiveButton(((MainActivity) tokenFetch.device.host).getString(R.string.btn_ok), new DialogActionListener(this, 6));
                builder.show();
            }
            case 2 -> {
                // device.extra of the listener's DeviceIdentity must itself be a DeviceIdentity,
                // or this cast throws ClassCastException.
                DeviceIdentity device = (DeviceIdentity) ((TokenFetchListener) owner.target).device.extra;
                // Runs on a new thread, not on the thread that calls run. Nothing here waits for
                // the thread or keeps a reference to it.
                new Thread(new app.tasks.PostedTask(device, 26)).start();
            }
            // Uses the same message as case 1; only the listener mode differs, 7 instead of 6.
            default -> {
                TokenFetchListener tokenFetch = (TokenFetchListener) owner.target;
                AlertDialogBuilder builder = new AlertDialogBuilder((MainActivity) tokenFetch.device.host);
                String message = ((MainActivity) tokenFetch.device.host).getString(R.string.am_servererr);
                builder.params.message = message;
                builder.setPositiveButton(((MainActivity) tokenFetch.device.host).getString(R.string.btn_ok), new DialogActionListener(this, 7));
                builder.show();
            }
        }
    }
}
