// Stand-in for Play services' auth API keys: written from the app's calls only.
package auth;

public final class AuthApis {
    public static final AuthApis signInApi = new AuthApis();

    private AuthApis() {
    }
}
