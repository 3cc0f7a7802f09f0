package app.tasks;

import app.billing.RegisterCallback;
import app.billing.RegistrationForm;

import com.lanvedor.app.MainActivity;

/**
 * Sends a mail address through RegistrationForm on the UI thread. Kind 5: owner is MainActivity
 * (Google sign-in) and a new form is used. Any other kind: owner is a RegisterCallback and its
 * form is used.
 */
public final class MailAddressTask implements Runnable {
    public final Object owner;
    public final String mail;
    public final int kind;

    public MailAddressTask(Object owner, String mail, int kind, boolean unused) {
        this.owner = owner;
        this.mail = mail;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5 -> new RegistrationForm((MainActivity) owner).submitMailAddress(mail);
            default -> ((RegisterCallback) owner).owner.submitMailAddress(mail);
        }
    }
}
