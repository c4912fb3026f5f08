/*
 * Signs the player in through the HMS game login and routes the result: a good result hands the
 * player id and the caller's callback to ZcsAgent.queryHardcoreSalt, and any failure clears the
 * login state and reports the SDK return code.
 */
package com.bribeno.cs.hardcore;

import android.content.Context;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.bribeno.cs.ZcsAgent;
import com.bribeno.cs.ZcsCallback;
import com.bribeno.cs.util.Logger;

public class HuaweiAdapter {

	public static void login(final Context context, final ZcsCallback callback) {
		HMSAgent.Game.login(new LoginHandler() {
			@Override
			public void onResult(int retCode, GameUserData gameUserData) {
				// Success needs both a zero retCode and non-null user data, so a zero code that
				// arrives with null data still takes the failure branch.
				if(retCode == 0 && gameUserData != null) {
					Logger.d("huawei login onSuccess");
					ZcsAgent.queryHardcoreSalt(gameUserData.getPlayerId(), callback);
				} else {
					Logger.e("huawei login onFail");
					ZcsAgent.setLoginState(false,"","");
					callback.onFailed(retCode, "");
				}
			}

			public void onChange() {

			}
		}, 0);
	}
}
