package app.common;

import okhttp3.HttpUrl;

public final class UrlChecker {

    /** True for a well-formed http or https address. */
    public static boolean isValid(String url) {
        return HttpUrl.parse(url) != null;
    }
}
