// Stand-in for Firebase's default app: written from the app's calls only.
package app.core;

public final class DefaultApp {
    private static final DefaultApp INSTANCE = new DefaultApp();

    private DefaultApp() {
    }

    public static DefaultApp getInstance() {
        return INSTANCE;
    }
}
