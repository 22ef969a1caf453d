/*
 * Fetches a JSON config document from a rotating list of addresses and turns it into domain lists
 * and cached settings. sendRequest takes the next address from the shared UrlPool index and queues
 * an HTTP call whose callback is handed this object. handleConfigResponse decodes and parses a
 * reply, fills DomainPool and notifies registered listeners; for live replies it also stores the
 * raw reply and the oss lists. checkFallbackConfig chooses between another attempt and the stored
 * reply once the index has passed the end of the list. Every pass through handleConfigResponse
 * ends by scheduling a ConfigRetryTask on the app handler, so the cycle repeats.
 */
package app.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.speed.client.AppClient;
import com.speed.client.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;

import okhttp3.Request;

import app.codec.ResponseDecoder;
import app.common.DomainPool;
import app.common.PrefsCache;
import app.common.UrlChecker;
import app.core.AppConfig;
import app.core.ListenerRegistry;
import app.core.UrlPool;
import app.log.Logger;

public final class HttpConfigDataRequest extends HttpRequestBase {

    /**
     * Reads the shared UrlPool index: while it is below the list size, some address is still
     * unused, so another attempt is made. Only after the last address has been handed out is the
     * stored raw reply replayed with isFallback set, and with nothing stored it retries anyway.
     */
    public static void checkFallbackConfig(HttpConfigDataRequest request) {
        Logger.log("HttpConfigDataRequest", "检查是否使用兜底configData数据");
        if (UrlPool.index < UrlPool.urls.size()) {
            request.retryRequest();
        } else {
            // every address has been tried, fall back to the stored config data
            String cachedConfig = AppConfig.loadString(AppClient.context, "configData");
            if (!TextUtils.isEmpty(cachedConfig)) {
                request.handleConfigResponse(cachedConfig, true);
            } else {
                request.retryRequest();
            }
        }
    }

    public final void retryRequest() {
        // When domains are already known and a web host is set, the next step is deferred 2 s to a
        // ConfigRetryTask with mode 2; otherwise the next address is requested at once.
        if (!DomainPool.getInstance().domains.isEmpty() && !TextUtils.isEmpty(AppConfig.webHost)) {
            AppClient.handler.postDelayed(new ConfigRetryTask(this, 2), 2000L);
        } else {
            Logger.log("HttpConfigDataRequest", "retrySendRequest");
            sendRequest();
        }
    }

