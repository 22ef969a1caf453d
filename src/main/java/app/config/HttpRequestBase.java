package app.config;

import okhttp3.OkHttpClient;

/** Base of the app's HTTP requests: they share one OkHttpClient. */
public abstract class HttpRequestBase {
    public static final OkHttpClient httpClient = new OkHttpClient();
}
