/*
 * Runs MainActivity end to end, reusing HttpConfigDataRequestTest's reset, stub and settle
 * helpers. It checks the first request's path and the URL the WebView finally loads.
 */
package com.speed.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.config.HttpConfigDataRequestTest;

/**
 * The start: MainActivity under Robolectric, with stubs/cocos/config_data.json served at the
 * setting's address; prints the app's log and the URL that the WebView loads.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensTheWebHostFromTheConfig() throws Exception {
        ShadowLog.stream = System.out;
        // Statics may still hold values from another test in the same sandbox, so they are cleared
        // before the activity starts.
        HttpConfigDataRequestTest.reset();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(HttpConfigDataRequestTest.stub()));
        // A fixed host and port, because the activity fetches from the addresses
        // AppClient.onCreate loads from resources, so port 8080 must be free.
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        try {
            // setup runs onCreate, which registers the activity as a listener and starts the
            // fetch.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // takeRequest blocks until the fetch reaches the server.
            assertEquals("/cocos/config_data.json", server.takeRequest().getRequestUrl().encodedPath());
            HttpConfigDataRequestTest.settle();

            String loaded = shadowOf(activity.webView).getLastLoadedUrl();
            System.out.println("WebView loaded: " + loaded);
            // The first domain of the served config, set because webHost was cleared by reset.
            assertEquals("https://m1.example.com", loaded);
        } finally {
            server.shutdown();
        }
    }
}
