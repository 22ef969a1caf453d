package app.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** The config travels Base64-encoded; decode gives back its UTF-8 JSON text. */
public final class ResponseDecoder {

    /** Throws IllegalArgumentException for a body that isn't Base64. */
    public static String decode(String response) {
        return new String(Base64.decode(response, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
