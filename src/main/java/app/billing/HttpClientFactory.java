package app.billing;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient every request of the app goes through. client may be replaced, for example
 * by one that sends the app's URLs elsewhere.
 */
public final class HttpClientFactory {
    public static OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getClient() {
        return client;
    }
}
