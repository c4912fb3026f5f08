/*
 * Signs the player in through the Meizu game center login, handing the account uid and the
 * caller's callback to ZcsAgent.queryHardcoreSalt on success and otherwise clearing the login
 * state and reporting the SDK code with its message.
 */
package com.bribeno.cs.hardcore;

import android.content.Context;

import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.offline.core.MzGameCenterPlatform;
import com.bribeno.cs.ZcsAgent;
import com.bribeno.cs.ZcsCallback;
import com.bribeno.cs.util.Logger;

public class MeizuAdapter {

	public static void login(Context context, final ZcsCallback callback) {
		// The SDK is given ZcsAgent.gameActivity as its activity, so that field must already be
		// set when login is called.
		MzGameCenterPlatform.login(ZcsAgent.gameActivity, new MzLoginListener() {
			@Override
			public void onLoginResult(int code, MzAccountInfo accountInfo, String errMsg) {
				// Only code 0 goes on; code 2 and every other code run the same failure steps,
				// differing only in the log line, and forward the SDK's errMsg.
				switch (code) {
				case 0:
					String uid = accountInfo.getUid();
					Logger.d("meizu login onSuccess");
					// Success is not reported from here; the uid and the callback are passed on to
					// ZcsAgent.queryHardcoreSalt.
					ZcsAgent.queryHardcoreSalt(uid, callback);

					break;
				case 2:
					Logger.e("meizu login onCancel");
					ZcsAgent.setLoginState(false,"","");
					callback.onFailed(2, errMsg);
					break;
				default:
					Logger.e("meizu login onFail");
					ZcsAgent.setLoginState(false,"","");
					callback.onFailed(code, errMsg);
					break;
				}
			}

		});
	}
}
