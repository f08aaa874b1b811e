/*
 * Reads camera details through the platform CameraManager and switches a camera's torch, each time
 * reaching the system service through the current Unity activity's application context. Camera ids
 * from getCameraIdList are the shared key: the torch call takes one id, the orientation array
 * follows the id list order, and the preview report labels each device element with its id. The
 * two static methods work without an object, while the preview report is an instance method, so a
 * caller needs an instance for it.
 */
package com.Elbeza.Livly.Photo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndroidDeviceCamera {

    /**
     * Turns the torch of the given camera on when value is true and off when false; only
     * CameraAccessException is caught, so that failure is printed and the caller gets no sign of
     * it.
     */
    public static void SetFlashMode(String cameraId, boolean value)
    {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            cameraManager.setTorchMode(cameraId, value);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public static int[] GetOrientation() throws CameraAccessException
    {
        int[] result = null;

        Context context = UnityPlayer.currentActivity.getApplicationContext();
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIds = manager.getCameraIdList();
            // One entry per camera id, in getCameraIdList order; null if listing the ids or reading
            // a camera's characteristics throws.
            result = new int[cameraIds.length];
            for (int i = 0; i < cameraIds.length; i++) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraIds[i]);
                // SENSOR_ORIENTATION is the clockwise angle in degrees, a multiple of 90, by which
                // the sensor image must be rotated to look upright; two cameras might give [90,
                // 270].
                result[i] = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Builds an XML-like string by concatenation: one camera "0" with a single 1920x1080 size
     * yields <PreviewSize><device id="0"><Size Width="1920" Height="1080"
     * /></device></PreviewSize>.
     */
    public String GetPreviewSize() throws CameraAccessException
    {
        String result = "<PreviewSize>";
        List<Size> sizes = new ArrayList<Size>();

        // CameraManagerを取得
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // カメラIDの一覧を取得
            String[] cameraIds = manager.getCameraIdList();
            for (int i = 0; i < cameraIds.length; i++) {
                // カメラ固有の情報を取得
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraIds[i]);
                // The device element is opened before the sizes are read, so each camera's Size
                // elements sit inside it.
                result += "<device id=\""+cameraIds[i]+"\">";

                // プレビュー用のサイズを取得
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // SurfaceTexture output sizes are the sizes a preview surface can receive; asList
                // keeps the map's order.
                sizes = Arrays.asList(map.getOutputSizes(SurfaceTexture.class));

                for(int j = 0; j < sizes.size(); j++)
                {
                    Size size = sizes.get(j);
                    result += "<Size Width=\"";
                    result += String.valueOf(size.getWidth());
                    result += "\" Height=\"";
                    result += String.valueOf(size.getHeight());
                    result += "\" />";
                }
                result += "</device>";
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        // The root tag is closed even when an exception ends the loop early; a camera whose
        // characteristics throw gets no device element.
        result += "</PreviewSize>";
        return result;
    }
}
