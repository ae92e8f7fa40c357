/*
 * Lets a Unity game pick a square head image and receive it as a file. onCreate reads a target
 * file path and a Unity object name from the launching intent, then shows a two-item chooser. The
 * camera branch writes a photo to SavePath, and the gallery branch returns a content Uri. Both
 * branches go through an orientation check and then a square crop whose output is also SavePath.
 * When the crop returns OK, SaveCrop rewrites that file as a size-capped JPEG and sends
 * UploadLoadHead to the Unity object; cancel results and the caught failures send OnCancelChoose
 * instead, and both paths finish the activity. Runtime permissions are requested with request code
 * 1, and their results are routed back through keys of the form "code&permission".
 */
package com.norlavik.mmo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.soundcloud.android.crop.Crop;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint({"UseCheckPermission", "SimpleDateFormat"})
public class HeadActivity extends Activity {
    //相机拍照的值
    static final int OPEN_CANCEL = 0;
    // These are request codes for startActivityForResult. OPEN_CANCEL is compared against
    // resultCode instead, and its value 0 equals Activity.RESULT_CANCELED.
    static final int OPEN_CAMERA = 1;
    static final int OPEN_PHOTO = 2;
    static final int OPEN_CROP = 3;


    // SavePath comes from the "savePath" extra. It is the camera output, the crop destination and
    // the final recompressed file all at once, so the whole flow reads and writes this one path.
    private String SavePath = "";
    // GameObjectName comes from the "nodePath" extra. It receives every UnitySendMessage in this
    // class except ConfirmExit, which goes to NODE_PATH.
    private String GameObjectName = "";

    private AlertDialog dialog = null;//选择ICON类型

    //当前页面的上下文
    Context mContext = null;
    // NODE_PATH is static, so a value set through SendMessage is shared by every instance and
    // survives the activity being recreated.
    static String NODE_PATH = "SDKInterface";

    // These are the permissions checked at runtime on API 23 and above: camera for the camera
    // branch, and storage read for the gallery branch.
    private String cameraStr = Manifest.permission.CAMERA;
    private String storageStr = Manifest.permission.READ_EXTERNAL_STORAGE;

    //======================剪裁参数======================================
    static final String TAG = "HeadActivity dddd";
    private static final String IMAGE_NAME = "head.jpg"; // 原图名  
    private static final String IMAGE_TYPE = "image/*";
    public static final String IMAGE_FILE_NAME_TEMP = "head_temp.jpg";//剪裁后的图片
    public static final int VERSION = 1;

