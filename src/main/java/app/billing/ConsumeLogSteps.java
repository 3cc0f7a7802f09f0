package app.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import billing.BillingResult;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The consume log steps of PurchaseCallback (MainActivity); PurchaseLogCallback (CranePanel) keeps
 * its own copy. Rows go rstate 0 (bought) -> 1 (details known) -> 2 (consumed) -> deleted once
 * uploaded.
 */
public final class ConsumeLogSteps {
    /** Upload reply: status and payload (the row _id) as read, null when missing. */
    public String status;
    public String payload;
    /** Price of the acknowledged row; 0 and JPY when no row matches. */
    public Float price = 0.0F;
    public String currency = "JPY";
    /** Rows left in the log after the acknowledged one was deleted. */
    public int remaining;

    /**
     * Details answer: each item's rows get the details and move to rstate 1; rows no item matched
     * are deleted. Returns false, leaving the log as it was, unless the code is 0.
     */
    public static boolean storeDetails(Context context, BillingResult result, List details) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            return false;
        }
        SQLiteDatabase db = new ConsumeLogDbHelper(context).getWritableDatabase();
        for (SkuDetails item : (List<SkuDetails>) details) {
            ContentValues values = new ContentValues();
            values.put("itemdetail", item.getDescription());
            values.put("pricemicro", Long.valueOf(item.getPriceAmountMicros()));
            values.put("currency", item.getPriceCurrencyCode());
            values.put("rstate", Integer.valueOf(1));
            db.update("consumelog", values, "productid = ?", new String[]{item.getSku()});
        }
        db.delete("consumelog", "rstate = ?", new String[]{"0"});
        db.close();
        return true;
    }

    /**
     * Consume answer: every row with the token moves to rstate 2 with the result code.
     */
    public static void markConsumed(Context context, BillingResult result, String purchaseToken) {
        SQLiteDatabase db = new ConsumeLogDbHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("rstate", Integer.valueOf(2));
        values.put("rescode", Integer.valueOf(result.responseCode));
        db.update("consumelog", values, "ptoken = ?", new String[]{purchaseToken});
        db.close();
    }

    /**
     * Upload reply: the row named by payload is read for its price and deleted, together with every
     * row whose consume code is 8; then the rows left are counted.
     */
    public static ConsumeLogSteps readUploadReply(Context context, String body) {
        ConsumeLogSteps reply = new ConsumeLogSteps();
        // status is read first, so a reply without payload still keeps its status.
        try {
            JSONObject json = new JSONObject(body);
            reply.status = json.getString("status");
            reply.payload = json.getString("payload");
        } catch (JSONException e) {
            // An unreadable reply leaves both unset.
        }
        SQLiteDatabase db = new ConsumeLogDbHelper(context).getWritableDatabase();
        if (reply.payload != null) {
            Cursor row = db.query("consumelog", null, "_id = ?", new String[]{reply.payload}, null, null, "_id");
            if (row.moveToNext()) {
                // Prices are stored in micros: 120000000 becomes 120.0.
                reply.price = row.getFloat(row.getColumnIndex("pricemicro")) / 1000000.0f;
                reply.currency = row.getString(row.getColumnIndex("currency"));
            }
            row.close();
            db.delete("consumelog", "_id = ? or rescode = 8", new String[]{reply.payload});
            Log.i("cmlogs", "delete _id:".concat(reply.payload));
        }
        Cursor rest = db.query("consumelog", null, null, null, null, null, "_id");
        reply.remaining = rest.getCount();
        rest.close();
        db.close();
        if (reply.remaining > 0) {
            Log.i("cmlogs", "retry.dbcount:" + Integer.toString(reply.remaining));
        }
        return reply;
    }
}
