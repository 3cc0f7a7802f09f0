/*
 * Runs the UI step for one outcome of a server exchange. Depending on kind, it shows an alert (no
 * response, server error, unsubscribed or application error), switches to p_reg1, or loads the
 * start page into the main web view. Every path reaches the activity by casting holder.target and
 * its device host. Alert buttons use DialogActionListener or UnsubscribedDialogListener with this
 * task as their target, so they can follow the same holder chain back to the activity. It builds
 * dialogs and drives views, so it has to run on the main thread.
 */
package app.billing;

import android.webkit.WebView;

import app.adapters.MultiAdapter;
import app.dialogs.AlertDialogBuilder;
import app.savedstate.AlertParams;

import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

/**
 * Each kind shows one server-related alert or navigation step. holder.target must be a CheckLoginCompleteListener
 * whose device host is a MainActivity.
 */
public final class ServerResponseTask implements Runnable {
    public final int kind;
    /**
     * Its target is cast on each run, so a wrong type fails only when run is called.
     */
    public final MultiAdapter holder;

    public ServerResponseTask(MultiAdapter holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kinds 0 and 1 report no response and a server error. Their OK buttons use
            // DialogActionListener kinds 1 and 2, both of which finish the activity.
            case 0: {
                CheckLoginCompleteListener loginCheck = (CheckLoginCompleteListener) holder.target;
                AlertDialogBuilder builder = new AlertDialogBuilder(((MainActivity) loginCheck.device.host));
                String message = ((MainActivity) loginCheck.device.host).getString(R.string.am_servernoresponse);
                builder.params.message = message;
                String buttonText = ((MainActivity) loginCheck.device.host).getString(R.string.btn_ok);
                DialogActionListener listener = new DialogActionListener(this, 1);
                builder.setPositiveButtonText(buttonText, listener);
                builder.show();
                break;
            }
            case 1: {
                CheckLoginCompleteListener loginCheck = (CheckLoginCompleteListener) holder.target;
                AlertDialogBuilder builder = new AlertDialogBuilder(((MainActivity) loginCheck.device.host));
                String message = ((MainActivity) loginCheck.device.host).getString(R.string.am_servererr);
                builder.params.message = message;
                String buttonText = ((MainActivity) loginCheck.device.host).getString(R.string.btn_ok);
                DialogActionListener listener = new DialogActionListener(this, 2);
                builder.setPositiveButtonText(buttonText, listener);
                builder.show();
                break;
            }
            // Kind 2 only switches to the p_reg1 registration screen.
            case 2: {
                CheckLoginCompleteListener loginCheck = (CheckLoginCompleteListener) holder.target;
                BillingPurchaseHandler screenManager = new BillingPurchaseHandler((MainActivity) loginCheck.device.host);
                screenManager.showScreen(R.id.p_reg1);
                break;
            }
            case 3: {
                CheckLoginCompleteListener loginCheck = (CheckLoginCompleteListener) holder.target;
                // The start URL carries the language, device uuid and m_strSessionId. String
                // concatenation turns any null value into the literal text "null".
                String query = "?m=ap&l=" +
                        ((MainActivity) loginCheck.device.host).m_loc.getLanguage() +
                        "&afid=" +
                        ((MainActivity) loginCheck.device.host).m_appsFlyerUid +
                        "&uuid=" +
                        ((MainActivity) loginCheck.device.host).m_deviceInfo.getUuid() +
                        "&ssid=" +
                        ((MainActivity) loginCheck.device.host).m_strSessionId;

                WebView mainWebView = ((MainActivity) loginCheck.device.host).m_main_web_view;
                WebView startView;
                // Load the start page only while the main web view has nothing loaded yet
                if (mainWebView != null && !mainWebView.canGoBack() && ((MainActivity) loginCheck.device.host).m_main_web_view.getUrl() == null) {
                    // With example values the URL looks like url_start +
                    // "?m=ap&l=en&afid=...&uuid=...&ssid=...". If m_main_web_view is null, nothing
                    // is loaded and no error is shown.
                    String startUrl = ((MainActivity) loginCheck.device.host).getString(R.string.url_start) + query;
                    startView = ((MainActivity) loginCheck.device.host).m_main_web_view;
                    startView.loadUrl(startUrl);
                }
                break;
            }
            // Kind 4 asks a yes/no question with the am_unsubscribed message.
            case 4: {
                CheckLoginCompleteListener loginCheck = (CheckLoginCompleteListener) holder.target;
                AlertDialogBuilder builder = new AlertDialogBuilder(((MainActivity) loginCheck.device.host));
                String message = ((MainActivity) loginCheck.device.host).getString(R.string.am_unsubscribed);
                builder.params.message = message;
                String buttonText = ((MainActivity) loginCheck.device.host).getString(R.string.btn_yes);
                // Yes and No both use UnsubscribedDialogListener, with code 1 for yes and 0 for no.
                UnsubscribedDialogListener yesListener = new UnsubscribedDialogListener(this, 1);
                builder.setPositiveButtonText(buttonText, yesListener);
                buttonText = ((MainActivity) loginCheck.device.host).getString(R.string.btn_no);
                UnsubscribedDialogListener noListener = new UnsubscribedDialogListener(this, 0);
                // The negative button's text and listener are written straight into the builder's
                // params.
                AlertParams params = builder.params;
                params.negativeButtonText = buttonText;
                params.negativeButtonListener = noListener;
                builder.show();
                break;
            }
            // Any other kind, 5 or above or negative, shows an application-error alert whose end
            // button finishes the activity through DialogActionListener kind 3.
            default: {
                CheckLoginCompleteListener loginCheck = (CheckLoginCompleteListener) holder.target;
                AlertDialogBuilder builder = new AlertDialogBuilder(((MainActivity) loginCheck.device.host));
                String message = ((MainActivity) loginCheck.device.host).getString(R.string.am_applicationerror);
                builder.params.message = message;
                String buttonText = ((MainActivity) loginCheck.device.host).getString(R.string.btn_end);
                DialogActionListener listener = new DialogActionListener(this, 3);
                builder.setPositiveButtonText(buttonText, listener);
                builder.show();
            }
        }
    }
}
