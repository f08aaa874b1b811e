/*
 * Stores an encoded image as a PNG in the device's shared pictures and reports success to a named
 * Unity object. Save decodes the bytes into a Bitmap and picks a path by API level: from Android
 * 10 the image goes in through MediaStore as a pending entry that is written and then published;
 * below that it is written as a file into a Pictures directory and passed to the media scanner.
 * Both paths re-encode at PNG quality 100 and call UnitySendMessage only after the write; when a
 * caught failure occurs, no message is sent.
 */
package com.Elbeza.Livly.Photo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AndroidSavePhoto {

    // API レベル 29 (Android 10) との差を返す
    public static int NeedPermissionExternalStorageWrite()
    {
        // Zero or above means Save takes the MediaStore path: API 28 gives -1, API 29 gives 0, API
        // 30 gives 1.
        return Build.VERSION.SDK_INT - Build.VERSION_CODES.Q;
    }

    public static void Save(byte[] bytes, String fileName, String onCallBackObjName, String onCallBackMethodName)
    {
        // Input may be any format BitmapFactory decodes, such as JPEG, but both save paths store
        // it as PNG.
        Bitmap bitmap = BitmapFactory.decodeByteArray( bytes, 0, bytes.length );
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            SaveToPublishWithContentResolver(bitmap, fileName, onCallBackObjName, onCallBackMethodName);
        }
        else
        {
            SaveToPublishWithMediaStore(bitmap, fileName, onCallBackObjName, onCallBackMethodName);
        }
        
    }

    private static void SaveToPublishWithContentResolver(Bitmap bitmap, String fileName, String onCallBackObjName, String onCallBackMethodName)
    {
        ContentValues image_values = new ContentValues();
        image_values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        image_values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // IS_PENDING set to 1 keeps the new entry hidden from other apps until it is cleared after
        // the write.
        image_values.put(MediaStore.Images.Media.IS_PENDING, 1);

        ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
        // fileName is used only as the display name on the primary external volume, not as a
        // directory.
        Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), image_values);
        try (OutputStream outputStream = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            Log.w("Android SaveToPublish", "ContentResolver:" + e.toString());
            e.printStackTrace();
            // The pending entry is removed so that a failed write leaves nothing behind.
            resolver.delete(uri, null, null);
            return;
        }

        // The values are cleared so the update changes only IS_PENDING and does not rewrite the
        // name or MIME type.
        image_values.clear();
        image_values.put(MediaStore.Images.Media.IS_PENDING, 0);
        resolver.update(uri, image_values, null, null);
        // "success" is sent only when the write above did not fail.
        UnityPlayer.UnitySendMessage(onCallBackObjName, onCallBackMethodName, "success");
    }

    private static void SaveToPublishWithMediaStore(Bitmap bitmap, String fileName, String onCallBackObjName, String onCallBackMethodName)
    {
        try
        {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            // 画像を保存するパスを取得(Picturesフォルダ)
            String state = Environment.getExternalStorageState();
            // When external storage is mounted the public Pictures directory is used; otherwise
            // the app-specific Pictures directory from getExternalFilesDir.
            String dirPath = Environment.MEDIA_MOUNTED.equals( state )
                    ? Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).toString()
                    : context.getExternalFilesDir( Environment.DIRECTORY_PICTURES ).toString();

            // 画像ファイルのフルパスを取得
            File file = new File( dirPath, fileName );

            // 画像を保存
            try (FileOutputStream fos = new FileOutputStream( file )) {
                // Opening a FileOutputStream on an existing name truncates it, so a file with the
                // same name is overwritten.
                bitmap.compress( Bitmap.CompressFormat.PNG, 100, fos );
            }

            // コンテントプロバイダに画像を登録(ファイル名、日付、ファイルパスなどのデータ)
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{ file.getAbsolutePath() },
                    new String[]{ "image/png" },
                    null );

            UnityPlayer.UnitySendMessage(onCallBackObjName, onCallBackMethodName, "success");
        }catch(Exception e) {
            Log.w("Android SaveToPublish", "MediaStore:" + e.toString());
            e.printStackTrace();
        }
    }
}
