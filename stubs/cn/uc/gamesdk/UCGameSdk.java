/*
 * Stand-in for the UC game SDK's login; not the UC SDK. login calls the registered receiver's
 * @Subscribe(event = 4) method with the account named by the system property stubs.account as
 * its sid, or its @Subscribe(event = 5) method when that is unset or empty.
 */
package cn.uc.gamesdk;

import android.app.Activity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;

public class UCGameSdk {
    public static final int EVENT_LOGIN_SUCCESS = 4;
    public static final int EVENT_LOGIN_FAILED = 5;

    private static final UCGameSdk instance = new UCGameSdk();

    private SDKEventReceiver receiver;

    public static UCGameSdk defaultSdk() {
        return instance;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        this.receiver = receiver;
    }

    public void login(Activity activity, SDKParams params) throws Exception {
        String account = System.getProperty("stubs.account", "");
        if (account.isEmpty()) {
            post(EVENT_LOGIN_FAILED, "login canceled");
        } else {
            post(EVENT_LOGIN_SUCCESS, account);
        }
    }

    private void post(int event, String arg) throws Exception {
        if (receiver == null) {
            return;
        }
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null && subscribe.event() == event) {
                method.setAccessible(true);
                method.invoke(receiver, arg);
            }
        }
    }
}
