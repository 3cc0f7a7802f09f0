/*
 * Shows the UI result of a registration reply on behalf of a RegisterCallback. Each kind first
 * hides the activity's progress dialog, then shows an alert or switches screens. Kinds 0 and 1
 * report no response or a server error, and their OK buttons finish the activity through
 * DialogActionListener kinds 8 and 9. Kind 2 opens the web view, kind 3 reports a duplicate user,
 * and any other kind shows p_reg4a. It drives views and dialogs, so it has to run on the main
 * thread.
 */
package app.billing;

import app.dialogs.AlertDialogBuilder;

import com.lanvedor.app.R;

public final class ServerResultRunnable implements Runnable {
    /**
     * Gives access to the form and its activity through owner; DialogActionListener kinds 8 and 9
     * follow the same link.
     */
    public final RegisterCallback holder;
    public final int kind;

    public ServerResultRunnable(RegisterCallback holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                RegistrationForm screen = holder.owner;
                screen.activity.progressDialog.hide();
                AlertDialogBuilder builder = new AlertDialogBuilder(screen.activity);
                String msg = screen.activity.getString(R.string.am_servernoresponse);
                builder.params.message = msg;
                String okMsg = screen.activity.getString(R.string.btn_ok);
                DialogActionListener listener = new DialogActionListener(this, 8);
                builder.setPositiveButtonText(okMsg, listener);
                builder.show();
                break;
            }
            case 1: {
                RegistrationForm screen = holder.owner;
                screen.activity.progressDialog.hide();
                AlertDialogBuilder builder = new AlertDialogBuilder(screen.activity);
                String msg = screen.activity.getString(R.string.am_servererr);
                builder.params.message = msg;
                String okMsg = screen.activity.getString(R.string.btn_ok);
                DialogActionListener listener = new DialogActionListener(this, 9);
                builder.setPositiveButtonText(okMsg, listener);
                builder.show();
                break;
            }
            // On success, opens the web view and loads the start page with the device uuid and
            // m_strSessionId. Unlike ServerResponseTask, it sends no language.
            case 2: {
                RegisterCallback holder = this.holder;
                holder.owner.activity.progressDialog.hide();
                BillingPurchaseHandler psHandler = new BillingPurchaseHandler(holder.owner.activity);
                psHandler.showScreen(R.id.p_webview);
                String query = "?m=ap&uuid=" + holder.owner.activity.m_deviceInfo.getUuid() + "&ssid=" + holder.owner.activity.m_strSessionId;
                String urlString = holder.owner.activity.getString(R.string.url_start) + query;
                holder.owner.activity.m_main_web_view.loadUrl(urlString);
                break;
            }
            case 3: {
                RegistrationForm screen = holder.owner;
                screen.activity.progressDialog.hide();
                AlertDialogBuilder builder = new AlertDialogBuilder(screen.activity);
                // The duplicate-user alert uses a check button with ChoiceClickListener code 20
                // instead of a DialogActionListener.
                String msg = screen.activity.getString(R.string.regerr_duplicateuser);
                builder.params.message = msg;
                String checkMsg = screen.activity.getString(R.string.btn_check);
                ChoiceClickListener listener = new ChoiceClickListener(20);
                builder.setPositiveButtonText(checkMsg, listener);
                builder.show();
                break;
            }
            // Any other kind, negative ones included, lands on the p_reg4a screen.
            default: {
                RegisterCallback holder = this.holder;
                holder.owner.activity.progressDialog.hide();
                BillingPurchaseHandler psHandler = new BillingPurchaseHandler(holder.owner.activity);
                psHandler.showScreen(R.id.p_reg4a);
            }
        }
    }
}
