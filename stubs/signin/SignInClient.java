// Stand-in for Google Sign-In's client: written from the app's calls only. Nothing is started.
package signin;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import support.SkuQueryListener;

public final class SignInClient {
    public SignInClient(Activity activity, Object api, GoogleSignInOptions options, SkuQueryListener mapper) {
    }
}
