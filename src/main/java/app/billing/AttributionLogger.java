/*
 * Receives attribution callbacks from the AppsFlyer SDK and writes each result to the Android
 * debug log under one tag. Success callbacks print every key and value, failure callbacks print
 * the error text, and nothing is stored or returned.
 */
package app.billing;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

public final class AttributionLogger implements AppsFlyerConversionListener {
    @Override // com.appsflyer.AppsFlyerConversionListener
    public final void onAppOpenAttribution(Map<String, String> map) {
        // One debug line per entry, so an empty map logs nothing.
        for (String key : map.keySet()) {
            Log.d("LOG_TAG", "attribute: " + key + " = " + map.get(key));
        }
    }

    @Override // com.appsflyer.AppsFlyerConversionListener
    public final void onAttributionFailure(String error) {
        Log.d("LOG_TAG", "error onAttributionFailure : " + error);
    }

    @Override // com.appsflyer.AppsFlyerConversionListener
    public final void onConversionDataFail(String error) {
        Log.d("LOG_TAG", "error getting conversion data: " + error);
    }

    @Override // com.appsflyer.AppsFlyerConversionListener
    public final void onConversionDataSuccess(Map<String, Object> map) {
        // Values are Objects here, so string concatenation prints their toString form, or the word
        // null for a null value.
        for (String key : map.keySet()) {
            Log.d("LOG_TAG", "attribute: " + key + " = " + map.get(key));
        }
    }
}
