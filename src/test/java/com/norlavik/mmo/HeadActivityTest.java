package com.norlavik.mmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadActivityTest {
    private static final String NODE = "HeadNode";
    private final Application app = RuntimeEnvironment.getApplication();
    private File savePath;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // FileProvider keeps the roots it read in a static cache, and each test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        savePath = new File(app.getExternalFilesDir(null), "head.jpg");
        savePath.getParentFile().mkdirs();
    }

    private HeadActivity start() {
        Intent intent = new Intent(app, HeadActivity.class);
        intent.putExtra("savePath", savePath.getAbsolutePath());
        intent.putExtra("nodePath", NODE);
        return Robolectric.buildActivity(HeadActivity.class, intent).setup().get();
    }

    /** Starts with CAMERA held, takes the camera and answers the capture request that it made. */
    private HeadActivity capture(int resultCode) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HeadActivity activity = start();
        choose(0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());
        shadowOf(activity).receiveResult(capture, resultCode, null);
        return activity;
    }

    private static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writeJpeg(File file, Bitmap bitmap, int orientation) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
    }

    private static Bitmap image(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Plays android-crop: writes the square it cut to the output and answers as CropImageActivity does. */
    private void cropReturns(HeadActivity activity, Intent crop, Bitmap square) throws IOException {
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()), square, ExifInterface.ORIENTATION_NORMAL);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    private static Bitmap noise(int size) {
        int[] pixels = new int[size * size];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void cancellingTheChooserTellsTheGame() {
        HeadActivity activity = start();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Take camera", shadowOf(chooser).getItems()[0]);
        assertEquals("Take picture", shadowOf(chooser).getItems()[1]);
        chooser.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NODE + ".OnCancelChoose()", MainSDKActivityTest.last("Unity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPhotoIsCroppedAndSavedAsSmallJpeg() throws IOException {
        writeJpeg(savePath, image(400, 300), ExifInterface.ORIENTATION_NORMAL);
        HeadActivity activity = capture(Activity.RESULT_OK);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(savePath), crop.getData());
        assertEquals(Uri.fromFile(savePath), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        cropReturns(activity, crop, noise(1000));
        assertTrue(savePath.length() > 0 && savePath.length() / 1024 <= 500);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(savePath.getAbsolutePath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(1000, bounds.outWidth);
        assertEquals(NODE + ".UploadLoadHead()", MainSDKActivityTest.last("Unity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotatedCameraPhotoIsTurnedBeforeTheCrop() throws IOException {
        writeJpeg(savePath, image(200, 100), ExifInterface.ORIENTATION_ROTATE_90);
        HeadActivity activity = capture(Activity.RESULT_OK);
        // The upright copy goes to MediaStore and the crop reads that copy.
        Uri input = shadowOf(activity).getNextStartedActivityForResult().intent.getData();
        assertEquals(MediaStore.AUTHORITY, input.getAuthority());
    }

    @Test
    public void cancelledOrFailedStepsTellTheGame() {
        HeadActivity activity = capture(Activity.RESULT_CANCELED);
        assertEquals(NODE + ".OnCancelChoose()", MainSDKActivityTest.last("Unity"));

        activity = start();
        activity.CutHeadEnd(Uri.fromFile(savePath), savePath.getAbsolutePath());
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(crop, Crop.RESULT_ERROR, new Intent());
        assertEquals(NODE + ".OnCancelChoose()", MainSDKActivityTest.last("Unity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryImageGoesToTheCrop() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HeadActivity activity = start();
        choose(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picked = new File(app.getExternalFilesDir(null), "picked.jpg");
        writeJpeg(picked, image(300, 300), ExifInterface.ORIENTATION_NORMAL);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picked), crop.getData());
        assertEquals(Uri.fromFile(savePath), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void permissionIsRequestedThenTheSourceOpens() {
        HeadActivity activity = start();
        choose(0);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void permissionDeniedForGoodOffersTheSettings() {
        HeadActivity activity = start();
        choose(1);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(notice).getTitle());
        shadowOf(activity).clearNextStartedActivities();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(NODE + ".OnCancelChoose()", MainSDKActivityTest.last("Unity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionDeniedOnceCancelsAndConfirmExitGoesToTheSetTarget() {
        HeadActivity activity = start();
        choose(0);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(NODE + ".OnCancelChoose()", MainSDKActivityTest.last("Unity"));
        assertTrue(activity.isFinishing());

        HeadActivity.SendMessage("ExitNode");
        activity = start();
        activity.OnNeedPermissionNo(new String[]{"Notice", "message", "Cancel", "Setting", "exit"});
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(MainSDKActivityTest.logs("Unity").contains("ExitNode.ConfirmExit()"));
        assertEquals(NODE + ".OnCancelChoose()", MainSDKActivityTest.last("Unity"));
        assertTrue(activity.isFinishing());
    }
}
