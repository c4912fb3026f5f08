/*
 * Stand-in for the OPPO game center SDK's login; not the OPPO SDK. doLogin signs in the account
 * named by the system property stubs.account, or fails as cancelled when that is unset or empty;
 * doGetTokenAndSsoid answers {"ssoid":"<account>"} for the signed-in account.
 */
package com.nearme.game.sdk;

import android.content.Context;

import com.nearme.game.sdk.callback.ApiCallback;

import org.json.JSONObject;

import java.util.Collections;

public class GameCenterSDK {
    /** Result code of a login that the player cancelled. */
    public static final int LOGIN_CANCELED = 1004;

    private static final GameCenterSDK instance = new GameCenterSDK();

    private volatile String account;

    public static GameCenterSDK getInstance() {
        return instance;
    }

    /**
     * Shows no login screen, unlike OPPO's SDK; the callback runs at once.
     */
    public void doLogin(Context context, ApiCallback callback) {
        account = System.getProperty("stubs.account", "");
        if (account.isEmpty()) {
            callback.onFailure("login canceled", LOGIN_CANCELED);
        } else {
            callback.onSuccess("login success");
        }
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        if (account == null || account.isEmpty()) {
            callback.onFailure("not logged in", LOGIN_CANCELED);
            return;
        }
        // Answers no token, only the ssoid, unlike OPPO's SDK.
        callback.onSuccess(new JSONObject(Collections.singletonMap("ssoid", account)).toString());
    }
}
