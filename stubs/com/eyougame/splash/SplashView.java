// Stand-in for the publisher's game SDK: its splash screen, only logged here.
package com.eyougame.splash;

import android.app.Activity;
import android.util.Log;

public class SplashView {
    public static void show(Activity activity) {
        Log.d("EyouSDK", "SplashView.show " + activity.getLocalClassName());
    }
}
