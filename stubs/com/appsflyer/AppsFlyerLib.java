// Stand-in for AppsFlyer's SDK entry: written from the app's calls only. Events are kept in memory
// (events, readable by a test) and nothing is sent anywhere.
package com.appsflyer;

import android.content.Context;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Each logged event: its name and its values. */
    public final List<Map.Entry<String, Map<String, Object>>> events = new CopyOnWriteArrayList<>();
    private String uid;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
        }
        return uid;
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        events.add(new AbstractMap.SimpleImmutableEntry<>(name, values));
    }

    public void setCustomerIdAndLogSession(String customerId, Context context) {
        AppsFlyerProperties.getInstance().set("AppUserId", customerId);
    }

    public synchronized void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    /** Hands the registered listener conversion data, as the attribution service would. */
    public void deliverConversionData(Map<String, Object> data) {
        AppsFlyerConversionListener listener;
        synchronized (this) {
            listener = conversionListener;
        }
        if (listener != null) {
            listener.onConversionDataSuccess(data);
        }
    }
}
