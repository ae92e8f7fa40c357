package com.norlavik.mmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import com.eyougame.forlands.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    /** Plays the platform crop: writes its output and answers; the path of the copy is then shown. */
    private void cropAndCheck(MainActivity activity, Uri input) throws IOException {
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(input, crop.getData());
        Uri output = crop.getParcelableExtra("output");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "head_temp.jpg").getAbsolutePath(), output.getPath());
        write(new File(output.getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", output));
        TextView path = activity.findViewById(R.id.tv_file_path);
        assertEquals("file path:" + new File(app.getCacheDir(), "head_temp.jpg").getAbsolutePath(), path.getText().toString());
    }

    @Test
    public void screenOpensWithItsViews() {
        MainActivity activity = start();
        assertEquals("Camera", ((Button) activity.findViewById(R.id.btn_camera)).getText().toString());
        assertEquals("File", ((Button) activity.findViewById(R.id.btn_file)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_file_path)).getText().toString());
    }

    @Test
    public void cameraPhotoIsCroppedAndItsPathShown() throws IOException {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MainActivity activity = start();
        activity.findViewById(R.id.btn_camera).performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, STORAGE[0], STORAGE[1]);
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "head.jpg");
        assertEquals(Uri.fromFile(photo), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        write(photo);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        cropAndCheck(activity, Uri.fromFile(photo));
    }

    @Test
    public void pickedFileIsCroppedAndItsPathShown() throws IOException {
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity activity = start();
        activity.findViewById(R.id.btn_file).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picked = new File(app.getCacheDir(), "picked.jpg");
        write(picked);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndCheck(activity, Uri.fromFile(picked));
    }

    @Test
    public void deniedPermissionAsksToTurnThemOn() {
        shadowOf(app).grantPermissions(STORAGE[0]);
        MainActivity activity = start();
        activity.findViewById(R.id.btn_file).performClick();
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(1, requested.length);
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(1, requested, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请你开启权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
