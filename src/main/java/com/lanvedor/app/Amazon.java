/*
 * Handles an https deep link: the encoded query is split on & and = into a map, and the alid and
 * amazonCheckoutSessionId values plus the device UUID form a postback URL. The URL is stored in
 * the static pendingUrl fields of MainActivity and CranePanel, and the activity then finishes at
 * once. CranePanel's onResume later opens it in a custom tab.
 */
package com.lanvedor.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.savedstate.StateHolder;

import app.device.DeviceIdentity;

import java.util.HashMap;

/**
 * Amazon postback landing activity.
 */
public class Amazon extends StateHolder {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_amazon);
        final DeviceIdentity deviceIdentity = new DeviceIdentity(this, 11);

        final Intent intent = getIntent();
        String urlString;
        String alid = "";
        String aci = "";
        final Uri intentUri = intent.getData();
        // The query is parsed only for https links that carry one; otherwise both values stay
        // empty strings.
        if ("https".equals(intent.getScheme()) && intentUri != null && intentUri.getEncodedQuery() != null) {
            final HashMap<String, String> paramsMap = new HashMap<String, String>();
            final String[] strArray = intentUri.getEncodedQuery().split("&");
            for (final String string : strArray) {
                // Limit 2 keeps any later = inside the value, so "a=b=c" gives key a and value
                // b=c. A bare "a" maps to "". Values stay percent-encoded, and a repeated key
                // keeps its last value.
                final String[] param = string.split("=", 2);
                paramsMap.put(param[0], param.length > 1 ? param[1] : "");
            }
            alid = paramsMap.get("alid");
            aci = paramsMap.get("amazonCheckoutSessionId");
        }
        urlString = "https://shop.example/amazon/postback.php?alid=" + alid + "&uuid=" +
                deviceIdentity.getUuid() + "&amazonCheckoutSessionId=" + aci;
        Log.i("amazon", "builtURL:" + urlString);
        // Both copies are set because CranePanel clears both when it opens the URL.
        MainActivity.pendingUrl = urlString;
        CranePanel.pendingUrl = urlString;
        this.finish();
    }
}
