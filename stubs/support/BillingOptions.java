// Stand-in for Play Billing's pending-purchases option (enabled): written from the app's calls only.
package support;

public final class BillingOptions {
    public final int kind;

    public BillingOptions(int kind) {
        this.kind = kind;
    }
}
