/*
 * A runnable walkthrough of a host's start under Robolectric that prints logs instead of asserting
 * anything. It launches the launcher activity, makes the engine's billing and push-token calls,
 * initialises the SDK and starts the invitation broker on its own thread. It then fakes the push
 * service's reply and a deep link from the invitation page, waits for the broker, and prints its
 * result.
 */
package com.cyritix.dpl.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyritix.dpl.DPLibrary;
import com.welrador.zinny.NZCore;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.broker.InterfaceBrokerHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The start: the hosts' part, not a test. Run with: mvn -q test -Dtest=StartExample */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // Sends everything logged through android.util.Log to standard output so the run can be
        // followed.
        ShadowLog.stream = System.out;
        // Android launches the launcher activity.
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolves the class the launch intent names, so whatever the manifest marks as launcher
        // is started; the cast fails if that class is not DPUnityActivity.
        DPUnityActivity game = (DPUnityActivity) Robolectric.buildActivity(Class.forName(
                launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Unity calls the game.
        game.callNIAPNativeExtension("{\"invokeMethod\":\"INITIAP\",\"publicKey\":\"example-key\"}");
        game.callNIAPNativeExtension("{\"invokeMethod\":\"GETPURCHASES\"}");
        game.callReceivePushToken();
        // Must come before the broker request, so the infodesk is loaded and the invitation broker
        // registered.
        NZCore.initialize(game);
        NZResult<?>[] result = new NZResult<?>[1];
        // The broker waits for the dialog's result, but this thread drives the main looper that
        // builds the dialog, so the request runs on its own thread. A one-element array carries
        // the result out of the lambda.
        Thread unity = new Thread(() -> result[0] = InterfaceBrokerHandler.request(game,
                new InterfaceBrokerHandler.InterfaceRequest("Zinny://Invitation.showInvitationWebView")));
        unity.start();
        // Google's push service replies.
        Intent reply = new Intent(DPLibrary.ACTION_REGISTRATION).addCategory(app.getPackageName());
        // The category and permission match what DPLibrary registered. Idling delivers the reply,
        // so the next push-token call can pass the id on.
        app.sendBroadcast(reply.putExtra("registration_id", "example-id"), DPLibrary.PERMISSION_SEND);
        shadowOf(Looper.getMainLooper()).idle();
        game.callReceivePushToken();
        // The player's invitation page goes to a deep link.
        while (ShadowDialog.getLatestDialog() == null) shadowOf(Looper.getMainLooper()).idle();
        // The loop above idles until the broker thread's dialog is shown. Its content view holds
        // the layout, whose child 1 is the WebView under the top bar.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        System.out.println("Invitation page: " + shadowOf(page).getLastLoadedUrl());
        // A non-web link dismisses the dialog and posts the result. Idling runs that post, which
        // frees the broker thread before join.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "svwar://invite?from=example");
        shadowOf(Looper.getMainLooper()).idle();
        unity.join();
        System.out.println("Broker result: " + result[0].getCode() + " " + result[0].getContent());
    }
}
