/*
 * Holds a C2D_MESSAGE permission name as a string constant.
 */
package com.kakao.android.sdk;

/**
 * @hide
 */
public final class Manifest
{
    public final static class permission
    {
        public static final String C2D_MESSAGE = "com.welrador.svwar.gg.permission.C2D_MESSAGE";
    }
}
