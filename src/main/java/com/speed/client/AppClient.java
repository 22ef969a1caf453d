package com.speed.client;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.shell.client.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.core.AppConfig;
import app.core.UrlPool;

/**
 * The Application: holds the context, the main-thread handler and the launch time that the config
 * fetch uses, and loads the stored siteCode and the config addresses.
 */
public final class AppClient extends Application {
    public static Context context;
    public static Handler handler;
    public static long launchTime;

    @Override
    public void onCreate() {
        super.onCreate();
        launchTime = System.currentTimeMillis();
        context = this;
        handler = new Handler(Looper.getMainLooper());
        AppConfig.siteCode = AppConfig.loadString(this, "siteCode");
        UrlPool.urls = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.config_urls)));
    }
}
