/*
 * Singleton that loads the type 3 ad configuration and reuses a valid result. loadConfig posts a
 * task to one worker thread. With state 12 the task answers from the stored config at once.
 * Otherwise it sets state 11, arms a one-count latch, sends the request with this object as the
 * callback and waits up to 15 seconds. The response methods set state and release the latch, and
 * the task reports success, the recorded failure or a timeout from the state it finds.
 */
package com.meizu.comm.core;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 该类用于处理视频广告配置请求
 */
public class VideoAdConfigProcessor implements ConfigCallback<AdConfig> {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private int errorCode;

    private String errorMessage;

    private AdConfig config;

    // 0: 初始, 11: 加载中, 12: 加载成功, 13: 加载失败
    private volatile int state = 0;

    private CountDownLatch loadLatch;

    private static final class InstanceHolder {
        private static final VideoAdConfigProcessor instance = new VideoAdConfigProcessor();
    }

    private VideoAdConfigProcessor() {}

    public static VideoAdConfigProcessor getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void onFailure(int errorCode, String detailMsg) {
        AdLogger.error("DemoAds_VideoAdProcessor", "Fail to loadAd ads config: ErrorCode=" + errorCode + ", ErrorMessage=" + detailMsg);
        // These fields are written before the volatile write of state 13, so the waiting task that
        // reads 13 sees them too.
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

        // An invalid config is reported as failure 5001 and is not stored.
        if(!adConfig.isValid()) {
            onFailure(5001, "Network access successful, but data content invalid.");
            return;
        }

        AdLogger.info("DemoAds_VideoAdProcessor", "Load ads config successfully.");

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
                AdLogger.info("DemoAds_VideoAdProcessor", "[type=3] Start a new loadAd config process...");

                if (state == 12 && config != null) {
                    if (configCallback == null) {
                        return;
                    }

                    configCallback.onSuccess(config);
                    return;
                }

                state = 11;
                // A fresh latch per request, created before sending, so even an immediate response
                // has one to release.
                loadLatch = new CountDownLatch(1);

                AdConfigRequester.getInstance().requestConfig(3, "", false, VideoAdConfigProcessor.this);

                long start = System.currentTimeMillis();

                try {
                    // Example: a response after 20 seconds leaves state at 11 here, so the caller
                    // gets 5004; the late response still updates state for the next call.
                    loadLatch.await(15L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                AdLogger.log("加载视频配置等待时间: " + (System.currentTimeMillis() - start) + " ms.");

                // With a null callback nothing is reported, but the request has run and a valid
                // result stays stored.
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

                if (configCallback == null) {
                    return;
                }

                configCallback.onSuccess(config);
            }
        });
    }
}
