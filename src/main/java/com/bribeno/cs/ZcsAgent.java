/*
 * Static client for a cloud-save service: users log in by mobile SMS code or, on channel builds,
 * through a per-channel adapter whose token is exchanged for a verifyCode. The uid and verifyCode
 * live in static fields and are mirrored to SharedPreferences. init must run first, since it
 * stores the Context and picks the channel from the package-name suffix. Upload and download check
 * the stored login, fetch temporary storage credentials, hand them to OSSBridge and transfer one
 * file at a time under the isRunning flag. Unity overloads forward results by reflection to
 * UnityPlayer.UnitySendMessage.
 */
package com.bribeno.cs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bribeno.cs.hardcore.HuaweiAdapter;
import com.bribeno.cs.hardcore.MeizuAdapter;
import com.bribeno.cs.hardcore.OppoAdapter;
import com.bribeno.cs.hardcore.UcAdapter;
import com.bribeno.cs.hardcore.VivoAdapter;
import com.bribeno.cs.hardcore.XiaomiAdapter;
import com.bribeno.cs.oss.OSSBridge;
import com.bribeno.cs.util.Logger;
import com.bribeno.cs.util.NetUtils;
import com.bribeno.cs.util.SignUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Simple Usage:
 * 1. init with Context
 * 2. query sms code
 * 3. login with mobile phone and sms code
 * 4. download/upload with file path
 * 5. logout
 * <p/>
 * 硬核平台: init 时根据包名后缀确定渠道，hardcoreLogin 调用对应渠道的 adapter 登陆
 */
@SuppressWarnings("unused")
public class ZcsAgent {
    /**
     * SharedPreferences file and keys shared by setLoginState and getLoginState. A login counts
     * only when the flag is true and both the uid and the verifyCode are non-empty.
     */
    private static final String LOGIN_SHARED_NAME = "ZCS_LOGIN";
    private static final String LOGIN_STATE_KEY = "LOGIN_STATE";
    private static final String UNIQUE_ID_KEY = "UNIQUE_ID";
    private static final String SMS_CHECKCODE_KEY = "SMS_CHECKCODE";
    /**
     * Base URL, read once from the zcs.server system property with a built-in fallback. Each
     * endpoint path below is appended to it.
     */
    private static final String SERVER_HOST = System.getProperty("zcs.server", "http://203.0.113.10:8090");
    private static final String QUERY_SMS_CODE_URL = "/webUser/sendVerifyCode";
    private static final String CHECK_SMS_CODE_URL = "/webUser/checkVerifyCode";
    private static final String OSS_TOKEN_URL = "/webUser/getOssToken";
    private static final String QUERY_HARDCORE_SALT_URL = "/webUser/selfAccountLogin";
    /**
     * Code passed to onFailed when upload or download is called while another transfer still holds
     * isRunning.
     */
    private static final int ERR_RUNNING = 538968610;
    /**
     * Set only by init. Methods that touch SharedPreferences or dispatch a channel login return
     * early while it is null.
     */
    private static Context appContext;
    /**
     * Channel chosen by init from the package suffix. If no suffix matches on the first init, it
     * stays null.
     */
    private static String appChannel;
    /**
     * Current user id and verifyCode. They are filled by a login or reloaded by getLoginState, and
     * queryOSSToken sends them to the server.
     */
    private static String uid, salt;
    private static String packageName;
    private static boolean isHardcore;
    /**
     * volatile because the transfer callbacks clear it on worker threads, while upload and
     * download read it under the class lock.
     */
    private static volatile boolean isRunning = false;
    /**
     * Set by onGameActivityCreate. Nothing in this class reads it.
     */
    public static Activity gameActivity;

