/*
 * Exposes methods to JavaScript running in a CranePanel WebView: starting a coin purchase through
 * Play Billing, closing the panel, reading and writing three on/off settings in the default shared
 * preferences, storing a token and logging events. The panel field must be set before any call,
 * since every method dereferences it.
 */
package app.billing;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.dialogs.AlertDialogBuilder;
import billing.PlayBillingConnection;
import billing.SkuDetailsQuery;

import com.lanvedor.app.CranePanel;
import com.lanvedor.app.R;

import app.tasks.PostedTask;

import java.util.ArrayList;

public final class JsBridge {
    public CranePanel panel;

    @JavascriptInterface
    public void chargeCoin(String productId) {
        ArrayList skuIds = new ArrayList();
        skuIds.add(productId);
        ArrayList skuList = new ArrayList(skuIds);
        // When the client is ready, details for the one product are requested and
        // BillingEventListener receives the answer; otherwise an unavailable alert is prepared
        // instead.
        if (this.panel.billingClient.isReady()) {
            PlayBillingConnection connection = this.panel.billingClient;
            SkuDetailsQuery query = new SkuDetailsQuery(0);
            query.skuList = skuList;
            connection.querySkuDetails(query, new BillingEventListener(this.panel));
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(this.panel);
            String string = this.panel.getString(R.string.am_billngserviceunavailable);
            builder.params.message = string;
            builder.setPositiveButton("OK", new ChoiceClickListener(8));
            // JavaScript interface calls do not arrive on the UI thread, so the built dialog is
            // passed to runOnUiThread inside a PostedTask rather than shown here.
            this.panel.runOnUiThread(new PostedTask(builder, 30));
        }
    }

    @JavascriptInterface
    public void closeWindow() {
        this.panel.finish();
    }

    @JavascriptInterface
    public int getLight() {
        // An unset key defaults to true, so a fresh install reports 1; JavaScript gets 1 or 0
        // instead of a boolean.
        return PreferenceManager.getDefaultSharedPreferences(this.panel).getBoolean(this.panel.getString(R.string.apprefs_light_key), true) ? 1 : 0;
    }

    @JavascriptInterface
    public int getSound() {
        return PreferenceManager.getDefaultSharedPreferences(this.panel).getBoolean(this.panel.getString(R.string.apprefs_sound_key), true) ? 1 : 0;
    }

    @JavascriptInterface
    public int getVibe() {
        return PreferenceManager.getDefaultSharedPreferences(this.panel).getBoolean(this.panel.getString(R.string.apprefs_vibe_key), true) ? 1 : 0;
    }

    @JavascriptInterface
    public void setLight(int i) {
        // Any positive value stores true, while 0 or a negative value stores false; commit writes
        // synchronously before returning.
        PreferenceManager.getDefaultSharedPreferences(this.panel).edit().putBoolean(this.panel.getString(R.string.apprefs_light_key), i > 0).commit();
    }

    @JavascriptInterface
    public void setSound(int i) {
        PreferenceManager.getDefaultSharedPreferences(this.panel).edit().putBoolean(this.panel.getString(R.string.apprefs_sound_key), i > 0).commit();
    }

    @JavascriptInterface
    public void setToken(String token) {
        // PageWebViewClient in mode 0 appends this value as the rc parameter of the amzstart.php
        // URL.
        this.panel.pendingTag = token;
    }

    @JavascriptInterface
    public void setVibe(int i) {
        PreferenceManager.getDefaultSharedPreferences(this.panel).edit().putBoolean(this.panel.getString(R.string.apprefs_vibe_key), i > 0).commit();
    }

    @JavascriptInterface
    public void trackEvent(String eventName, int money) {
        // Only logs the event; nothing is sent or stored.
        Log.i("jsix", "trackevent:" + eventName + ", money:" + Integer.toString(money));
    }
}
