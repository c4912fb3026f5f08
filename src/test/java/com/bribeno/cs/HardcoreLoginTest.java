/*
 * Checks hardcoreLogin on each channel package against the channel SDK classes under stubs, which
 * sign in the account named by the stubs.account property or fail when it is empty. A success must
 * set the login state and make that account the UID; a failure must leave the player signed out.
 * setUp hands a Robolectric Activity to onGameActivityCreate before any init, and tearDown clears
 * the property for later tests.
 */
package com.bribeno.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.StandIn.Result;

@RunWith(RobolectricTestRunner.class)
public class HardcoreLoginTest {
    private static final String[] PACKAGES = {"com.game.nearme.gamecenter", "com.game.vivo", "com.game.mz",
            "com.game.huawei", "com.game.aligames", "com.game.mi"};
    private Activity activity;

    @Before
    public void setUp() {
        StandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZcsAgent.onGameActivityCreate(activity);
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.account");
    }

    private Result login(String packageName) throws InterruptedException {
        // Init runs for every login so that the channel follows this package, not the previous
        // one.
        ZcsAgent.init(StandIn.game(activity, packageName));
        Result result = new Result();
        ZcsAgent.hardcoreLogin(result);
        return result.await();
    }

    // each channel signs in twice, so the second login's own callback must hear the result
    @Test
    public void eachChannelSignsInTheAccount() throws Exception {
        for (String packageName : PACKAGES) {
            for (int round = 1; round <= 2; round++) {
                // The account differs for each round and package, for example
                // "player2-com.game.vivo", so a UID left over from an earlier login fails the
                // check.
                String account = "player" + round + "-" + packageName;
                System.setProperty("stubs.account", account);
                // Logs out first so that the success and the UID can only come from this login.
                ZcsAgent.logout();
                Result result = login(packageName);
                assertTrue(packageName + ": " + result.msg, result.succeeded());
                assertTrue(packageName, ZcsAgent.getLoginState());
                assertEquals(packageName, account, ZcsAgent.getUID());
            }
        }
    }

    @Test
    public void cancelledLoginFailsAndSignsOut() throws Exception {
        System.setProperty("stubs.account", "");
        for (String packageName : PACKAGES) {
            // Signed in beforehand, so the test shows that the failed login clears the state.
            ZcsAgent.setLoginState(true, "someone", "key");
            assertFalse(packageName, login(packageName).succeeded());
            assertFalse(packageName, ZcsAgent.getLoginState());
        }
    }

    @Test
    public void loginWithNoChannelDoesNotThrow() throws Exception {
        Field appChannel = ZcsAgent.class.getDeclaredField("appChannel");
        appChannel.setAccessible(true);
        appChannel.set(null, null); // as in a new process, where init never found a channel
        ZcsAgent.init(StandIn.game(activity, "com.game.other"));
        // Passes if the call returns without throwing; the result is never awaited.
        ZcsAgent.hardcoreLogin(new Result());
    }

    @Test
    public void unityFormSendsTheAccountToTheGameObject() throws Exception {
        System.setProperty("stubs.account", "unity-player");
        UnityPlayer.messages.clear();
        ZcsAgent.init(StandIn.game(activity, "com.game.huawei"));
        ZcsAgent.hardcoreLogin("Account", "OnLogin", "OnLoginFailed");
        // The account is the payload of the message sent to OnLogin.
        assertEquals("Account OnLogin unity-player", UnityPlayer.messages.poll(30, TimeUnit.SECONDS));
    }
}
