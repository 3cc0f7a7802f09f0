// Stand-in for a library's do-nothing, kind-coded listener (billing setup, sign-in mapper, runnable):
// written from the app's calls only.
package support;

import billing.BillingResult;
import billing.BillingSetupListener;

public final class SkuQueryListener implements Runnable, BillingSetupListener {
    public final int kind;

    public SkuQueryListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
    }
}
