/*
 * Reads a colour resource resolved against the context's current theme.
 */
package com.welrador.zinny.util;

import android.content.Context;

public class ResourceUtil {
    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id, context.getTheme());
    }
}
