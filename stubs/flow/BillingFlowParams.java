// Stand-in for Play Billing's purchase-flow parameters: written from the app's calls only.
package flow;

import java.util.ArrayList;

public final class BillingFlowParams {
    public ArrayList skuDetailsList;

    public BillingFlowParams(ArrayList skuDetailsList) {
        this.skuDetailsList = skuDetailsList;
    }
}
