/*
 * Decides how WebView link clicks are handled for a host chosen by mode, and reacts to finished
 * pages and TLS errors. In modes 0 and 1, URLs on the configured app host get language, AppsFlyer
 * and device uuid parameters and load in the same WebView, while news, PDF and two payment-start
 * pages go to a browser tab or viewer; mode 1 also turns play URLs into a CranePanel launch. Other
 * hosts load in place only when they match a fixed list of payment domains and otherwise open
 * externally. After a load, mode 1 switches to the webview page and mode 2 closes its progress
 * dialog.
 */
package app.billing;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvedor.app.CranePanel;
import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

import app.device.DeviceIdentity;

import java.util.Locale;
import java.util.regex.Pattern;

public final class PageWebViewClient extends WebViewClient {
    // CranePanel in mode 0, MainActivity in mode 1, RegistrationForm in mode 2
    public final Object host;
    /**
     * Selects which host type the casts below expect; a host of another type fails with a
     * ClassCastException.
     */
    public final int mode;

    public PageWebViewClient(Object obj, int i) {
        this.mode = i;
        this.host = obj;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // True means the final URL is loaded explicitly with loadUrl; false hands the request to
        // the base class.
        boolean loadInView;
        switch (this.mode) {
            case 0:
                CranePanel cranePanel = (CranePanel) this.host;
                DeviceIdentity deviceIdentity = cranePanel.deviceIdentity;
                Locale locale = cranePanel.locale;
                CranePanel targetPanel = cranePanel.self;
                boolean panelResult = false;
                // mailto links go to a SENDTO intent and are never loaded in the page.
                if (url.startsWith("mailto:")) {
                    cranePanel.startActivity(new Intent("android.intent.action.SENDTO", Uri.parse(url)));
                    return true;
                } else {
                    // Only https URLs whose host is exactly app_host, and the lanvedor://crane and
                    // lanvedor://main links, take this branch. Every other URL goes to the domain
                    // list below.
                    if (isAppHostUrl(url, cranePanel.getString(R.string.app_host)) || url.matches("lanvedor://(crane|main).*")) {
                        // News pages get target=blank, joined with & when a query already exists
                        // and with ? otherwise, and open in a browser tab instead of the panel.
                        if (url.matches("https://" + cranePanel.getString(R.string.app_host) + "/news/.*")) {
                            String newsUrl = url;
                            newsUrl = newsUrl.matches(".*\\?.*") ? newsUrl.concat("&target=blank") : newsUrl.concat("?target=blank");
                            Log.i("urlrepl", "news URL:" + newsUrl);
                            CranePanel.openInChromeTab(targetPanel, newsUrl, false);
                            return true;
                        }
                        // panelResult is still false here, so rewritten is true only for the crane
                        // link.
                        boolean rewritten = url.matches("lanvedor://crane.*") ? true : panelResult;
                        if (rewritten) {
                            // The crane prefix is swapped for the url_play2 address and the rest
                            // of the link kept, so it then passes through the parameter steps and
                            // is loaded in the panel.
                            url = url.replaceFirst("lanvedor://crane", cranePanel.getString(R.string.url_play2));
                        } else if (url.matches("lanvedor://main.*")) {
                            cranePanel.finish();
                            return true;
                        }
                        // The app host's index page closes the panel instead of loading.
                        if (url.matches("https://" + cranePanel.getString(R.string.app_host) + "/index.php.*")) {
                            cranePanel.finish();
                            return true;
                        }
                        if (!url.matches(".*m=ap.*")) {
                            if (url.matches(".*\\?.*")) {
                                url = url + "&m=ap&l=" + locale.getLanguage() + "&afid=" + cranePanel.appsFlyerUid;
                            } else {
                                url = url + "?m=ap&l=" + locale.getLanguage() + "&afid=" + cranePanel.appsFlyerUid;
                            }
                            rewritten = true;
                        }
                        Log.i("urlrepl", url.toString());
                        // A URL already holding uuid= keeps the earlier decision, so one that
                        // already carries both m=ap and uuid= and was not a crane link goes to the
                        // base class.
                        if (!url.matches(".*uuid=.*")) {
                            if (url.matches(".*\\?.*")) {
                                url = url + "&uuid=" + deviceIdentity.getUuid();
                            } else {
                                url = url + "?uuid=" + deviceIdentity.getUuid();
                            }
                            loadInView = true;
                        } else {
                            loadInView = rewritten;
                        }
                        // The PDF test looks only at the part before the first ?, and the
                        // extension must be all lower case or all upper case.
                        if (url.matches("[^?]*\\.pdf(\\?.*)?") || url.matches("[^?]*\\.PDF(\\?.*)?")) {
                            Log.i("urlrepl", "PDF URL");
                            cranePanel.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                            return true;
                        }
                        // This and the PDF and amzstart hand-offs come after the parameter steps,
                        // so the URL they open already carries m, l, afid and uuid.
                        if (url.matches("https://" + cranePanel.getString(R.string.app_host) + "/paypal/fraudnet_.*")) {
                            Log.i("urlrepl", "Found Paypal start URL:" + url);
                            CranePanel.openInChromeTab(targetPanel, url, true);
                            return true;
                        }
                        if (url.matches("https://" + cranePanel.getString(R.string.app_host) + "/amazon/amzstart.php.*")) {
                            // pendingTag is the value JsBridge.setToken stored.
                            CranePanel.openInChromeTab(targetPanel, url + "&rc=" + cranePanel.pendingTag, false);
                            return true;
                        }
                    } else {
                        // Outside the app host, a URL loads in the panel only when it matches one
                        // of the payment domains listed below; every other URL opens in a browser
                        // tab.
                        Log.i("urlrepl", "Not Harborlight URL");
                        if (!url.matches("https://[^/?#@\\\\]*\\.sps-system\\.com/.*") && !url.matches("https://[^/?#@\\\\]*\\.mydocomo\\.com/.*") && !url.matches("https://[^/?#@\\\\]*\\.docomo\\.ne\\.jp/.*") && !url.matches("https://[^/?#@\\\\]*\\.auone\\.jp/.*") && !url.matches("https://[^/?#@\\\\]*\\.au\\.com/.*") && !url.matches("https://[^/?#@\\\\]*\\.wow-s\\.jp/.*") && !url.matches("https://[^/?#@\\\\]*\\.softbank\\.jp/.*") && !url.matches("https://[^/?#@\\\\]*\\.webmoney\\.ne\\.jp/.*") && !url.matches("https://[^/?#@\\\\]*\\.paypal\\.com/.*")) {
                            Log.i("urlrepl", "Found Outer URL:'" + url.toString() + "'");
                            CranePanel.openInChromeTab(targetPanel, url, false);
                            return true;
                        }
                        cranePanel.isLoaded = false;
                        loadInView = true;
                    }
                    Log.i("urlrepl", "confirm url:" + url.toString());
                    // With loadInView false the base class returns false, so the WebView loads the
                    // request itself, which here is the unchanged URL.
                    if (!loadInView) {
                        panelResult = super.shouldOverrideUrlLoading(webView, url);
                    } else {
                        webView.loadUrl(url);
                        panelResult = true;
                    }
                }
                return panelResult;
            case 1:
                MainActivity mainActivity = (MainActivity) this.host;
                DeviceIdentity identity = mainActivity.m_deviceInfo;
                Locale activityLocale = mainActivity.m_loc;
                MainActivity activityContext = mainActivity.m_main_activity;
                boolean activityResult = false;
                if (url.startsWith("mailto:")) {
                    mainActivity.startActivity(new Intent("android.intent.action.SENDTO", Uri.parse(url)));
                    return true;
                } else {
                    // Unlike mode 0, the crane and main custom links are not recognised here and
                    // fall through to the domain check below.
                    if (isAppHostUrl(url, mainActivity.getString(R.string.app_host))) {
                        if (url.matches("https://" + mainActivity.getString(R.string.app_host) + "/news/.*")) {
                            String activityNewsUrl = url;
                            activityNewsUrl = activityNewsUrl.matches(".*\\?.*") ? activityNewsUrl.concat("&target=blank") : activityNewsUrl.concat("?target=blank");
                            Log.i("urlrepl", "news URL:" + activityNewsUrl);
                            MainActivity.openInChrome(activityContext, activityNewsUrl, false);
                            return true;
                        }
                        // loadInView ends up true when either parameter step appends something; a
                        // URL already holding both m=ap and uuid= is left to the base class.
                        if (!url.matches(".*m=ap.*")) {
                            if (url.matches(".*\\?.*")) {
                                url = url + "&m=ap&l=" + activityLocale.getLanguage() + "&afid=" + mainActivity.m_appsFlyerUid;
                            } else {
                                url = url + "?m=ap&l=" + activityLocale.getLanguage() + "&afid=" + mainActivity.m_appsFlyerUid;
                            }
                            loadInView = true;
                        } else {
                            loadInView = false;
                        }
                        Log.i("urlrepl", url);
                        if (!url.matches(".*uuid=.*")) {
                            if (url.matches(".*\\?.*")) {
                                url = url + "&uuid=" + identity.getUuid();
                            } else {
                                url = url + "?uuid=" + identity.getUuid();
                            }
                            loadInView = true;
                        }
                        // Play addresses start CranePanel instead of loading: camver is 1 for
                        // url_play2 and 0 for url_play, and crid is read from the query string, so
                        // it is null when the URL has none.
                        if (url.matches(mainActivity.getString(R.string.url_play) + ".*") || url.matches(mainActivity.getString(R.string.url_play2) + ".*")) {
                            Log.i("urlrepl", "Play URL found.");
                            Uri playUri = Uri.parse(url);
                            Intent intent = new Intent();
                            if (url.matches(mainActivity.getString(R.string.url_play2) + ".*")) {
                                intent.putExtra("camver", 1);
                            } else {
                                intent.putExtra("camver", 0);
                            }
                            intent.putExtra("ssid", mainActivity.m_strSessionId);
                            intent.putExtra("crid", playUri.getQueryParameter("crid"));
                            intent.putExtra("usertype", mainActivity.m_strUserType);
                            intent.setClass(mainActivity.getBaseContext(), CranePanel.class);
                            mainActivity.startActivity(intent);
                            return true;
                        }
                        if (url.matches("[^?]*\\.pdf(\\?.*)?") || url.matches("[^?]*\\.PDF(\\?.*)?")) {
                            Log.i("urlrepl", "PDF URL");
                            mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                            return true;
                        }
                        if (url.matches("https://" + mainActivity.getString(R.string.app_host) + "/paypal/fraudnet_.*")) {
                            Log.i("urlrepl", "Found Paypal start URL:" + url);
                            MainActivity.openInChrome(activityContext, url, true);
                            return true;
                        }
                        if (url.matches("https://" + mainActivity.getString(R.string.app_host) + "/amazon/amzstart.php.*")) {
                            // Mode 1 passes m_strLastToken as rc, where mode 0 uses the panel's
                            // pendingTag.
                            MainActivity.openInChrome(activityContext, url + "&rc=" + mainActivity.m_strLastToken, false);
                            return true;
                        }
                    } else {
                        // loadInView is set before the domain test, so a listed payment domain
                        // always loads in this WebView.
                        loadInView = true;
                        Log.i("urlrepl", "Not Harborlight URL");
                        if (!url.matches("https://[^/?#@\\\\]*\\.sps-system\\.com/.*") && !url.matches("https://[^/?#@\\\\]*\\.mydocomo\\.com/.*") && !url.matches("https://[^/?#@\\\\]*\\.docomo\\.ne\\.jp/.*") && !url.matches("https://[^/?#@\\\\]*\\.auone\\.jp/.*") && !url.matches("https://[^/?#@\\\\]*\\.au\\.com/.*") && !url.matches("https://[^/?#@\\\\]*\\.wow-s\\.jp/.*") && !url.matches("https://[^/?#@\\\\]*\\.softbank\\.jp/.*") && !url.matches("https://[^/?#@\\\\]*\\.webmoney\\.ne\\.jp/.*") && !url.matches("https://[^/?#@\\\\]*\\.paypal\\.com/.*")) {
                            Log.i("urlrepl", "Found Outer URL:'" + url + "'");
                            MainActivity.openInChrome(activityContext, url, false);
                            return true;
                        }
                    }
                    Log.i("urlrepl", "confirm url:" + url);
                    if (!loadInView) {
                        activityResult = super.shouldOverrideUrlLoading(webView, url);
                    } else {
                        webView.loadUrl(url);
                        activityResult = true;
                    }
                }
                return activityResult;
            default:
                // Any other mode, including the registration form's mode 2, reports every URL as
                // handled without loading it, so link clicks in that WebView do not navigate.
                return true;
        }
    }

    private static boolean isAppHostUrl(String url, String host) {
        return url.matches("https://" + Pattern.quote(host) + "([/?#].*)?");
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        switch (this.mode) {
            case 1:
                MainActivity mainActivity = (MainActivity) this.host;
                // A new handler is built only to call showScreen, which switches the activity to
                // its p_webview page after each finished load.
                new BillingPurchaseHandler(mainActivity.m_main_activity).showScreen(R.id.p_webview);
                // hide keeps the dialog for later use, whereas mode 2 dismisses its dialog and
                // clears the message.
                mainActivity.progressDialog.hide();
                return;
            case 2:
                RegistrationForm registrationForm = (RegistrationForm) this.host;
                registrationForm.activity.progressDialog.dismiss();
                registrationForm.activity.progressDialog.setMessage(null);
                return;
            default:
                super.onPageFinished(webView, url);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.mode) {
            case 0:
                // Modes 0 and 1 cancel the load on any certificate error, so the page stays
                // unloaded; other modes use the base class behaviour.
                sslErrorHandler.cancel();
                return;
            case 1:
                sslErrorHandler.cancel();
                return;
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                return;
        }
    }
}
