/*
 * initialize reads the bundled infodesk JSON into the shared CoreManager, then sets up invitations
 * whether or not that load worked.
 */
package com.welrador.zinny;

import android.content.Context;

import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.json.JSONObject;

import java.util.Scanner;

/**
 * The SDK's start: loads the infodesk that ships with the app and registers the brokers.
 */
public class NZCore {
    private static final String TAG = "NZCore";

    public static void initialize(Context context) {
        try {
            Scanner scanner = new Scanner(
                    context.getResources().openRawResource(R.raw.zinny_sdk_infodesk), "UTF-8");
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // resource as one token; an empty resource throws, which the catch below logs.
            String infodesk = scanner.useDelimiter("\\A").next();
            scanner.close();
            // A failed read or parse leaves the previous infodesk, or none, in place.
            CoreManager.getInstance().setInfodesk(new InfodeskData(new JSONObject(infodesk)));
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
        // Runs even after a failed load, so readers of the infodesk must handle null.
        NZInvitation.initialize(context);
    }
}
