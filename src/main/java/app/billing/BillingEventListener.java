/*
 * Mirrors billing client callbacks into the local consumelog table and the panel's purchase flow.
 * Billing setup finishing with OK and a successful purchase update both call
 * CranePanel.consumeRestItems. A purchase query result is written row by row, keyed by purchase
 * token, and then handed on to panel.consumePendingItems. A product details reply either launches
 * the billing flow for one item or posts a UI task. Dialogs and toasts report pending, cancelled,
 * unavailable and failed billing, and every callback reaches the context, progress dialog and
 * billing client through the one panel reference.
 */
package app.billing;

import app.dialogs.AlertDialogBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import billing.BillingResult;
import billing.BillingSetupListener;
import billing.ConsumeListener;
import billing.PurchaseUpdateListener;
import billing.PurchasesListener;
import checkout.SkuQueryBuilder;
import flow.BillingFlowParams;
import support.SkuQueryListener;
import app.tasks.PostedTask;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanvedor.app.CranePanel;
import com.lanvedor.app.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Billing listener that records purchases in the consume log and drives
 * the purchase flow of the panel.
 */
public final class BillingEventListener implements PurchaseUpdateListener, PurchasesListener, BillingSetupListener, ConsumeListener {
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List purchasesResult) {

        // Any code other than OK, or an empty list, leaves the log untouched and skips
        // consumePendingItems.
        int responseCode = billingResult.responseCode;
        if (responseCode == BillingClient.BillingResponseCode.OK) {

            // Unchecked cast: the elements are taken to be Purchase objects, and any other type
            // fails with ClassCastException only when the loop reads it.
            List<Purchase> purchases = (List<Purchase>) purchasesResult;
            Log.i("cmlogs","consumeRestItem qpRes count:"+ purchases.size());
            if(purchases.size() > 0){
                Integer insertable;
                Date curdate;
                Cursor cursor;
                ContentValues values;
                // One database handle serves the whole batch and is closed before
                // consumePendingItems runs, so that call sees every insert and update made here.
                Context context = panel.self;
                SQLiteDatabase db = new ConsumeLogDbHelper(context).getWritableDatabase();
                int buycount = 0;
                for (Purchase purchase : purchases) {
                    Log.i("cmlogs", "purchase status:" + purchase.getPurchaseState());
                    // Purchases whose package name differs from this app's, ignoring case, are
                    // skipped and not counted in buycount.
                    if(purchase.getPackageName().equalsIgnoreCase(context.getPackageName())){
                        Log.i("cmlogs", "purchasesUpdated orderid:" + purchase.getOrderId() + ", pstate:" + purchase.getPurchaseState());
                        // Insert is the default, and only a PURCHASED purchase whose token already
                        // has a row switches to the update branch; a PENDING purchase shows the
                        // am_billingreserved dialog and is still inserted.
                        insertable = 1;
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Only insert a purchase whose token is not logged yet.
                            cursor = db.query("consumelog",
                                    null,
                                    "ptoken = ?",
                                    new String[]{purchase.getPurchaseToken()}, null, null,"_id");
                            // Example: a token that already has one row gives a count of 1, so
                            // insertable becomes 0 and the existing row is updated instead of
                            // duplicated.
                            insertable = (cursor.getCount()>0)?0:1;
                            cursor.close();
                        }else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            AlertDialogBuilder abuilder = new AlertDialogBuilder(context);
                            abuilder.params.message = context.getString(R.string.am_billingreserved);
                            // Set up the buttons
                            abuilder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    });
                            abuilder.show();
                        }

                        if (insertable != null && insertable == 1) {
                            // Only the first SKU is stored as productid, and the later product
                            // details reply matches rows by this column.
                            ArrayList<String> skuids = purchase.getSkus();
                            curdate = new Date();
                            // New rows start with an empty itemdetail, rescode 0 and rstate 0; a
                            // row still at rstate 0 when product details arrive is deleted by
                            // PurchaseLogCallback.
                            values = new ContentValues();
                            values.put("orderid", purchase.getOrderId());
                            values.put("productid", skuids.get(0));
                            values.put("itemdetail", "");
                            values.put("itempurchase", purchase.getOriginalJson());
                            values.put("ptoken", purchase.getPurchaseToken());
                            values.put("signature", purchase.getSignature());
                            values.put("rescode", 0);
                            values.put("rstate", 0);
                            values.put("pstate", purchase.getPurchaseState());
                            // xtmills is the insert time in epoch milliseconds.
                            values.put("xtmills", curdate.getTime());

                            // Insert the new row
                            db.insert("consumelog", null, values);

                        } else {
                            // Reached only for an already logged PURCHASED token: the row goes
                            // back to rstate 0 so it passes through the detail lookup again, and
                            // the user sees am_pointadded.
                            values = new ContentValues();
                            values.put("orderid", purchase.getOrderId());
                            values.put("rstate", 0);
                            values.put("pstate", Purchase.PurchaseState.PURCHASED);
                            db.update("consumelog", values, "ptoken = ?",
                                    new String[]{purchase.getPurchaseToken()});
                            AlertDialogBuilder abuilder = new AlertDialogBuilder(context);
                            abuilder.params.message = context.getString(R.string.am_pointadded);
                            abuilder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    });
                            abuilder.show();
                        }
                        // Counts every purchase of this package, whether inserted or updated; the
                        // count is only logged.
                        buycount++;
                    }

                }
                Log.i("cmlogs","1st buycount:"+Integer.toString(buycount));
                db.close();
                // Runs on every non-empty OK result, even when no purchase matched this package.
                panel.consumePendingItems();
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchasesResult) {

        int responseCode = billingResult.responseCode;

        // The progress dialog is cancelled before any branch, so it closes for every response
        // code.
        Context context = panel.self;
        // close the progress dialog
        panel.progressDialog.cancel();

        if (responseCode == BillingClient.BillingResponseCode.OK && purchasesResult != null) {
            CranePanel.consumeRestItems(panel);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED || responseCode == BillingClient.BillingResponseCode.OK && purchasesResult == null) {
            // Reached for USER_CANCELED, or for OK with a null list, because && binds tighter than
            // ||.
            Toast.makeText(context,
                    context.getText(R.string.am_billingcancelled),
                    Toast.LENGTH_SHORT).show();
        } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            AlertDialogBuilder abuilder = new AlertDialogBuilder(
                    context);
            abuilder.params.message = context
                    .getString(R.string.am_billngserviceunavailable);
            // Set up the buttons
            abuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            abuilder.show();
        } else {

            // Any other code shows am_billingerror with the numeric code appended; for example,
            // code 6 appends "6".
            AlertDialogBuilder abuilder = new AlertDialogBuilder(
                    context);
            abuilder.params.message = context
                    .getString(R.string.am_billingerror)
                    + Integer.toString(responseCode);

            // Set up the buttons
            abuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            abuilder.show();
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsResult) {

        int responseCode = billingResult.responseCode;

        // Only the first product detail is used, so the flow buys one item; an empty list takes
        // the else branch like an error code.
        if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsResult.size() > 0) {
            SkuQueryBuilder flowParams = new SkuQueryBuilder(18);
            flowParams.queryListener = new SkuQueryListener(17);
            SkuDetails details = (SkuDetails) skuDetailsResult.get(0);
            ArrayList<SkuDetails> skuList = new ArrayList<>();
            skuList.add(details);
            flowParams.skuDetailsList = skuList;
            BillingFlowParams params = flowParams.build();
            panel.billingClient.launchBillingFlow(
                    panel.self, params);

        } else {
            // The failure path runs on the UI thread as a PostedTask holding this listener.
            panel.runOnUiThread(new PostedTask(this, 27));
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {

        int responseCode = billingResult.responseCode;
        Log.d("billing", "C onBillingSetupFinished:code:"+ Integer.toString(responseCode));
        // Other setup codes are only logged, and nothing here retries the setup.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d("billing", "C onBillingSetupFinished:OK");
            CranePanel.consumeRestItems(panel);
        }
    }

    /**
     * Set once in the constructor; every callback uses it for its context, dialogs and billing
     * client.
     */
    public final CranePanel panel;

    public BillingEventListener(CranePanel panel) {
        this.panel = panel;
    }
}
