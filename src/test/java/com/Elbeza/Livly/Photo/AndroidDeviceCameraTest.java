/*
 * Checks the camera entry points against cameras registered in Robolectric's shadow CameraManager.
 * setUp gives UnityPlayer a fresh activity before each test. The entry points take no Context, so
 * both they and the tests reach the camera service through that activity. Each test first
 * registers its cameras with addCamera, then calls the code under test. It reads results back from
 * the shadow's torch state or from the return value.
 */
package com.Elbeza.Livly.Photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceCameraTest {

    private CameraManager manager;

    @Before
    public void setUp() {
        // Must be in place before any entry point runs, since the calls shown pass no activity or
        // context of their own.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = (CameraManager) UnityPlayer.currentActivity.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Registers camera id with the shadow manager under its sensor orientation. Sizes may be
     * empty, as in the torch and orientation tests, which gives a stream map with no output sizes.
     * Sizes are added in the order given, and the XML test expects that same order back.
     */
    static void addCamera(CameraManager manager, String id, int orientation, Size... sizes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            map.addOutputSize(size);
        }
        // The map is built only after every size has been added.
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadowOf(manager).addCamera(id, characteristics);
    }

    @Test
    public void setFlashModeTurnsTheTorchOnAndOff() {
        addCamera(manager, "0", 90);
        AndroidDeviceCamera.SetFlashMode("0", true);
        assertTrue(shadowOf(manager).getTorchMode("0"));
        AndroidDeviceCamera.SetFlashMode("0", false);
        assertFalse(shadowOf(manager).getTorchMode("0"));
    }

    @Test
    public void getOrientationGivesEachCameraInListOrder() throws Exception {
        addCamera(manager, "0", 90);
        addCamera(manager, "1", 270);
        // Expects the orientations in the order the cameras were added: 90 from "0", then 270 from
        // "1".
        assertArrayEquals(new int[] {90, 270}, AndroidDeviceCamera.GetOrientation());
    }

    @Test
    public void getPreviewSizeListsEachCameraAsXml() throws Exception {
        addCamera(manager, "0", 90, new Size(1920, 1080), new Size(640, 480));
        addCamera(manager, "1", 270, new Size(1280, 720));
        // Expects one device element per camera id, with its Size elements in the order added and
        // no whitespace between elements, because the check is exact string equality.
        assertEquals("<PreviewSize>"
                + "<device id=\"0\"><Size Width=\"1920\" Height=\"1080\" /><Size Width=\"640\" Height=\"480\" /></device>"
                + "<device id=\"1\"><Size Width=\"1280\" Height=\"720\" /></device>"
                + "</PreviewSize>", new AndroidDeviceCamera().GetPreviewSize());
    }
}
