// Stand-in for Play Billing's product-details callback (the app's name): written from the app's calls only.
package billing;

import java.util.List;

public interface ConsumeListener {
    void onSkuDetailsResponse(BillingResult billingResult, List list);
}
