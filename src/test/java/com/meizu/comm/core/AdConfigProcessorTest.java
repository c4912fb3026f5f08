/*
 * Tests the four ad config processors against the StandIn server, which serves the JSON file at
 * StandIn.AD_CONFIG. served(type) reads that file's entry for a type, and each loaded config is
 * compared with it as JSON text; as asserted, video uses type 3, interstitial uses 2, and both
 * native kinds use 4. serve rewrites the file, and setUp and tearDown restore it from stubs.
 * tearDown also points ad.config.url back at the server after tests that aimed it at a dead port.
 */
package com.meizu.comm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AdConfigProcessorTest {

    /** Records the one answer of a loadConfig call. */
    private static final class Answer implements ConfigCallback<AdConfig> {
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the requester calls back on its own worker thread; config stays null on
         * failure, and code stays null on success.
         */
        volatile AdConfig config;
        volatile Integer code;

        @Override
        public void onSuccess(AdConfig config) {
            this.config = config;
            done.countDown();
        }

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
            done.countDown();
        }

        Answer await() throws InterruptedException {
            if (!done.await(30, TimeUnit.SECONDS)) {
                throw new AssertionError("no answer in 30 s");
            }
            return this;
        }
    }

    /**
     * Lets each processor's loadConfig be passed as a method reference without the processors
     * sharing a type.
     */
    private interface Loader {
        void loadConfig(ConfigCallback<AdConfig> callback);
    }

    private static Answer load(Loader loader) throws InterruptedException {
        Answer answer = new Answer();
        loader.loadConfig(answer);
        return answer.await();
    }

    private static String served(int type) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(StandIn.AD_CONFIG), StandardCharsets.UTF_8))
                .getJSONObject(String.valueOf(type)).toString();
    }

    private static void serve(String config) throws Exception {
        Files.write(StandIn.AD_CONFIG, config.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Binds a free port and closes it again, so a request sent there is most likely refused at
     * once.
     */
    private static String deadUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/ads/config";
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.restoreAdConfig();
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("ad.config.url", StandIn.BASE + "/ads/config");
        StandIn.restoreAdConfig();
    }

    @Test
    public void eachProcessorLoadsTheConfigOfItsType() throws Exception {
        assertEquals(served(3), String.valueOf(load(VideoAdConfigProcessor.getInstance()::loadConfig).config));
        assertEquals(served(2), String.valueOf(load(InterstitialAdConfigProcessor.getInstance()::loadConfig).config));
        assertEquals(served(4), String.valueOf(load(new UnifiedNativeAdConfigProcessor()::loadConfig).config));
        assertEquals(served(4), String.valueOf(load(new ExpressNativeAdConfigProcessor()::loadConfig).config));
    }

    @Test
    public void videoAndInterstitialKeepTheLoadedConfig() throws Exception {
        String video = String.valueOf(load(VideoAdConfigProcessor.getInstance()::loadConfig).config);
        String interstitial = String.valueOf(load(InterstitialAdConfigProcessor.getInstance()::loadConfig).config);
        // The emptied file has no entry for either type, so equal results show that both
        // processors kept their first config.
        serve("{}");
        assertEquals(video, String.valueOf(load(VideoAdConfigProcessor.getInstance()::loadConfig).config));
        assertEquals(interstitial, String.valueOf(load(InterstitialAdConfigProcessor.getInstance()::loadConfig).config));
    }

    @Test
    public void configWithoutAdSourcesFailsWith5001() throws Exception {
        serve("{\"4\":{\"adSources\":[]}}");
        // Both native processors reject an empty adSources array with 5001.
        assertEquals(Integer.valueOf(5001), load(new UnifiedNativeAdConfigProcessor()::loadConfig).code);
        assertEquals(Integer.valueOf(5001), load(new ExpressNativeAdConfigProcessor()::loadConfig).code);
    }

    @Test
    public void unreachableServerFailsWithTheRequesterCode() throws Exception {
        System.setProperty("ad.config.url", deadUrl());
        // The requester's ERROR_REQUEST reaches the caller unchanged, and no config is delivered.
        Answer answer = load(new ExpressNativeAdConfigProcessor()::loadConfig);
        assertNull(answer.config);
        assertEquals(Integer.valueOf(AdConfigRequester.ERROR_REQUEST), answer.code);
    }

    @Test
    public void nativeProcessorStopsAskingAfterThreeFailures() throws Exception {
        // A fresh instance, so no earlier failures count toward the three.
        UnifiedNativeAdConfigProcessor processor = new UnifiedNativeAdConfigProcessor();
        System.setProperty("ad.config.url", deadUrl());
        for (int i = 0; i < 3; i++) {
            assertEquals(Integer.valueOf(AdConfigRequester.ERROR_REQUEST), load(processor::loadConfig).code);
        }
        // The server works again and serves a valid type 4 entry, so the 5001 shows that the
        // fourth call did not ask it.
        System.setProperty("ad.config.url", StandIn.BASE + "/ads/config");
        assertEquals(Integer.valueOf(5001), load(processor::loadConfig).code);
    }
}
