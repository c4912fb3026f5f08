/*
 * Unit checks for request signing, for the channel that init picks from the package suffix, and
 * for saving and clearing the login state. The chosen channel is read by reflection from
 * ZcsAgent's private static appChannel field.
 */
package com.bribeno.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bribeno.cs.util.SignUtils;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ZcsAgentTest {

    @Before
    public void setUp() {
        StandIn.start();
    }

    @Test
    public void signIsMd5OfContentPlusTimestamp() {
        // The expected value is the MD5 of "abc123", which is the content with the timestamp
        // appended.
        assertEquals("e99a18c428cb38d5f260853678922e03", SignUtils.sign("abc", 123L));
    }

    @Test
    public void initPicksChannelFromPackageSuffix() throws Exception {
        // Insertion order keeps failures in the listed order; .wdj and .aligames both map to the
        // same channel.
        Map<String, String> channels = new LinkedHashMap<>();
        channels.put("com.game.nearme.gamecenter", "oppo");
        channels.put("com.game.vivo", "vivo");
        channels.put("com.game.huawei", "huawei");
        channels.put("com.game.mz", "meizu");
        channels.put("com.game.mi", "xiaomi");
        channels.put("com.game.wdj", "uc");
        channels.put("com.game.aligames", "uc");
        Field appChannel = ZcsAgent.class.getDeclaredField("appChannel");
        appChannel.setAccessible(true);
        for (Map.Entry<String, String> entry : channels.entrySet()) {
            // Every init runs in the same JVM, so each one must replace the channel set by the one
            // before it.
            ZcsAgent.init(StandIn.game(RuntimeEnvironment.getApplication(), entry.getKey()));
            assertEquals(entry.getKey(), entry.getValue(), appChannel.get(null));
            assertTrue(entry.getKey(), ZcsAgent.isHardcore());
        }

        ZcsAgent.init(StandIn.game(RuntimeEnvironment.getApplication(), "com.game.zx"));
        assertEquals("bribeno", appChannel.get(null));
        assertFalse(ZcsAgent.isHardcore());
        // An unknown suffix is only asserted to be non-hardcore; its channel is not checked.
        ZcsAgent.init(StandIn.game(RuntimeEnvironment.getApplication(), "com.game.other"));
        assertFalse(ZcsAgent.isHardcore());
    }

    @Test
    public void loginStateIsSavedReadAndCleared() {
        ZcsAgent.init(StandIn.game(RuntimeEnvironment.getApplication(), "com.game.zx"));
        ZcsAgent.setLoginState(true, "13800000000", "123456");
        assertTrue(ZcsAgent.getLoginState());
        assertEquals("13800000000", ZcsAgent.getUID());

        ZcsAgent.logout();
        assertFalse(ZcsAgent.getLoginState());
        // Logout clears the UID to null as well as the login state.
        assertNull(ZcsAgent.getUID());
    }
}
