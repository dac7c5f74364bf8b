package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for Naver's app store billing helper, a service that can't be had here. It only
 * checks that the app store app is installed and opens its install page when it is not.
 */
public class NIAPHelper {
    private static final String TAG = "NIAPHelper";
    public static final String APPSTORE_PACKAGE = "com.nhn.android.appstore";
    public static final int REQUEST_CODE_INSTALL = 8001;

    private Activity activity;

    public NIAPHelper(Activity activity, String publicKey) {
        this.activity = activity;
    }

    public void initialize(OnInitializeFinishedListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(APPSTORE_PACKAGE, 0);
            listener.onSuccess();
        } catch (PackageManager.NameNotFoundException e) {
            listener.onFail(NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE);
        }
    }

    public void updateOrInstallAppstore(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + APPSTORE_PACKAGE)), REQUEST_CODE_INSTALL);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE_INSTALL;
    }

    public void terminate() {
        activity = null;
        Log.d(TAG, "terminate");
    }

    public interface OnInitializeFinishedListener {
        void onSuccess();

        void onFail(NIAPHelperErrorType errorType);
    }
}
