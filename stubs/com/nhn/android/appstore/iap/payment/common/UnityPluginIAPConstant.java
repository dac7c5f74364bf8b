package com.nhn.android.appstore.iap.payment.common;

/** Stand-in for the Naver billing Unity plug-in's request names: those its stand-in answers. */
public class UnityPluginIAPConstant {
    public enum InvokeMethod {
        INITIAP, GETPURCHASES;

        public static InvokeMethod findBy(String name) {
            for (InvokeMethod method : values()) {
                if (method.name().equals(name)) {
                    return method;
                }
            }
            return null;
        }
    }
}
