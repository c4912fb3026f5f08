/*
 * Signs the player in through MiCommplatform on ZcsAgent.gameActivity. Error code 0 hands the
 * account uid and the caller's callback to ZcsAgent.queryHardcoreSalt. Every other code, whether
 * named in the switch or not, clears the login state and forwards that code unchanged with an
 * empty message.
 */
package com.bribeno.cs.hardcore;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.bribeno.cs.ZcsAgent;
import com.bribeno.cs.ZcsCallback;
import com.bribeno.cs.util.Logger;

public class XiaomiAdapter {

	public static void login(Context context, final ZcsCallback callback) {
		MiCommplatform.getInstance().miLogin(ZcsAgent.gameActivity, new OnLoginProcessListener() {
			public void finishLoginProcess(int errorcode, MiAccountInfo accountInfo) {
				// The three named cases and the default run the same failure steps and differ only
				// in their log text; only 0 continues the sign-in.
				switch (errorcode) {
				case -18006:
					Logger.e("xiaomi loggingIn");
					ZcsAgent.setLoginState(false, "", "");
					callback.onFailed(errorcode, "");
					break;
				case -102:
					Logger.e("xiaomi login onFail");
					ZcsAgent.setLoginState(false, "", "");
					callback.onFailed(errorcode, "");
					break;
				case -12:
					Logger.e("xiaomi login onCancel");
					ZcsAgent.setLoginState(false, "", "");
					callback.onFailed(errorcode, "");
					break;
				case 0:
					Logger.d("xiaomi login onSuccess");
					// Success is not reported here; the uid and the callback are passed to
					// ZcsAgent.queryHardcoreSalt.
					ZcsAgent.queryHardcoreSalt(accountInfo.getUid(), callback);
					break;
				default:
					Logger.e("xiaomi login onOtherFail");
					ZcsAgent.setLoginState(false, "", "");
					callback.onFailed(errorcode, "");
					break;
				}
			}
		});

	}

}
