/*
 * Exercises ZcsAgent's SMS sign-in and its cloud save upload and download against the StandIn
 * server, reading each issued SMS code off standard output. Each test signs in with a fresh
 * number, writes its save files into a JUnit temporary folder, and waits on StandIn.Result, whose
 * await gives up after 30 seconds. The Unity forms are checked through UnityPlayer.messages, which
 * queues one "object method payload" string per message.
 */
package com.bribeno.cs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.StandIn.Result;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
    /**
     * Static and shared by all tests so that no two sign-ins reuse a number: the first signIn uses
     * 13800000001, the next 13800000002.
     */
    private static final AtomicLong mobiles = new AtomicLong(13800000000L);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Touching StandIn runs its static block, which points the agent's server properties at
        // the local server before init runs.
        StandIn.start();
        // A package ending in .zx, which ZcsAgentTest shows selects the non-hardcore bribeno
        // channel.
        ZcsAgent.init(StandIn.game(RuntimeEnvironment.getApplication(), "com.bribeno.game.zx"));
    }

    /** Asks for a code and returns what the server sent, read off its output. */
    private static String querySMSCode(String mobile) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output goes to a buffer while the code is requested so the printed line can be searched;
        // the finally restores System.out even when the assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            assertTrue(ZcsAgent.querySMSCode(mobile));
        } finally {
            System.setOut(out);
        }
        // For mobile 13800000001, a printed "SMS 13800000001 123456" yields 123456; the mobile is
        // all digits, so it needs no regex quoting.
        Matcher code = Pattern.compile("SMS " + mobile + " (\\d{6})").matcher(printed.toString());
        // The captured output becomes the failure message when no code line is found.
        assertTrue(printed.toString(), code.find());
        return code.group(1);
    }

    private static String signIn() {
        String mobile = String.valueOf(mobiles.incrementAndGet());
        assertTrue(ZcsAgent.checkSMSCode(mobile, querySMSCode(mobile)));
        return mobile;
    }

    private File save(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static Result upload(File file) throws Exception {
        Result upload = new Result();
        ZcsAgent.upload(file.getPath(), upload);
        return upload.await();
    }

    @Test
    public void smsSignInSavesLoginState() {
        String mobile = signIn();
        assertTrue(ZcsAgent.getLoginState());
        assertEquals(mobile, ZcsAgent.getUID());
    }

    @Test
    public void uploadSucceedsAfterSignIn() throws Exception {
        signIn();
        Result upload = upload(save("level=3"));
        assertTrue(upload.msg, upload.succeeded());
    }

    @Test
    public void downloadWritesTheUploadedBytes() throws Exception {
        signIn();
        File saved = save("level=7;gold=120");
        Result upload = upload(saved);
        assertTrue(upload.msg, upload.succeeded());

        File downloaded = new File(folder.getRoot(), "downloaded.sav");
        Result download = new Result();
        ZcsAgent.download(downloaded.getPath(), download);
        assertTrue(download.msg, download.await().succeeded());
        // The byte-for-byte comparison proves that the download wrote exactly what the upload
        // sent.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void unityFormsSendResultsToTheGameObject() throws Exception {
        signIn();
        // Clears messages left by earlier tests so that the polls below read only this test's
        // messages.
        UnityPlayer.messages.clear();
        File saved = save("unity save");
        ZcsAgent.upload(saved.getPath(), "CloudSave", "OnUploaded", "OnUploadFailed");
        // poll returns null after 30 seconds, which fails the comparison instead of hanging the
        // test.
        assertEquals("CloudSave OnUploaded UploadSuccess", UnityPlayer.messages.poll(30, TimeUnit.SECONDS));

        File downloaded = new File(folder.getRoot(), "unity.sav");
        ZcsAgent.download(downloaded.getPath(), "CloudSave", "OnDownloaded", "OnDownloadFailed");
        assertEquals("CloudSave OnDownloaded DownloadSuccess", UnityPlayer.messages.poll(30, TimeUnit.SECONDS));
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void smsErrorsLeaveThePlayerSignedOut() {
        assertFalse(ZcsAgent.querySMSCode(""));

        String mobile = String.valueOf(mobiles.incrementAndGet());
        String code = querySMSCode(mobile);
        // Chooses a code that is guaranteed to differ from the issued one.
        String wrong = code.equals("000000") ? "000001" : "000000";
        assertFalse(ZcsAgent.checkSMSCode(mobile, wrong));
        assertFalse(ZcsAgent.getLoginState());
    }

    @Test
    public void uploadAndDownloadErrors() throws Exception {
        // Logs out first so that the upload runs signed out, whatever ran before.
        ZcsAgent.logout();
        File saved = save("before sign-in");
        assertEquals(Integer.valueOf(-1), upload(saved).code);

        signIn();
        assertEquals(Integer.valueOf(-2), upload(new File(folder.getRoot(), "missing.sav")).code);

        // folder.newFile creates an empty file, which the upload rejects with -3, unlike the -2
        // for a missing file.
        assertEquals(Integer.valueOf(-3), upload(folder.newFile()).code);

        // The account was just created, so nothing is stored for it and the download must fail
        // with NoSuchKey.
        Result neverUploaded = new Result();
        ZcsAgent.download(new File(folder.getRoot(), "none.sav").getPath(), neverUploaded);
        assertFalse(neverUploaded.await().succeeded());
        assertTrue(neverUploaded.msg, neverUploaded.msg.contains("NoSuchKey"));
    }
}
