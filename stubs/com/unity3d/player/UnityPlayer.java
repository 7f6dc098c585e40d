/*
 * Stand-in for the Unity engine's player: UnitySendMessage only logs what Unity would receive,
 * one line with the game object, the method and the message.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
