/*
 * Runs a two-step sign-in through GameCenterSDK: doLogin first, and only when it succeeds
 * doGetTokenAndSsoid, whose JSON result supplies the ssoid. That ssoid and the caller's callback
 * go to ZcsAgent.queryHardcoreSalt, while a failure at either step clears the login state and
 * calls onFailed.
 */
package com.bribeno.cs.hardcore;

import android.content.Context;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.bribeno.cs.ZcsAgent;
import com.bribeno.cs.ZcsCallback;
import com.bribeno.cs.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoAdapter {

    public static void login(final Context mContext, final ZcsCallback callback) {
        GameCenterSDK.getInstance().doLogin(mContext, new ApiCallback() {
            public void onFailure(String resultMsg, int resultCode) {
                // 登录失败
				Logger.e("oppo login onFailure");
				// A failure of the first step always reports code 0, whereas a failure of the
				// token step forwards its resultCode.
				callback.onFailed(0, "");
				ZcsAgent.setLoginState(false,"","");
            }

            public void onSuccess(String resultMsg) {
                // 登录成功
				GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
					public void onSuccess(String result) {
						try {
							JSONObject res = new JSONObject(result);
							// getString throws JSONException when the result has no ssoid field,
							// which sends control to the catch below.
							String ssoid = res.getString("ssoid");
							Logger.d("oppo login onSuccess");
							ZcsAgent.queryHardcoreSalt(ssoid,callback);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onFailure(String resultMsg, int resultCode) {
						Logger.e("oppo login onFailure");
						callback.onFailed(resultCode, "");
						ZcsAgent.setLoginState(false,"","");
					}
				});


            }
        });

    }
}
