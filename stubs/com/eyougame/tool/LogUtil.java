// Stand-in for the publisher's game SDK: its log helper.
package com.eyougame.tool;

import android.util.Log;

public class LogUtil {
    public static void d(String msg) {
        Log.d("EyouSDK", msg);
    }
}
