/*
 * Signs the player in through UCGameSdk and then confirms the returned sid with a server POST on a
 * background thread. A SDKEventReceiver is registered only once per process and reads the static
 * loginCallback, so each login call swaps in its own callback before starting the SDK login. A
 * verified accountId goes to ZcsAgent.queryHardcoreSalt. Every failure path clears the login state
 * and calls onFailed with code 0 and a message.
 */
package com.bribeno.cs.hardcore;

import android.content.Context;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.bribeno.cs.ZcsAgent;
import com.bribeno.cs.ZcsCallback;
import com.bribeno.cs.util.Logger;
import com.bribeno.cs.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UcAdapter {
	private static String GAME_ID = "GAME_ID_STUB";

	private static String API_KEY = "API_KEY_STUB";

	/**
	 * Static, so the receiver is registered once for the whole process; later calls skip
	 * registration and only start a new login.
	 */
	private static boolean isRegistered = false;

	/**
	 * Replaced on every login call, so events from the single receiver always reach the most
	 * recent caller's callback.
	 */
	private static ZcsCallback loginCallback;

	public static void login(final Context mContext, final ZcsCallback callback) {
		loginCallback = callback;
		if (!isRegistered){
			isRegistered = true;
			SDKEventReceiver eventReceiver = new SDKEventReceiver() {
				// 登录失败
				@Subscribe(event = 5)
				private void onLoginFailed(String msg) {
					Logger.e("uc onLoginFailed:" + msg);
					ZcsAgent.setLoginState(false,"","");
					loginCallback.onFailed(0, msg);
				}

				// 登录成功，向UC服务器验证sid
				@Subscribe(event = 4)
				private void onLoginSucc(String sid) {
					Logger.d("uc onLoginSucc");
					// An empty or null sid fails at once, without any network request.
					if (TextUtils.isEmpty(sid)) {
						ZcsAgent.setLoginState(false,"","");
						loginCallback.onFailed(0, "sid is null");
						return;
					}

					// The verification runs on its own thread because Android does not allow
					// network calls on the main thread, so every callback from this block fires on
					// that thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								//根据UC服务器的要求，构造JSON字符串
								JSONObject param = new JSONObject();

								// The current time in milliseconds serves as the request id, so
								// separate requests get different ids unless two fall within the
								// same millisecond.
								param.put("id", System.currentTimeMillis());

								JSONObject data = new JSONObject();
								data.put("sid", sid);
								param.put("data", data);

								JSONObject game = new JSONObject();
								game.put("gameId", GAME_ID);
								param.put("game", game);

								// The digest input is "sid=" plus the sid with API_KEY appended
								// directly and no separator; for sid abc it begins with sid=abc.
								String sign = MD5.getMessageDigest("sid=" + sid + API_KEY);
								param.put("sign", sign);
								Logger.d("uc sid verify ready");
								// The endpoint comes from the uc.verify.url system property when
								// it is set, and from the built-in default otherwise.
								URL url = new URL(System.getProperty("uc.verify.url", "https://sgsdkaccount.9game.cn/sg/cp/sgaccount.verifySession"));
								HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
								urlConnection.setRequestMethod("POST");
								// The read timeout is 30 s and the connect timeout 10 s; when
								// either runs out an exception is thrown and reported by the catch
								// below.
								urlConnection.setReadTimeout(30000);
								urlConnection.setConnectTimeout(10000);
								urlConnection.setDoInput(true);
								urlConnection.setDoOutput(true);
								urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
								urlConnection.setRequestProperty("User-Agent",
										"UCSDK");

								try (OutputStream out = urlConnection.getOutputStream()) {
									out.write(param.toString().getBytes("UTF-8"));
									out.flush();
								}

								int statusCode = urlConnection.getResponseCode();
								// Any HTTP status other than 200 fails, and the status number is
								// included in the message.
								if (statusCode == 200) {
									ByteArrayOutputStream output = new ByteArrayOutputStream();
									byte[] buffer = new byte[8 * 1024];
									int len = 0;
									try (InputStream is = urlConnection.getInputStream()) {
										while ((len = is.read(buffer)) != -1) {
											output.write(buffer, 0, len);
										}
									}

									//将json字符串数据转换为json对象
									JSONObject object = new JSONObject(new String(output.toByteArray(), "UTF-8"));
									Logger.d("uc sid verify:" + object);
									// Only state.code equal to 1 counts as verified; a missing
									// state or data object, or a missing accountId, throws inside
									// the try and is reported by the catch as sid verify error.
									if (object.optJSONObject("state").optInt("code") == 1){
										ZcsAgent.queryHardcoreSalt(object.optJSONObject("data").getString("accountId"),loginCallback);
									} else {
										ZcsAgent.setLoginState(false,"","");
										loginCallback.onFailed(0, "sid verify error");
									}
								} else {
									Logger.d("uc sid verify error code " + statusCode);
									ZcsAgent.setLoginState(false,"","");
									loginCallback.onFailed(0, "sid verify error code " + statusCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
								ZcsAgent.setLoginState(false,"","");
								loginCallback.onFailed(0, "sid verify error:"+e);
							}

						}
					}).start();


				}
			};
			// Registration happens before the first SDK login call, so the receiver is already in
			// place when that login raises its events.
			UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);

		}
		// If starting the SDK login throws, the failure goes to this call's callback parameter,
		// which is the same object just stored in loginCallback.
		try {
			SDKParams sdkParams = new SDKParams();
			sdkParams.put("offline_login", false);
			UCGameSdk.defaultSdk().login(ZcsAgent.gameActivity,sdkParams);
		} catch (Exception e) {
			e.printStackTrace();
			ZcsAgent.setLoginState(false,"","");
			callback.onFailed(0, ""+e);
		}
	}
}
