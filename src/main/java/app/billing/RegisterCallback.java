/*
 * Receives the answers to registration requests on OkHttp's callback thread and moves every UI
 * reaction onto the activity's UI thread with runOnUiThread. Each mode pairs with one Runnable
 * type: 0 with ServerResultRunnable, 1 with RegisterUiTask, 2 with RegisterResultTask, 3 with
 * RegisterMailTask, and any other value with RegisterFailureTask. A network failure posts mode 0
 * of that type. A response first posts a preliminary task, then reads the body and parses its
 * status. Modes 0, 1 and the default then post 1 for an unreadable status, 2 for SUCCESS, 3 for
 * DUPLICATEUSER and 4 for anything else. Modes 2 and 3 map their results differently.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;
import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.tasks.MailAddressTask;

/**
 * okhttp3 Callback shared by the registration requests, dispatched by
 * {@link #mode}. Each variant reads the "status" field of the JSON answer
 * and posts the matching reaction to the UI thread.
 */
public final class RegisterCallback implements Callback {
    /**
     * Chosen per request at construction. It selects both the failure and the response handling,
     * so the two always use the same task type.
     */
    public final int mode;

    /**
     * owner.activity supplies runOnUiThread for every post. It is also the MainActivity whose
     * m_strUserType is set on success.
     */
    public final RegistrationForm owner;

