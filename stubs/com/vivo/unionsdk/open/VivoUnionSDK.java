/*
 * Stand-in for the vivo union SDK's login; not the vivo SDK. login signs the registered callback
 * in with the account named by the system property stubs.account, or reports a cancel when that
 * is unset or empty.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;

import java.util.UUID;

public class VivoUnionSDK {
    private static VivoAccountCallback accountCallback;

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    /**
     * Shows no login screen, unlike vivo's SDK; the callback runs at once.
     */
    public static void login(Activity activity) {
        if (accountCallback == null) {
            return;
        }
        String account = System.getProperty("stubs.account", "");
        if (account.isEmpty()) {
            accountCallback.onVivoAccountLoginCancel();
        } else {
            accountCallback.onVivoAccountLogin(account, account, UUID.randomUUID().toString());
        }
    }
}
