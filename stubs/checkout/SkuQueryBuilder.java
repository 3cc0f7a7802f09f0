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

    public BillingFlowParams build() {
        return new BillingFlowParams(new ArrayList(skuDetailsList));
    }
}
