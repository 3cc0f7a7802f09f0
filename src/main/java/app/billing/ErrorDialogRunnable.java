/*
 * Shows an error dialog on the registration form's activity after hiding its progress indicator,
 * choosing the message and button by mode. Every branch casts the owner's extra field to
 * RegistrationForm, so that field must hold one when run is called. The branches differ only in
 * string resources and in the DialogActionListener mode given to the positive button: 21, 22 or
 * 23.
 */
package app.billing;

import com.lanvedor.app.R;

import app.device.DeviceIdentity;
import app.dialogs.AlertDialogBuilder;

/**
 * Hides the progress indicator and shows an error dialog for the
 * {@link RegistrationForm} held by the device identity.
 *
 * Per-mode behavior:
 *   0 - server-unreachable dialog
 *   1 - server-error dialog
 *   other - application-error dialog, then shows screen p_reg4a
 */
public final class ErrorDialogRunnable implements Runnable {
    /**
     * Any value other than 0 and 1 selects the default branch. For example, 5 behaves exactly like
     * 2.
     */
    public final int mode;

    public final DeviceIdentity owner;

    public ErrorDialogRunnable(DeviceIdentity owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                RegistrationForm form = (RegistrationForm) owner.extra;
                // The indicator is hidden before the dialog is built, in each of the three
                // branches.
                form.activity.progressDialog.hide();
                AlertDialogBuilder builder = new AlertDialogBuilder(form.activity);
                var message = form.activity.getString(R.string.am_servernoresponse);
                builder.params.message = message;
                builder.setPositiveButton(form.activity.getString(R.string.btn_ok),
                        new DialogActionListener(this, 21));
                builder.show();
            }
            case 1 -> {
                RegistrationForm form = (RegistrationForm) owner.extra;
                form.activity.progressDialog.hide();
                AlertDialogBuilder builder = new AlertDialogBuilder(form.activity);
                String message = form.activity.getString(R.string.am_servererr);
                builder.params.message = message;
                builder.setPositiveButton(
                        form.activity.getString(R.string.btn_ok),
                        new DialogActionListener(this, 22));
                builder.show();
            }
            default -> {
                RegistrationForm form = (RegistrationForm) owner.extra;
                form.activity.progressDialog.hide();
                AlertDialogBuilder builder = new AlertDialogBuilder(form.activity);
                String message = form.activity.getString(R.string.am_applicationerror);
                builder.params.message = message;
                builder.setPositiveButton(
                        form.activity.getString(R.string.btn_check),
                        new DialogActionListener(this, 23));
                builder.show();
                // Runs after show(), so the p_reg4a screen is requested while the dialog is
                // already up. A new BillingPurchaseHandler is created on every such run.
                new BillingPurchaseHandler(form.activity)
                        .showScreen(R.id.p_reg4a);
            }
        }
    }
}
