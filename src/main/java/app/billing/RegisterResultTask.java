/*
 * Shows the UI-thread outcome of RegisterCallback mode 2, which only tells SUCCESS apart from
 * everything else. Mode 0 follows a network failure and hides the progress indicator itself. Mode
 * 1 hides the indicator as soon as a response arrives, and 2 follows a body without a readable
 * status. Mode 3 reports that a password was sent, and any other value covers every non-SUCCESS
 * status, DUPLICATEUSER included.
 */
package app.billing;

import com.lanvedor.app.R;

import app.dialogs.AlertDialogBuilder;

public final class RegisterResultTask implements Runnable {
    public final int mode;

    public final RegisterCallback owner;

    public RegisterResultTask(RegisterCallback owner, int mode) {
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
                        new DialogActionListener(this, 13));
                builder.show();
            }
            case 1 -> owner.owner.activity.progressDialog.hide();
            // Progress is not hidden here, because mode 1 was posted first from the same thread
            // and has already run.
            case 2 -> {
                RegistrationForm form = owner.owner;
                AlertDialogBuilder builder = new AlertDialogBuilder(form.activity);
                String message = form.activity.getString(R.string.am_servererr);
                builder.params.message = message;
                builder.setPositiveButton(
                        form.activity.getString(R.string.btn_ok),
                        new DialogActionListener(this, 14));
                builder.show();
            }
            // Reached only when the status equals SUCCESS ignoring case. The button's
            // ChoiceClickListener 24 handler is empty, so clicking runs no action of this code.
            case 3 -> {
                RegistrationForm form = owner.owner;
                AlertDialogBuilder builder = new AlertDialogBuilder(form.activity);
                builder.params.message = form.activity.getString(R.string.regmsg_passwordsent);
                builder.setPositiveButton(
                        form.activity.getString(R.string.btn_check),
                        new ChoiceClickListener(24));
                builder.show();
            }
            default -> {
                RegistrationForm form = owner.owner;
                AlertDialogBuilder builder = new AlertDialogBuilder(form.activity);
                String message = form.activity.getString(R.string.regerr_nomatch);
                builder.params.message = message;
                builder.setPositiveButton(
                        form.activity.getString(R.string.btn_check),
                        new DialogActionListener(this, 15));
                builder.show();
            }
        }
    }
}