    private File cropFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME_TEMP);
    private Uri imageCropUri = Uri.fromFile(cropFile);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is used later by CheckHasPermission and FileProvider.getUriForFile, so it must
        // be set before either can run.
        mContext = this;

        // Both extras are read before the chooser can appear, because every later step depends on
        // them.
        SavePath = getIntent().getStringExtra("savePath");
        GameObjectName = getIntent().getStringExtra("nodePath");

        initPhoto();
        ChooseCustomHead();//调用选头像
    }

    private void initPhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0及以上重置为空的VmPolicy，不再检查文件Uri
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    /**
     * 自制选择图片界面
     */
    public void ChooseCustomHead() {
        // runOnUiThread runs the block at once when called on the UI thread, as it is from
        // onCreate, and posts it when called from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder mbuilder = new AlertDialog.Builder(HeadActivity.this);
                // Dismissing the chooser with back or an outside touch reports a cancel and
                // finishes, so the activity is not left open with no UI.
                mbuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        OnCancelChoose();
                    }
                });
                // The index passed as which follows the order of this label array: 0 opens the
                // camera and 1 opens the gallery. Reordering the labels means reordering the cases
                // too.
                mbuilder.setItems(new String[]{"Take camera", "Take picture"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                OnClickOpenCamera();
                                break;
                            case 1:
                                OnClickOpenPhoto();
                                break;
                        }
                    }
                });
                // The shown dialog is kept so that onDestroy can dismiss it.
                dialog = mbuilder.show();
            }
        });
    }

    //相机点击事件
    void OnClickOpenCamera() {
        // Below API 23 permissions are granted at install time, so the camera opens without a
        // runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            OpenCamera("", "");
        } else {
            if (CheckHasPermission(cameraStr)) {
                Log.e(TAG, "camera true");
                OpenCamera("", "");
            } else {
                // The last array element is the request code. After a grant, the key
                // "1&android.permission.CAMERA" leads OnSwitchPermissionYes back into this method,
                // which then finds the permission held.
                ApplyPermission(new String[]{cameraStr, 1 + ""});
            }
        }
    }

    //打开相机
    public void OpenCamera(String arg1, String arg2) {
        // 调用android的照相功能  
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The test is > M, so it covers API 24 and above. There the output is a FileProvider
        // content Uri, and its authority, package name plus ".fileprovider", must match a provider
        // declared with that authority. The flag extends this app's access to that Uri to the
        // camera app.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//7.0版本
            Log.e(TAG, "Build.VERSION.SDK_INT > 23");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, getApplicationContext().getPackageName() + ".fileprovider", new File(SavePath)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SavePath)));
        }

        // The photo is not returned in the result intent. onActivityResult with OPEN_CAMERA goes
        // on to read it back from SavePath.
        startActivityForResult(intent, OPEN_CAMERA);
        Log.e(TAG, "OpenCamera");
    }

    //相册点击点击事件
    void OnClickOpenPhoto() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            OpenPhoto("", "");
        } else {
            // As with the camera, a missing permission goes through ApplyPermission, and a grant
            // returns here by way of the key "1&android.permission.READ_EXTERNAL_STORAGE".
            if (CheckHasPermission(storageStr)) {
                OpenPhoto("", "");
            } else {
                ApplyPermission(new String[]{storageStr, 1 + ""});
            }
        }
    }


    //打开相册
    public void OpenPhoto(String arg1, String arg2) {
        // The picker returns the chosen image as data.getData(), which OnChoosePhoto reads.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(IMAGE_TYPE);
        startActivityForResult(intent, OPEN_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both tests compare against 0. So a cancel from the camera, the gallery or the crop ends
        // the whole flow before the request code is looked at.
        if (resultCode == Activity.RESULT_CANCELED || resultCode == OPEN_CANCEL) {//取消
            OnCancelChoose();
            Log.d(TAG, "onActivityResult—Game(OPEN_CANCEL)-----" + requestCode + "\t" + resultCode);
        } else {
            switch (requestCode) {
                case OPEN_CAMERA:
                    OnChooseCamera();
                    Log.d(TAG, "onActivityResult—Game(OnChooseCamera)-----" + requestCode + "\t" + resultCode);
                    break;
                case OPEN_PHOTO:
                    OnChoosePhoto(data);
                    Log.d(TAG, "onActivityResult—Game(OPEN_PHOTO)-----" + requestCode + "\t" + resultCode);
                    break;
                case OPEN_CROP:
                    Log.d(TAG, "onActivityResult—OPEN_CROP-----" + requestCode + "\t" + resultCode);
                    if (resultCode == Activity.RESULT_OK) {
                        Log.d(TAG, "onActivityResult—Game(OPEN_CROP/RESULT_OK)-----" + requestCode + "\t" + resultCode);
                        SaveCrop(data);
                        // This break stops a successful crop from falling into default. Without
                        // it, a saved image would also be reported as cancelled.
                        break;
                    }
                    //裁剪未成功时按取消处理
                default:
                    OnCancelChoose();
                    Log.d(TAG, "onActivityResult—Game(OnCancelChoose)-----" + requestCode + "\t" + resultCode);
                    break;
            }
        }
    }

    /**
     * 取消ICON设置
     */
    void OnCancelChoose() {
        // The empty string is the message payload. finish() closes this activity, and every cancel
        // path goes through here.
        UnityPlayer.UnitySendMessage(GameObjectName, "OnCancelChoose", "");
        finish();
    }

    /**
     * 拍照获头像
     */
    void OnChooseCamera() {
        // The camera wrote its photo to SavePath, so the crop reads from that file and overwrites
        // it.
        CutHead(SavePath, SavePath);
    }

    /**
     * 相册获取ICON
     */
    void OnChoosePhoto(Intent data) {
        Log.d(TAG, "requestCode TUS");
        // With null data the method sends nothing and does not finish.
        if (data != null) {
            Uri uri1 = null;
            try {
                Uri temp = data.getData();
                String path = FileUtils.getRealFilePath(HeadActivity.this, temp);
                // When readPictureDegree gives a nonzero value, the bitmap is decoded, rotated by
                // that value, and inserted as a new MediaStore image. The crop then starts from
                // that new Uri; with 0 the picked Uri is cropped as is.
                int deg = MatrixUtils.readPictureDegree(new File(path).getAbsolutePath());
                if (deg != 0) {
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(HeadActivity.this.getContentResolver(), temp);
                    bmp = MatrixUtils.rotateBitmap(deg, bmp);
                    String bmpUrl = MediaStore.Images.Media.insertImage(HeadActivity.this.getContentResolver(), bmp, null, null);
                    uri1 = Uri.parse(bmpUrl);
                    Log.d(TAG, "TUS uri_true:" + uri1);
                    CutHeadEnd(uri1, SavePath);
                } else {
                    uri1 = temp;
                    Log.d(TAG, "TUS uri1:" + uri1);
                    CutHeadEnd(uri1, SavePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
                OnCancelChoose();
            }
        }
    }


    //======================================裁剪方法=================================

    //裁剪ICON
    void CutHeadEnd(Uri source, String saveUrl) {
        // Crop writes its output to a file Uri for SavePath, locked to a square aspect. Its result
        // arrives in onActivityResult with OPEN_CROP.
        Crop.of(source, Uri.fromFile(new File(saveUrl))).asSquare().start(HeadActivity.this, OPEN_CROP);
    }

    /**
     * 在客户端发出剪切命令
     *
     * @param saveUrl   图片保存去路径
     * @param inputPath 图片存放路径
     */
    void CutHead(String saveUrl, String inputPath) {
        // The body works from the SavePath field. Rotation follows the same pattern as
        // OnChoosePhoto, applied to the camera file.
        int deg = 0;
        File picture = new File(SavePath);
        try {
            Uri imageUri = Uri.fromFile(picture);
            String path = FileUtils.getRealFilePath(HeadActivity.this, imageUri);
            deg = MatrixUtils.readPictureDegree(new File(path).getAbsolutePath());
            if (deg != 0) {
                Bitmap bmp = MediaStore.Images.Media.getBitmap(HeadActivity.this.getContentResolver(), imageUri);
                bmp = MatrixUtils.rotateBitmap(deg, bmp);
                imageUri = Uri.parse(MediaStore.Images.Media.insertImage(HeadActivity.this.getContentResolver(), bmp, null, null));
                Log.d(TAG, "TAKE uri_true:" + imageUri);
                CutHeadEnd(imageUri, SavePath);
            } else {
                Log.d(TAG, "TAKE uri1:" + imageUri);
                CutHeadEnd(imageUri, SavePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            OnCancelChoose();
        }
    }


    //裁剪返回获取截图，保存头像结束
    void SaveCrop(@Nullable Intent data) {
        // Without extras the method returns before any message is sent or finish is called.
        if (data.getExtras() == null) {
            return;
        }
        try {
            // The temp file is only logged. An IOException here is printed, and the save goes on
            // regardless.
            File file = FileUtils.getTempFile(getApplicationContext(), Uri.fromFile(new File(SavePath)));
            Log.d(TAG, "file path:" + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        File sourceFile = new File(SavePath);//源文件
        // If the crop left no file at SavePath, the result is treated as a cancel.
        if (!sourceFile.exists()) {
            OnCancelChoose();
            return;
        }
        Bitmap map = BitmapFactory.decodeFile(SavePath);

        // CompressImage decodes the whole cropped file and re-encodes it as JPEG bytes held in
        // memory.
        ByteArrayOutputStream outputStream = CompressImage(map);

        // The source is deleted only after the bytes are in memory, and the stream below recreates
        // the file at the same path.
        sourceFile.delete();//删除源文件

        //将质量压缩后的图片写入源文件夹
        try (FileOutputStream fous = new FileOutputStream(sourceFile)) {
            fous.write(outputStream.toByteArray());
            fous.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            OnCancelChoose();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            OnCancelChoose();
            return;
        }

        Log.d(TAG, "UploadLoadHead-----------");
        // Sent once the write succeeded. Unity then reads the image from SavePath.
        UnityPlayer.UnitySendMessage(GameObjectName, "UploadLoadHead", "");
        finish();
    }

    /**
     * 压缩圖片
     */
    private ByteArrayOutputStream CompressImage(Bitmap image) {
        // The loop starts at quality 100 and drops 10 per pass until the size in whole KB (integer
        // division by 1024) is at most 500. For example, 1300 KB at 100 and 800 KB at 90 lead to
        // 450 KB at 80, where it stops. 513000 bytes counts as 500 KB and already stops.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        while (baos.toByteArray().length / 1024 > 500) { //循环判断如果压缩后图片是否大于500kb,大于继续压缩
            options -= 10;//每次都减少10
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
        }
        return baos;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the chooser window from outliving the activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    //============================权限设置=============================================
    void OnSwitchPermissionYes(String arg) {
        // arg has the form "requestCode&permission&true": argList[0] is the code and argList[1]
        // the granted permission. Under code "0" only the camera is handled, and ApplyPermission
        // calls in this class always pass "1".
        String[] argList = arg.split("&");
        switch (argList[0]) {
            case "0":
                switch (argList[1]) {
                    case Manifest.permission.CAMERA:
                        OnClickOpenCamera();
                        break;
                }
                break;
            case "1":
                switch (argList[1]) {
                    case Manifest.permission.CAMERA:
                        OnClickOpenCamera();
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        OnClickOpenPhoto();
                        break;
                }
                break;
        }
    }

    // This is reached with the key "code&permission" when the user denied and
    // shouldShowRequestPermissionRationale is false. It shows a dialog that points to settings,
    // and a code or permission not listed here leaves the activity open with nothing shown.
    void OnSwitchPermissionNo(String arg) {
        String[] argList = arg.split("&");
        switch (argList[0]) {
            case "0":
                switch (argList[1]) {
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        OnNeedPermissionNo(new String[]{"Notice", "This App requires access to read-write to enable related function, allow access?", "Cancel", " Setting", ""});
                        break;
                }
                break;
            case "1":
                switch (argList[1]) {
                    case Manifest.permission.CAMERA:
                        OnNeedPermissionNo(new String[]{"Notice", "This App requires access to camera to enable related function, allow access?", "Cancel", "Setting", ""});
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        OnNeedPermissionNo(new String[]{"Notice", "This App requires access to read-write to enable related function, allow access?", "Cancel", " Setting", ""});
                        break;
                }
                break;
        }
    }

    // params is read from its end: title, message, negative label, positive label, then a flag.
    // With six elements, params[1] becomes the title and params[0] is ignored. Fewer than five are
    // only logged.
    public void OnNeedPermissionNo(String[] params) {
        if (params.length < 5) {
            Log.e(TAG, "params.length < 5");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, only its two buttons close it, and both end in
        // OnCancelChoose.
        builder.setCancelable(false)
                .setTitle(params[params.length - 5]) //"Notice"参数即弹框标题
                .setMessage(params[params.length - 4]) //参数为弹框的内容
                .setNegativeButton(params[params.length - 3], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the flag "exit" also tells NODE_PATH to exit. The callers here pass
                        // "", so the negative button just reports a cancel and closes this activity.
                        if ("exit".equals(params[params.length - 1]))
                            UnityPlayer.UnitySendMessage(NODE_PATH, "ConfirmExit", "");
                        OnCancelChoose();
                    }
                })
                .setPositiveButton(params[params.length - 2], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ACTION_SETTINGS opens the main settings screen. This activity then
                        // finishes, so after the user changes a permission the chooser needs a new
                        // launch.
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                        OnCancelChoose();
                    }
                }).show();
    }

    public boolean CheckHasPermission(String arg) {
        // This compares only against PERMISSION_GRANTED, so any other state counts as not granted.
        return ContextCompat.checkSelfPermission(mContext, arg) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 跳转提升权限弹窗
     *
     * @param arg String[] {类型..,"1"}
     */
    public void ApplyPermission(String[] arg) {
        // Every element but the last is a permission name, and the last is parsed as the request
        // code. For example, {CAMERA, "1"} requests {CAMERA} with code 1. A non-numeric last
        // element makes parseInt throw.
        String[] permissions = new String[arg.length - 1];
        for (int i = 0; i < arg.length - 1; i++) {
            permissions[i] = arg[i];
        }
        Log.e(TAG, "permissions[0]: " + permissions[0]);

        ActivityCompat.requestPermissions(this, permissions, Integer.parseInt(arg[arg.length - 1]));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request has empty arrays and counts as a cancel.
        if (permissions.length == 0) {
            OnCancelChoose();
            return;
        }
        // The routing key uses only the first permission. Each request in this class asks for
        // exactly one permission.
        String resultArg = requestCode + "&" + permissions[0];
        Log.e(TAG, resultArg);
        // The StringBuilder only collects names for logging.
        StringBuilder arg = new StringBuilder();
        for (String s : permissions) {
            Log.e(TAG, "permissions  : " + s);
            arg.append(s).append("\r\n");
            Log.e(TAG, "permissions  : " + arg);
        }
        //判断是否需要 向用户解释，为什么要申请该权限
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                Log.e(TAG, "OnPermissionBack false: " + permissions[0]);
                // True means the user denied without choosing not to be asked again. Unity is then
                // told of the cancel and the activity closes without reopening anything.
                if (ActivityCompat.shouldShowRequestPermissionRationale(HeadActivity.this, permissions[0])) {
                    resultArg += "&false";
                    OnCancelChoose();
                } else {
                    OnSwitchPermissionNo(resultArg);
                }
                return;
            }
        }
        Log.e(TAG, "OnPermissionBack true");
        // The trailing "&true" becomes argList[2], which OnSwitchPermissionYes does not read.
        OnSwitchPermissionYes(resultArg + "&true");
    }

    // The value is stored statically, so it applies to every instance, including one already
    // showing the settings dialog.
    public static void SendMessage(String args) {
        NODE_PATH = args;
    }
}
