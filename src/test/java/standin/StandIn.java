/*
 * Starts one StandInServer on a free port when the class is first used, and points the zcs.server,
 * oss.endpoint, uc.verify.url and ad.config.url system properties at it. Tests call start in setUp
 * only to trigger that class initialization. game wraps a context so that it reports another
 * package name, and Result records the outcome of a ZcsCallback.
 */
package standin;

import android.content.Context;
import android.content.ContextWrapper;

import com.bribeno.cs.ZcsCallback;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One stand-in server for all tests, started before the code under test reads its settings,
 * with an ad config file of its own that tests may rewrite.
 */
public final class StandIn {
    public static final Path AD_CONFIG;
    public static final String BASE;

    static {
        try {
            AD_CONFIG = Files.createTempFile("ad-config", ".json");
            restoreAdConfig();
            // Port 0 is passed in, and BASE takes the real port from getPort.
            StandInServer server = new StandInServer(0, AD_CONFIG.toString());
            server.start();
            BASE = "http://127.0.0.1:" + server.getPort();
        } catch (IOException e) {
            // Thrown from a static block, this surfaces as ExceptionInInitializerError, and later
            // uses of the class fail with NoClassDefFoundError.
            throw new IllegalStateException(e);
        }
        System.setProperty("zcs.server", BASE);
        System.setProperty("oss.endpoint", BASE);
        System.setProperty("uc.verify.url", BASE + "/sg/cp/sgaccount.verifySession");
        System.setProperty("ad.config.url", BASE + "/ads/config");
    }

    private StandIn() {}

    public static void start() {
        // the static block has run
    }

    public static void restoreAdConfig() throws IOException {
        // The source path is resolved against the working directory, and REPLACE_EXISTING undoes
        // any rewrite made by serve.
        Files.copy(Paths.get("stubs/ad-config.json"), AD_CONFIG, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** The game's context: the application under the given package name. */
    public static Context game(Context base, final String packageName) {
        return new ContextWrapper(base) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    /** Records the one result of an asynchronous call. */
    public static final class Result implements ZcsCallback {
        private final CountDownLatch done = new CountDownLatch(1);
        public volatile Integer code;
        public volatile String msg;

        @Override
        public void onSuccess(String msg) {
            this.msg = msg;
            done.countDown();
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
            this.msg = msg;
            done.countDown();
        }

        public Result await() throws InterruptedException {
            if (!done.await(30, TimeUnit.SECONDS)) {
                throw new AssertionError("no result in 30 s");
            }
            return this;
        }

        /**
         * Meaningful only after await, because code is also null before any callback has run.
         */
        public boolean succeeded() {
            return code == null;
        }
    }
}
