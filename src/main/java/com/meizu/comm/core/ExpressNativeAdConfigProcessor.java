/*
 * Loads the type 4 ad configuration and answers every callback queued since the last answer.
 * loadConfig queues the callback and posts a task to one worker thread shared by all instances.
 * The task waits on lock while state is 11, then answers from the stored state if it can;
 * otherwise it sets state 11 and sends the request with this object as the callback. onSuccess and
 * onFailure record the outcome, wake the waiting task, then drain the queue.
 */
package com.meizu.comm.core;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 该类用于处理原生模板广告配置请求
 */
public class ExpressNativeAdConfigProcessor implements ConfigCallback<AdConfig> {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private String errorMessage;

    private volatile AdConfig config;

    private volatile int failCount = 0;

    // 0: 初始, 11: 加载中, 12: 加载成功, 13: 加载失败
    private volatile int state = 0;

    private final Object lock = new Object();

    private long lastFailTime = 0;

    /**
     * Each callback is removed by poll before it is called, so a queued callback gets one answer,
     * from whichever drain reaches it first: the response handler or a later worker task.
     */
    private volatile ConcurrentLinkedQueue<ConfigCallback<AdConfig>> callbacks = new ConcurrentLinkedQueue<>();


    /**
     * 加载成功，依次通知等待中的回调
     * */
    private synchronized void dispatchSuccess() {
        while (!callbacks.isEmpty()) {
            ConfigCallback<AdConfig> callback = callbacks.poll();
            if (callback != null) {
                callback.onSuccess(config);
            }
        }
    }

    /**
     * 加载失败，依次通知等待中的回调
     * */
    private synchronized void dispatchFailure(int code, String message) {
        while (!callbacks.isEmpty()) {
            ConfigCallback<AdConfig> callback = callbacks.poll();
            if (callback != null) {
                callback.onFailure(code, message);
            }
        }
    }

    /**
     * 重置失败记录
     * */
    private synchronized void reset() {
        failCount = 0;
        errorMessage = "";
        lastFailTime = 0;
    }


    /**
     * 记录一次加载失败，连续失败3次时记下时间
     * */
    private synchronized void recordFailure(String message) {
        state = 13;
        errorMessage = message;
        failCount++;
        // The time is stamped only when the count reaches exactly 3, so the five-minute window
        // runs from the third failure.
        if (failCount == 3) {
            lastFailTime = System.currentTimeMillis();
        }
    }


    /**
     * 唤醒wait阻塞线程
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
        AdLogger.error("DemoAds_ExpressNativeAdConfigProcessor", "Fail to loadAd ads config, error code is " + errorCode + ", detail message is " + detailMsg);
        recordFailure(detailMsg);
        // Woken after state becomes 13, so a waiting worker sees the failure at once.
        wakeWaiters();
        dispatchFailure(errorCode, detailMsg);
    }

    @Override
    public void onSuccess(AdConfig adConfig) {

        // A config that fails isValid is treated as failure 5001: state becomes 13, it counts
        // toward the three-failure limit, and the config is not stored.
        if (!adConfig.isValid()) {

            String error = "Network access successful, but data content invalid.";
            AdLogger.error("DemoAds_ExpressNativeAdConfigProcessor", "Fail to loadAd ads config: " + error);
            recordFailure(error);
            wakeWaiters();
            dispatchFailure(5001,error);
            return;
        }

        AdLogger.info("DemoAds_ExpressNativeAdConfigProcessor", "Load ads config success, go back.");

        // config is set before state becomes 12, so a worker that sees 12 finds it set.
        config = adConfig;
        state = 12;

        wakeWaiters();
        reset();
        dispatchSuccess();
    }


    /**
     * Synchronized, so it waits while a drain is running. A null callback is not queued and gets
     * no answer, but the request still runs.
     */
    public synchronized void loadConfig(final ConfigCallback<AdConfig> configCallback) {

        AdLogger.info("DemoAds_ExpressNativeAdConfigProcessor", "Load config for unified native ads.");

        if(configCallback != null) {
            AdLogger.info("DemoAds_ExpressNativeAdConfigProcessor", "Load config for unified native ads 2.");
            callbacks.add(configCallback);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // The loop rechecks state after each notify or each 5000 ms timeout, so the
                    // task stays here until a response moves state off 11; a timeout alone does
                    // not end the wait.
                    while (state == 11) {
                        try {
                            AdLogger.info("DemoAds_ExpressNativeAdConfigProcessor", "Blocking current thread, waiting for loading completed.");
                            lock.wait(5000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (state == 12) {
                    AdLogger.debug("DemoAds_ExpressNativeAdConfigProcessor", "Load config success, go back 2.");
                    dispatchSuccess();
                    return;
                }

                // 连续失败3次后，5分钟内不再请求网络
                if (state == 13 && failCount >= 3) {
                    // Example: third failure at time T. A call at T+120000 ms gets code 5001 with
                    // the stored message and no request is sent, while a call after T+300000 ms
                    // clears the counters and goes on to a fresh request.
                    if (System.currentTimeMillis() - lastFailTime > 300000L) {
                        reset();
                    } else {
                        dispatchFailure(5001, errorMessage);
                        return;
                    }
                }

                AdLogger.info("DemoAds_ExpressNativeAdConfigProcessor", "Start to loadAd network ads config.");
                // State 11 is set before the request goes out, so tasks posted after this one wait
                // on lock instead of sending a second request.
                state = 11;
                AdConfigRequester.getInstance().requestConfig(4, "", false, ExpressNativeAdConfigProcessor.this);
            }
        });
    }

}
