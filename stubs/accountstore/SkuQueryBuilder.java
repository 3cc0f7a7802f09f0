// Stand-in for Google Sign-In's stored-account store: written from the app's calls only. One store a
// process; no account is stored until something sets one.
package accountstore;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class SkuQueryBuilder {
    private static SkuQueryBuilder instance;

    public GoogleSignInAccount account;

    private SkuQueryBuilder() {
    }

    public static synchronized SkuQueryBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new SkuQueryBuilder();
        }
        return instance;
    }
}
