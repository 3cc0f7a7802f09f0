package app.billing;

import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

import app.adapters.MultiAdapter;
import app.dialogs.AlertDialogBuilder;

/**
 * Shows a message dialog for the login check started by
 * {@link CheckLoginCompleteListener}.
 *
 * Per-mode behavior:
 *   0 - shows {@link #message} with an "OK" button
 *   other - shows the server-error text followed by {@link #message}
 *       with an "End" button
 */
public final class ErrorDialogTask implements Runnable {
    /**
     * Text from the login check. In the default mode it follows the server-error text with no
     * separator, for example "error" + "42" gives "error42".
     */
    public final String message;

    public final int mode;

    public final MultiAdapter owner;

    public ErrorDialogTask(MultiAdapter owner, String message, int mode) {
        this.owner = owner;
        this.message = message;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                // owner.target must be a CheckLoginCompleteListener, and its device.host must be
                // a MainActivity; otherwise these casts throw ClassCastException.
                CheckLoginCompleteListener loginCheck = (CheckLoginCompleteListener) owner.target;
                AlertDialogBuilder builder = new AlertDialogBuilder((MainActivity) loginCheck.device.host);
                builder.params.message = message;
                // Code 0 only closes the dialog.
                builder.setPositiveButton(((MainActivity) loginCheck.device.host).getString(R.string.btn_ok), new ChoiceClickListener(0));
                builder.show();
            }
            default -> {
                CheckLoginCompleteListener loginCheck = (CheckLoginCompleteListener) owner.target;
                AlertDialogBuilder builder = new AlertDialogBuilder((MainActivity) loginCheck.device.host);
                String text = ((MainActivity) loginCheck.device.host).getString(R.string.am_servererr) + message;
                builder.params.message = text;
                // Listener code 4 is the only action for this dialog.
                builder.setPositiveButton(((MainActivity) loginCheck.device.host).getString(R.string.btn_end), new DialogActionListener(this, 4));
                builder.show();
            }
        }
    }
}
