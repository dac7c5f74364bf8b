/*
 * Connects a Unity player activity to a DPLibrary instance and to a NIAPHelper in-app purchase
 * helper. onCreate initializes DPLibrary with this activity as its DPListener, and the start, stop
 * and activity-result lifecycle calls are forwarded to it. Each DPListener callback is passed to
 * Unity with UnitySendMessage, aimed at the "DPL" object under a method name for that event. The
 * purchase helper exists only after Unity sends an INITIAP request through
 * callNIAPNativeExtension. Other requests go to the plugin util with whatever helper is current,
 * and that helper is null before INITIAP.
 */
package com.cyritix.dpl.unity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyritix.dpl.DPLibrary;
import com.cyritix.dpl.DPListener;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.nhn.android.appstore.iap.payment.NIAPUnityPluginUtil;
import com.nhn.android.appstore.iap.payment.common.UnityPluginIAPConstant;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DPUnityActivity extends UnityPlayerActivity implements DPListener
{
	static final String TAG = "DPUnityActivity";

	DPLibrary _dpl = null;

	String _push_token = null;

	private NIAPHelper _niapHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_dpl = DPLibrary.getInstance();
		// Both arguments are this: the activity serves as the context and as the listener whose
		// callbacks are forwarded below.
		_dpl.init(this, this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Each field is released and then nulled, so the null-guarded lifecycle forwards below do
		// nothing after destruction.
		if (_dpl != null)
		{
			_dpl.dispose();
			_dpl = null;
		}

		if (_niapHelper != null)
		{
			_niapHelper.terminate();
			_niapHelper = null;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// DPLibrary receives onStart only after the Unity player's own onStart has run; onStop
		// follows the same order.
		if (_dpl != null)
			_dpl.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (_dpl != null)
			_dpl.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// for NaverIAP
		if (_niapHelper != null)
		{
			// When the helper claims a result, the method returns before DPLibrary and super see
			// it, so a request code that both could use reaches only the helper.
			if (_niapHelper.handleActivityResult(requestCode, resultCode, data))
			{
				Log.d(TAG, "NIAP Helper handles onActivityResult");
				return;
			}
		}

		if (_dpl != null)
			_dpl.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs when Unity sends INITIAP. Initialization is asynchronous, and success is only logged.
	 */
	public void initNIAP(final String key) {
		_niapHelper = new NIAPHelper(this, key);

		_niapHelper.initialize(new NIAPHelper.OnInitializeFinishedListener(){
			@Override
			public void onSuccess() {
				Log.i("NIAP_UNITY", "niapHelper initialize Success");
			}

			@Override
			public void onFail(NIAPHelperErrorType errorType) {
				// Only the install-or-update failure triggers action, and the store prompt is run
				// through runOnUiThread. Every other failure type is ignored.
				if (errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
					DPUnityActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							_niapHelper.updateOrInstallAppstore(DPUnityActivity.this);
						}
					});
				}
			}
		});
	}

	/**
	 * Expects JSON such as {"invokeMethod": ..., "publicKey": ...}, and publicKey is read only for
	 * INITIAP. Malformed JSON or a missing key throws JSONException, which is logged, and Unity
	 * gets no reply.
	 */
	public void callNIAPNativeExtension(String jsonStrParam) {

		try {
			JSONObject jsonObjectParam = new JSONObject(jsonStrParam);
			String invokeMethodStr = jsonObjectParam.getString("invokeMethod");
			UnityPluginIAPConstant.InvokeMethod invokeMethod = UnityPluginIAPConstant.InvokeMethod.findBy(invokeMethodStr);

			if (invokeMethod == UnityPluginIAPConstant.InvokeMethod.INITIAP) {
				String publicKey = jsonObjectParam.getString("publicKey");
				// initIAP
				initNIAP(publicKey);
			} else {
				// runRequestedMethod
				NIAPUnityPluginUtil.runIAPRequestedMethod(jsonStrParam, this, _niapHelper);
			}

		} catch (JSONException jse) {
			Log.e("IAPUnityPlugin", "IAP unknown error : " + jse);
		}
	}

    /**
     * Nothing is sent until onGcmRegister has stored a token. An early call from Unity is
     * therefore silent, and the token arrives later when onGcmRegister pushes it.
     */
    public void callReceivePushToken() {
        if (_push_token != null) {
            UnityPlayer.UnitySendMessage("DPL", "ReceivePushToken", _push_token);
        }
    }

    // from DPListener
	public void onGcmRegister(String regId) {
        // Caching the token lets Unity ask for it again later through callReceivePushToken.
        _push_token = regId;
        callReceivePushToken();
	}

	// from DPListener
	public void onSignInComplete(String result) {
		// The callbacks from here down forward their string unchanged to the "DPL" object, one
		// Unity method name per outcome.
		UnityPlayer.UnitySendMessage("DPL", "SignInCompleted", result);
	}
	public void onSignInFail(String aMsg) {
		UnityPlayer.UnitySendMessage("DPL", "SignInFailed", aMsg);
	}

	public void onProductsComplete(String result) {
		UnityPlayer.UnitySendMessage("DPL", "ProductsCompleted", result);
	}
	public void onProductsFail(String aMsg) {
		UnityPlayer.UnitySendMessage("DPL", "ProductsFailed", aMsg);
	}

	public void onPurchaseComplete(String result) {
		UnityPlayer.UnitySendMessage("DPL", "PurchaseCompleted", result);
	}
	public void onPurchaseCancel(String aMsg) {
		UnityPlayer.UnitySendMessage("DPL", "PurchaseCancelled", aMsg);
	}
	public void onPurchaseFail(String aMsg) {
		UnityPlayer.UnitySendMessage("DPL", "PurchaseFailed", aMsg);
	}
}
