// Stand-in for Play Billing's purchase-flow callback: written from the app's calls only.
package billing;

import java.util.List;

public interface PurchaseUpdateListener {
    void onPurchasesUpdated(BillingResult billingResult, List list);
}
