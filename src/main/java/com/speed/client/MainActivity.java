package com.speed.client;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.List;

import app.common.DomainPool;
import app.config.HttpConfigDataRequest;
import app.core.AppConfig;
import app.core.ListenerRegistry;

/**
 * Shows the web host in a WebView: starts the config fetch and opens the first domain it delivers.
 */
public final class MainActivity extends Activity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        ListenerRegistry.getInstance().listeners.add(this);
        new HttpConfigDataRequest().sendRequest();
    }

    /** Called on the HTTP callback's thread once a config has been applied. */
    public final void onConfigLoaded() {
        List domains = DomainPool.getInstance().domains;
        if (TextUtils.isEmpty(AppConfig.webHost) && !domains.isEmpty()) {
            String host = String.valueOf(domains.get(0));
            AppConfig.webHost = host;
            runOnUiThread(() -> webView.loadUrl(host));
        }
    }
}
