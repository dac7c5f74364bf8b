/*
 * Robolectric tests of the launcher activity as a host of DPLibrary and the billing helper
 * NIAPHelper. Each test launches it from the package's launch intent and drives it with the calls
 * the game engine makes. It then checks what was logged under the tags Unity, DPLibrary,
 * NIAPHelper and IAPUnityPlugin. Registration replies are faked as permission-guarded broadcasts,
 * and the main looper is idled wherever work is posted, so assertions see delivered results.
 */
package com.cyritix.dpl.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyritix.dpl.DPLibrary;
import com.naver.android.appstore.iap.NIAPHelper;
import com.welrador.svwar.gg.Manifest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DPUnityActivityTest {
    /**
     * A well-formed INITIAP request; malformedRequestsAreDropped shows that a request without
     * publicKey is dropped.
     */
    private static final String INITIAP = "{\"invokeMethod\":\"INITIAP\",\"publicKey\":\"key\"}";
    private ActivityController<DPUnityActivity> controller;
    private DPUnityActivity activity;

    @Before
    public void launch() {
        // The manifest's launcher activity is the one tested. setup() takes it to resumed, and
        // that start is the onStart line DPLibrary later logs.
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(DPUnityActivity.class, launch).setup();
        activity = controller.get();
    }

    /**
     * Gathers just the message text logged under the tag within the current test.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /**
     * Fakes the push service's reply. The category and permission match the filter DPLibrary.init
     * registered, and idling the main looper delivers it before the caller asserts.
     */
    private void reply(String extra, String value) {
        Intent reply = new Intent(DPLibrary.ACTION_REGISTRATION).putExtra(extra, value);
        activity.sendBroadcast(reply.addCategory(activity.getPackageName()), DPLibrary.PERMISSION_SEND);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startAsksGcmAndDestroyReleases() throws Exception {
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        // The manifest must declare and request the C2D_MESSAGE permission, each as its first
        // entry.
        assertEquals(Manifest.permission.C2D_MESSAGE, info.permissions[0].name);
        assertEquals(Manifest.permission.C2D_MESSAGE, info.requestedPermissions[0]);
        // The register intent must be the first service the activity started during setup.
        Intent register = shadowOf(activity).getNextStartedService();
        assertEquals(DPLibrary.ACTION_REGISTER, register.getAction());
        // The sender extra comes from the gcm_sender_id string resource.
        assertEquals("000000000000", register.getStringExtra("sender"));

        activity.callNIAPNativeExtension(INITIAP);
        // Destroying must log DPLibrary's onStop and terminate the helper set up by INITIAP. After
        // that, a registration reply must produce no Unity message.
        controller.pause().stop().destroy();
        assertTrue(logs("DPLibrary").contains("onStop"));
        assertEquals(List.of("terminate"), logs("NIAPHelper"));
        reply("registration_id", "token");
        assertEquals(List.of(), logs("Unity"));
    }

    @Test
    public void pushTokenReachesUnity() {
        // A request before any reply, and an error reply, must send nothing to Unity; the error is
        // only logged under DPLibrary's tag.
        activity.callReceivePushToken();
        reply("error", "SERVICE_NOT_AVAILABLE");
        assertEquals(List.of(), logs("Unity"));
        reply("registration_id", "token");
        activity.callReceivePushToken();
        // Two identical lines are expected once the reply and the second request have both
        // happened.
        assertEquals(List.of("DPL.ReceivePushToken: token", "DPL.ReceivePushToken: token"), logs("Unity"));
    }

    @Test
    public void listenerCallbacksReachUnity() {
        // Each listener callback must become one Unity message named after it, in call order; for
        // example, onPurchaseCancel("f") gives DPL.PurchaseCancelled: f.
        activity.onSignInComplete("a");
        activity.onSignInFail("b");
        activity.onProductsComplete("c");
        activity.onProductsFail("d");
        activity.onPurchaseComplete("e");
        activity.onPurchaseCancel("f");
        activity.onPurchaseFail("g");
        assertEquals(List.of("DPL.SignInCompleted: a", "DPL.SignInFailed: b", "DPL.ProductsCompleted: c",
                "DPL.ProductsFailed: d", "DPL.PurchaseCompleted: e", "DPL.PurchaseCancelled: f",
                "DPL.PurchaseFailed: g"), logs("Unity"));
    }

    @Test
    public void initIapWithoutAppStoreOpensInstallPage() {
        // No app store package is installed here, so initialising billing fails. The activity must
        // then open the store's install page for a result; idling first runs any work posted to
        // the main thread.
        activity.callNIAPNativeExtension(INITIAP);
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("market://details?id=" + NIAPHelper.APPSTORE_PACKAGE, install.getDataString());
    }

    @Test
    public void helperResultStopsAtHelper() {
        activity.callNIAPNativeExtension(INITIAP);
        // A result with REQUEST_CODE_INSTALL must stop at the helper. Only code 7 and the launch's
        // onStart reach DPLibrary's log.
        activity.onActivityResult(NIAPHelper.REQUEST_CODE_INSTALL, 0, null);
        activity.onActivityResult(7, 0, null);
        assertEquals(List.of("onStart", "onActivityResult : 7 : 0"), logs("DPLibrary"));
    }

    @Test
    public void requestsReachBillingWithTheHelper() {
        // Order matters. The first GETPURCHASES comes before INITIAP and must report not
        // initialized; the second gets an empty purchases list back.
        activity.callNIAPNativeExtension("{\"invokeMethod\":\"GETPURCHASES\"}");
        activity.callNIAPNativeExtension(INITIAP);
        activity.callNIAPNativeExtension("{\"invokeMethod\":\"GETPURCHASES\"}");
        assertTrue(logs("Unity").get(0).endsWith("\"error\":\"IAP is not initialized\"}"));
        assertTrue(logs("Unity").get(1).endsWith("\"purchases\":[]}"));
    }

    @Test
    public void malformedRequestsAreDropped() {
        // Unparseable JSON, an object without invokeMethod, and INITIAP without publicKey must
        // each send no Unity message and start no activity, leaving three entries under
        // IAPUnityPlugin.
        activity.callNIAPNativeExtension("not json");
        activity.callNIAPNativeExtension("{}");
        activity.callNIAPNativeExtension("{\"invokeMethod\":\"INITIAP\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), logs("Unity"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(3, logs("IAPUnityPlugin").size());
    }
}
