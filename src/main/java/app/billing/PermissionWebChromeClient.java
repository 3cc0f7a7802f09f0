/*
 * WebView chrome client whose answer to page permission requests depends on a mode fixed at
 * construction: modes 0 and 1 ignore the request, and any other mode defers to WebChromeClient's
 * default.
 */
package app.billing;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

public final class PermissionWebChromeClient extends WebChromeClient {
    public final int mode;

    public PermissionWebChromeClient(int mode) {
        this.mode = mode;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        switch (mode) {
            case 0:
            case 1:
                // These modes leave the request unanswered.
                break;
            default:
                super.onPermissionRequest(request);
                break;
        }
    }
}
