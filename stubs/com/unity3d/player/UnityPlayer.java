package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's UnityPlayer, which can't be had here: UnitySendMessage logs what would
 * reach the Unity scene.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
