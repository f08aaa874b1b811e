/*
 * Checks the share entry points by reading back the chooser intent they start from the current
 * activity. At the test run's own API level, one SEND intent wrapped in a chooser is expected.
 * Under onApi(29), the tests install fake share targets through installTargets. They then expect
 * one package-specific intent per target: the first kept target becomes the chooser's main intent
 * and the rest become its initial intents. startedChooser consumes the next started activity, so
 * each test reads it once per share.
 */
package com.Elbeza.Livly.Photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AndroidSocialShareTest {

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * If nothing was started, getNextStartedActivity gives null and getAction then throws, so a
     * missing chooser fails the test here.
     */
    private static Intent startedChooser() {
        Intent chooser = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    /** Gives the package manager these packages as targets of a SEND intent of the given type. */
    private static void installTargets(String type, String... packageNames) {
        // Every package is registered against the same SEND intent of the given type. The tests
        // expect the first package that is kept to become the main intent and the rest to follow,
        // in order, as initial intents.
        Intent send = new Intent(Intent.ACTION_SEND).setType(type);
        for (String packageName : packageNames) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = packageName;
            info.activityInfo.name = packageName + ".Share";
            shadowOf(UnityPlayer.currentActivity.getPackageManager()).addResolveInfoForIntent(send, info);
        }
    }

    /** Runs the call as on the given API level, then restores SDK_INT. */
    static void onApi(int level, Runnable call) {
        // SDK_INT is static final and is changed here by reflection. Restoring it in finally stops
        // a failing call from leaving the lowered level in place for later tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
        try {
            call.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void shareTextSendsMessageAndUrl() {
        AndroidSocialShare.ShareText("hello", "https://example.com/x");
        Intent send = startedChooser().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("hello https://example.com/x", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareImageSendsAFileProviderUriAndTheMessage() throws Exception {
        // The file goes in the external files dir, which the expected URI maps to the provider's
        // persistent path, so shot.png becomes .../persistent/shot.png.
        File file = new File(UnityPlayer.currentActivity.getExternalFilesDir(null), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(AndroidSavePhotoTest.png());
        }

        AndroidSocialShare.ShareImage("msg", file.getPath());

        Intent send = startedChooser().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("image/png", send.getType());
        assertEquals("msg", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://jp.elbeza.pokepia.fileprovider/persistent/shot.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void shareImageWithAnEmptyPathSendsTheMessageWithoutStream() {
        // An empty path means no attachment: the message still goes out, with no EXTRA_STREAM.
        AndroidSocialShare.ShareImage("msg", "");
        Intent send = startedChooser().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals("msg", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareTextBelowApi30SkipsOwnPackageAndGivesFacebookTheUrlAlone() {
        // The app's own package is installed as a target so the test can check that it gets
        // dropped from the chooser.
        installTargets("text/plain", "jp.elbeza.pokepia", "com.facebook.katana", "com.example.chat");
        onApi(29, () -> AndroidSocialShare.ShareText("msg", "https://example.com"));

        Intent chooser = startedChooser();
        // The Facebook target is expected to get the URL alone, without the message.
        assertTarget(chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class), "com.facebook.katana", "https://example.com");
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Three packages are installed and one becomes the main intent. A length of 1 here
        // therefore proves the own package was skipped.
        assertEquals(1, others.length);
        // Other targets get the same "message URL" text that the current-level path uses.
        assertTarget((Intent) others[0], "com.example.chat", "msg https://example.com");
    }

    @Test
    public void shareImageBelowApi30GivesTheMessageToTwitterAlone() {
        // With an empty path, only the Twitter target gets the message as EXTRA_TEXT, and the
        // other target gets no text at all.
        installTargets("image/png", "com.twitter.android", "com.example.gallery");
        onApi(29, () -> AndroidSocialShare.ShareImage("msg", ""));

        Intent chooser = startedChooser();
        assertTarget(chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class), "com.twitter.android", "msg");
        assertTarget((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0], "com.example.gallery", null);
    }

    @Test
    public void belowApi30NothingIsStartedWithoutAMatchingApp() {
        // No targets are installed, so below API 30 nothing is started. The current-level test
        // above, by contrast, gets a chooser with no targets installed.
        onApi(29, () -> AndroidSocialShare.ShareText("msg", "https://example.com"));
        assertNull(shadowOf(UnityPlayer.currentActivity).getNextStartedActivity());
    }

    private static void assertTarget(Intent intent, String packageName, String text) {
        assertEquals(packageName, intent.getPackage());
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