    public final void handleConfigResponse(String response, boolean isFallback) {
        int retryDelay = 0;
        try {
            Logger.log("HttpConfigDataRequest", "返回数据:" + response);
            if (isFallback) {
                Logger.log("HttpConfigDataRequest", "返回数据:使用兜底数据");
            }
            // An empty reply skips parsing but still reaches the 10 s delay below.
            if (!TextUtils.isEmpty(response)) {
                // Parsing works on the decoded text, while the undecoded reply is what gets
                // stored, so a replayed fallback goes through the same decode step.
                String decoded = ResponseDecoder.decode(response);
                Logger.log("HttpConfigDataRequest", decoded);
                JSONObject config = JSON.parseObject(decoded);
                if (config != null) {
                    if (config.containsKey("siteCode")) {
                        String siteCode = config.getString("siteCode");
                        if (TextUtils.isEmpty(AppConfig.siteCode) || !AppConfig.siteCode.equals(siteCode)) {
                            PrefsCache.put("siteCode", siteCode);
                        }
                    }
                    JSONArray lobbyDomains = null;
                    JSONArray maDomains = config.containsKey("ma_domain") ? config.getJSONArray("ma_domain") : null;
                    JSONArray nonMaDomains = config.containsKey("non_ma_domain") ? config.getJSONArray("non_ma_domain") : null;
                    if (config.containsKey("lobby_domain")) {
                        lobbyDomains = config.getJSONArray("lobby_domain");
                    }
                    // Stays true until ma_domain or non_ma_domain adds an entry; both may add,
                    // ma_domain first.
                    boolean noDomains;
                    if (maDomains != null && !maDomains.isEmpty()) {
                        DomainPool.getInstance().domains.addAll(Arrays.asList(maDomains.toArray()));
                        Logger.log("HttpConfigDataRequest", "使用极速包域名");
                        noDomains = false;
                    } else {
                        noDomains = true;
                    }
                    if (nonMaDomains != null && !nonMaDomains.isEmpty()) {
                        DomainPool.getInstance().domains.addAll(Arrays.asList(nonMaDomains.toArray()));
                        Logger.log("HttpConfigDataRequest", "使用非极速包域名");
                        noDomains = false;
                    }
                    // lobby domains are only used when no other domains were delivered
                    if (noDomains && lobbyDomains != null && !lobbyDomains.isEmpty()) {
                        Logger.log("HttpConfigDataRequest", "使用lobby_domain兜底");
                        DomainPool.getInstance().domains.addAll(Arrays.asList(lobbyDomains.toArray()));
                    }
                    // Each registered listener is cast to MainActivity; any other type throws
                    // ClassCastException, and the catch below then turns this pass into an
                    // immediate retry with delay 0.
                    Iterator listenerIterator = ListenerRegistry.getInstance().listeners.iterator();
                    while (listenerIterator.hasNext()) {
                        ((MainActivity) listenerIterator.next()).onConfigLoaded();
                    }
                    if (config.containsKey("api_domain")) {
                        DomainPool.getInstance().apiDomains.addAll(Arrays.asList(config.getJSONArray("api_domain").toArray()));
                    }
                    // Without a web host yet, a mode-0 ConfigRetryTask is queued 2 s out,
                    // alongside the mode-1 task posted at the end.
                    if (TextUtils.isEmpty(AppConfig.webHost)) {
                        AppClient.handler.postDelayed(new ConfigRetryTask(this, 0), 2000L);
                    }
                    // A replayed fallback is neither saved again nor allowed to overwrite the oss
                    // caches.
                    if (!isFallback) {
                        PrefsCache.put("configData", response);
                        if (config.containsKey("oss_domain")) {
                            JSONArray ossDomains = config.getJSONArray("oss_domain");
                            if (ossDomains.size() > 0) {
                                // Each domain gets the config path and a #@# separator appended,
                                // so ["x","y"] becomes
                                // "x/cocos/config_data.json#@#y/cocos/config_data.json#@#", with a
                                // trailing separator.
                                StringBuilder ossDomainBuilder = new StringBuilder();
                                Iterator<Object> ossDomainIterator = ossDomains.iterator();
                                while (ossDomainIterator.hasNext()) {
                                    ossDomainBuilder.append(ossDomainIterator.next().toString() + "/cocos/config_data.json");
                                    ossDomainBuilder.append("#@#");
                                }
                                PrefsCache.put("oss_domain", ossDomainBuilder.toString());
                                Logger.log("HttpConfigDataRequest", "加速域名缓存: " + ossDomainBuilder.toString());
                            }
                        }
                        if (config.containsKey("oss_url")) {
                            JSONArray ossUrls = config.getJSONArray("oss_url");
                            if (ossUrls.size() > 0) {
                                // Joined the same way as the oss domains, but the bucket URLs are
                                // kept as given, with no path added.
                                StringBuilder ossUrlBuilder = new StringBuilder();
                                Iterator<Object> ossUrlIterator = ossUrls.iterator();
                                while (ossUrlIterator.hasNext()) {
                                    ossUrlBuilder.append(ossUrlIterator.next().toString());
                                    ossUrlBuilder.append("#@#");
                                }
                                PrefsCache.put("oss_url", ossUrlBuilder.toString());
                                Logger.log("HttpConfigDataRequest", "桶地址缓存: " + ossUrlBuilder.toString());
                            }
                        }
                    }
                }
            }
            // after a successful pass the next check runs later, after a failure at once
            retryDelay = 10000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppClient.handler.postDelayed(new ConfigRetryTask(this, 1), retryDelay);
    }

    public final void sendRequest() {
        String url;
        // UrlPool.urls and UrlPool.index are static and shared with checkFallbackConfig, which
        // reads the index to tell whether any address is still unused.
        ArrayList urls = UrlPool.urls;
        if (urls.size() == 0) {
            url = "";
        } else {
            // An index at or past the end wraps to 0, so a call after checkFallbackConfig's retry
            // starts over; with 3 addresses the picks run 0, 1, 2, then 0 again.
            if (UrlPool.index >= urls.size()) {
                UrlPool.index = 0;
            }
            url = (String) urls.get(UrlPool.index);
            UrlPool.index++;
        }
        // skip addresses that fail the check and move on to the next one; past the last, go on as
        // after a failed fetch, 2 s later
        if (!UrlChecker.isValid(url)) {
            Logger.log("HttpConfigDataRequest", "retrySendRequest");
            // Because the index was already advanced, the recursion visits each remaining address
            // at most once: with 3 addresses and index 0, invalid entries lead to picks at 1 and
            // 2, and the last one schedules the delayed task instead of recursing.
            if (UrlPool.index < urls.size()) {
                sendRequest();
            } else {
                AppClient.handler.postDelayed(new ConfigRetryTask(this, 1), 2000L);
            }
            return;
        }
        Logger.log("HttpConfigDataRequest", "桶地址:" + url);
        Logger.log("launcheTime", "开始获取webHost:" + (System.currentTimeMillis() - AppClient.launchTime));
        // The timestamp query makes each request URL distinct, and each call carries a fresh
        // random request id; the reply goes to ConfigDataCallback, which holds this request.
        Request request = new Request.Builder().url(url + "?time=" + System.currentTimeMillis())
                .addHeader("x-request-id", UUID.randomUUID().toString()).build();
        HttpRequestBase.httpClient.newCall(request).enqueue(new ConfigDataCallback(this));
    }
}
