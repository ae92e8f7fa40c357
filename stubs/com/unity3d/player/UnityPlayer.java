// Stand-in for the Unity engine's player: the game's receiving end. Each message is logged under the tag "Unity",
// so that a run or a test can see what the game got.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
