// Stand-in for Play Billing's purchases-query callback: written from the app's calls only.
package billing;

import java.util.List;

public interface PurchasesListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List list);
}
