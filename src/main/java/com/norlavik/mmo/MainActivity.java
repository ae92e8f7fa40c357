/*
 * A standalone screen for the same pick, rotate and crop flow, with no Unity messaging. Its two
 * buttons request permissions through PermissionUtils, then start the camera, which writes
 * head.jpg in the external storage root, or the gallery picker. onActivityResult handles
 * orientation the same way HeadActivity does, then starts an intent with action
 * com.android.camera.action.CROP asking for a 400x400 square in head_temp.jpg. The crop result
 * only shows the temp file path in a TextView. onRequestPermissionsResult forwards to
 * PermissionUtils, which is what lets the button listeners run.
 */
package com.norlavik.mmo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.eyougame.forlands.en.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.IOException;

public class MainActivity extends AppCompatActivity {
    String TAG = "MainActivityXXXXXXXXXXXXXXXXX";
    //相机拍照的值
    private static final int TAKE = 1;
    /**
     * Request codes: TAKE for the camera, PICK for the gallery and CUTTING for the crop, each
     * matched in onActivityResult.
     */
    private static final int PICK = 2;
    private static final int CUTTING = 3;

    /**
     * These views are assigned in initUI and used by initListener and onActivityResult.
     */
    private Button btn_camera, btn_file;

    private TextView tv_file_path;

    private RxPermissions rxPermissions;

    /**
     * Camera output file, in the external storage root. onActivityResult reads the photo back
     * from it.
     */
    private static final String IMAGE_NAME = "head.jpg"; // 原图名  

    private Bitmap photo_img;


    public static final String IMAGE_FILE_NAME_TEMP = "head_temp.jpg";//剪裁后的图片

    /**
     * This is the crop output target. The same Uri is passed as the crop "output" extra and later
     * to getTempFile to show the path.
     */
    private File cropFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME_TEMP);

    private Uri imageCropUri = Uri.fromFile(cropFile);

    //======================================剪裁开始======================================
    //图片剪裁
    public void cropImage(Uri uri) {
        // The crop writes to imageCropUri and not to the result intent, because "return-data" is
        // false. Its result comes back with request code CUTTING.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", imageCropUri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);      // outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", false);   //if true, It will create a Bitmap and returned in the intent as a Bitmap  
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, CUTTING);
    }
    //======================================剪裁结束======================================


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before initListener, because the listeners are attached to the views it
        // finds.
        super.onCreate(savedInstanceState);

        //布局文件
        initUI();
        initListener();

        initPhoto();
    }

    private void initPhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0及以上重置为空的VmPolicy，不再检查文件Uri
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }


    private void initListener() {
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到相机
                //开启权限
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,//读取SD卡内容
                        Manifest.permission.CAMERA,//照相机使用
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,//写入SD卡权限
                };

                // The request code is 1. The listener is called once onRequestPermissionsResult
                // forwards the result to PermissionUtils.
                PermissionUtils.requestPermissionsResult(MainActivity.this, 1, permissions,
                        new PermissionUtils.OnPermissionListener() {
                            @Override
                            public void onPermissionGranted() {

                                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // If no app handles image capture, the tap does nothing.
                                if (intent1.resolveActivity(getPackageManager()) != null) {//检查是否有预期意图的活动，存在
                                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_NAME)));
                                    startActivityForResult(intent1, TAKE);
                                }
                            }

                            @Override
                            public void onPermissionDenied() {
                                Toast.makeText(MainActivity.this, "请你开启权限", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });


        btn_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到相册
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,//读取SD卡内容
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,//写入SD卡权限
                };


                // The gallery asks only for storage permissions, and on a grant opens the picker
                // with request code PICK.
                PermissionUtils.requestPermissionsResult(MainActivity.this, 1, permissions,
                        new PermissionUtils.OnPermissionListener() {
                            @Override
                            public void onPermissionGranted() {


                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent, PICK);
                            }

                            @Override
                            public void onPermissionDenied() {
                                Toast.makeText(MainActivity.this, "请你开启权限", Toast.LENGTH_SHORT).show();

                            }
                        });
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel returns at once. The TAKE and CUTTING checks below are separate ifs, so they
        // also run after a PICK result with any resultCode other than cancel.
        if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "requestCode RESULT_CANCELED");
            return;
        } else if (requestCode == PICK && Activity.RESULT_OK == resultCode) {
            Log.d(TAG, "requestCode TUS");
            if (data != null) {
                Uri uri1 = null;
                try {
                    Uri temp = data.getData();
                    String path = FileUtils.getRealFilePath(MainActivity.this, temp);
                    // As in TAKE, a nonzero rotation is applied and the image re-inserted into
                    // MediaStore, so the crop sees upright pixels.
                    int deg = MatrixUtils.readPictureDegree(new File(path).getAbsolutePath());
                    if (deg != 0) {
                        Bitmap bmp = MediaStore.Images.Media.getBitmap(MainActivity.this.getContentResolver(), temp);
                        bmp = MatrixUtils.rotateBitmap(deg, bmp);
                        String bmpUrl = MediaStore.Images.Media.insertImage(MainActivity.this.getContentResolver(), bmp, null, null);
                        uri1 = Uri.parse(bmpUrl);
                        Log.d(TAG, "TUS uri_true:" + uri1);
                        cropImage(uri1);
                    } else {
                        uri1 = temp;
                        Log.d(TAG, "TUS uri1:" + uri1);
                        cropImage(uri1);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // TAKE ignores data and reads the photo back from the file given as EXTRA_OUTPUT.
        if (requestCode == TAKE) {
            Log.d(TAG, "requestCode TAKE");
            File picture = new File(Environment.getExternalStorageDirectory(), IMAGE_NAME);
            try {
                Uri imageUri = Uri.fromFile(picture);

                String path = FileUtils.getRealFilePath(MainActivity.this, imageUri);
                int deg = MatrixUtils.readPictureDegree(new File(path).getAbsolutePath());
                if (deg != 0) {
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(MainActivity.this.getContentResolver(), imageUri);
                    bmp = MatrixUtils.rotateBitmap(deg, bmp);
                    imageUri = Uri.parse(MediaStore.Images.Media.insertImage(MainActivity.this.getContentResolver(), bmp, null, null));
                    Log.d(TAG, "TAKE uri_true:" + imageUri);
                    cropImage(imageUri);
                } else {
                    Log.d(TAG, "TAKE uri1:" + imageUri);
                    cropImage(imageUri);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The path is shown only when the crop returned an intent with extras. The shown path is
        // derived from imageCropUri, not from the result.
        if (requestCode == CUTTING) {
            if (data != null) {
                Log.d(TAG, "requestCode CUTTING");
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    try {
                        File file = FileUtils.getTempFile(getApplicationContext(), imageCropUri);
                        Log.d(TAG, "file path:" + file.getAbsolutePath());
                        tv_file_path.setText("file path:" + file.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding first lets PermissionUtils call the granted or denied listener for request
        // code 1.
        PermissionUtils.onRequestPermissionsResult(requestCode,permissions,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initUI() {
        // The layout must define btn_camera, btn_file and tv_file_path, or the fields stay null
        // and initListener fails.
        setContentView(R.layout.activity_main);
        btn_camera = findViewById(R.id.btn_camera);
        btn_file = findViewById(R.id.btn_file);
        tv_file_path = findViewById(R.id.tv_file_path);
    }
}
