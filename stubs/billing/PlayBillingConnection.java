// Stand-in for the Play Billing client: written from the app's calls only. It answers unpaid: a flow
// ends USER_CANCELED unless a test recorded a purchase; details come only from registered products.
// Answers are delivered at once on the calling thread.
package billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import flow.BillingFlowParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlayBillingConnection {
    /**
     * Static, so every connection in the process shares these until reset(); the real client gets
     * products and purchases from Google Play.
     */
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final Set<String> consumed = new HashSet<>();

    private final PurchaseUpdateListener listener;
    private volatile boolean ready;

    PlayBillingConnection(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    public static synchronized void registerProduct(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    public static synchronized void recordPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public static synchronized void reset() {
        products.clear();
        purchases.clear();
        consumed.clear();
    }

    private static synchronized List<Purchase> unconsumed(String sku) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : purchases) {
            if (!consumed.contains(p.getPurchaseToken()) && (sku == null || p.getSkus().contains(sku))) {
                list.add(p);
            }
        }
        return list;
    }

    public void startConnection(BillingSetupListener setupListener) {
        ready = true;
        setupListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetails(SkuDetailsQuery query, ConsumeListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        // query.kind is never read, so products of any type are found; the real client answers
        // only for the queried type.
        int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE;
        if (code == BillingResponseCode.OK) {
            synchronized (PlayBillingConnection.class) {
                for (Object id : query.skuList) {
                    SkuDetails details = products.get(id);
                    if (details != null) {
                        found.add(details);
                    }
                }
            }
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(code), found);
    }

    public void queryPurchases(PurchasesListener purchasesListener) {
        if (!ready) {
            purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE), new ArrayList());
            return;
        }
        purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), unconsumed(null));
    }

    /** A token of a recorded, unconsumed purchase is consumed (OK); any other answers ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = BillingResponseCode.SERVICE_UNAVAILABLE;
        if (ready) {
            code = BillingResponseCode.ITEM_NOT_OWNED;
            synchronized (PlayBillingConnection.class) {
                for (Purchase p : purchases) {
                    if (p.getPurchaseToken().equals(params.purchaseToken) && consumed.add(params.purchaseToken)) {
                        code = BillingResponseCode.OK;
                        break;
                    }
                }
            }
        }
        consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
    }

    /** The flow buys the first product: OK with its recorded purchases, else USER_CANCELED with no list. */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Not ready gives SERVICE_UNAVAILABLE through the listener and no return value, where the
        // real launchBillingFlow returns its BillingResult and reports SERVICE_DISCONNECTED.
        if (!ready) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE), null);
            return;
        }
        List<Purchase> bought = unconsumed(((SkuDetails) params.skuDetailsList.get(0)).getSku());
        if (bought.isEmpty()) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
        }
    }
}
