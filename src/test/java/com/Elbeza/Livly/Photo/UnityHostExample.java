/*
 * Drives every entry point once, as a game would call them, and prints each result to standard out
 * instead of asserting. It sets up the device the same way the tests do:
 * AndroidDeviceCameraTest.addCamera registers two cameras, and AndroidSavePhotoTest.png provides a
 * file in the external files dir. It then runs the camera, save and share entry points in turn.
 * printShare reads back the chooser started by the share call just before it.
 */
package com.Elbeza.Livly.Photo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.util.Size;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The start: plays the Unity game's part on a Robolectric device and calls each entry point as the
 * game's C# would. Run it with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // What Unity's player does before the game's scripts run.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sends log output to standard out, including the stub's UnitySendMessage lines, so the
        // save callback appears among the printed results.
        ShadowLog.stream = System.out;

        // The device: two cameras, and a photo in the game's persistent data path.
        CameraManager manager = (CameraManager) UnityPlayer.currentActivity.getSystemService(Context.CAMERA_SERVICE);
        AndroidDeviceCameraTest.addCamera(manager, "0", 90, new Size(1920, 1080), new Size(1280, 720));
        AndroidDeviceCameraTest.addCamera(manager, "1", 270, new Size(1280, 720), new Size(640, 480));
        // Same directory that the share test maps to the provider's persistent path, so ShareImage
        // can attach this file.
        File photo = new File(UnityPlayer.currentActivity.getExternalFilesDir(null), "photo.png");
        Files.write(photo.toPath(), AndroidSavePhotoTest.png());

        AndroidDeviceCamera.SetFlashMode("0", true);
        // Prints the shadow's torch state for camera "0" after switching it on.
        System.out.println("SetFlashMode(\"0\", true): torch " + shadowOf(manager).getTorchMode("0"));
        System.out.println("GetOrientation(): " + Arrays.toString(AndroidDeviceCamera.GetOrientation()));
        System.out.println("GetPreviewSize(): " + new AndroidDeviceCamera().GetPreviewSize());
        System.out.println("NeedPermissionExternalStorageWrite(): " + AndroidSavePhoto.NeedPermissionExternalStorageWrite());
        System.out.println("Save(photo.png bytes, \"photo.png\", \"PhotoManager\", \"OnSaved\"); the callback:");
        // The callback prints through the log, directly below the line printed just before this
        // call.
        AndroidSavePhoto.Save(Files.readAllBytes(photo.toPath()), "photo.png", "PhotoManager", "OnSaved");
        AndroidSocialShare.ShareText("Look at my room!", "https://example.com/room");
        printShare("ShareText(\"Look at my room!\", \"https://example.com/room\")");
        AndroidSocialShare.ShareImage("Look at my room!", photo.getPath());
        printShare("ShareImage(\"Look at my room!\", photo.png)");
    }

    private static void printShare(String call) {
        // Takes the next started activity, so each printShare must directly follow its own share
        // or it would print the other chooser. It also throws if nothing was started.
        Intent chooser = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        System.out.println(call + ": " + chooser.getAction() + " of " + send.getAction() + ", type " + send.getType()
                + ", text \"" + send.getStringExtra(Intent.EXTRA_TEXT) + "\", stream "
                + send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }
}
