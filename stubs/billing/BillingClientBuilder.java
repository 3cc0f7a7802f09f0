// Stand-in for Play Billing's client builder: written from the app's calls only.
package billing;

import android.content.Context;

import support.BillingOptions;

public final class BillingClientBuilder {
    public PurchaseUpdateListener listener;
    public BillingOptions options;

    public BillingClientBuilder(Context context) {
    }

    public PlayBillingConnection build() {
        return new PlayBillingConnection(listener);
    }
}
