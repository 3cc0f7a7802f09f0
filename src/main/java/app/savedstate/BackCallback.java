package app.savedstate;

import com.lanvedor.app.CranePanel;
import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

/**
 * Back press handling. Kind 2 is MainActivity: on p_webview the page goes back while it can, then
 * the finish question is asked; any other screen goes through kiyakudoctoria "0". Any other kind is
 * CranePanel: the page goes back while it can, then the panel finishes.
 */
public final class BackCallback {
    public final Object activity;
    public final int kind;

    public BackCallback(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public final void handleOnBackPressed() {
        switch (kind) {
            case 2 -> {
                MainActivity mainActivity = (MainActivity) activity;
                if (mainActivity.m_intScreenId != R.id.p_webview) {
                    MainActivity.kiyakudoctoria(mainActivity, "0");
                } else if (mainActivity.m_main_web_view.canGoBack()) {
                    mainActivity.m_main_web_view.goBack();
                } else {
                    MainActivity.kiyakudoctoria(mainActivity, "1");
                }
            }
            default -> {
                CranePanel panel = (CranePanel) activity;
                if (panel.webView.canGoBack()) {
                    panel.webView.goBack();
                } else {
                    panel.finish();
                }
            }
        }
    }
}
