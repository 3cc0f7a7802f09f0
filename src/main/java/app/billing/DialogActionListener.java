/*
 * Handles the button of alert dialogs raised across the registration and server flow. The kind,
 * fixed at construction, says which owner type target is, and onClick casts target along that
 * owner's fields to reach the activity. Most kinds finish the activity; kinds 15 and 20 only hide
 * its progress dialog, and any kind outside 0–22 switches to the p_reg4a screen. A kind paired
 * with a target of another type fails with a ClassCastException when the button is pressed.
 */
package app.billing;

import android.content.DialogInterface;

import app.device.DeviceIdentity;

import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Chooses both the cast path and the action. Values used in this code are 1–3 from
     * ServerResponseTask and 8–9 from ServerResultRunnable.
     */
    public final int kind;
    /**
     * Typed as Object so one listener type serves many owners; its real type must match kind.
     */
    public final Object target;

    public DialogActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // kind tells which owner type target is and how to reach the activity from it
        switch (kind) {
            // Kind 0 expects a DeviceIdentity whose host is a MainActivity.
            case 0:
                ((MainActivity) ((DeviceIdentity) target).host).finish();
                break;
            // Kinds 1–3 come from ServerResponseTask. Its holder target must be a CheckLoginCompleteListener
            // whose device host is a MainActivity.
            case 1:
                ((MainActivity) ((CheckLoginCompleteListener) ((ServerResponseTask) target).holder.target).device.host).finish();
                break;
            case 2:
                ((MainActivity) ((CheckLoginCompleteListener) ((ServerResponseTask) target).holder.target).device.host).finish();
                break;
            case 3:
                ((MainActivity) ((CheckLoginCompleteListener) ((ServerResponseTask) target).holder.target).device.host).finish();
                break;
            // Kind 4 reaches the activity through an ErrorDialogTask; kinds 5–7 go through a
            // ServerErrorTask whose owner target is a TokenFetchListener.
            case 4:
                ((MainActivity) ((CheckLoginCompleteListener) ((ErrorDialogTask) target).owner.target).device.host).finish();
                break;
            case 5:
                ((MainActivity) ((TokenFetchListener) ((ServerErrorTask) target).owner.target).device.host).finish();
                break;
            case 6:
                ((MainActivity) ((TokenFetchListener) ((ServerErrorTask) target).owner.target).device.host).finish();
                break;
            case 7:
                ((MainActivity) ((TokenFetchListener) ((ServerErrorTask) target).owner.target).device.host).finish();
                break;
            // Kinds 8 and 9 go from a ServerResultRunnable through its RegisterCallback to the
            // form's activity.
            case 8:
                ((ServerResultRunnable) target).holder.owner.activity.finish();
                break;
            case 9:
                ((ServerResultRunnable) target).holder.owner.activity.finish();
                break;
            // Kinds 10–20 reach the activity through two owner links of the task type named in
            // each case.
            case 10:
                ((RegisterUiTask) target).owner.owner.activity.finish();
                break;
            case 11:
                ((RegisterUiTask) target).owner.owner.activity.finish();
                break;
            case 12:
                ((RegisterUiTask) target).owner.owner.activity.finish();
                break;
            case 13:
                ((RegisterResultTask) target).owner.owner.activity.finish();
                break;
            case 14:
                ((RegisterResultTask) target).owner.owner.activity.finish();
                break;
            // Kind 15 keeps the activity open and only hides the progress dialog; kind 20 does the
            // same.
            case 15:
                ((RegisterResultTask) target).owner.owner.activity.progressDialog.hide();
                break;
            case 16:
                ((RegisterMailTask) target).owner.owner.activity.finish();
                break;
            case 17:
                ((RegisterMailTask) target).owner.owner.activity.finish();
                break;
            case 18:
                ((RegisterFailureTask) target).owner.owner.activity.finish();
                break;
            case 19:
                ((RegisterFailureTask) target).owner.owner.activity.finish();
                break;
            case 20:
                ((RegisterFailureTask) target).owner.owner.activity.progressDialog.hide();
                break;
            // Kinds 21 and 22 finish the activity. The default case reads the same
            // ErrorDialogRunnable path but shows p_reg4a instead.
            case 21:
                ((RegistrationForm) ((ErrorDialogRunnable) target).owner.extra).activity.finish();
                break;
            case 22:
                ((RegistrationForm) ((ErrorDialogRunnable) target).owner.extra).activity.finish();
                break;
            default:
                MainActivity activity = ((RegistrationForm) ((ErrorDialogRunnable) target).owner.extra).activity;
                BillingPurchaseHandler psHandler = new BillingPurchaseHandler(activity);
                psHandler.showScreen(R.id.p_reg4a);
                break;
        }
    }
}
