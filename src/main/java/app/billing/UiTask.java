/*
 * Runnable that PurchaseLogCallback posts for its UI and retry work, choosing the action by kind:
 * 0 reports a failed server call, 1 refreshes points in the panel's WebView, and any other value
 * runs a retry.
 */
package app.billing;

import app.dialogs.AlertDialogBuilder;
import com.lanvedor.app.CranePanel;
import com.lanvedor.app.R;

public final class UiTask implements Runnable {
    public final int kind;
    public final PurchaseLogCallback owner;

    public UiTask(PurchaseLogCallback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Uses panelAlt as the dialog context and as the owner of the progress dialog
                // being hidden.
                CranePanel panelAlt = owner.panelAlt;
                panelAlt.progressDialog.hide();
                AlertDialogBuilder abuilder = new AlertDialogBuilder(panelAlt);
                abuilder.params.message = panelAlt.getString(R.string.am_servernoresponse);
                abuilder.setPositiveButton("OK", new ChoiceClickListener(3));
                abuilder.show();
                return;
            }
            case 1:
                owner.panel.webView.loadUrl("javascript:refreshPoints();");
                return;
            default: {
                // Run the pending purchase work again and lengthen the next retry delay.
                owner.panelAlt.consumePendingItems();
                owner.panelAlt.doPurchase();
                owner.panelAlt.sendPurchaseLogs();
                CranePanel panelAlt = owner.panelAlt;
                // Multiplies before dividing in int arithmetic: 3000 becomes 4500, then 6750, then
                // 10125; PurchaseLogCallback stops scheduling retries once the delay reaches
                // 600000.
                panelAlt.retryCount = panelAlt.retryCount.intValue() * 3 / 2;
                return;
            }
        }
    }
}
