package com.nhn.android.appstore.iap.payment;

import android.app.Activity;
import android.util.Log;

import com.naver.android.appstore.iap.NIAPHelper;
import com.nhn.android.appstore.iap.payment.common.UnityPluginIAPConstant.InvokeMethod;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Naver billing Unity plug-in, a service that can't be had here. It answers
 * every request unpaid, nothing bought and nothing owned, to the Unity object "NIAPUnityPlugin".
 */
public class NIAPUnityPluginUtil {
    public static void runIAPRequestedMethod(String json, Activity activity, NIAPHelper helper) {
        try {
            String name = new JSONObject(json).getString("invokeMethod");
            JSONObject answer = new JSONObject().put("invokeMethod", name);
            if (helper == null) {
                answer.put("error", "IAP is not initialized");
            } else if (InvokeMethod.findBy(name) == InvokeMethod.GETPURCHASES) {
                answer.put("purchases", new JSONArray());
            } else {
                answer.put("error", "not paid");
            }
            UnityPlayer.UnitySendMessage("NIAPUnityPlugin", "OnIAPResult", answer.toString());
        } catch (JSONException e) {
            Log.e("NIAPUnityPluginUtil", e.toString());
        }
    }
}
