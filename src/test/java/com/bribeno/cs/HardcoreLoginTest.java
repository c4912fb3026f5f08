package com.bribeno.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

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
        ZcsAgent.init(StandIn.game(activity, packageName));
        Result result = new Result();
        ZcsAgent.hardcoreLogin(result);
        return result.await();
    }

    // vivo and uc keep the callback of their first login, so each is signed in once here
    @Test
    public void eachChannelSignsInTheAccount() throws Exception {
        String[] packages = {"com.game.nearme.gamecenter", "com.game.vivo", "com.game.mz", "com.game.huawei",
                "com.game.aligames", "com.game.mi"};
        for (String packageName : packages) {
            String account = "player-" + packageName;
            System.setProperty("stubs.account", account);
            ZcsAgent.logout();
            Result result = login(packageName);
            assertTrue(packageName + ": " + result.msg, result.succeeded());
            assertTrue(packageName, ZcsAgent.getLoginState());
            assertEquals(packageName, account, ZcsAgent.getUID());
        }
    }

    @Test
    public void cancelledLoginFailsAndSignsOut() throws Exception {
        System.setProperty("stubs.account", "");
        for (String packageName : new String[] {"com.game.nearme.gamecenter", "com.game.mz", "com.game.huawei", "com.game.mi"}) {
            ZcsAgent.setLoginState(true, "someone", "key");
            assertFalse(packageName, login(packageName).succeeded());
            assertFalse(packageName, ZcsAgent.getLoginState());
        }
    }

    @Test
    public void unityFormSendsTheAccountToTheGameObject() throws Exception {
        System.setProperty("stubs.account", "unity-player");
        UnityPlayer.messages.clear();
        ZcsAgent.init(StandIn.game(activity, "com.game.huawei"));
        ZcsAgent.hardcoreLogin("Account", "OnLogin", "OnLoginFailed");
        assertEquals("Account OnLogin unity-player", UnityPlayer.messages.poll(30, TimeUnit.SECONDS));
    }
}
