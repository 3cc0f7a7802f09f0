// Stand-in for Play Billing's consume callback: written from the app's calls only.
package billing;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
