/*
 * Makes each Unity-form call only after the previous call's message has arrived, so the upload
 * runs after sign-in and the download after the upload. The game package comes from
 * example.package, defaulting to a .vivo package, and a ContextWrapper over the Activity reports
 * it; the save and download paths have no default.
 */
package com.bribeno.cs;

import android.app.Activity;
import android.content.ContextWrapper;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does a Unity game's part: creates the game's Activity, starts the plug-in under the game's
 * package, then signs in, uploads and downloads through the Unity forms, waiting for each message.
 * Run by the README's example command, not by the tests:
 * -Dexample.package (a channel suffix), -Dexample.save, -Dexample.download, -Dstubs.account.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** UnityPlayer prints each message it is sent; the game waits for it before the next call. */
    private static void waitForMessage() throws InterruptedException {
        // Any message ends the wait, including a failure method's message; which method was called
        // is not checked.
        if (UnityPlayer.messages.poll(60, TimeUnit.SECONDS) == null) {
            throw new AssertionError("no UnitySendMessage in 60 s");
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZcsAgent.onGameActivityCreate(activity);
        final String gamePackage = System.getProperty("example.package", "com.bribeno.game.vivo");
        ZcsAgent.init(new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return gamePackage;
            }
        });

        ZcsAgent.hardcoreLogin("CloudSave", "OnLogin", "OnLoginFailed");
        waitForMessage();
        ZcsAgent.upload(System.getProperty("example.save"), "CloudSave", "OnUploaded", "OnUploadFailed");
        waitForMessage();
        ZcsAgent.download(System.getProperty("example.download"), "CloudSave", "OnDownloaded", "OnDownloadFailed");
        waitForMessage();
    }
}
