/*
 * Robolectric tests of the invitation flow, shown directly and called through
 * InterfaceBrokerHandler, with the dialog built by WebDialogManager. Broker calls block, so they
 * run on a worker thread while the test thread polls and idles the main looper until a dialog or
 * result appears. results takes codes and broker results from both threads, which is why it is a
 * Vector. Links are followed by calling the WebView client directly.
 */
package com.welrador.zinny;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.json.JSONObject;
import com.welrador.zinny.web.WebDialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class NZInvitationTest {
    /**
     * The first test finds this page loaded, so it must be the invitation URL in the bundled
     * infodesk.
     */
    private static final String URL = "http://localhost/invitation";
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<Object> results = new Vector<>();

    private void show() {
        NZInvitation.showInvitationWebView(activity, result -> results.add(result.getCode()));
    }

    private static ViewGroup shownLayout() throws InterruptedException {
        // Polls for up to 500 rounds of 10 ms, about five seconds, idling each round so posted UI
        // work can show the dialog; the layout is the content view's first child.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static WebView goTo(ViewGroup layout, String link) {
        // Child 0 of the layout is the top bar and child 1 the WebView.
        WebView webView = (WebView) layout.getChildAt(1);
        // Calls the client as a page navigation would; idling then runs any result callback it
        // posted.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        shadowOf(Looper.getMainLooper()).idle();
        return webView;
    }

    @Test
    public void invitationShowsUrlInTopbarColourWithCookies() throws Exception {
        // Must come first so the infodesk, and with it the invitation URL, is set.
        NZCore.initialize(activity);
        show();
        ViewGroup layout = shownLayout();
        assertEquals(activity.getColor(R.color.zinny_sdk_invitation_popup_topbar_bg),
                ((ColorDrawable) layout.getChildAt(0).getBackground()).getColor());
        // Cookies for the page must include this app's package name.
        assertTrue(CookieManager.getInstance().getCookie(URL).contains("packageName=com.welrador.svwar.gg"));
        // An http link is left to the WebView, and this direct call loads nothing, so the last
        // loaded URL is still the first and the dialog stays open.
        assertEquals(URL, shadowOf(goTo(layout, URL + "/next")).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((ViewGroup) layout.getChildAt(0)).getChildAt(0).performClick();
        // The click on Close above cancels the dialog; idling delivers CODE_CANCELED as the only
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(WebDialogManager.CODE_CANCELED), results);
    }

    @Test
    public void missingActivityOrInfodeskFails() throws Exception {
        // Expected codes, in order: a null activity gives 4000. A null infodesk, one without an
        // sdk section, and one whose sdk lacks invitationUrl each give 3001. A non-string
        // invitationUrl gives 9999. No case shows a dialog.
        NZInvitation.showInvitationWebView(null, result -> results.add(result.getCode()));
        CoreManager.getInstance().setInfodesk(null);
        show();
        for (String infodesk : new String[] {"{}", "{\"sdk\": {}}", "{\"sdk\": {\"invitationUrl\": 1}}"}) {
            CoreManager.getInstance().setInfodesk(new InfodeskData(new JSONObject(infodesk)));
            show();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(List.of(4000, 3001, 3001, 3001, 9999), results);
    }

    private NZResult<?> call(String uri, String link) throws Exception {
        // The broker request blocks until the dialog ends, so it runs on a new thread that adds
        // its NZResult to results.
        new Thread(() -> results.add(InterfaceBrokerHandler.request(activity,
                new InterfaceBrokerHandler.InterfaceRequest(uri)))).start();
        if (link != null) {
            goTo(shownLayout(), link);
            // A web link leaves the dialog open, so it is cancelled here to end the call. reset
            // clears the latest dialog so the next call waits for its own.
            if (ShadowDialog.getLatestDialog().isShowing()) ShadowDialog.getLatestDialog().cancel();
            ShadowDialog.reset();
        }
        // Polls up to 500 rounds of 10 ms, idling so the posted result can release the blocked
        // worker.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (NZResult<?>) results.remove(0);
    }

    @Test
    public void brokerCallReturnsTheDeepLinkOrTheFailure() throws Exception {
        NZCore.initialize(activity);
        String uri = "Zinny://Invitation.showInvitationWebView";
        // A deep link returns a map with the link under deepLinkUrl. A web link ends in cancel
        // with CODE_CANCELED. An unknown uri fails at once with CODE_UNKNOWN_INTERFACE, so no link
        // is followed.
        assertEquals(Map.of("deepLinkUrl", "svwar://invite"), call(uri, "svwar://invite").getContent());
        assertEquals(WebDialogManager.CODE_CANCELED, call(uri, URL).getCode());
        assertEquals(InterfaceBrokerHandler.CODE_UNKNOWN_INTERFACE, call("Zinny://Unknown", null).getCode());
    }
}
