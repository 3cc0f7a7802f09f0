/*
 * Checks the registration screen of MainActivity and sends a mail address to the server.
 * validateInput reads the views in a fixed order: nickname, then the region spinner and its
 * country id, then the reg_u18 choice, and finally the birthday, but only when reg_u18yes is
 * checked. It stops at the first failure. parseBirthday is a static strict date check used in that
 * last step. submitMailAddress shows the progress dialog and posts the device uuid and the address
 * as JSON through the shared OkHttp client, leaving the reply to RegisterCallback.
 */
package app.billing;

import app.dialogs.AlertDialogBuilder;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import app.device.DeviceIdentity;
import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationForm {

    public final MainActivity activity;
    public RegistrationForm(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Turns an eight-character yyyyMMdd string into yyyy/MM/dd. For example, "20040229" gives
     * "2004/02/29", while "20050229" returns null because 2005 is not a leap year. Anything but
     * eight digits returns null.
     */
    public static String parseBirthday(String input) {
        // Also rejects signs, spaces, separators and any length other than eight, such as
        // "2004-2-9" or "200402290"; a null input throws NullPointerException.
        if (!input.matches("[0-9]{8}")) {
            return null;
        }
        String date = input.substring(0, 4) + "/" + input.substring(4, 6) + "/" + input.substring(6, 8);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        try {
            // Strict parsing is what rejects impossible dates: a lenient format would roll
            // 2005/02/29 over to 2005/03/01, and 2004/13/01 into the next year, and accept both.
            format.setLenient(false);
            format.parse(date);
        } catch (ParseException pe) {
            Log.i("regprof", "parseexeption:" + pe.getLocalizedMessage());
            return null;
        }
        return date;
    }

    public final boolean validateInput() {

        // Each failed check shows its own regerr_ message in a dialog that can't be cancelled,
        // then returns false at once, so later fields go unchecked and the user sees one message
        // at a time.
        EditText nickname = (EditText) activity.findViewById(R.id.reg_nickname);
        String nicknamestr = nickname.getText().toString().trim();
        // Measured after trim, so a nickname of only spaces counts as empty; the upper limit comes
        // from the nickname_max integer resource and counts UTF-16 chars.
        if (nicknamestr.length() <= 0) {
            AlertDialogBuilder alertDlg = new AlertDialogBuilder(activity);
            alertDlg.setMessage(R.string.regerr_nickname);
            alertDlg.setPositiveButton(R.string.btn_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDlg.params.cancelable = false;
            alertDlg.show();
            return false;
        }
        if (nicknamestr.length() > activity.getResources().getInteger(R.integer.nickname_max)) {
            AlertDialogBuilder alertDlg = new AlertDialogBuilder(activity);
            alertDlg.setMessage(R.string.regerr_nicktoolong);
            alertDlg.setPositiveButton(R.string.btn_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDlg.params.cancelable = false;
            alertDlg.show();
            return false;
        }

        Spinner regionSpinner = (Spinner) activity.findViewById(R.id.reg_regn);
        if (regionSpinner.getSelectedItemId() == AdapterView.INVALID_ROW_ID) {
            AlertDialogBuilder alertDlg = new AlertDialogBuilder(activity);
            alertDlg.setMessage(R.string.regerr_country);
            alertDlg.setPositiveButton(R.string.btn_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDlg.params.cancelable = false;
            alertDlg.show();
            return false;
        }

        // The selected row id is used as an index into m_choice_value (the country ids), so it must
        // stay within that array's range.
        int countryIndex = (int) regionSpinner.getSelectedItemId();
        // A row id that is negative after the cast to int is rejected with the same country
        // message.
        if (countryIndex < 0) {
            AlertDialogBuilder alertDlg = new AlertDialogBuilder(activity);
            alertDlg.setMessage(R.string.regerr_country);
            alertDlg.setPositiveButton(R.string.btn_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDlg.params.cancelable = false;
            alertDlg.show();
            return false;
        }
        Log.i("registprof", "spix:" + Integer.toString(countryIndex));
        Log.i("registprof", "countryIDs[spix]:" + activity.m_choice_value[countryIndex]);
        // The id must parse as a decimal integer, and NumberFormatException is not caught here.
        // An id of zero or below is rejected.
        int countryId = Integer.parseInt(activity.m_choice_value[countryIndex]);
        if (countryId <= 0) {
            AlertDialogBuilder alertDlg = new AlertDialogBuilder(activity);
            alertDlg.setMessage(R.string.regerr_country);
            alertDlg.setPositiveButton(R.string.btn_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDlg.params.cancelable = false;
            alertDlg.show();
            return false;
        }

        RadioGroup under18Group = (RadioGroup) activity.findViewById(R.id.reg_u18);
        // No button checked, where the group reports -1, fails here, as would any third button in
        // the group.
        if (under18Group.getCheckedRadioButtonId() != R.id.reg_u18yes && under18Group.getCheckedRadioButtonId() != R.id.reg_u18no) {
            AlertDialogBuilder alertDlg = new AlertDialogBuilder(activity);
            alertDlg.setMessage(R.string.regerr_nou18);
            alertDlg.setPositiveButton(R.string.btn_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDlg.params.cancelable = false;
            alertDlg.show();
            return false;
        }
        // With reg_u18no checked, the birthday field is neither required nor read.
        if (under18Group.getCheckedRadioButtonId() == R.id.reg_u18yes) {
            EditText birthday = (EditText) activity.findViewById(R.id.reg_birthday);
            String bday = parseBirthday(birthday.getText().toString());
            if (bday == null) {
                AlertDialogBuilder alertDlg = new AlertDialogBuilder(activity);
                alertDlg.setMessage(R.string.regerr_birthday);
                alertDlg.setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alertDlg.params.cancelable = false;
                alertDlg.show();
                return false;
            }
        }
        return true;
    }

    public final void submitMailAddress(String mailAddress) {

        // The dialog is shown before the request is built, and nothing in this method hides it.
        activity.progressDialog.setMessage(activity.getText(R.string.ul_undersave));
        activity.progressDialog.show();

        DeviceIdentity identity = new DeviceIdentity(activity, 11);
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", identity.getUuid());
            json.put("mailadd", mailAddress);
        } catch (JSONException je) {
            {
                AlertDialogBuilder alertDlg = new AlertDialogBuilder(activity);
                alertDlg.params.message = activity.getString(R.string.am_applicationerror);
                alertDlg.setPositiveButton(activity.getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });
                alertDlg.show();
            }
        }
        // Uses the shared client from HttpClientFactory and not a new instance per call.
        OkHttpClient client = HttpClientFactory.getClient();

        MediaType JSON = MediaType.Companion.get("application/json; charset=utf-8");
        Request.Builder builder = new Request.Builder();
        builder.url(activity.getString(R.string.url_glogreg));
        // The JSON text is encoded as UTF-8, as the media type's charset names.
        builder.post(RequestBody.create(json.toString(), JSON));

        // Queued asynchronously, so the method returns at once; the response or failure goes to
        // RegisterCallback built with this form.
        client.newCall(new Request(builder)).enqueue(new RegisterCallback(this, 0));
    }
}
