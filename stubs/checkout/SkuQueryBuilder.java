// Stand-in for Play Billing's flow-parameters builder: written from the app's calls only.
package checkout;

import flow.BillingFlowParams;

import java.util.ArrayList;

public final class SkuQueryBuilder {
    public final int kind;
    public Object queryListener;
    public ArrayList skuDetailsList;

    public SkuQueryBuilder(int kind) {
        this.kind = kind;
    }

    /** At least one product's details must be set. */
    public BillingFlowParams build() {
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            throw new IllegalArgumentException("Details of a product must be set");
        }
        return new BillingFlowParams(new ArrayList(skuDetailsList));
    }
}
