/*
 * Bridges the game's Unity side to the Eyou SDK. Most public entry points post their work to the
 * UI thread, call EyouSDK, and report back with UnityPlayer.UnitySendMessage to the object named
 * by NODE_PATH. Shared state links the calls. NODE_PATH is set by ReInitSDK or Login and is read
 * by every message back. Sdkuid is filled in by a successful login and attached to payment,
 * role-data, gift and customer-service calls. Init runs from onCreate, but it only reports
 * OnSDKInitSuccess once NODE_PATH is set, so ReInitSDK is how the Unity side receives that
 * message.
 */
package com.norlavik.mmo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.eyougame.forlands.en.R;
import com.eyougame.gp.EyouSDK;
import com.eyougame.gp.listener.OnActiveListener;
import com.eyougame.gp.listener.OnLoginListener;
import com.eyougame.gp.model.PayParam;
import com.eyougame.splash.SplashView;
import com.eyougame.tool.LogUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainSDKActivity extends UnityPlayerActivity {
    protected static final String TAG = "EYOULOG";
    static boolean IS_SUPPORTEXIT = true;
    static boolean IS_INIT_SUCCESS = false;
    static boolean IS_SUPPORTLOGOUT = true;
    /**
     * Static name of the Unity object that receives every callback message; it is null until
     * ReInitSDK or Login stores a path.
     */
    static String NODE_PATH;
    Context mContext = null;
    /**
     * Holds "666" until onLoginSuccessful replaces it, and every SDK call that takes a uid sends
     * whatever value is held here.
     */
    private String Sdkuid = "666";
    /**
     * Blocks overlapping login requests; both login callbacks clear it, so a retry is possible
     * after success or failure.
     */
    private Boolean isOnLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // NODE_PATH is normally still null at this point, so this first Init sets up the SDK
        // without notifying Unity.
        SdkInit();
    }

    /**
     * Opens HeadActivity and passes both paths to it as intent extras.
     */
    public void ChooseCustomHead(String savePath,String nodePath){
        Intent intent = new Intent(mContext,HeadActivity.class);
        intent.putExtra("savePath",savePath);
        intent.putExtra("nodePath",nodePath);
        startActivity(intent);
    }

    public void ReInitSDK(String nodePath) {
        // Stored on the calling thread before the post, so Init can see it and send
        // OnSDKInitSuccess to this path.
        NODE_PATH = nodePath;
        runOnUiThread(new Runnable() {
            public void run() {
                Init();
            }
        });
    }

    public boolean IsInitSuccess() {
        return IS_INIT_SUCCESS;
    }

    public void Login(String nodePath) {
        // Set before posting so the login callback replies to this path.
        NODE_PATH = nodePath;
        runOnUiThread(new Runnable() {
            public void run() {
                doLogOn();
            }
        });
    }

    public void Pay(final String[] data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doPay(data);
            }
        });
    }

    /**
     * Same behaviour as Pay.
     */
    public void PayFixed(String[] data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doPay(data);
            }
        });
    }

    public boolean IsSupportExit() {
        return IS_SUPPORTEXIT;
    }

    public void Exit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doExit();
            }
        });
    }

    public boolean IsSupportLogout() {
        return IS_SUPPORTLOGOUT;
    }

    public void Logout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doLogOff();
            }
        });
    }

    public void UserCenter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doUserCenter();
            }
        });
    }

    public void SubmitExtraData(final String[] data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doSetRoleData(data);
            }
        });
    }

    /**
     * Same behaviour as SubmitExtraData.
     */
    public void SubmitExtendData(final String[] data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doSetRoleData(data);
            }
        });
    }

    public void SdkInit() {
        runOnUiThread(new Runnable() {
            public void run() {
                Init();
            }
        });
    }

    public void Init() {
        // On API 28 and above, the window goes fullscreen and draws into the display-cutout area
        // on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


            WindowManager.LayoutParams lp = getWindow().getAttributes();

            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            getWindow().setAttributes(lp);

            View decorView = getWindow().getDecorView();

            // Lets content lay out behind the system bars without hiding them.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            decorView.setSystemUiVisibility(flag);
        }

        // Each Init call, including a ReInitSDK call, shows the splash and initializes the SDK
        // again.
        SplashView.show(this);

        EyouSDK.sdkInitialize(this);
        // Set as soon as sdkInitialize returns; no SDK callback confirms it.
        IS_INIT_SUCCESS = true;
        if (NODE_PATH != null && !NODE_PATH.isEmpty()) {
            // The returned continent id is only logged here and is not sent to Unity.
            GetLoginArea();
            UnityPlayer.UnitySendMessage(NODE_PATH, "OnSDKInitSuccess", "");
        }
    }
    public void doUserCenter() {
    }

    private void doLogOn() {
        Log.d(TAG, "isOnLogin==>" + isOnLogin);
        // A second request while one is pending returns here and sends nothing back to Unity.
        if (isOnLogin) {
            return;
        }
        isOnLogin = true;
        EyouSDK.getInstance().login(this, new OnLoginListener() {
            @Override
            public void onLoginSuccessful(String sdkUid) {
                LogUtil.d("sdkUid======" + sdkUid);
                Sdkuid = sdkUid;
                // For example, uid "12345" yields "userid=12345&vistor=0".
                String data = "userid=" + sdkUid + "&vistor=0";
                UnityPlayer.UnitySendMessage(NODE_PATH, "OnAuthLogin", data);
                isOnLogin = false;
            }

            @Override
            public void onLoginFailed(String msg) {
                // A failure sends no message to Unity; only the guard is cleared.
                isOnLogin = false;
            }
        });
    }

    /**
     * Turns off SDK auto-login and reports success at once, without waiting for any SDK result;
     * Sdkuid keeps its last value.
     */
    private void doLogOff() {
        EyouSDK.getInstance().setAutoLoginStauts(this, false);
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnLogoutSuccess", "");
    }

    public void ChangeUser() {
    }

    private void doExit() {
        Log.e(TAG, "doExit");
        // Does not finish the activity; it asks the Unity side to confirm the exit.
        UnityPlayer.UnitySendMessage(NODE_PATH, "ConfirmExit", "");
    }

    /**
     * Expects at least six entries: server id, role id, product, amount, Google SKU and CP order
     * id. A seventh entry fills ctext and an eighth fills cpNotifyUrl. A 7-element array sets
     * ctext but leaves cpNotifyUrl unset. Fewer than six entries throw
     * ArrayIndexOutOfBoundsException on the UI thread.
     */
    private void doPay(String[] data) {

        PayParam payParam = new PayParam();
        payParam.serverId = data[0];
        payParam.roleid = data[1];
        payParam.sdkuid = Sdkuid;
        payParam.product = data[2];
        payParam.amount = data[3];
        payParam.googleSku = data[4];
        payParam.cpOrderId = data[5];
        int length = data.length;
        if (length >= 7) {
            payParam.ctext = data[6];
        }
        if (length >= 8) {
            payParam.cpNotifyUrl = data[7];
        }
        EyouSDK.getInstance().eyouPay(this, payParam);
    }

    private void doSetRoleData(String[] data) {
        // The first two entries of data go to the SDK together with the current Sdkuid.
        EyouSDK.getInstance().initEyouServiceInfo(this, data[0], data[1], Sdkuid, new OnActiveListener() {
            @Override
            public void onSuccess(boolean isFbShow, boolean isMorePayShow, boolean isFbEffectShow, boolean isEvalShow) {
                LogUtil.d("isFBshow :" + isFbShow + "＋ isMorePayShow :" + isMorePayShow + " isFbEffectShow :" + isFbEffectShow + " isEvalShow :" + isEvalShow);
                Log.e(TAG, "提交成功");
                // Each flag becomes 1 or 0. For example, true, false, true, false gives
                // "IS_FBSHOW=1&IS_MOREPAYSHOW=0&IS_FBEFFECTSHOW=1&IS_EVALSHOW=0".
                String data = "IS_FBSHOW=" + (isFbShow ? 1 : 0)
                        + "&IS_MOREPAYSHOW=" + (isMorePayShow ? 1 : 0)
                        + "&IS_FBEFFECTSHOW=" + (isFbEffectShow ? 1 : 0)
                        + "&IS_EVALSHOW=" + (isEvalShow ? 1 : 0);
                UnityPlayer.UnitySendMessage(NODE_PATH, "OnSetRoleDataSuccess", data);
            }
        });
    }

    public void doMorePay(final String[] data) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Uses entries 0, 1 and 2 of data around the current Sdkuid.
                EyouSDK.getInstance().morePay(MainSDKActivity.this, data[0], data[1], Sdkuid, data[2]);
            }
        });
    }

    public void startForGift(final String[] data) {
        runOnUiThread(new Runnable() {
            public void run() {
                EyouSDK.getInstance().startForGift(MainSDKActivity.this, data[0], data[1], Sdkuid);
            }
        });
        // Sent from the calling thread right after posting, so Unity hears success before the SDK
        // call has even run, whatever its outcome.
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnStartForGiftSuccess", "");
    }

    public void goGooglePlay(final String[] data) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Passes this app's own package name to the SDK.
                EyouSDK.getInstance().goGooglePlay(MainSDKActivity.this, getPackageName());
            }
        });
        // Like the gift message, this is sent before and regardless of the posted SDK call.
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnGoGooglePlaySuccess", "");
    }

    public void openCustomerService(final String[] data) {
        runOnUiThread(new Runnable() {
            public void run() {
                EyouSDK.getInstance().openCustomerService(data[0], data[1], Sdkuid);
            }
        });
        // Sent without waiting for openCustomerService to run.
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnOpenCustomerServiceSuccess", "");
    }

    public boolean OnGetIsArea() {
        // Runs on the caller's thread and returns the SDK's answer directly.
        return EyouSDK.getInstance().isTWDCurrency(this);
    }

    public String GetPlatformName() {
        // Reads through mContext, which is only non-null between onCreate and onDestroy.
        return mContext.getString(R.string.platform);
    }

    public int GetCustomHeadVersion() {
        return HeadActivity.VERSION;
    }

    public String GetLoginArea() {
        String continentId = EyouSDK.getInstance().ContinentId(this);
        Log.e(TAG, "continentId==>" + continentId);
        return continentId;
    }

    public void OnTrack(String[] data) {
        // Needs five entries and runs on the caller's thread, unlike most entry points.
        EyouSDK.getInstance().track(this, data[0], data[1], data[2], data[3], data[4]);
    }

    /**
     * Uses the same array layout as doPay, but runs on the caller's thread and calls freePurchase
     * instead of eyouPay.
     */
    public void OnFreePurchase(String[] data) {
        PayParam payParam = new PayParam();
        payParam.serverId = data[0];
        payParam.roleid = data[1];
        payParam.sdkuid = Sdkuid;
        payParam.product = data[2];
        payParam.amount = data[3];
        payParam.googleSku = data[4];
        payParam.cpOrderId = data[5];
        int length = data.length;
        if (length >= 7) {
            payParam.ctext = data[6];
        }
        if (length >= 8) {
            payParam.cpNotifyUrl = data[7];
        }
        EyouSDK.getInstance().freePurchase(this, payParam);
        Log.e(TAG, "OnFreePurchase==>");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult==>");
        // Every activity result is passed on so the SDK can handle results of activities it
        // started.
        EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mContext = this;
        // Keeps the SDK's lifecycle in step with this activity.
        EyouSDK.getInstance().onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.mContext = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // From here on, GetPlatformName has no context to read from.
        this.mContext = null;
        // Releases SDK state tied to this activity.
        EyouSDK.getInstance().onDestroy();
    }
}
