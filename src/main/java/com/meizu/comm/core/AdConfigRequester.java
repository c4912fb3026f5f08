/*
 * Fetches one ad type's configuration with an HTTP GET on a new thread for each call, and hands
 * the parsed JSON, wrapped in AdConfig, to the callback on that thread. Every failure ends in
 * onFailure with ERROR_REQUEST, whether it is a non-200 status, a network error or a body that is
 * not a JSON object.
 */
package com.meizu.comm.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 向广告服务器请求广告配置，每次请求在独立线程上执行
 */
public class AdConfigRequester {
    /** 网络或数据错误 */
    public static final int ERROR_REQUEST = 5002;

    private static final String DEFAULT_CONFIG_URL = "http://127.0.0.1:8090/ads/config";

    private static final AdConfigRequester instance = new AdConfigRequester();

    private AdConfigRequester() {}

    public static AdConfigRequester getInstance() {
        return instance;
    }

    /**
     * 异步请求 type 类型的广告配置，结果通过 callback 返回
     */
    public void requestConfig(final int type, String extra, boolean refresh, final ConfigCallback<AdConfig> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json;
                try {
                    // The ad.config.url property is read on each request, so changing it redirects
                    // the next call; a request for type 3 goes to that URL followed by ?type=3.
                    HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("ad.config.url", DEFAULT_CONFIG_URL) + "?type=" + type).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int status = conn.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        callback.onFailure(ERROR_REQUEST, "HTTP " + status);
                        return;
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, len);
                        }
                    }
                    json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    AdLogger.error("DemoAds_AdConfigRequester", "request config type=" + type + " failed: " + e);
                    callback.onFailure(ERROR_REQUEST, "Request config failed: " + e);
                    return;
                }
                // Placed outside the try, so an exception thrown by onSuccess is not reported back
                // through onFailure.
                callback.onSuccess(new AdConfig(json));
            }
        }).start();
    }
}
