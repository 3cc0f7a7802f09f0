/*
 * Handles Play Billing callbacks for MainActivity and keeps a local SQLite log of purchases in the
 * consumelog table, keyed in practice by purchase token. After a finished purchase flow,
 * onPurchasesUpdated passes a fresh handler to queryPurchases, prunes old log rows and may call
 * the activity's queryUnprocessedPurchases. onQueryPurchasesResponse inserts or updates one row
 * per purchase for this package, shows an alert, and then also calls queryUnprocessedPurchases.
 * onSkuDetailsResponse starts the billing flow for the first returned product. showScreen switches
 * which of the activity's eight page views is visible and records the choice in m_intScreenId.
 */
package app.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.dialogs.AlertDialogBuilder;
import app.tasks.PostedTask;
import billing.BillingResult;
import billing.ConsumeListener;
import billing.PurchaseUpdateListener;
import billing.PurchasesListener;

import checkout.SkuQueryBuilder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;


import flow.BillingFlowParams;
import support.SkuQueryListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class BillingPurchaseHandler implements ConsumeListener, PurchasesListener, PurchaseUpdateListener {
    /**
     * Owner of the billing client, progress dialog and page views that every method here works
     * through.
     */
    public final MainActivity activity;

    public BillingPurchaseHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        MainActivity mainActivity = this.activity;
        // A non-OK response or an empty list returns without touching the log or calling
        // queryUnprocessedPurchases.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Log.i("cmlogs", "consumeRestItem qpRes count:" + list.size());
            if (list.size() > 0) {
                Context context = mainActivity.m_main_activity;
                SQLiteDatabase writableDatabase = new ConsumeLogDbHelper(context).getWritableDatabase();
                int buyCount = 0;
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Purchase purchase = (Purchase) it.next();
                    Log.i("cmlogs", "purchase status:" + purchase.getPurchaseState());
                    // Purchases for another package are skipped entirely and are not counted in
                    // buyCount.
                    if (purchase.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                        Log.i("cmlogs", "purchasesUpdated orderid:" + purchase.getOrderId() + ", pstate:" + purchase.getPurchaseState());
                        // A purchased item whose token is already logged only gets its log entry updated
                        boolean isNewEntry = true;
                        // A pending purchase shows an alert and is still inserted with its pending state.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Only the row count decides; no column is read, so the cursor is
                            // closed straight away.
                            Cursor query = writableDatabase.query("consumelog", null, "ptoken = ?", new String[]{purchase.getPurchaseToken()}, null, null, "_id");
                            if (query.getCount() > 0) {
                                isNewEntry = false;
                            }
                            query.close();
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(context);
                            String string = context.getString(R.string.am_billingreserved);
                            builder.params.message = string;
                            builder.setPositiveButton("OK", new ChoiceClickListener(14));
                            builder.show();
                        }
                        // Also reached for any state other than PURCHASED and PENDING, which is
                        // inserted the same way as a new purchase.
                        if (isNewEntry) {
                            // Only the first SKU of the purchase is stored as productid.
                            ArrayList skus = purchase.getSkus();
                            Date date = new Date();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("orderid", purchase.getOrderId());
                            contentValues.put("productid", (String) skus.get(0));
                            contentValues.put("itemdetail", "");
                            contentValues.put("itempurchase", purchase.getOriginalJson());
                            contentValues.put("ptoken", purchase.getPurchaseToken());
                            contentValues.put("signature", purchase.getSignature());
                            // rescode and rstate start at 0 and pstate keeps the state reported
                            // now, so a pending row keeps its pending value until a later response
                            // finds the token as PURCHASED and rewrites it.
                            contentValues.put("rescode", (Integer) 0);
                            contentValues.put("rstate", (Integer) 0);
                            contentValues.put("pstate", Integer.valueOf(purchase.getPurchaseState()));
                            // xtmills is the insert time in epoch milliseconds; onPurchasesUpdated
                            // deletes rows by comparing against this column.
                            contentValues.put("xtmills", Long.valueOf(date.getTime()));
                            writableDatabase.insert("consumelog", null, contentValues);
                        } else {
                            // The update leaves ptoken, productid, signature and xtmills
                            // unchanged, so the row's age is still counted from its first insert.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("orderid", purchase.getOrderId());
                            contentValues.put("rstate", (Integer) 0);
                            contentValues.put("pstate", Purchase.PurchaseState.PURCHASED);
                            writableDatabase.update("consumelog", contentValues, "ptoken = ?", new String[]{purchase.getPurchaseToken()});
                            // The alert is built per already-logged purchase, so two such
                            // purchases in one response show two dialogs.
                            AlertDialogBuilder pointBuilder = new AlertDialogBuilder(context);
                            String pointMessage = context.getString(R.string.am_pointadded);
                            pointBuilder.params.message = pointMessage;
                            pointBuilder.setPositiveButton("OK", new ChoiceClickListener(15));
                            pointBuilder.show();
                        }
                        // Counts each purchase for this package whether it was inserted or
                        // updated; the total is only logged.
                        buyCount++;
                    }
                }
                Log.i("cmlogs", "1st buycount:".concat(Integer.toString(buyCount)));
                writableDatabase.close();
                // Runs whenever at least one purchase came back, even if none belonged to this
                // package.
                mainActivity.queryUnprocessedPurchases();
            }
        }
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        int responseCode = billingResult.responseCode;
        MainActivity mainActivity = this.activity;
        Context context = mainActivity.m_main_activity;
        // Cancelled before any branch so the dialog closes on every outcome, including the early
        // error returns.
        mainActivity.progressDialog.cancel();
        // OK with a null list is treated as a cancellation and gets the same toast as
        // USER_CANCELED rather than an error dialog.
        if (responseCode != BillingClient.BillingResponseCode.OK || list == null) {
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED || (responseCode == BillingClient.BillingResponseCode.OK && list == null)) {
                Toast.makeText(context, context.getText(R.string.am_billingcancelled), Toast.LENGTH_SHORT).show();
                return;
            } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                AlertDialogBuilder builder = new AlertDialogBuilder(context);
                String unavailableMessage = context.getString(R.string.am_billngserviceunavailable);
                builder.params.message = unavailableMessage;
                builder.setPositiveButton("OK", new ChoiceClickListener(16));
                builder.show();
                return;
            } else {
                AlertDialogBuilder errorBuilder = new AlertDialogBuilder(context);
                // The numeric code is appended to the message text, so response code 6 shows the
                // error text followed by 6.
                String errorMessage = context.getString(R.string.am_billingerror) + Integer.toString(responseCode);
                errorBuilder.params.message = errorMessage;
                errorBuilder.setPositiveButton("OK", new ChoiceClickListener(17));
                errorBuilder.show();
                return;
            }
        }
        Date date = new Date();
        Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
        Log.i("cmlogs", "consumeRestItem started. date:" + date.getTime());
        // When the client is not ready no purchase query is made, but the log is still pruned and
        // checked below.
        if (mainActivity.m_billingClient.isReady()) {
            Log.i("cmlogs", "consumeRestItem BillingClient is ready.");
            // A new handler on the same activity receives the purchase query result.
            mainActivity.m_billingClient.queryPurchases(new BillingPurchaseHandler(mainActivity));
        }
        SQLiteDatabase writableDatabase = new ConsumeLogDbHelper(mainActivity).getWritableDatabase();
        // Drop log entries older than three days
        writableDatabase.delete("consumelog", "xtmills < ?", new String[]{Long.toString(date.getTime() - 259200000L)});
        Cursor cursor = writableDatabase.query("consumelog", null, null, null, null, null, "_id");
        // Any row left after pruning, whatever its state, triggers queryUnprocessedPurchases; the
        // rows themselves are not read here.
        if (cursor.getCount() > 0) {
            mainActivity.queryUnprocessedPurchases();
        }
        cursor.close();
        writableDatabase.close();
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
        Log.i("cmlogs", "querySku receipt response. code:" + billingResult.responseCode + ", size:" + list.size());
        int responseCode = billingResult.responseCode;
        MainActivity mainActivity = this.activity;
        // An error code or an empty product list posts a PostedTask to the UI thread and starts no
        // flow.
        if (responseCode != BillingClient.BillingResponseCode.OK || list.size() <= 0) {
            mainActivity.runOnUiThread(new PostedTask(this, 28));
            return;
        }
        SkuQueryBuilder builder = new SkuQueryBuilder(18);
        builder.queryListener = new SkuQueryListener(17);
        // Only the first returned product is put in the flow; any further entries are ignored.
        SkuDetails skuDetails = (SkuDetails) list.get(0);
        ArrayList detailsList = new ArrayList();
        detailsList.add(skuDetails);
        builder.skuDetailsList = detailsList;
        BillingFlowParams flowParams = builder.build();
        // launchBillingFlow needs an Activity, taken from the activity's m_main_activity field.
        mainActivity.m_billingClient.launchBillingFlow(mainActivity.m_main_activity, flowParams);
    }

    // Shows the page with the given id and hides the other pages
    public void showScreen(int screenId) {
        MainActivity mainActivity = this.activity;
        View splashView = mainActivity.findViewById(R.id.p_splash);
        View reg0View = mainActivity.findViewById(R.id.p_reg0);
        View reg1View = mainActivity.findViewById(R.id.p_reg1);
        View reg2View = mainActivity.findViewById(R.id.p_reg2);
        View reg3View = mainActivity.findViewById(R.id.p_reg3);
        View reg4aView = mainActivity.findViewById(R.id.p_reg4a);
        View reg4bView = mainActivity.findViewById(R.id.p_reg4b);
        View webView = mainActivity.findViewById(R.id.p_webview);
        // An id that is not one of the eight pages hides them all and is still stored in
        // m_intScreenId.
        if (screenId != R.id.p_splash && splashView.getVisibility() == View.VISIBLE) {
            splashView.setVisibility(View.GONE);
        }
        if (screenId != R.id.p_reg0 && reg0View.getVisibility() == View.VISIBLE) {
            reg0View.setVisibility(View.GONE);
        }
        if (screenId != R.id.p_reg1 && reg1View.getVisibility() == View.VISIBLE) {
            reg1View.setVisibility(View.GONE);
        }
        if (screenId != R.id.p_reg2 && reg2View.getVisibility() == View.VISIBLE) {
            reg2View.setVisibility(View.GONE);
        }
        if (screenId != R.id.p_reg3 && reg3View.getVisibility() == View.VISIBLE) {
            reg3View.setVisibility(View.GONE);
        }
        if (screenId != R.id.p_reg4a && reg4aView.getVisibility() == View.VISIBLE) {
            reg4aView.setVisibility(View.GONE);
        }
        if (screenId != R.id.p_reg4b && reg4bView.getVisibility() == View.VISIBLE) {
            reg4bView.setVisibility(View.GONE);
        }
        if (screenId != R.id.p_webview && webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
        }
        // Example: showScreen(R.id.p_reg2) while the splash is showing sets the splash to GONE
        // above, makes p_reg2 VISIBLE here and stores p_reg2 in m_intScreenId.
        switch (screenId) {
            case R.id.p_reg0:
                reg0View.setVisibility(View.VISIBLE);
                break;
            case R.id.p_reg1:
                reg1View.setVisibility(View.VISIBLE);
                break;
            case R.id.p_reg2:
                reg2View.setVisibility(View.VISIBLE);
                break;
            case R.id.p_reg3:
                reg3View.setVisibility(View.VISIBLE);
                break;
            case R.id.p_reg4a:
                reg4aView.setVisibility(View.VISIBLE);
                break;
            case R.id.p_reg4b:
                reg4bView.setVisibility(View.VISIBLE);
                break;
            case R.id.p_splash:
                splashView.setVisibility(View.VISIBLE);
                break;
            case R.id.p_webview:
                webView.setVisibility(View.VISIBLE);
                break;
        }
        mainActivity.m_intScreenId = screenId;
    }
}
