package com.norlavik.mmo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches MainSDKActivity as the launcher does, then makes the game's first calls and prints
 * what the game receives. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        MainSDKActivity activity = Robolectric.buildActivity(MainSDKActivity.class).setup().get();
        System.out.println("launched: IsInitSuccess=" + activity.IsInitSuccess());
        activity.ReInitSDK("SDKInterface");
        activity.Login("SDKInterface");
        ShadowLooper.idleMainLooper();
        System.out.println("GetPlatformName: " + activity.GetPlatformName());
    }
}
