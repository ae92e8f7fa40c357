package com.norlavik.mmo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    /** The media store as far as FileUtils asks it: each row's DATA is its file path. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/storage/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void exifOrientationGivesTheAngle() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        int[][] cases = {{ExifInterface.ORIENTATION_NORMAL, 0}, {ExifInterface.ORIENTATION_ROTATE_90, 90},
                {ExifInterface.ORIENTATION_ROTATE_180, 180}, {ExifInterface.ORIENTATION_ROTATE_270, 270}};
        for (int[] c : cases) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            exif.saveAttributes();
            assertEquals(c[1], MatrixUtils.readPictureDegree(file.getAbsolutePath()));
        }
        assertEquals(0, MatrixUtils.readPictureDegree(new File(file.getParent(), "none.jpg").getAbsolutePath()));
    }

    @Test
    public void rotationTurnsClockwise() {
        Bitmap wide = Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888);
        Bitmap turned = MatrixUtils.rotateBitmap(90, wide);
        assertEquals(1, turned.getWidth());
        assertEquals(2, turned.getHeight());
        assertEquals(Color.RED, turned.getPixel(0, 0));
        assertEquals(Color.BLUE, turned.getPixel(0, 1));
    }

    @Test
    public void uriGivesItsFileAndACopy() throws IOException {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("/storage/DCIM/42.jpg", FileUtils.getRealFilePath(activity, Uri.parse("content://media/external/images/media/42")));
        assertEquals("/sdcard/a.jpg", FileUtils.getRealFilePath(activity, Uri.parse("/sdcard/a.jpg")));

        File source = new File(activity.getFilesDir(), "source.jpg");
        Files.write(source.toPath(), new byte[]{4, 5, 6});
        File copy = FileUtils.getTempFile(activity, Uri.fromFile(source));
        assertEquals(activity.getCacheDir(), copy.getParentFile());
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void permissionResultsAnswerOnlyTheirRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        PermissionUtils.OnPermissionListener listener = new PermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                heard.add("granted");
            }

            @Override
            public void onPermissionDenied() {
                heard.add("denied");
            }
        };
        String[] camera = {Manifest.permission.CAMERA};
        PermissionUtils.requestPermissionsResult(activity, 5, camera, listener);
        PermissionUtils.onRequestPermissionsResult(6, camera, new int[]{0});
        assertEquals(0, heard.size());
        // An interrupted request answers with no results.
        PermissionUtils.onRequestPermissionsResult(5, new String[0], new int[0]);
        assertEquals(List.of("denied"), heard);
    }
}
