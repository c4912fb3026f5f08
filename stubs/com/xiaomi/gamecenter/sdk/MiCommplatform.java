/*
 * Stand-in for the Xiaomi game center SDK's login; not the Xiaomi SDK. miLogin signs in the
 * account named by the system property stubs.account, or reports a cancel (-12) when that is
 * unset or empty.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class MiCommplatform {
    /** Result code of a login that the player cancelled. */
    public static final int LOGIN_CANCEL = -12;

    private static final MiCommplatform instance = new MiCommplatform();

    public static MiCommplatform getInstance() {
        return instance;
    }

    /**
     * Shows no login screen, unlike Xiaomi's SDK; the listener runs at once.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        String account = System.getProperty("stubs.account", "");
        if (account.isEmpty()) {
            listener.finishLoginProcess(LOGIN_CANCEL, null);
        } else {
            listener.finishLoginProcess(0, new MiAccountInfo(account));
        }
    }
}
