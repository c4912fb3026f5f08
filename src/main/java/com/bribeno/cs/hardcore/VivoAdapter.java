/*
 * Signs the player in through VivoUnionSDK, registering a single account callback the first time
 * and starting a login on every call. Login events go to the static loginCallback, which each call
 * replaces. A login hands the uid to ZcsAgent.queryHardcoreSalt, and logout or cancel clears the
 * login state and reports failure.
 */
package com.bribeno.cs.hardcore;

import android.content.Context;

import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.bribeno.cs.ZcsAgent;
import com.bribeno.cs.ZcsCallback;
import com.bribeno.cs.util.Logger;

public class VivoAdapter {
	/**
	 * Ensures registerAccountCallback runs only once per process, however many times login is
	 * called.
	 */
	private static boolean isRegistered = false;
	/**
	 * Holds the callback of the latest login call; the registered listener reads it when an event
	 * arrives.
	 */
	private static ZcsCallback loginCallback;

    public static void login(final Context mContext, final ZcsCallback callback) {

    	loginCallback = callback;
    	if (!isRegistered){
			isRegistered = true;

			VivoAccountCallback accountCallback = new VivoAccountCallback() {
				public void onVivoAccountLogin(String userName, String uid, String authToken) {
					Logger.d("vivo login onSuccess");
					// Only the uid goes on to ZcsAgent.queryHardcoreSalt, together with the latest
					// caller's callback.
					ZcsAgent.queryHardcoreSalt(uid, loginCallback);
				}

				// Both logout and cancel report code 0 with an empty message, so the caller cannot
				// tell the two apart.
				public void onVivoAccountLogout(int code) {
					Logger.e("vivo login onVivoAccountLogout");
					ZcsAgent.setLoginState(false,"","");
					loginCallback.onFailed(0, "");
				}

				public void onVivoAccountLoginCancel() {
					// 取消
					Logger.e("vivo login onVivoAccountLoginCancel");
					ZcsAgent.setLoginState(false,"","");
					loginCallback.onFailed(0, "");
				}

			};
			VivoUnionSDK.registerAccountCallback(ZcsAgent.gameActivity, accountCallback);
		}

        // Runs on every call, including the first, after the registration above has put the
        // listener in place.
        VivoUnionSDK.login(ZcsAgent.gameActivity);
    }
}
