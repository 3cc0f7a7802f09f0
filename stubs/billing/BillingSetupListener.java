// Stand-in for Play Billing's connection callback: written from the app's calls only.
package billing;

public interface BillingSetupListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
