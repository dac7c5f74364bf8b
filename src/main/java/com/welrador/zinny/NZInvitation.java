package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.ResourceUtil;
import com.welrador.zinny.util.json.JSONObject;
import com.welrador.zinny.web.WebDialogManager;
import com.welrador.zinny.web.WebViewContainer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @hide
 *
 * 친구 초대 관련 클래스
 */
public class NZInvitation {
    private static final String TAG = "NZInvitation";
    private static final String INVITATION_URL = "invitationUrl";

    /**
     * The context is not used; the only effect is registering the broker.
     */
    static void initialize(Context context) {
        initInterfaceBroker();
    }

    /**
     * @hide
     *
     * 친구 초대 웹뷰를 보여준다.
     * @param context       웹뷰를 보여줄 액티비티
     */
    public static void showInvitationWebView(final Activity context) {
        // Without a callback, a failure is at most logged.
        showInvitationWebView(context, null);
    }

    /**
     * @hide
     *
     * 친구 초대 웹뷰를 보여준다.
     * @param context       웹뷰를 보여줄 액티비티
     * @param callback      결과 콜백
     */
    public static void showInvitationWebView(final Activity context,
                                             final NZResultCallback<String> callback) {
        // Failure codes are 4000 for a null activity, 3001 for missing infodesk data, sdk section or
        // invitationUrl, and 9999 for an exception. Results go through UiThreadManager. Without a
        // callback, failures only return.
        try {
            if (context == null) {
                if (callback != null) {
                    NZResult<String> invitationResult =
                            NZResult.getResult(4000, "activity is null");
                    UiThreadManager.callbackOnUiThread(invitationResult, callback);
                }
                return;
            }

            InfodeskData infodeskData = CoreManager.getInstance().getInfodesk();

            if (infodeskData == null) {
                NZLog.e(TAG, "Not Initialized");
                if (callback != null) {
                    NZResult<String> invitationResult =
                            NZResult.getResult(3001,
                                    "infodesk is null");
                    UiThreadManager.callbackOnUiThread(invitationResult, callback);
                }
                return;
            }
            JSONObject sdk = infodeskData.getSdk();

            if (sdk == null) {
                NZLog.e(TAG, "sdk is not defined in infodesk");
                if (callback != null) {
                    NZResult<String> invitationResult =
                            NZResult.getResult(3001,
                                    "infodesk sdk is null");
                    UiThreadManager.callbackOnUiThread(invitationResult, callback);
                }
                return;
            }

            // A non-string value throws ClassCastException, which the outer catch reports.
            String invitationUrl = (String) sdk.get(INVITATION_URL);

            if (TextUtils.isEmpty(invitationUrl)) {
                NZLog.e(TAG, "invitationUrl is not defined");
                if (callback != null) {
                    NZResult<String> invitationResult =
                            NZResult.getResult(3001,
                                    "invitationUrl is null in infodesk sdk");
                    UiThreadManager.callbackOnUiThread(invitationResult, callback);
                }
                return;
            }

            // Cookies for the URL are set up before the dialog loads it.
            WebViewContainer.initCookies(context, invitationUrl);

            // The top bar color comes from an SDK color resource rather than a fixed value.
            int topbarBgColor = ResourceUtil.getColor(context, R.color.zinny_sdk_invitation_popup_topbar_bg);
            // The success result for the callback comes from the dialog manager, not from this
            // method.
            WebDialogManager.showWithCustomTopbarColor(context, invitationUrl, topbarBgColor, callback);

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            if (callback != null) {
                NZResult<String> invitationResult = NZResult.getResult(9999, e.toString());
                UiThreadManager.callbackOnUiThread(invitationResult, callback);
            }
        }
    }

    private static void initInterfaceBroker() {
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Invitation.showInvitationWebView", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // The broker thread waits on this lock until the callback below stores a result
                // and unlocks it.
                final MutexLock<NZResult<String>> lock = MutexLock.createLock();

                // The callback also fires on every early failure path, so lock.lock below is
                // released in those cases as well.
                showInvitationWebView(activity, new NZResultCallback<String>() {
                    @Override
                    public void onResult(NZResult<String> result) {
                        lock.setContent(result);
                        lock.unlock();
                    }
                });
                lock.lock();

                NZResult<String> result = lock.getContent();

                // A failure is passed on as a new result built from the failed one, and no
                // deepLinkUrl is added.
                if (!result.isSuccess()) {
                    return NZResult.getResult(result);
                }

                // A success returns {"deepLinkUrl": <string returned by the dialog>}.
                Map<String, Object> content = new LinkedHashMap<String, Object>();
                content.put("deepLinkUrl", result.getContent());

                return NZResult.getSuccessResult(content);
            }
        });
    }

}
