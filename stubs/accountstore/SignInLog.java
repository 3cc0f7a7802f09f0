// Stand-in for Google Sign-In's shared logger: written from the app's calls only.
package accountstore;

import logging.Logger;

public final class SignInLog {
    public static final Logger logger = new Logger("GoogleSignInCommon");

    private SignInLog() {
    }
}
