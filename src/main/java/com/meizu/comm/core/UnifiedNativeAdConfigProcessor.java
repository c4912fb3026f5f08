/*
 * Fetches the type 4 ad configuration and shares one request among all callers that ask while it
 * is in flight. Callers are queued by loadConfig, and a task on a thread shared by every instance
 * decides what to do. It blocks on lock while state is 11, drains the queue with the stored config
 * when state is 12, and answers failure 5001 for five minutes after a third failure. In every
 * other case it sets state 11 and sends a new request. The response methods record the outcome,
 * notify lock and drain the queue.
 */
package com.meizu.comm.core;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnifiedNativeAdConfigProcessor implements ConfigCallback<AdConfig> {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private String errorMessage;

    private volatile AdConfig config;

    private volatile int failCount = 0;

    // 0: 初始, 11: 加载中, 12: 加载成功, 13: 加载失败
    private volatile int state = 0;

    private final Object lock = new Object();

    private long lastFailTime = 0;

    /**
     * Filled by loadConfig and emptied only by the two drains; poll hands each callback out once.
     */
    private volatile ConcurrentLinkedQueue<ConfigCallback<AdConfig>> callbacks = new ConcurrentLinkedQueue<>();


    /**
     * Drains the queue, giving each waiting callback the stored config; synchronized so drains run
     * one after another.
     */
    private synchronized void dispatchSuccess() {
        while (!callbacks.isEmpty()) {
            ConfigCallback<AdConfig> callback = callbacks.poll();
            if (callback != null) {
                callback.onSuccess(config);
            }
        }
    }


    /**
     * Drains the queue on failure; every callback still queued while it runs gets the same code
     * and message.
     */
    private synchronized void dispatchFailure(int code, String message) {
        while (!callbacks.isEmpty()) {
            ConfigCallback<AdConfig> callback = callbacks.poll();
            if (callback != null) {
                callback.onFailure(code, message);
            }
        }
    }


    /**
     * Clears the failure count, message and stamp; called on a valid response and when the
     * five-minute block has run out.
     */
    private synchronized void reset() {
        failCount = 0;
        errorMessage = "";
        lastFailTime = 0;
    }


    /**
     * Marks state 13 and counts the failure; the stamp is taken only at exactly 3, so the block in
     * the worker measures five minutes from the third failure.
     */
    private synchronized void recordFailure(String message) {
        state = 13;
        errorMessage = message;
        failCount++;
        if (failCount == 3) {
            lastFailTime = System.currentTimeMillis();
        }
    }

    /**
     * Takes lock because notifyAll needs its monitor; it wakes the task parked in the wait loop so
     * it rechecks state at once rather than after its 5000 ms timeout.
     */
    private void wakeWaiters() {
        synchronized (lock) {
            try {
                lock.notifyAll();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    @Override
    public void onFailure(int errorCode, String detailMsg) {
        AdLogger.error("DemoAds_UnifiedNativeAdConfigProcessor", "Fail to loadAd ads config, error code is " + errorCode + ", detail message is " + detailMsg);
        recordFailure(detailMsg);
        // Woken after state becomes 13, so a waiting worker sees the failure at once.
        wakeWaiters();
        dispatchFailure(errorCode, detailMsg);
    }

    @Override
    public void onSuccess(AdConfig adConfig) {

        // An invalid config counts as a failure with code 5001, and the config field keeps its old
        // value.
        if (!adConfig.isValid()) {

            String error = "Network access successful, but data content invalid.";
            AdLogger.error("DemoAds_UnifiedNativeAdConfigProcessor", "Fail to loadAd ads config: " + error);
            recordFailure(error);
            wakeWaiters();
            dispatchFailure(5001,error);
            return;
        }

        AdLogger.debug("DemoAds_UnifiedNativeAdConfigProcessor", "Load ads config success, go back.");

        // config is set before state becomes 12, so a worker that sees 12 finds it set.
        this.config = adConfig;
        state = 12;

        wakeWaiters();
        reset();
        dispatchSuccess();
    }


    /**
     * A null callback is not queued, yet the task is still posted and may send a request.
     */
    public synchronized void loadConfig(final ConfigCallback<AdConfig> configCallback) {

        AdLogger.info("DemoAds_UnifiedNativeAdConfigProcessor", "Load config for unified native ads.");

        if(configCallback != null) {
            AdLogger.info("DemoAds_UnifiedNativeAdConfigProcessor", "Load config for unified native ads 2.");
            callbacks.add(configCallback);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Each wait lasts at most 5000 ms, after which the loop checks state again;
                    // only a response that moves state off 11 lets the task go on.
                    while (state == 11) {
                        try {
                            AdLogger.info("DemoAds_UnifiedNativeAdConfigProcessor", "Blocking current thread, waiting for loading completed.");
                            lock.wait(5000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (state == 12) {
                    AdLogger.debug("DemoAds_UnifiedNativeAdConfigProcessor", "Load config success, go back 2.");
                    dispatchSuccess();
                    return;
                }

                // 连续失败3次后，5分钟内不再请求网络
                if (state == 13 && failCount >= 3) {
                    // Example: third failure at time T. A call at T+60000 ms gets 5001 with no
                    // request sent, while a call after T+300000 ms resets the counters and
                    // requests again.
                    if (System.currentTimeMillis() - lastFailTime > 300000L) {
                        reset();
                    } else {
                        dispatchFailure(5001, errorMessage);
                        return;
                    }
                }

                AdLogger.info("DemoAds_UnifiedNativeAdConfigProcessor", "Start to loadAd network ads config.");
                // Setting 11 before the request makes later tasks wait on lock rather than send a
                // duplicate request.
                state = 11;
                AdConfigRequester.getInstance().requestConfig(4, "", false, UnifiedNativeAdConfigProcessor.this);
            }
        });
    }
}
