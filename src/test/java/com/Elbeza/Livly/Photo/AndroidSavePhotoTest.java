/*
 * Checks the photo-saving entry point on both the MediaStore path and the file path below API 29,
 * and checks its permission query. setUp gives UnityPlayer a fresh activity and keeps its
 * ContentResolver so saved rows can be read back. png builds a small image that the tests save and
 * then decode again. callbacks reads what the UnityPlayer stub logged, so each success message can
 * be checked as plain text. The API 28 case borrows onApi from AndroidSocialShareTest to lower
 * SDK_INT around the call.
 */
package com.Elbeza.Livly.Photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AndroidSavePhotoTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        resolver = UnityPlayer.currentActivity.getContentResolver();
    }

    /**
     * A 4x3 all-red PNG, also reused by the share test and the example. PNG is lossless, so a
     * decoded pixel such as (1, 1) must come back exactly as Color.RED, and a width of 4 shows the
     * whole image was written.
     */
    static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /**
     * The stub logs each UnitySendMessage under tag UnityPlayer as "object method message", so a
     * success shows up as "Obj OnSaved success".
     */
    private static List<String> callbacks() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void needPermissionGivesTheDistanceFromApi29() {
        // The expected 6 depends on the SDK level Robolectric runs these tests at, so changing
        // that level changes this value.
        assertEquals(6, AndroidSavePhoto.NeedPermissionExternalStorageWrite());
    }

    @Test
    public void saveWritesAMediaStoreRowAndCallsBack() throws Exception {
        AndroidSavePhoto.Save(png(), "a.png", "Obj", "OnSaved");

        // Looks the row up by display name on the primary external volume, where the save is
        // expected to land.
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        try (Cursor cursor = resolver.query(images,
                new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.IS_PENDING},
                MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] {"a.png"}, null)) {
            assertTrue(cursor.moveToFirst());
            // IS_PENDING must read 0, so the row has to be published after its bytes are written
            // rather than left pending.
            assertEquals(0, cursor.getInt(1));
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(images, cursor.getLong(0)))) {
                Bitmap saved = BitmapFactory.decodeStream(in);
                assertEquals(4, saved.getWidth());
                assertEquals(Color.RED, saved.getPixel(1, 1));
            }
        }
        // Exactly one log entry, so a save must not also send a second success or any failure
        // message.
        assertEquals(List.of("Obj OnSaved success"), callbacks());
    }

    @Test
    public void aFailedWriteLeavesNoRowAndSendsNoSuccess() {
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        // Inserting an empty row reveals the id the fake provider hands out next. Save is expected
        // to get probe + 1 (for example, 2 after a probe of 1), so the failing stream is
        // registered for that URI before Save runs.
        long probe = ContentUris.parseId(resolver.insert(images, new ContentValues()));
        // This stream accepts every write and throws only on close, so the failure appears at the
        // very end of writing the image.
        shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(images, probe + 1), new OutputStream() {
            @Override
            public void write(int b) {}

            @Override
            public void close() throws IOException {
                throw new IOException("disk full");
            }
        });

        AndroidSavePhoto.Save(png(), "a.png", "Obj", "OnSaved");

        try (Cursor cursor = resolver.query(images, null, MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] {"a.png"}, null)) {
            // No row named a.png may remain at all, pending or not, after the failed write.
            assertEquals(0, cursor.getCount());
        }
        // An empty list means the failure path sends nothing through UnitySendMessage, not even a
        // failure message.
        assertEquals(List.of(), callbacks());
    }

    @Test
    public void belowApi29SavesToPicturesAndScansTheFile() {
        // Marks external storage as mounted before the API 28 save, which is expected to write
        // into the public Pictures directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AndroidSocialShareTest.onApi(28, () -> AndroidSavePhoto.Save(png(), "b.png", "Obj", "OnSaved"));

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "b.png");
        assertEquals(4, BitmapFactory.decodeFile(file.getPath()).getWidth());
        // Beyond writing the file, the save must hand its absolute path to the media scanner; the
        // scanner shadow records that path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertEquals(List.of("Obj OnSaved success"), callbacks());
    }
}
