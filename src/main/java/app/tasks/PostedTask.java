package app.tasks;

import android.app.ProgressDialog;
import android.content.Context;

import app.billing.BillingEventListener;
import app.billing.BillingPurchaseHandler;
import app.billing.ChoiceClickListener;
import app.billing.PurchaseCallback;
import app.device.DeviceIdentity;
import app.dialogs.AlertDialogBuilder;

import com.lanvedor.app.CranePanel;
import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

/**
 * Work handed to a thread or the UI thread, chosen by kind:
 *   0, 1, 2 - MainActivity's purchase upload (owner PurchaseCallback): no-reply alert, refresh the
 *             page's points, retry the pending purchase steps (as UiTask does for CranePanel)
 *   26      - the DeviceIdentity's own background work
 *   27, 28  - billing error for BillingEventListener / BillingPurchaseHandler
 *   29      - the finish question of MainActivity (owner), asked from the page
 *   30      - shows the alert of AlertDialogBuilder (owner), built on a page's bridge thread
 */
public final class PostedTask implements Runnable {
    public final Object owner;
    public final int kind;

    public PostedTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                MainActivity activity = ((PurchaseCallback) owner).activity;
                activity.progressDialog.hide();
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.params.message = activity.getString(R.string.am_servernoresponse);
                builder.setPositiveButton("OK", new ChoiceClickListener(3));
                builder.show();
            }
            case 1 -> ((PurchaseCallback) owner).activity.m_main_web_view.loadUrl("javascript:refreshPoints();");
            case 2 -> {
                MainActivity activity = ((PurchaseCallback) owner).activity;
                activity.queryUnprocessedPurchases();
                activity.consumePendingPurchases();
                activity.uploadConsumedPurchases();
                // Integer math: 3000, 4500, 6750, ...
                activity.m_next_retry_cnt = activity.m_next_retry_cnt * 3 / 2;
            }
            case 26 -> ((DeviceIdentity) owner).run();
            case 27 -> {
                CranePanel panel = ((BillingEventListener) owner).panel;
                showBillingError(panel, panel.progressDialog);
            }
            case 28 -> {
                MainActivity activity = ((BillingPurchaseHandler) owner).activity;
                showBillingError(activity, activity.progressDialog);
            }
            case 30 -> ((AlertDialogBuilder) owner).show();
            default -> MainActivity.kiyakudoctoria((MainActivity) owner, "1");
        }
    }

    private void showBillingError(Context context, ProgressDialog progress) {
        progress.cancel();
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setMessage(R.string.am_billingerror);
        builder.setPositiveButton("OK", new ChoiceClickListener(kind));
        builder.show();
    }
}
