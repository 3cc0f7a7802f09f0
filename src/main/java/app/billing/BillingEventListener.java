package app.billing;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import b5.f1_2;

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
public final class BillingEventListener implements d2.g_2, d2.h, d2.b_2, d2.j_2 {
    /**
     * Purchases query result. Each purchase of this package is logged in consumelog, then pending
     * items are consumed. A non-zero code or an empty list does nothing.
     */
    @Override
    public void a(d2.d_2 billingResult, List purchasesResult) {

        int responseCode = billingResult.a;
        if (responseCode == 0) {

            List<Purchase> qpRes = (List<Purchase>) purchasesResult;
            Log.i("cmlogs","consumeRestItem qpRes count:"+ qpRes.size());
            if(qpRes.size() > 0){
                Integer insertable;
                Date curdate;
                Cursor qc;
                ContentValues values;
                Context pan = panel.self;
                SQLiteDatabase db = new ConsumeLogDbHelper(pan).getWritableDatabase();
                int buycount = 0;
                for (Purchase purch : qpRes) {
                    Log.i("cmlogs", "purchase status:" + purch.getPurchaseState());
                    // Purchases with another package name are skipped and not counted.
                    if(purch.getPackageName().equalsIgnoreCase(pan.getPackageName())){
                        Log.i("cmlogs", "purchasesUpdated orderid:" + purch.getOrderId() + ", pstate:" + purch.getPurchaseState());
                        // Insert is the default, so a PENDING purchase is also inserted after its
                        // dialog, and so is any state other than PURCHASED.
                        insertable = 1;
                        if (purch.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Only insert a purchase whose token is not logged yet.
                            qc = db.query("consumelog",
                                    null,
                                    "ptoken = ?",
                                    new String[]{purch.getPurchaseToken()}, null, null,"_id");
                            // A token that is already logged takes the update branch, which marks
                            // the row PURCHASED and shows the points-added dialog.
                            insertable = (qc.getCount()>0)?0:1;
                            qc.close();
                        }else if(purch.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            d2.c_2 abuilder = new d2.c_2(pan);
                            ((g.b_2) abuilder.b).f = pan.getString(R.string.am_billingreserved);
                            // Set up the buttons
                            abuilder.h("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    });
                            abuilder.j();
                        }

                        if (insertable != null && insertable == 1) {
                            ArrayList<String> skuids = purch.getSkus();
                            curdate = new Date();
                            values = new ContentValues();
                            values.put("orderid", purch.getOrderId());
                            // Only the first SKU is stored, and an empty SKU list throws here.
                            values.put("productid", skuids.get(0));
                            values.put("itemdetail", "");
                            values.put("itempurchase", purch.getOriginalJson());
                            values.put("ptoken", purch.getPurchaseToken());
                            values.put("signature", purch.getSignature());
                            // New rows start at rstate 0, meaning they wait for item details. The
                            // details callback moves a row to 1, and the consume result moves it
                            // to 2.
                            values.put("rescode", 0);
                            values.put("rstate", 0);
                            values.put("pstate", purch.getPurchaseState());
                            values.put("xtmills", curdate.getTime());

                            // Insert the new row
                            db.insert("consumelog", null, values);

                        } else {
                            values = new ContentValues();
                            values.put("orderid", purch.getOrderId());
                            // Resetting rstate to 0 sends the row through the item details step
                            // again.
                            values.put("rstate", 0);
                            values.put("pstate", Purchase.PurchaseState.PURCHASED);
                            db.update("consumelog", values, "ptoken = ?",
                                    new String[]{purch.getPurchaseToken()});
                            final Context cp = pan;
                            d2.c_2 abuilder = new d2.c_2(cp);
                            ((g.b_2) abuilder.b).f = cp.getString(R.string.am_pointadded);
                            abuilder.h("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    });
                            abuilder.j();
                        }
                        // Counts every purchase of this package, whether inserted or updated. The
                        // count is used only in the log line below.
                        buycount++;
                    }

                }
                Log.i("cmlogs","1st buycount:"+Integer.toString(buycount));
                db.close();
                panel.consumePendingItems();
            }
        }
    }

    /**
     * Purchase flow result. OK with a list consumes the items. USER_CANCELED, or OK with a null
     * list, shows a cancel toast. Code 3 shows service unavailable. Any other code shows the error
     * text with the code appended.
     */
    @Override
    public void b(d2.d_2 billingResult, List purchasesResult) {

        int responseCode = billingResult.a;

        Context panelself = panel.self;
        // close the progress dialog
        panel.progressDialog.cancel();

        if (responseCode == BillingClient.BillingResponseCode.OK && purchasesResult != null) {
            CranePanel.consumeRestItems(panel);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED || responseCode == BillingClient.BillingResponseCode.OK && purchasesResult == null) {
            Toast.makeText(panelself,
                    panelself.getText(R.string.am_billingcancelled),
                    Toast.LENGTH_SHORT).show();
        } else if (responseCode==3) {
            d2.c_2 abuilder = new d2.c_2(
                    panelself);
            ((g.b_2) abuilder.b).f = panelself
                    .getString(R.string.am_billngserviceunavailable);
            // Set up the buttons
            abuilder.h("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            abuilder.j();
        } else {

            d2.c_2 abuilder = new d2.c_2(
                    panelself);
            ((g.b_2) abuilder.b).f = panelself
                    .getString(R.string.am_billingerror)
                    + Integer.toString(responseCode);

            // Set up the buttons
            abuilder.h("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            abuilder.j();
        }
    }

    /**
     * SKU details result. The billing flow starts with the first SKU only. An error or empty list
     * posts a task to the UI thread instead, and a null list with code OK throws.
     */
    @Override
    public void c(d2.d_2 billingResult, List skuDetailsResult) {

        int responseCode = billingResult.a;

        if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsResult.size() > 0) {
            e4.i flowParams = new e4.i(18);
            flowParams.c = new b5.b0_2(17);
            SkuDetails details = (SkuDetails) skuDetailsResult.get(0);
            ArrayList<SkuDetails> skuList = new ArrayList<>();
            skuList.add(details);
            flowParams.b = skuList;
            f1_2 params = flowParams.i();
            panel.billingClient.d(
                    panel.self, params);

        } else {
            panel.runOnUiThread(new androidx.fragment.app.e(this, 27));
        }
    }

    @Override
    public void e(d2.d_2 billingResult) {

        int responseCode = billingResult.a;
        Log.d("billing", "C onBillingSetupFinished:code:"+ Integer.toString(responseCode));
        // Leftover purchases are processed only after setup succeeds. Other codes are only logged.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d("billing", "C onBillingSetupFinished:OK");
            CranePanel.consumeRestItems(panel);
        }
    }

    public final CranePanel panel;

    public BillingEventListener(CranePanel panel) {
        this.panel = panel;
    }
}
