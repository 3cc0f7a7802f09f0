package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.billing.CheckLoginCompleteListener;
import app.billing.ErrorDialogRunnable;
import app.billing.RegistrationForm;
import app.core.DefaultApp;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanvedor.app.MainActivity;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's identity and the work built around it, chosen by kind:
 *   7  - custom tab: intent is an ACTION_VIEW intent, launchUrl starts it
 *   10 - login check in the background (host is MainActivity, extra is this object)
 *   11 - uuid of the install (host is a Context)
 *   12 - countries reply for the region spinner (host is the spinner, extra the RegistrationForm);
 *        run() then fills the spinner on the UI thread
 */
public final class DeviceIdentity implements Callback, Runnable {
    public Object host;
    public Object extra;
    public Intent intent;
    public final int kind;

    public DeviceIdentity(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    public DeviceIdentity(int kind) {
        this.kind = kind;
        this.intent = new Intent(Intent.ACTION_VIEW);
    }

    public DeviceIdentity(int kind, boolean unused) {
        this.kind = kind;
    }

    public DeviceIdentity(Object form, Object spinner, int kind, boolean unused) {
        this.host = spinner;
        this.extra = form;
        this.kind = kind;
    }

    /**
     * Made once per install and kept in the default preferences under "uuid".
     */
    public final String getUuid() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((Context) host);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public final void launchUrl(Context context, Uri uri) {
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 12 -> {
                MainActivity activity = ((RegistrationForm) extra).activity;
                ((Spinner) host).setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, activity.m_choice_label));
            }
            default -> {
                Context context = (Context) host;
                String version = "0";
                try {
                    version = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("cklgin", "no package info", e);
                }
                // Without an advertising id the check still runs, with an empty id.
                String adId = "";
                String advId = "0";
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    adId = info.getId();
                    advId = info.isLimitAdTrackingEnabled() ? "1" : "0";
                } catch (Exception e) {
                    Log.w("cklgin", "no advertising id", e);
                }
                FirebaseMessaging.getInstance(DefaultApp.getInstance()).getToken()
                        .addOnCompleteListener(new CheckLoginCompleteListener(this, adId, advId, version));
            }
        }
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        ((RegistrationForm) extra).activity.runOnUiThread(new ErrorDialogRunnable(this, 0));
    }

    /**
     * The reply is {"status":..,"list":[{"id":..,"name":..},..]}: names are shown, ids are kept
     * for RegistrationForm at the same index.
     */
    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        MainActivity activity = ((RegistrationForm) extra).activity;
        String body = response.body().string();
        try {
            JSONObject json = new JSONObject(body);
            if (!json.has("list")) {
                activity.runOnUiThread(new ErrorDialogRunnable(this, 2));
                return;
            }
            JSONArray list = json.getJSONArray("list");
            String[] labels = new String[list.length()];
            String[] values = new String[list.length()];
            for (int i = 0; i < list.length(); i++) {
                labels[i] = list.getJSONObject(i).getString("name");
                values[i] = list.getJSONObject(i).getString("id");
            }
            activity.m_choice_label = labels;
            activity.m_choice_value = values;
        } catch (JSONException e) {
            activity.runOnUiThread(new ErrorDialogRunnable(this, 1));
            return;
        }
        activity.runOnUiThread(this);
    }
}
