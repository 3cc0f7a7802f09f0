package app.billing;

import android.webkit.WebView;

import app.adapters.MultiAdapter;
import app.dialogs.AlertDialogBuilder;
import app.savedstate.AlertParams;

import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

/**
 * Each kind shows one server-related alert or navigation step. holder.target must be a CheckLoginCompleteListener
 * whose activity host is a MainActivity.
 */
public final class ServerResponseTask implements Runnable {
    public final int kind;
    public final MultiAdapter holder;

    public ServerResponseTask(MultiAdapter holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CheckLoginCompleteListener state = (CheckLoginCompleteListener) holder.target;
                AlertDialogBuilder builder = new AlertDialogBuilder(((MainActivity) state.activity.host));
                state = (CheckLoginCompleteListener) holder.target;
                String message = ((MainActivity) state.activity.host).getString(R.string.am_servernoresponse);
                ((AlertParams) builder.params).message = message;
                state = (CheckLoginCompleteListener) holder.target;
                String buttonText = ((MainActivity) state.activity.host).getString(R.string.btn_ok);
                // DialogActionListener codes 1–3 all close the activity when the button is
                // pressed.
                DialogActionListener listener = new DialogActionListener(this, 1);
                builder.setPositiveButtonText(buttonText, listener);
                builder.show();
                break;
            }
            case 1: {
                CheckLoginCompleteListener state = (CheckLoginCompleteListener) holder.target;
                AlertDialogBuilder builder = new AlertDialogBuilder(((MainActivity) state.activity.host));
                state = (CheckLoginCompleteListener) holder.target;
                String message = ((MainActivity) state.activity.host).getString(R.string.am_servererr);
                ((AlertParams) builder.params).message = message;
                state = (CheckLoginCompleteListener) holder.target;
                String buttonText = ((MainActivity) state.activity.host).getString(R.string.btn_ok);
                DialogActionListener listener = new DialogActionListener(this, 2);
                builder.setPositiveButtonText(buttonText, listener);
                builder.show();
                break;
            }
            // Kind 2 returns to p_reg1 without showing any alert.
            case 2: {
                CheckLoginCompleteListener state = (CheckLoginCompleteListener) holder.target;
                BillingPurchaseHandler screenManager = new BillingPurchaseHandler((MainActivity) state.activity.host);
                screenManager.showScreen(R.id.p_reg1);
                break;
            }
            case 3: {
                CheckLoginCompleteListener state = (CheckLoginCompleteListener) holder.target;
                // The start URL carries the language, device uuid and m_strSessionId. String
                // concatenation turns any null value into the literal text "null".
                String query = "?m=ap&l=" +
                        ((MainActivity) state.activity.host).m_loc.getLanguage() +
                        "&afid=" +
                        ((MainActivity) state.activity.host).m_appsFlyerUid +
                        "&uuid=" +
                        ((MainActivity) state.activity.host).m_deviceInfo.getUuid() +
                        "&ssid=" +
                        ((MainActivity) state.activity.host).m_strSessionId;

                WebView mainWebView = ((MainActivity) state.activity.host).m_main_web_view;
                WebView startView;
                // Load the start page only while the main web view has nothing loaded yet
                if (mainWebView != null && !mainWebView.canGoBack() && ((MainActivity) state.activity.host).m_main_web_view.getUrl() == null) {
                    // Once a page has loaded, rerunning this task does nothing, so it cannot reset
                    // the user's place.
                    String startUrl = ((MainActivity) state.activity.host).getString(R.string.url_start) + query;
                    startView = ((MainActivity) state.activity.host).m_main_web_view;
                    startView.loadUrl(startUrl);
                }
                break;
            }
            case 4: {
                CheckLoginCompleteListener state = (CheckLoginCompleteListener) holder.target;
                AlertDialogBuilder builder = new AlertDialogBuilder(((MainActivity) state.activity.host));
                state = (CheckLoginCompleteListener) holder.target;
                String message = ((MainActivity) state.activity.host).getString(R.string.am_unsubscribed);
                ((AlertParams) builder.params).message = message;
                state = (CheckLoginCompleteListener) holder.target;
                String buttonText = ((MainActivity) state.activity.host).getString(R.string.btn_yes);
                // Yes and No both use DialogActionListener2, with code 1 for yes and 0 for no.
                DialogActionListener2 yesListener = new DialogActionListener2(this, 1);
                builder.setPositiveButtonText(buttonText, yesListener);
                state = (CheckLoginCompleteListener) holder.target;
                buttonText = ((MainActivity) state.activity.host).getString(R.string.btn_no);
                DialogActionListener2 noListener = new DialogActionListener2(this, 0);
                AlertParams params = (AlertParams) builder.params;
                params.negativeButtonText = buttonText;
                params.negativeButtonListener = noListener;
                builder.show();
                break;
            }
            // Any kind outside 0–4 shows a generic application-error alert. Its only button
            // (btn_end) closes the activity through code 3.
            default: {
                CheckLoginCompleteListener state = (CheckLoginCompleteListener) holder.target;
                AlertDialogBuilder builder = new AlertDialogBuilder(((MainActivity) state.activity.host));
                state = (CheckLoginCompleteListener) holder.target;
                String message = ((MainActivity) state.activity.host).getString(R.string.am_applicationerror);
                ((AlertParams) builder.params).message = message;
                state = (CheckLoginCompleteListener) holder.target;
                String buttonText = ((MainActivity) state.activity.host).getString(R.string.btn_end);
                DialogActionListener listener = new DialogActionListener(this, 3);
                builder.setPositiveButtonText(buttonText, listener);
                builder.show();
            }
        }
    }
}
