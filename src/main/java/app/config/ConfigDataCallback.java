package app.config;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.log.Logger;

/**
 * Hands the outcome of a config fetch back: a failure or a non-2xx answer goes to the next check,
 * a 2xx body to handleConfigResponse.
 */
public final class ConfigDataCallback implements Callback {
    private final HttpConfigDataRequest request;

    public ConfigDataCallback(HttpConfigDataRequest request) {
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.log("HttpConfigDataRequest", "请求失败:" + e);
        HttpConfigDataRequest.checkFallbackConfig(request);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            Logger.log("HttpConfigDataRequest", "请求失败:" + response.code());
            response.close();
            HttpConfigDataRequest.checkFallbackConfig(request);
            return;
        }
        request.handleConfigResponse(response.body().string(), false);
    }
}
