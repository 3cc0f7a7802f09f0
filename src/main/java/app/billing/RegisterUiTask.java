/*
 * Runs the UI-thread outcomes of RegisterCallback mode 1 on the registration form's activity.
 * owner.owner is the RegistrationForm; its activity provides the progress indicator, strings,
 * WebView, uuid and session id. Errors produce dialogs, while SUCCESS shows no dialog and instead
 * navigates the main WebView to the start page with the device uuid and session id.
 */
package app.billing;

import com.lanvedor.app.R;

import app.dialogs.AlertDialogBuilder;

/**
 * UI-thread reactions for {@link RegisterCallback} mode 1.
 *
 * Per-mode behavior:
 *   0 - hides progress, shows the server-unreachable dialog
 *   1 - shows the server-error dialog
 *   2 - loads the start URL with uuid and ssid in the WebView
 *   3 - hides progress, shows the duplicate-user dialog
 *   other - shows the server-error dialog
 */
public final class RegisterUiTask implements Runnable {
    /**
     * Values come from RegisterCallback mode 1. 0 means a network failure, 1 a body without a
     * readable status, 2 SUCCESS, 3 DUPLICATEUSER, and 4 any other status.
     */
    public final int mode;

    public final RegisterCallback owner;

    public RegisterUiTask(RegisterCallback owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                RegistrationForm form = owner.owner;
                form.activity.progressDialog.hide();
                AlertDialogBuilder builder = new AlertDialogBuilder(form.activity);
                var message = form.activity.getString(R.string.am_servernoresponse);
                builder.params.message = message;
                builder.setPositiveButton(form.activity.getString(R.string.btn_ok),
                        new DialogActionListener(this, 10));
                builder.show();
            }
    // Leaves the progress indicator as it is; only cases 0 and 3 hide it.
    case 1 -> {
        RegistrationForm form = owner.owner;
        AlertDialogBuilder builder = new AlertDialogBuilder(form.activity);
        String message = form.activity.getString(R.string.am_servererr);
        builder.params.message = message;
        builder.setPositiveButton(
                form.activity.getString(R.string.btn_ok),
                new DialogActionListener(this, 11));
        builder.show();
    }
    case 2 -> {
        RegisterCallback callback = owner;
                // Values are concatenated as they stand. For example, uuid "abc" and m_strSessionId
                // "x1" give "?m=ap&uuid=abc&ssid=x1".
                var query = "?m=ap&uuid=" + callback.owner.activity.m_deviceInfo.getUuid() +
                "&ssid=" + callback.owner.activity.m_strSessionId;
        // The start URL resource and the query are joined with no separator, so the resource text
        // must end where a query string may begin.
        callback.owner.activity.m_main_web_view.loadUrl(callback.owner.activity.getString(R.string.url_start) + query);
    }
    case 3 -> {
        RegistrationForm form = owner.owner;
        form.activity.progressDialog.hide();
        AlertDialogBuilder builder = new AlertDialogBuilder(form.activity);
        builder.params.message = form.activity.getString(R.string.regerr_duplicateuser);
        // ChoiceClickListener 22 maps to an empty handler, so the button runs no action of this
        // code.
        builder.setPositiveButton(
                form.activity.getString(R.string.btn_check),
                new ChoiceClickListener(22));
        builder.show();
    }
    // Shows the same text as case 1 but uses listener mode 12 instead of 11, so the button action
    // can differ between a parse failure and an unknown status.
    default -> {
        RegistrationForm form = owner.owner;
        AlertDialogBuilder builder = new AlertDialogBuilder(form.activity);
        String message = form.activity.getString(R.string.am_servererr);
        builder.params.message = message;
        builder.setPositiveButton(
                form.activity.getString(R.string.btn_ok),
                new DialogActionListener(this, 12));
        builder.show();
    }
    }
}
}