    /**
     * Prints SignUtils.sign for a fixed openId payload and the current time. None of the SDK
     * methods below call it.
     */
    public static void main(String[] args) {
        System.out.println(SignUtils.sign("{\"openId\":\"01234567\"}", System.currentTimeMillis()));
    }
    /**
     * 请求短信验证码
     *
     * @param mobile 用户手机号
     * @return 是否请求成功
     */
    public static boolean querySMSCode(String mobile) {
        // Runs the HTTP post directly on the calling thread and reports through the return value,
        // not a callback.
        Logger.d("querySMSCode");

        String result;
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Connection", "Keep-Alive");
            headers.put("Accept-Encoding", "gzip");
            // JSONObject.quote escapes and wraps the value, so a mobile of 123 becomes the body
            // {"mobile":"123"}.
            String json = "{\"mobile\":" + JSONObject.quote(mobile) + "}";
            // Any request exception ends the call with false. Only a parsed reply whose code is 0
            // counts as success.
            result = NetUtils.post(SERVER_HOST + QUERY_SMS_CODE_URL, headers, json);
        } catch (Exception e) {
            Logger.e("querySMSCode request error", e);
            return false;
        }

        try {
            // A reply that is not JSON, or lacks code or message, throws here and reaches the
            // final return false.
            JSONObject retJson = new JSONObject(result);
            int errCode = retJson.getInt("code");
            String errMsg = retJson.getString("message");
            Logger.d("querySMSCode code=" + errCode);

            if (errCode == 0) { // success
                Logger.d("querySMSCode success");
                return true;
            } else {
                Logger.e("querySMSCode failed: code=" + errCode + "msg=" + errMsg);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("querySMSCode unexpected error:" + e.getMessage());
        }

        return false;
    }

    /**
     * 校验短信验证码
     * 校验成功后保存登陆状态，验证码用于之后的对象存储服务鉴权
     *
     * @param mobile  用户手机号
     * @param smsCode 短信验证码
     * @return 是否校验成功
     */
    public static boolean checkSMSCode(String mobile, String smsCode) {
        // Synchronous like querySMSCode. A successful check also persists the login, so init
        // should have run or only the static fields change.
        Logger.d("checkSMSCode");

        String result;
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Connection", "Keep-Alive");
            headers.put("Accept-Encoding", "gzip");
            String json = "{\"mobile\":" + JSONObject.quote(mobile) + ",\"verifyCode\":" + JSONObject.quote(smsCode) + "}";
            result = NetUtils.post(SERVER_HOST + CHECK_SMS_CODE_URL, headers, json);
        } catch (Exception e) {
            Logger.e("checkSMSCode request error", e);
            return false;
        }

        try {
            JSONObject retJson = new JSONObject(result);
            int errCode = retJson.getInt("code");
            String errMsg = retJson.getString("message");
            Logger.d("checkSMSCode code=" + errCode);
            if (errCode == 0) {
                Logger.d("checkSMSCode success");
                // The SMS code itself becomes the salt that queryOSSToken later sends as
                // verifyCode. The mobile number becomes the uid.
                ZcsAgent.salt = smsCode;
                setLoginState(true, mobile, ZcsAgent.salt);
                return true;
            } else {
                Logger.e("checkSMSCode failed: code=" + errCode + "msg=" + errMsg);
                // A rejected code clears any earlier stored login. A network or parse error leaves
                // the stored state untouched.
                setLoginState(false, "", "");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("checkSMSCode unexpected error:" + e.getMessage());
        }

        return false;
    }

    /**
     * 查询硬核平台登陆鉴权信息，获得游戏确权信息verifyCode
     *
     * @param token    硬核平台登陆实体或渠道确权信息
     * @param callback 回调
     */
    public static void queryHardcoreSalt(String token, ZcsCallback callback) {
        // Posts on a new thread and calls back on that thread, never on the caller's thread.
        Logger.d("queryHardcoreSalt " + token);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Connection", "Keep-Alive");
                    headers.put("Accept-Encoding", "gzip");
                    String params = "{\"openId\":" + JSONObject.quote(token) + "}";
                    result = NetUtils.post(SERVER_HOST + QUERY_HARDCORE_SALT_URL, headers, params);
                } catch (Exception e) {
                    Logger.e("queryHardcoreSalt request error", e);
                    // Failure codes are -1 for a request exception and -2 for a malformed reply;
                    // otherwise the server's own code and message are passed on.
                    callback.onFailed(-1, "");
                    return;
                }

