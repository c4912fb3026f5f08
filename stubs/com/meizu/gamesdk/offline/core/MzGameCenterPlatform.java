/*
 * Stand-in for the Meizu game SDK's login; not the Meizu SDK. It signs in the account named by
 * the system property stubs.account, or reports a cancel (code 2) when that is unset or empty.
 */
package com.meizu.gamesdk.offline.core;

import android.app.Activity;

import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.model.MzAccountInfo;

public class MzGameCenterPlatform {
    /** Result code of a login that the player cancelled. */
    public static final int LOGIN_CANCEL = 2;

    /**
     * Shows no login screen, unlike Meizu's SDK; the listener is called before login returns.
     */
    public static void login(Activity activity, MzLoginListener listener) {
        String account = System.getProperty("stubs.account", "");
        if (account.isEmpty()) {
            listener.onLoginResult(LOGIN_CANCEL, null, "login canceled");
        } else {
            listener.onLoginResult(0, new MzAccountInfo(account), "");
        }
    }
}
