/*
 * Shows the UI-thread outcome of the mail registration request that RegisterCallback mode 3
 * answers. Mode 0 follows a network failure, and 1 only hides the progress indicator once any
 * response arrives. Mode 2 follows a body without a readable status, 3 follows DUPLICATEUSER, and
 * any other value follows a different non-success status. SUCCESS never reaches this class,
 * because MailAddressTask handles it.
 */
package app.billing;

import com.lanvedor.app.R;

import app.dialogs.AlertDialogBuilder;

public final class RegisterMailTask implements Runnable {
    public final int mode;

    public final RegisterCallback owner;

    public RegisterMailTask(RegisterCallback owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                RegistrationForm form = owner.owner;
                form.activity.progressDialog.hide();
                AlertDialogBuilder builder = new AlertDialogBuilder(form.activity);
                var message = form.activity.getString(R.string.am_servernoresponse);
                builder.params.message = message;
                builder.setPositiveButton(form.activity.getString(R.string.btn_ok),
                        new DialogActionListener(this, 16));
                builder.show();
            }
            case 1 -> owner.owner.activity.progressDialog.hide();
            // The indicator is not hidden here. RegisterCallback posts mode 1 before parsing, and
            // posts from one thread run in order on the UI thread, so it is already gone.
            case 2 -> {
                RegistrationForm form = owner.owner;
                AlertDialogBuilder builder = new AlertDialogBuilder(form.activity);
                String message = form.activity.getString(R.string.am_servererr);
                builder.params.message = message;
                builder.setPositiveButton(
                        form.activity.getString(R.string.btn_ok),
                        new DialogActionListener(this, 17));
                builder.show();
            }
            case 3 -> {
                RegistrationForm form = owner.owner;
                form.activity.progressDialog.hide();
                AlertDialogBuilder builder = new AlertDialogBuilder(form.activity);
                builder.params.message = form.activity.getString(R.string.regerr_duplicateuser);
                // ChoiceClickListener 25 maps to an empty handler, so the button runs no action of
                // its own.
                builder.setPositiveButton(
                        form.activity.getString(R.string.btn_check),
                        new ChoiceClickListener(25));
                builder.show();
            }
            // The same ordering holds as in case 2: mode 1 has already hidden the indicator before
            // this runs.
            default -> {
                RegistrationForm form = owner.owner;
                AlertDialogBuilder builder = new AlertDialogBuilder(form.activity);
                String message = form.activity.getString(R.string.regerr_nomatch);
                builder.params.message = message;
                builder.setPositiveButton(
                        form.activity.getString(R.string.btn_check),
                        new ChoiceClickListener(26));
                builder.show();
            }
        }
    }
}
