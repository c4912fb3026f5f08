/*
 * Stand-in for the Huawei HMS agent's game login; not the Huawei SDK. It signs in the account
 * named by the system property stubs.account, or reports a cancel when that is unset or empty.
 */
package com.huawei.android.hms.agent;

import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;

public final class HMSAgent {
    /** Result code of a login that the player cancelled. */
    public static final int RESULT_CANCELED = 13;

    public static final class Game {
        public static void login(LoginHandler handler, int forceLogin) {
            String account = System.getProperty("stubs.account", "");
            if (account.isEmpty()) {
                handler.onResult(RESULT_CANCELED, null);
            } else {
                handler.onResult(0, new GameUserData(account));
            }
        }
    }
}