                try {
                    JSONObject retJson = new JSONObject(result);
                    int errCode = retJson.getInt("code");
                    String errMsg = retJson.getString("message");
                    Logger.d("queryHardcoreSalt code=" + errCode);
                    if (errCode == 0) { // success
                        // The result field is read as a string holding nested JSON, which is
                        // parsed a second time to reach verifyCode.
                        JSONObject data = new JSONObject(retJson.getString("result"));
                        String salt = data.getString("verifyCode");
                        ZcsAgent.salt = salt;
                        // The channel token is stored as the uid, so later storage requests
                        // identify the user by it. The token is also the success message.
                        setLoginState(true, token, salt);
                        callback.onSuccess(token);
                    } else {
                        Logger.e("queryHardcoreSalt failed: code=" + errCode + "msg=" + errMsg);
                        callback.onFailed(errCode, errMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("queryHardcoreSalt unexpected error:" + e.getMessage());
                    callback.onFailed(-2, "");
                }
            }
        }).start();
    }

    /**
     * 查询OSS Token信息
     * 必须在登陆鉴权成功之后调用
     *
     * @param callback 回调
     */
    private static void queryOSSToken(ZcsCallback callback) {
        // Private. upload and download call it only after getLoginState has reloaded uid and salt
        // from preferences.
        Logger.d("queryOSSToken");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Connection", "Keep-Alive");
                    headers.put("Accept-Encoding", "gzip");
                    // The body carries channel, uid, package name and verifyCode, taken from the
                    // static fields as they are when this thread runs.
                    String json = "{\"channelCode\":\"" + appChannel + "\",\"id\":\"" + uid + "\",\"packageName\":\"" + packageName + "\",\"verifyCode\":\"" + salt + "\"}";
                    result = NetUtils.post(SERVER_HOST + OSS_TOKEN_URL, headers, json);
                } catch (Exception e) {
                    Logger.e("queryOSSToken request error", e);
                    // Here -2 marks a network error and -1 a malformed reply, the reverse of the
                    // codes in queryHardcoreSalt.
                    callback.onFailed(-2, "queryOSSToken network error:" + e.getMessage());
                    return;
                }

                try {
                    JSONObject retJson = new JSONObject(result);
                    int errCode = retJson.getInt("code");
                    String errMsg = retJson.getString("message");
                    Logger.d("queryOSSToken code=" + errCode);
                    if (errCode == 0) { // success
                        JSONObject data = new JSONObject(retJson.getString("result"));
                        String accKeyId = data.getString("accessKeyId");
                        String accSecKey = data.getString("accessKeySecret");
                        String token = data.getString("securityToken");
                        String objectKey = data.getString("objectKey");
                        // The temporary credentials and object key go to the OSSBridge singleton,
                        // which the following upload or download then uses. Success carries an
                        // empty message.
                        OSSBridge.getInstance().init(appContext, token, accKeyId, accSecKey, objectKey);
                        callback.onSuccess("");
                    } else {
                        callback.onFailed(errCode, errMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(-1, "queryOSSToken unexpected error:" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 保存登陆状态
     *
     * @param islogin 是否已登陆
     * @param uid     用户标识
     * @param salt    验证码
     */
    public static void setLoginState(boolean islogin, String uid, String salt) {
        // The static fields are updated before the context check, so in-memory state changes even
        // when init has not run.
        Logger.d("setLoginState(" + islogin + ") uid=" + uid);
        ZcsAgent.uid = uid;
        ZcsAgent.salt = salt;

        if (null == appContext) {
            Logger.e("setLoginState failed: should invoke init first");
            return;
        }

        SharedPreferences.Editor editor = appContext.getSharedPreferences(LOGIN_SHARED_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(LOGIN_STATE_KEY, islogin);
        editor.putString(UNIQUE_ID_KEY, ZcsAgent.uid);
        editor.putString(SMS_CHECKCODE_KEY, ZcsAgent.salt);
        // commit writes synchronously, so the new state is stored before the method returns.
        editor.commit();
    }

    /**
     * 获得登陆的状态
     *
     * @return 是否已登陆
     */
    public static boolean getLoginState() {
        // Besides answering, this reloads uid and salt from preferences. This is how a transfer
        // after an app restart gets them.
        Logger.d("getLoginState");

        if (null == appContext) {
            Logger.e("getLoginState failed: should invoke init first");
            return false;
        }

        SharedPreferences pref = appContext.getSharedPreferences(LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
        boolean isLogin = pref.getBoolean(LOGIN_STATE_KEY, false);
        if (isLogin) {
            uid = pref.getString(UNIQUE_ID_KEY, "");
            salt = pref.getString(SMS_CHECKCODE_KEY, "");
            // A true flag without both a uid and a salt is treated as logged out. logout rewrites
            // storage to match, and false is returned.
            if ("".equals(uid) || "".equals(salt)) {
                logout();
                isLogin = false;
            }
        }
        Logger.d("getLoginState isLogin=" + isLogin);
        return isLogin;
    }

    /**
     * 获得当前登陆用户的uid
     *
     * @return uid，未登陆时返回null
     */
    public static String getUID() {
        Logger.d("getUID uid=" + uid);
        // The log line runs before getLoginState reloads the fields, so it may show the older
        // in-memory uid.
        return getLoginState() ? uid : null;
    }

    // clear login state in SharedPreferences
    public static void logout() {
        Logger.d("logout");
        // Stores false with empty uid and salt, which getLoginState reads as logged out on both
        // counts.
        setLoginState(false, "", "");
    }

    /**
     * 上传
     *
     * @param localPath 本地文件的路径
     * @param callback  业务回调接口
     */
    public static synchronized void upload(String localPath, ZcsCallback callback) {
        // synchronized stops two callers from both seeing isRunning as false. The flag itself
        // guards against a transfer still running on another thread after this returns.
        Logger.d("upload");

        if (isRunning) {
            // The raw callback is used here, not finishing, so the flag owned by the running
            // transfer stays set.
            callback.onFailed(ERR_RUNNING, "task is running, please wait");
            return;
        }
        // Set before the checks, so every later exit must go through finishing or the flag would
        // stay set and block all transfers.
        isRunning = true;

        if (!getLoginState()) {
            Logger.e("should login before upload");
            finishing(callback).onFailed(-1, "should login before upload");
            return;
        }

        File localFile = new File(localPath);
        if (!localFile.exists()) {
            Logger.e("upload file not exists");
            finishing(callback).onFailed(-2, "upload file not exists");
            return;
        }

        long fileSize = localFile.length();
        Logger.d("upload file size=" + fileSize);

        // Failure codes: -1 not logged in, -2 missing file, -3 empty file; any other code comes
        // from queryOSSToken or OSSBridge.
        if (fileSize == 0) {
            Logger.e("upload file is empty");
            finishing(callback).onFailed(-3, "upload file is empty");
            return;
        }

        queryOSSToken(new ZcsCallback() {
            @Override
            public void onSuccess(String msg) {
                // Runs on queryOSSToken's thread. OSSBridge gets a finishing wrapper, so its own
                // result clears isRunning.
                Logger.d("upload " + localPath);
                // 上传
                OSSBridge.getInstance().upload(localPath, finishing(callback));
            }

            @Override
            public void onFailed(int code, String msg) {
                Logger.e("upload failed: code=" + code + ", msg=" + msg);
                // A credential failure ends the task here and frees the flag before the caller
                // hears of it.
                finishing(callback).onFailed(code, msg);
            }
        });
    }

    /**
     * 任务结束时清除运行标志，再通知业务回调
     */
    private static ZcsCallback finishing(final ZcsCallback callback) {
        // The flag is cleared before the caller is notified, so the caller may start another
        // transfer from inside its callback.
        return new ZcsCallback() {
            @Override
            public void onSuccess(String msg) {
                isRunning = false;
                callback.onSuccess(msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                isRunning = false;
                callback.onFailed(code, msg);
            }
        };
    }

    /**
     * 下载
     * 异步执行，结果通过callback返回
     *
     * @param localPath 下载到本地的路径
     * @param callback  业务回调接口
     */
    public static synchronized void download(String localPath, ZcsCallback callback) {
        // Same gating as upload but without file checks. The local path is handed to OSSBridge
        // unchanged.
        Logger.d("download");

        if (isRunning) {
            callback.onFailed(ERR_RUNNING, "task is running, please wait");
            return;
        }
        isRunning = true;

        if (!getLoginState()) {
            Logger.e("should login before download");
            finishing(callback).onFailed(-1, "should login before download");
            return;
        }

        queryOSSToken(new ZcsCallback() {
            @Override
            public void onSuccess(String msg) {
                // Runs on queryOSSToken's thread once OSSBridge holds fresh credentials.
                Logger.d("download " + localPath);
                // 下载
                OSSBridge.getInstance().download(localPath, finishing(callback));
            }

            @Override
            public void onFailed(int code, String msg) {
                Logger.e("download failed: code=" + code + ", msg=" + msg);
                finishing(callback).onFailed(code, msg);
            }
        });
    }

    /**
     * 硬核登陆
     *
     * @param callback 回调
     */
    public static void hardcoreLogin(ZcsCallback callback) {
        // Without init this returns without calling the callback, so the caller hears nothing.
        Logger.d("hardcoreLogin appChannel=" + appChannel);
        if (null == appContext) {
            Logger.e("hardcoreLogin failed: should invoke init first");
            return;
        }

        // String.valueOf turns a null channel into the text null, so the switch does not throw. An
        // unmatched channel, including bribeno, only logs and never calls the callback.
        switch (String.valueOf(appChannel)) {
            case "oppo":
                Logger.d("hardcoreLogin oppo");
                OppoAdapter.login(appContext, callback);
                break;

            case "vivo":
                Logger.d("hardcoreLogin vivo");
                VivoAdapter.login(appContext, callback);
                break;

            case "meizu":
                Logger.d("hardcoreLogin meizu");
                MeizuAdapter.login(appContext, callback);
                break;

            case "huawei":
                Logger.d("hardcoreLogin huawei");
                HuaweiAdapter.login(appContext, callback);
                break;

            case "uc":
                Logger.d("hardcoreLogin uc");
                UcAdapter.login(appContext, callback);
                break;

            case "xiaomi":
                Logger.d("hardcoreLogin xiaomi");
                XiaomiAdapter.login(appContext, callback);
                break;

            default:
                Logger.e("hardcoreLogin unknow=" + appChannel);
                break;
        }
    }

    /**
     * True only when init matched one of the six channel suffixes. It is false for .zx, for no
     * match, and before init.
     */
    public static boolean isHardcore() {
        Logger.d("isHardcore=" + isHardcore);
        return isHardcore;
    }

    /**
     * Stores the context and derives packageName, appChannel and isHardcore. A null context
     * returns before any of these change.
     */
    public static void init(Context context) {
        Logger.d("init");
        if (context == null) {
            Logger.e("init failed: context is NULL");
            return;
        }

        appContext = context;
        packageName = appContext.getPackageName();
        Logger.d("init packageName=" + packageName);

        // Assumed true, then cleared only in the two branches that choose no login channel.
        isHardcore = true;
        // Suffixes are tested in order and the first match wins, e.g. com.example.vivo gives vivo.
        // With no match, appChannel keeps its previous value.
        if (packageName.endsWith(".nearme.gamecenter")) {
            appChannel = "oppo";
        } else if (packageName.endsWith(".vivo")) {
            appChannel = "vivo";
        } else if (packageName.endsWith(".huawei")) {
            appChannel = "huawei";
        } else if (packageName.endsWith(".mz")) {
            appChannel = "meizu";
        } else if (packageName.endsWith(".mi")) {
            appChannel = "xiaomi";
        } else if (packageName.endsWith(".wdj") || packageName.endsWith(".aligames")) {
            appChannel = "uc";
        } else if (packageName.endsWith(".zx")) {
            appChannel = "bribeno";
            isHardcore = false;
        } else {
            isHardcore = false;
        }
    }

    /**
     * Unity entry point. Results go to UnitySendMessage as the target object name, the method name
     * and one string argument.
     */
    public static void hardcoreLogin(String callbkGameObj, String successMethod, String errorMethod) {
        Logger.d("hardcoreLogin " + callbkGameObj);

        hardcoreLogin(new ZcsCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    Logger.d("hardcoreLogin onSuccess: objectName=" + callbkGameObj + ", onSuccessMethodName=" + successMethod + ", param=" + msg);
                    // The class is looked up by reflection, so this library builds without Unity.
                    // Outside a Unity player the lookup throws and is only logged.
                    Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
                    Method m = c.getDeclaredMethod(
                            "UnitySendMessage",
                            String.class,
                            String.class,
                            String.class
                    );
                    m.invoke(null, callbkGameObj, successMethod, msg);
                } catch (Exception e) {
                    Logger.e("unity hardcoreLogin callback onSuccess error", e);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                try {
                    Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
                    Method m = c.getDeclaredMethod(
                            "UnitySendMessage",
                            String.class,
                            String.class,
                            String.class
                    );
                    // Only the message text is sent and the code is dropped. The "" + prefix turns
                    // a null message into the text null.
                    m.invoke(null, callbkGameObj, errorMethod, "" + msg);
                } catch (Exception e) {
                    Logger.e("unity hardcoreLogin callback onFailed error", e);
                }
            }
        });
    }

    /**
     * Unity entry point for download, with the same reflective forwarding as hardcoreLogin above.
     */
    public static void download(String localPath, String callbkGameObj, String successMethod, String errorMethod) {
        Logger.d("download " + callbkGameObj);

        download(localPath, new ZcsCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    Logger.d("download onSuccess: objectName=" + callbkGameObj + ", onSuccessMethodName=" + successMethod + ", param=" + msg);
                    Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
                    Method m = c.getDeclaredMethod(
                            "UnitySendMessage",
                            String.class,
                            String.class,
                            String.class
                    );
                    m.invoke(null, callbkGameObj, successMethod, msg);
                } catch (Exception e) {
                    Logger.e("unity download callback onSuccess error", e);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                try {
                    Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
                    Method m = c.getDeclaredMethod(
                            "UnitySendMessage",
                            String.class,
                            String.class,
                            String.class
                    );
                    // As in the other bridges, the failure code is dropped and only the text
                    // reaches Unity.
                    m.invoke(null, callbkGameObj, errorMethod, "" + msg);
                } catch (Exception e) {
                    Logger.e("unity download callback onFailed error", e);
                }
            }
        });
    }

    /**
     * Unity entry point for upload. The busy, login and file checks in upload report through
     * errorMethod.
     */
    public static void upload(String localPath, String callbkGameObj, String successMethod, String errorMethod) {
        Logger.d("upload " + callbkGameObj);

        upload(localPath, new ZcsCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    Logger.d("upload onSuccess: objectName=" + callbkGameObj + ", onSuccessMethodName=" + successMethod + ", param=" + msg);
                    Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
                    Method m = c.getDeclaredMethod(
                            "UnitySendMessage",
                            String.class,
                            String.class,
                            String.class
                    );
                    m.invoke(null, callbkGameObj, successMethod, msg);
                } catch (Exception e) {
                    Logger.e("unity upload callback onSuccess error", e);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                try {
                    Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
                    Method m = c.getDeclaredMethod(
                            "UnitySendMessage",
                            String.class,
                            String.class,
                            String.class
                    );
                    m.invoke(null, callbkGameObj, errorMethod, "" + msg);
                } catch (Exception e) {
                    Logger.e("unity upload callback onFailed error", e);
                }
            }
        });
    }

    /**
     * Only stores the activity in gameActivity. No method here uses it.
     */
    public static void onGameActivityCreate(Activity activity) {
        gameActivity = activity;
    }
}
