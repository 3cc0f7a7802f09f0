// Stand-in for AppsFlyer's property store: written from the app's calls only.
package com.appsflyer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * set is package-private here, unlike AppsFlyer's public set.
 */
public final class AppsFlyerProperties {
    private static final AppsFlyerProperties INSTANCE = new AppsFlyerProperties();
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static AppsFlyerProperties getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return values.get(key);
    }

    void set(String key, String value) {
        values.put(key, value);
    }
}
