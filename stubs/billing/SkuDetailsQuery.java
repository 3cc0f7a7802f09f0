// Stand-in for Play Billing's product-details query parameters: written from the app's calls only.
package billing;

import java.util.List;

public final class SkuDetailsQuery {
    public final int kind;
    public List skuList;

    public SkuDetailsQuery(int kind) {
        this.kind = kind;
    }
}
