// Stand-in for the publisher's game SDK (sign-in, billing, customer service and tracking), which is not rebuilt
// here: no server is reached. Login signs in a local guest whose id is kept for the install until auto-login is
// turned off; billing answers unpaid and buys nothing; the service switches are all off; the rest is logged.
package com.eyougame.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eyougame.gp.listener.OnActiveListener;
import com.eyougame.gp.listener.OnLoginListener;
import com.eyougame.gp.model.PayParam;

import java.util.Locale;
import java.util.UUID;

public class EyouSDK {
    static final String TAG = "EyouSDK";
    private static final String PREFS = "eyou_sdk";
    private static final String GUEST_UID = "guest_uid";
    private static final EyouSDK INSTANCE = new EyouSDK();

    public static void sdkInitialize(Activity activity) {
        Log.d(TAG, "sdkInitialize " + activity.getPackageName());
    }

    public static EyouSDK getInstance() {
        return INSTANCE;
    }

    /** Answers later on the main thread, as a sign-in screen would. */
    public void login(Activity activity, OnLoginListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String uid = prefs.getString(GUEST_UID, null);
                if (uid == null) {
                    uid = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString(GUEST_UID, uid).apply();
                }
                Log.d(TAG, "login guest " + uid);
                listener.onLoginSuccessful(uid);
            }
        });
    }

    /** Turning auto-login off forgets the guest, so the next login is a new one. */
    public void setAutoLoginStauts(Activity activity, boolean auto) {
        Log.d(TAG, "setAutoLoginStauts " + auto);
        if (!auto) {
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(GUEST_UID).apply();
        }
    }

    public void eyouPay(Activity activity, PayParam payParam) {
        Log.d(TAG, "eyouPay unpaid: " + payParam);
    }

    public void freePurchase(Activity activity, PayParam payParam) {
        Log.d(TAG, "freePurchase unpaid: " + payParam);
    }

    public void morePay(Activity activity, String serverId, String roleId, String sdkUid, String level) {
        Log.d(TAG, "morePay unpaid: serverId=" + serverId + " roleid=" + roleId + " sdkuid=" + sdkUid + " " + level);
    }

    public void initEyouServiceInfo(Activity activity, String serverId, String roleId, String sdkUid, OnActiveListener listener) {
        Log.d(TAG, "initEyouServiceInfo serverId=" + serverId + " roleid=" + roleId + " sdkuid=" + sdkUid);
        listener.onSuccess(false, false, false, false);
    }

    public void startForGift(Activity activity, String serverId, String roleId, String sdkUid) {
        Log.d(TAG, "startForGift serverId=" + serverId + " roleid=" + roleId + " sdkuid=" + sdkUid);
    }

    public void goGooglePlay(Activity activity, String packageName) {
        Log.d(TAG, "goGooglePlay " + packageName);
    }

    public void openCustomerService(String serverId, String roleId, String sdkUid) {
        Log.d(TAG, "openCustomerService serverId=" + serverId + " roleid=" + roleId + " sdkuid=" + sdkUid);
    }

    public boolean isTWDCurrency(Context context) {
        return "TW".equals(Locale.getDefault().getCountry());
    }

    /** The area of the player: here the device's country. */
    public String ContinentId(Context context) {
        return Locale.getDefault().getCountry();
    }

    public void track(Activity activity, String a, String b, String c, String d, String e) {
        Log.d(TAG, "track " + a + " " + b + " " + c + " " + d + " " + e);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
}
