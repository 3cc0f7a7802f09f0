package app.billing;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs on the UI thread after a purchase upload reply. On SUCCESS the purchase is logged to the
 * attribution SDK with its revenue and currency; any other status is only logged here.
 */
public final class PurchaseEventTask implements Runnable {
    public final int kind;
    public final String status;
    /** A PurchaseLogCallback (CranePanel) or a PurchaseCallback (MainActivity). */
    public final Object callback;
    public final Float price;
    public final String currency;

    public PurchaseEventTask(int kind, String status, Object callback, Float price, String currency) {
        this.kind = kind;
        this.status = status;
        this.callback = callback;
        this.price = price;
        this.currency = currency;
    }

    @Override
    public final void run() {
        Log.i("cmlogs", "purchase status:" + status);
        if (!status.equalsIgnoreCase("SUCCESS")) {
            return;
        }
        Context context = callback instanceof PurchaseLogCallback
                ? ((PurchaseLogCallback) callback).panel
                : ((PurchaseCallback) callback).activity;
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", price);
        eventValue.put("af_currency", currency);
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);
    }
}
