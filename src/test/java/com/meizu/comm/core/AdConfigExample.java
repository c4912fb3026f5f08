/*
 * Starts loadConfig on all four processors at once and waits on a latch of four, which every
 * callback counts down once, whether it succeeded or failed. The two singleton processors come
 * from getInstance, and the native ones are created fresh. The await result is ignored, so after
 * 60 seconds the run ends even if some answers never came.
 */
package com.meizu.comm.core;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Loads each processor's ad config once from the server at ad.config.url and prints what each
 * callback received. Run by the README's example command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigExample {

    /**
     * Prefixes each printed line with the processor's name so the four answers can be told apart.
     */
    private static ConfigCallback<AdConfig> printer(final String name, final CountDownLatch done) {
        return new ConfigCallback<AdConfig>() {
            @Override
            public void onSuccess(AdConfig config) {
                System.out.println(name + " onSuccess " + config);
                done.countDown();
            }

            @Override
            public void onFailure(int code, String message) {
                System.out.println(name + " onFailure " + code + " " + message);
                done.countDown();
            }
        };
    }

    @Test
    public void run() throws Exception {
        CountDownLatch done = new CountDownLatch(4);
        VideoAdConfigProcessor.getInstance().loadConfig(printer("video", done));
        InterstitialAdConfigProcessor.getInstance().loadConfig(printer("interstitial", done));
        new UnifiedNativeAdConfigProcessor().loadConfig(printer("unified native", done));
        new ExpressNativeAdConfigProcessor().loadConfig(printer("express native", done));
        done.await(60, TimeUnit.SECONDS);
    }
}
