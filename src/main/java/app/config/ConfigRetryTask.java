package app.config;

/**
 * One later step of the config fetch: 0 retries, 1 runs the next check, 2 starts a fresh fetch.
 */
public final class ConfigRetryTask implements Runnable {
    private final HttpConfigDataRequest request;
    private final int step;

    public ConfigRetryTask(HttpConfigDataRequest request, int step) {
        this.request = request;
        this.step = step;
    }

    @Override
    public void run() {
        switch (step) {
            case 0:
                request.retryRequest();
                break;
            case 1:
                HttpConfigDataRequest.checkFallbackConfig(request);
                break;
            case 2:
                request.sendRequest();
                break;
        }
    }
}
