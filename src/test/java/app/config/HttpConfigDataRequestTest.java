/*
 * Robolectric tests that drive HttpConfigDataRequest against a MockWebServer and check the shared
 * statics and stored preferences it leaves behind. Each test resets the statics, points
 * UrlPool.urls at chosen addresses and starts a fetch. Before asserting, each test lets the OkHttp
 * calls and the main-looper tasks they post run to rest. reset, settle and stub are public static
 * so MainActivityTest can reuse them.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.speed.client.AppClient;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.DomainPool;
import app.common.PrefsCache;
import app.core.AppConfig;
import app.core.ListenerRegistry;
import app.core.UrlPool;

@RunWith(RobolectricTestRunner.class)
public class HttpConfigDataRequestTest {
    /**
     * JUnit creates one instance per test, so each test gets its own server, port and response
     * queue.
     */
    private final MockWebServer server = new MockWebServer();

    /** Statics outlive a test in the sandbox; AppClient.onCreate has already set UrlPool.urls. */
    public static void reset() {
        UrlPool.index = 0;
        DomainPool.getInstance().domains.clear();
        DomainPool.getInstance().apiDomains.clear();
        ListenerRegistry.getInstance().listeners.clear();
        AppConfig.webHost = null;
    }

    /** Waits for the HTTP calls and runs what they post to the paused main looper, until both rest. */
    public static void settle() throws InterruptedException {
        do {
            // Calls and their callbacks run on OkHttp dispatcher threads, so this polls every 10
            // ms until none is running.
            while (HttpRequestBase.httpClient.dispatcher().runningCallsCount() > 0) {
                Thread.sleep(10);
            }
            // Runs only main-looper tasks due now, and a delayed one such as the 2 s retry waits
            // for idleFor. A task run here may start a new call, which is why the outer loop
            // checks again.
            shadowOf(Looper.getMainLooper()).idle();
        } while (HttpRequestBase.httpClient.dispatcher().runningCallsCount() > 0);
    }

    public static String stub() throws Exception {
        // The path is relative to the test's working directory, and the same text is later
        // expected back unchanged under configData.
        return new String(Files.readAllBytes(Paths.get("stubs/cocos/config_data.json")), StandardCharsets.UTF_8);
    }

    @Before
    public void setUp() throws Exception {
        reset();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void useAddresses(String... urls) {
        UrlPool.urls = new ArrayList(Arrays.asList(urls));
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    @Test
    public void fetchAppliesTheConfig() throws Exception {
        // Two responses are queued, one for the first fetch and one for the retry counted at the
        // end.
        server.enqueue(new MockResponse().setBody(stub()));
        server.enqueue(new MockResponse().setBody(stub()));
        useAddresses(url("/cocos/config_data.json"));
        long before = System.currentTimeMillis();
        new HttpConfigDataRequest().sendRequest();
        RecordedRequest sent = server.takeRequest();
        // The time parameter must be a millisecond timestamp taken during sendRequest, bracketed
        // by before and the current time.
        long time = Long.parseLong(sent.getRequestUrl().queryParameter("time"));
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertNotNull(sent.getHeader("x-request-id"));
        settle();

        // ma_domain first, then non_ma_domain; lobby_domain is left out while those deliver
        assertEquals(Arrays.asList("https://m1.example.com", "https://w1.example.com"), DomainPool.getInstance().domains);
        assertEquals(Arrays.asList("https://api.example.com"), DomainPool.getInstance().apiDomains);
        assertEquals("demo", AppConfig.loadString(AppClient.context, "siteCode"));
        assertEquals("https://oss1.example.com/cocos/config_data.json#@#https://oss2.example.com/cocos/config_data.json#@#",
                AppConfig.loadString(AppClient.context, "oss_domain"));
        assertEquals("https://bucket.example.com/cocos/config_data.json#@#", AppConfig.loadString(AppClient.context, "oss_url"));
        assertEquals(stub(), AppConfig.loadString(AppClient.context, "configData"));

        // with no web host set, the fetch is retried after 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void failingAddressesMoveOnToTheStoredCopy() throws Exception {
        // The stored copy is written Base64-encoded, as the config travels.
        String stored = Base64.getEncoder().encodeToString(
                "{\"lobby_domain\":[\"https://lobby.example.com\"],\"oss_domain\":[\"https://x.example.com\"]}".getBytes(StandardCharsets.UTF_8));
        PrefsCache.put("configData", stored);
        server.enqueue(new MockResponse().setResponseCode(500));
        // A 200 answer whose body fails Base64 decoding, which the test expects to count as a
        // failed address.
        server.enqueue(new MockResponse().setBody("not base64!"));
        server.enqueue(new MockResponse().setResponseCode(404));
        // Four addresses, one that HttpUrl cannot parse, so exactly three requests should reach
        // the server.
        useAddresses("not a url", url("/a"), url("/b"), url("/c"));
        new HttpConfigDataRequest().sendRequest();
        settle();

        // the invalid address is skipped, the rest are each asked once, the undecodable body
        // moving on at once; then the stored copy applies, lobby_domain standing in for the others
        assertEquals(3, server.getRequestCount());
        assertEquals(Arrays.asList("https://lobby.example.com"), DomainPool.getInstance().domains);
        // Applying the stored copy leaves oss_domain unwritten, so loadString returns its ""
        // default.
        assertEquals("", AppConfig.loadString(AppClient.context, "oss_domain"));
        assertEquals(stored, AppConfig.loadString(AppClient.context, "configData"));
    }

    @Test
    public void noValidAddressGoesOnToTheStoredCopy() throws Exception {
        String stored = Base64.getEncoder().encodeToString(
                "{\"lobby_domain\":[\"https://lobby.example.com\"]}".getBytes(StandardCharsets.UTF_8));
        PrefsCache.put("configData", stored);
        useAddresses("not a url");
        new HttpConfigDataRequest().sendRequest();
        // No call is made because the only address is invalid, so instead of settle this runs
        // main-looper tasks posted with delays of up to 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(Arrays.asList("https://lobby.example.com"), DomainPool.getInstance().domains);
    }

    @Test
    public void withNothingStoredFetchingStartsOver() throws Exception {
        // Nothing is stored under configData, so after the 500 the fetch is expected to start over
        // and get the second queued response.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(stub()));
        useAddresses(url("/a"));
        new HttpConfigDataRequest().sendRequest();
        settle();

        assertEquals(2, server.getRequestCount());
        assertEquals("https://m1.example.com", DomainPool.getInstance().domains.get(0));
    }
}
