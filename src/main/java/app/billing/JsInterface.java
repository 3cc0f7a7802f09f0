package app.billing;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.dialogs.AlertDialogBuilder;
import app.tasks.PostedTask;

import billing.SkuDetailsQuery;

import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

import java.util.ArrayList;

/**
 * MainActivity's jsiX bridge, with the page API of JsBridge. Called on the WebView's bridge
 * thread; activity must be set before the page calls.
 */
public final class JsInterface {
    public MainActivity activity;

    /**
     * The product's details are answered to BillingPurchaseHandler, which starts the purchase. If
     * billing is not ready, an alert is shown and no query is made.
     */
    @JavascriptInterface
    public void chargeCoin(String productId) {
        if (activity.m_billingClient.isReady()) {
            SkuDetailsQuery query = new SkuDetailsQuery(0);
            query.skuList = new ArrayList();
            query.skuList.add(productId);
            activity.m_billingClient.querySkuDetails(query, new BillingPurchaseHandler(activity));
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setMessage(R.string.am_billngserviceunavailable);
            builder.setPositiveButton("OK", new ChoiceClickListener(8));
            activity.runOnUiThread(new PostedTask(builder, 30));
        }
    }

    @JavascriptInterface
    public void closeWindow() {
        activity.runOnUiThread(new PostedTask(activity, 29));
    }

    @JavascriptInterface
    public int getLight() {
        return getFlag(activity, R.string.apprefs_light_key);
    }

    @JavascriptInterface
    public int getSound() {
        return getFlag(activity, R.string.apprefs_sound_key);
    }

    @JavascriptInterface
    public int getVibe() {
        return getFlag(activity, R.string.apprefs_vibe_key);
    }

    @JavascriptInterface
    public void setLight(int i) {
        setFlag(activity, R.string.apprefs_light_key, i);
    }

    @JavascriptInterface
    public void setSound(int i) {
        setFlag(activity, R.string.apprefs_sound_key, i);
    }

    @JavascriptInterface
    public void setVibe(int i) {
        setFlag(activity, R.string.apprefs_vibe_key, i);
    }

    @JavascriptInterface
    public void setToken(String token) {
        activity.m_strLastToken = token;
    }

    @JavascriptInterface
    public void trackEvent(String eventName, int money) {
        Log.i("jsix", "trackevent:" + eventName + ", money:" + Integer.toString(money));
    }

    /**
     * An unset preference counts as on; the bridge passes 1 or 0.
     */
    public static int getFlag(Context context, int keyRes) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(keyRes), true) ? 1 : 0;
    }

    /**
     * A positive value turns the setting on, zero or below off. commit writes at once.
     */
    public static void setFlag(Context context, int keyRes, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(keyRes), value > 0).commit();
    }
}
