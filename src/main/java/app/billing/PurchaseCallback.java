package app.billing;

import app.tasks.PostedTask;

import billing.BillingResult;
import billing.ConsumeListener;
import billing.ConsumeResponseListener;

import com.lanvedor.app.MainActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * MainActivity's counterpart of PurchaseLogCallback: the details and consume answers of the
 * billing client and the reply of the purchase upload keep the consume log moving.
 */
public final class PurchaseCallback implements Callback, ConsumeListener, ConsumeResponseListener {
    public final MainActivity activity;
    public final MainActivity activityAlt;

    public PurchaseCallback(MainActivity activity, MainActivity activityAlt) {
        this.activity = activity;
        this.activityAlt = activityAlt;
    }

    /**
     * No reply: only the no-response alert, no retry from here.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(new PostedTask(this, 0));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ConsumeLogSteps reply = ConsumeLogSteps.readUploadReply(activityAlt, response.body().string());
        if (reply.payload != null) {
            activity.runOnUiThread(new PostedTask(this, 1));
        }
        if (reply.remaining > 0) {
            // A delay of zero or below restarts at 3000 ms; from 600000 ms on no retry is posted.
            if (activityAlt.m_next_retry_cnt < 600000) {
                if (activityAlt.m_next_retry_cnt <= 0) {
                    activityAlt.m_next_retry_cnt = 3000;
                }
                activity.m_handler.postDelayed(new PostedTask(this, 2), activityAlt.m_next_retry_cnt);
            }
        } else {
            activityAlt.m_next_retry_cnt = 0;
        }
        if (reply.status != null) {
            activity.runOnUiThread(new PurchaseEventTask(10, reply.status, this, reply.price, reply.currency));
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        ConsumeLogSteps.markConsumed(activityAlt, billingResult, purchaseToken);
        activity.uploadConsumedPurchases();
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        if (ConsumeLogSteps.storeDetails(activityAlt, billingResult, skuDetailsList)) {
            activity.consumePendingPurchases();
        }
    }
}
