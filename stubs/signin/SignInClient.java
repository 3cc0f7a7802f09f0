// Stand-in for Google Sign-In's client: written from the app's calls only. It hands out the sign-in
// intent; nothing here answers it (the sign-in service, or a test, sends the result back).
package signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import support.SkuQueryListener;

public final class SignInClient {
    public SignInClient(Activity activity, Object api, GoogleSignInOptions options, SkuQueryListener mapper) {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }
}
