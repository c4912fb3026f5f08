/*
 * Singleton that loads the type 2 ad configuration and keeps a valid result for later calls. Each
 * loadConfig posts a task to one worker thread. If state is 12, the task answers from the stored
 * config; otherwise it sets state 11, creates a one-count latch, sends the request with this
 * object as the callback and blocks up to 10 seconds. onSuccess and onFailure set state and count
 * the latch down, and the task then maps the final state to the caller's callback.
 */
package com.meizu.comm.core;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 该类用于处理插屏广告配置请求
 */
public class InterstitialAdConfigProcessor implements ConfigCallback<AdConfig> {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private int errorCode;

    private String errorMessage;

    private AdConfig config;

    // 0: 初始, 11: 加载中, 12: 加载成功, 13: 加载失败
    private volatile int state = 0;

    private CountDownLatch loadLatch;

    private static final class InstanceHolder {
        private static final InterstitialAdConfigProcessor instance = new InterstitialAdConfigProcessor();
    }

    private InterstitialAdConfigProcessor() {}

    public static InterstitialAdConfigProcessor getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void onFailure(int errorCode, String detailMsg) {
        AdLogger.error("DemoAds_InterstitialAdProcessor", "Fail to loadAd ads config: ErrorCode=" + errorCode + ", ErrorMessage=" + detailMsg);
        // Code and message are written before the volatile write of state 13, so the worker that
        // reads 13 also sees them.
        this.errorCode = errorCode;
        this.errorMessage = detailMsg;

        synchronized (this) {
            state = 13;

            if (loadLatch != null) {
                loadLatch.countDown();
            }
        }
    }

    @Override
    public void onSuccess(AdConfig adConfig) {

        if(!adConfig.isValid()) {
            // An invalid config takes the failure path with code 5001 and leaves the stored config
            // unchanged.
            onFailure(5001, "Network access successful, but data content invalid.");
            return;
        }

        AdLogger.info("DemoAds_InterstitialAdProcessor", "Load ads config successfully.");

        this.config = adConfig;
        this.state = 12;

        synchronized (this) {
            if (loadLatch != null) {
                loadLatch.countDown();
            }
        }
    }

    public synchronized void loadConfig(final ConfigCallback<AdConfig> configCallback) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdLogger.info("DemoAds_InterstitialAdProcessor", "[type=2] Start a new loadAd config process...");

                if (state == 12 && config != null) {
                    if (configCallback == null) {
                        return;
                    }

                    configCallback.onSuccess(config);
                    return;
                }

                state = 11;
                // The latch is created before the request is sent, so a response that arrives at
                // once still finds it to count down.
                loadLatch = new CountDownLatch(1);

                AdConfigRequester.getInstance().requestConfig(2, "", false, InterstitialAdConfigProcessor.this);

                long start = System.currentTimeMillis();

                try {
                    // Example: a response after 12 seconds leaves state at 11 here, so the caller
                    // gets 5004; the late response still sets state, and the next call sees it.
                    loadLatch.await(10L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                AdLogger.log("加载插屏广告配置等待时间: " + (System.currentTimeMillis() - start) + " ms.");

                if (state != 12) {
                    if (state == 13) {
                        if (configCallback == null) {
                            return;
                        }
                        configCallback.onFailure(errorCode, errorMessage);
                        return;
                    }

                    if (state == 11) {
                        if (configCallback == null) {
                            return;
                        }
                        configCallback.onFailure(5004,
                                "Load config timeout.");
                        return;
                    }
                    return;
                }

                // With a null callback the request still runs and can store a config for later
                // calls, but nothing is reported.
                if (configCallback == null) {
                    return;
                }

                configCallback.onSuccess(config);
            }
        });
    }
}
