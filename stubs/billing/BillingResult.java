// Stand-in for Play Billing's result of a call: written from the app's calls only.
package billing;

public final class BillingResult {
    public int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }
}
