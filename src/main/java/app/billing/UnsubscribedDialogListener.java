package app.billing;

import android.content.DialogInterface;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanvedor.app.MainActivity;

import app.core.DefaultApp;
import app.device.DeviceIdentity;
import app.messaging.MessagingRunnable;

/**
 * Dialog button listener of the login check.
 *
 * Per-mode behavior:
 *   0 - finishes the activity
 *   other - fetches the messaging token again and repeats the check
 */
public final class UnsubscribedDialogListener implements DialogInterface.OnClickListener {
    public final int mode;

    /**
     * holder.target must be a CheckLoginCompleteListener for both modes.
     */
    public final ServerResponseTask owner;

    public UnsubscribedDialogListener(ServerResponseTask owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0 -> ((MainActivity) ((CheckLoginCompleteListener) owner.holder.target).device.host).finish();
            default -> {
                DeviceIdentity device = ((CheckLoginCompleteListener) owner.holder.target).device;
                FirebaseMessaging messaging;
                // The instance for DefaultApp is obtained while holding the FirebaseMessaging
                // class lock.
                synchronized (FirebaseMessaging.class) {
                    messaging = FirebaseMessaging.getInstance(DefaultApp.getInstance());
                }
                TaskCompletionSource<String> tokenSource = new TaskCompletionSource<>();
                // The fetch runs on the instance's executor. The result arrives through tokenSource,
                // and TokenFetchListener gets the same DeviceIdentity, so the check repeats for
                // the same device.
                messaging.executor.execute(new MessagingRunnable(3, messaging, tokenSource));
                tokenSource.getTask().addOnCompleteListener(new TokenFetchListener(device));
            }
        }
    }
}