    public RegisterCallback(RegistrationForm owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    /**
     * Called for connection problems, timeouts or cancellation. Every mode posts mode 0 of its
     * paired task type, and for the four task types here that shows the server-unreachable dialog.
     */
    @Override
    public final void onFailure(Call call, IOException e) {
        switch (mode) {
            case 0 -> owner.activity.runOnUiThread(new ServerResultRunnable(this, 0));
            case 1 -> owner.activity.runOnUiThread(new RegisterUiTask(this, 0));
            case 2 -> owner.activity.runOnUiThread(new RegisterResultTask(this, 0));
            case 3 -> owner.activity.runOnUiThread(new RegisterMailTask(this, 0));
            default -> owner.activity.runOnUiThread(new RegisterFailureTask(this, 0));
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        switch (mode) {
            case 0 -> {
                MainActivity activity = owner.activity;
                // Posted before the body is read, so it runs whatever the status turns out to be,
                // including after a parse error.
                activity.runOnUiThread(new support.SkuQueryListener(3));
                String status;
                // string() reads the whole body into memory and closes it. An IOException while
                // reading escapes onResponse, and then none of the status tasks is posted.
                String resbody = response.body().string();
                try {
                    JSONObject resj = new JSONObject(resbody);
                    // A missing "status" key throws JSONException just like a body that is not
                    // JSON, so both cases reach the same error task.
                    status = resj.getString("status");
                } catch (JSONException e) {
                    activity.runOnUiThread(new ServerResultRunnable(this, 1));
                    // status stays null, so the branches below post nothing more and only the
                    // error task runs.
                    status = null;
                }
                if (status != null) {
                    // The comparison uses equalsIgnoreCase, so a status of "Success" or "success"
                    // also counts as SUCCESS.
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        // The user type is set and the registration event is logged before the
                        // success task is posted. The user type is set to "1" on success in modes
                        // 0, 1 and the default.
                        activity.m_strUserType = "1";
                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put("af_registration_method", "regist");
                        // The same event name and method value are logged in modes 0, 1 and the
                        // default, but not in modes 2 and 3.
                        AppsFlyerLib.getInstance().logEvent(activity, "af_complete_registration", eventValue);
                        activity.runOnUiThread(new ServerResultRunnable(this, 2));
                    } else if (status.equalsIgnoreCase("DUPLICATEUSER")) {
                        activity.runOnUiThread(new ServerResultRunnable(this, 3));
                    } else {
                        activity.runOnUiThread(new ServerResultRunnable(this, 4));
                    }
                }
            }
            case 1 -> {
                MainActivity activity = owner.activity;
                activity.runOnUiThread(new support.SkuQueryListener(4));
                String reststring = response.body().string();
                Log.i("registprof", reststring);
                String status;
                try {
                    JSONObject restj = new JSONObject(reststring);
                    status = restj.getString("status");
                } catch (JSONException e) {
                    status = null;
                    activity.runOnUiThread(new RegisterUiTask(this, 1));
                }
                if (status != null) {
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        activity.m_strUserType = "1";
                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put("af_registration_method", "regist");
                        AppsFlyerLib.getInstance().logEvent(activity, "af_complete_registration", eventValue);
                        activity.runOnUiThread(new RegisterUiTask(this, 2));
                    } else if (status.equalsIgnoreCase("DUPLICATEUSER")) {
                        activity.runOnUiThread(new RegisterUiTask(this, 3));
                    } else {
                        activity.runOnUiThread(new RegisterUiTask(this, 4));
                    }
                }
            }
            case 2 -> {
                Activity activity = owner.activity;
                // RegisterResultTask mode 1 hides the progress indicator. It is posted before
                // parsing and runs ahead of the later posts from this thread, so the error dialogs
                // in this mode appear without the indicator.
                activity.runOnUiThread(new RegisterResultTask(this, 1));
                String reststring = response.body().string();
                String status;
                try {
                    JSONObject restj = new JSONObject(reststring);
                    status = restj.getString("status");
                } catch (JSONException e) {
                    activity.runOnUiThread(new RegisterResultTask(this, 2));
                    status = null;
                }
                if (status != null) {
                    // Mode 2 has no DUPLICATEUSER branch. Any status other than SUCCESS,
                    // DUPLICATEUSER included, posts task 4.
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        activity.runOnUiThread(new RegisterResultTask(this, 3));
                    } else {
                        activity.runOnUiThread(new RegisterResultTask(this, 4));
                    }
                }
            }
            case 3 -> {
                MainActivity activity = owner.activity;
                activity.runOnUiThread(new RegisterMailTask(this, 1));
                String reststring = response.body().string();
                String status;
                try {
                    JSONObject restj = new JSONObject(reststring);
                    status = restj.getString("status");
                } catch (JSONException e) {
                    status = null;
                    activity.runOnUiThread(new RegisterMailTask(this, 2));
                }
                if (status != null) {
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        Log.i("regist", "status:" + status);
                        // The address is read from reg_authmail when the answer arrives, not when
                        // the request was sent. That text is what MailAddressTask receives along
                        // with 6 and false.
                        EditText maladdr = activity.findViewById(R.id.reg_authmail);
                        String addr = maladdr.getText().toString();
                        activity.runOnUiThread(new MailAddressTask(this, addr, 6, false));
                    } else if (status.equalsIgnoreCase("DUPLICATEUSER")) {
                        activity.runOnUiThread(new RegisterMailTask(this, 3));
                    } else {
                        activity.runOnUiThread(new RegisterMailTask(this, 4));
                    }
                }
            }
            default -> {
                MainActivity activity = owner.activity;
                // As in modes 0 and 1, a SkuQueryListener is posted first, here with 5.
                activity.runOnUiThread(new support.SkuQueryListener(5));
                String reststring = response.body().string();
                String status;
                try {
                    JSONObject restj = new JSONObject(reststring);
                    status = restj.getString("status");
                } catch (JSONException e) {
                    status = null;
                    activity.runOnUiThread(new RegisterFailureTask(this, 1));
                }
                // A null status after a parse error posts only task 1.
                if (status != null && status.equalsIgnoreCase("SUCCESS")) {
                    activity.m_strUserType = "1";
                    Map<String, Object> eventValue = new HashMap<>();
                    eventValue.put("af_registration_method", "regist");
                    AppsFlyerLib.getInstance().logEvent(activity, "af_complete_registration", eventValue);
                    activity.runOnUiThread(new RegisterFailureTask(this, 2));
                } else if (status != null && status.equalsIgnoreCase("DUPLICATEUSER")) {
                    activity.runOnUiThread(new RegisterFailureTask(this, 3));
                } else if (status != null) {
                    activity.runOnUiThread(new RegisterFailureTask(this, 4));
                }
            }
        }
    }
}
