// Stand-in for Play Billing's client builder: written from the app's calls only.
package billing;

import android.content.Context;

import support.BillingOptions;

public final class BillingClientBuilder {
    public PurchaseUpdateListener listener;
    public BillingOptions options;

    public BillingClientBuilder(Context context) {
    }

    /** Both the purchases listener and the options must be set. */
    public PlayBillingConnection build() {
        if (listener == null) {
            throw new IllegalArgumentException("A purchases listener must be set");
        }
        if (options == null) {
            throw new IllegalArgumentException("Pending purchases must be enabled");
        }
        return new PlayBillingConnection(listener);
    }
}
