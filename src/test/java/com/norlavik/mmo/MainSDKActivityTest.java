package com.norlavik.mmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainSDKActivityTest {
    private static final String NODE = "SDKInterface";
    private ActivityController<MainSDKActivity> controller;
    private MainSDKActivity activity;

    @Before
    public void setUp() {
        MainSDKActivity.NODE_PATH = null;
        MainSDKActivity.IS_INIT_SUCCESS = false;
        controller = Robolectric.buildActivity(MainSDKActivity.class).setup();
        activity = controller.get();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static String last(String tag) {
        List<String> messages = logs(tag);
        return messages.get(messages.size() - 1);
    }

    private String login() {
        activity.Login(NODE);
        shadowOf(Looper.getMainLooper()).idle();
        String message = last("Unity");
        assertTrue(message, message.matches(NODE + "\\.OnAuthLogin\\(userid=\\w+&vistor=0\\)"));
        return message.substring(message.indexOf('=') + 1, message.indexOf('&'));
    }

    @Test
    public void launchInitialisesTheSdk() {
        assertTrue(activity.IsInitSuccess());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(logs("EyouSDK").contains("SplashView.show " + activity.getLocalClassName()));
        assertTrue(logs("EyouSDK").contains("sdkInitialize " + activity.getPackageName()));
        assertTrue(logs("Unity").isEmpty());
    }

    @Test
    public void reInitTellsTheGame() {
        activity.ReInitSDK(NODE);
        assertEquals(NODE + ".OnSDKInitSuccess()", last("Unity"));
        assertTrue(last("EYOULOG").startsWith("continentId==>"));
    }

    @Test
    public void loginAnswersOnceWhilePendingAndKeepsTheGuest() {
        activity.Login(NODE);
        String uid = login();
        assertEquals(1, logs("Unity").size());
        assertEquals(uid, login());
    }

    @Test
    public void logoutForgetsTheGuestAndExitAsksToConfirm() {
        String uid = login();
        assertTrue(activity.IsSupportLogout());
        activity.Logout();
        assertEquals(NODE + ".OnLogoutSuccess()", last("Unity"));
        assertNotEquals(uid, login());

        assertTrue(activity.IsSupportExit());
        activity.Exit();
        assertEquals(NODE + ".ConfirmExit()", last("Unity"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void payRequestsCarryTheLoggedInUid() {
        activity.Pay(new String[]{"s1", "r1", "gem", "0.99", "sku1", "o1"});
        assertEquals("eyouPay unpaid: serverId=s1 roleid=r1 sdkuid=666 product=gem amount=0.99 googleSku=sku1"
                + " cpOrderId=o1 ctext=null cpNotifyUrl=null", last("EyouSDK"));
        String uid = login();
        activity.PayFixed(new String[]{"s1", "r1", "gem", "0.99", "sku1", "o2", "ext", "https://notify"});
        assertEquals("eyouPay unpaid: serverId=s1 roleid=r1 sdkuid=" + uid + " product=gem amount=0.99 googleSku=sku1"
                + " cpOrderId=o2 ctext=ext cpNotifyUrl=https://notify", last("EyouSDK"));
        activity.OnFreePurchase(new String[]{"s1", "r1", "gem", "0", "sku1", "o3", "ext"});
        assertTrue(logs("EyouSDK").contains("freePurchase unpaid: serverId=s1 roleid=r1 sdkuid=" + uid
                + " product=gem amount=0 googleSku=sku1 cpOrderId=o3 ctext=ext cpNotifyUrl=null"));
    }

    @Test
    public void roleDataAnswersWithTheSwitches() {
        String uid = login();
        activity.SubmitExtraData(new String[]{"s1", "r1"});
        assertTrue(logs("EyouSDK").contains("initEyouServiceInfo serverId=s1 roleid=r1 sdkuid=" + uid));
        assertEquals(NODE + ".OnSetRoleDataSuccess(IS_FBSHOW=0&IS_MOREPAYSHOW=0&IS_FBEFFECTSHOW=0&IS_EVALSHOW=0)", last("Unity"));
        activity.SubmitExtendData(new String[]{"s2", "r2"});
        assertTrue(logs("EyouSDK").contains("initEyouServiceInfo serverId=s2 roleid=r2 sdkuid=" + uid));
    }

    @Test
    public void serviceCallsReachTheSdkAndTellTheGame() {
        String uid = login();
        activity.doMorePay(new String[]{"s1", "r1", "lv9"});
        assertEquals("morePay unpaid: serverId=s1 roleid=r1 sdkuid=" + uid + " lv9", last("EyouSDK"));
        activity.startForGift(new String[]{"s1", "r1"});
        assertEquals("startForGift serverId=s1 roleid=r1 sdkuid=" + uid, last("EyouSDK"));
        assertEquals(NODE + ".OnStartForGiftSuccess()", last("Unity"));
        activity.goGooglePlay(new String[0]);
        assertEquals("goGooglePlay " + activity.getPackageName(), last("EyouSDK"));
        assertEquals(NODE + ".OnGoGooglePlaySuccess()", last("Unity"));
        activity.openCustomerService(new String[]{"s1", "r1"});
        assertEquals("openCustomerService serverId=s1 roleid=r1 sdkuid=" + uid, last("EyouSDK"));
        assertEquals(NODE + ".OnOpenCustomerServiceSuccess()", last("Unity"));
        activity.OnTrack(new String[]{"a", "b", "c", "d", "e"});
        assertEquals("track a b c d e", last("EyouSDK"));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void queriesAnswer() {
        assertTrue(activity.OnGetIsArea());
        assertEquals("TW", activity.GetLoginArea());
        assertEquals("gp", activity.GetPlatformName());
        assertEquals(1, activity.GetCustomHeadVersion());
    }

    @Test
    public void chooseCustomHeadStartsHeadActivity() {
        activity.ChooseCustomHead("/sdcard/head.jpg", "HeadNode");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/head.jpg", started.getStringExtra("savePath"));
        assertEquals("HeadNode", started.getStringExtra("nodePath"));
    }

    @Test
    public void lifecycleReachesTheSdk() {
        Intent request = new Intent("request");
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("onActivityResult 7 " + Activity.RESULT_OK, last("EyouSDK"));
        controller.pause().resume();
        assertEquals("onResume", last("EyouSDK"));
        controller.pause().stop().destroy();
        assertEquals("onDestroy", last("EyouSDK"));
    }
}
