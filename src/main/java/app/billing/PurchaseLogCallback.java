/*
 * Keeps the local consumelog table in step with billing and the log server, and the rows move
 * through rstate values. onSkuDetailsResponse fills in product details (rstate 1) and starts
 * panel.doPurchase. onConsumeResponse stamps a consumed row (rstate 2) and calls
 * panel.sendPurchaseLogs. onResponse handles the server reply: it deletes the acknowledged row,
 * refreshes the page's points and schedules retries while rows remain. panel is used for UI-thread
 * and handler posting, while panelAlt is the database context and holds the shared retryCount
 * delay.
 */
package app.billing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import billing.BillingResult;
import billing.ConsumeListener;
import billing.ConsumeResponseListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.lanvedor.app.CranePanel;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the log server reply and the billing callbacks that keep the
 * local consume log up to date.
 */
public final class PurchaseLogCallback implements Callback, ConsumeListener, ConsumeResponseListener {
    public final CranePanel panel;
    public final CranePanel panelAlt;

    public PurchaseLogCallback(CranePanel panel, CranePanel panelAlt) {
        this.panel = panel;
        this.panelAlt = panelAlt;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure only shows the no-response dialog through UiTask kind 0, and no retry
        // is scheduled from here.
        UiTask runnable = new UiTask(this, 0);
        panel.runOnUiThread(runnable);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A reply that isn't JSON leaves both values null; one with status but no payload keeps
        // only status, so no row is deleted but PurchaseEventTask still runs.
        String body = response.body().string();
        String payload = null;
        String status = null;
        try {
            JSONObject json = new JSONObject(body);
            status = json.getString("status");
            payload = json.getString("payload");
        } catch (JSONException e) {
            // An unreadable reply leaves status and payload unset.
        }
        // These defaults, a price of 0.0 and currency JPY, are used when there is no payload or no
        // row has that _id.
        Float price = 0.0F;
        ConsumeLogDbHelper dbHelper = new ConsumeLogDbHelper(panelAlt);
        // Gets the data repository in write mode
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sku_curr = "JPY";
        if (payload != null) {
            Cursor d = db.query(
                    "consumelog",
                    null,
                    "_id = ?",
                    new String[]{payload},
                    null,
                    null,
                    "_id");
            if (d.moveToNext()) {
                int priceMicro = d.getColumnIndex("pricemicro");
                int currency = d.getColumnIndex("currency");
                int prod = d.getColumnIndex("productid");
                // pricemicro holds millionths of the currency unit; for example, 1200000000
                // becomes 1200.0.
                price = d.getFloat(priceMicro) / 1000000.0f;
                sku_curr = d.getString(currency);
                d.getString(prod);
            }
            d.close();

            // Deletes the acknowledged row and also every row whose stored consume result code is
            // 8, whatever its _id.
            db.delete(
                    "consumelog",
                    "_id = ? or rescode = 8",
                    new String[]{payload});
            Log.i("cmlogs", "delete _id:".concat(payload));

            // refresh points shown on the page.
            UiTask runnable = new UiTask(this, 1);
            panel.runOnUiThread(runnable);
        }

        // check remain data counts.
        Cursor c = db.query(
                "consumelog",
                null,
                null,
                null,
                null,
                null,
                "_id");
        int remaining = c.getCount();
        // Delay in milliseconds: 3000 at first, then grown by half on each UiTask retry (3000,
        // 4500, 6750, ...). Once it reaches 600000, nothing more is scheduled until a reply finds
        // the table empty and resets the delay to 0.
        if (remaining > 0) {
            Log.i("cmlogs", "retry.dbcount:" + Integer.toString(remaining));
            if (panelAlt.retryCount.intValue() < 600000) {
                if (panelAlt.retryCount.intValue() <= 0) {
                    panelAlt.retryCount = 3000;
                }
                panel.handler.postDelayed(
                        new UiTask(this, 2),
                        panelAlt.retryCount.intValue());
            }
        } else {
            panelAlt.retryCount = 0;
        }
        c.close();
        db.close();
        if (status != null) {
            // Posted last, after the database is closed, carrying the price and currency read
            // above.
            panel.runOnUiThread(new PurchaseEventTask(10, status, this, price, sku_curr));
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // Mark the consumed purchase with the consume result code.
        int consumeCode = billingResult.responseCode;

        ConsumeLogDbHelper dbHelper = new ConsumeLogDbHelper(panelAlt);

        // Gets the data repository in write mode
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // rstate 2 marks a row whose consume call has returned, whether it succeeded or not;
        // rescode keeps that billing code.
        values.put("rstate", Integer.valueOf(2));
        values.put("rescode", Integer.valueOf(consumeCode));
        db.update(
                "consumelog",
                values,
                "ptoken = ?",
                new String[]{purchaseToken});
        db.close();
        // Runs after every consume result, including failed ones.
        panel.sendPurchaseLogs();
    }

    @Override
    public void onSkuDetailsResponse(BillingResult skuDetailsResult, List skuDetailsList) {
        ConsumeLogDbHelper dbHelper = new ConsumeLogDbHelper(panelAlt);

        // Gets the data repository in write mode
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (skuDetailsResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Fill in the item details, then drop log rows no item matched.
            for (SkuDetails item : (List<SkuDetails>) skuDetailsList) {
                String dlstr;
                ContentValues values = new ContentValues();
                values.put("itemdetail", item.getDescription());
                values.put("pricemicro", Long.valueOf(item.getPriceAmountMicros()));
                values.put("currency", item.getPriceCurrencyCode());
                // Rows are matched by productid, so every logged purchase of the same SKU gets the
                // same details and moves to rstate 1.
                values.put("rstate", Integer.valueOf(1));
                dlstr = "productid = ?";
                db.update(
                        "consumelog",
                        values,
                        dlstr,
                        new String[]{item.getSku()});
            }
            db.delete(
                    "consumelog",
                    "rstate = ?",
                    new String[]{"0"});
            db.close();
            panel.doPurchase();
        } else {
            // A non-OK reply deletes nothing and doesn't start doPurchase.
            db.close();
        }
    }
}
