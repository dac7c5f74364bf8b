/*
 * Keeps one shared instance that requests a push registration id. init registers a receiver for
 * the reply and then sends the register intent, so a fast reply is not missed. The receiver, the
 * activity and the listener stay in that instance until dispose unregisters the receiver and drops
 * both references, so init must come before dispose. The start, stop and activity-result hooks
 * only log.
 */
package com.cyritix.dpl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Asks GCM for a push registration id with the framework's intents and hands the reply to the
 * DPListener.
 */
public class DPLibrary
{
	static final String TAG = "DPLibrary";
	public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";

	/**
	 * Created lazily by getInstance; every caller shares it.
	 */
	private static DPLibrary _instance = null;

	Activity _activity = null;

	DPListener _listener = null;

	/**
	 * Runs on the main thread for each broadcast matching the filter set in init.
	 */
	private final BroadcastReceiver _receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String regId = intent.getStringExtra("registration_id");
			// A reply without registration_id, or one arriving once dispose has cleared the
			// listener, is only logged with the reply's error extra.
			if (regId != null && _listener != null)
				_listener.onGcmRegister(regId);
			else
				Log.e(TAG, "GCM registration error : " + intent.getStringExtra("error"));
		}
	};

	/**
	 * synchronized, so two threads calling at once still get the same instance.
	 */
	public static synchronized DPLibrary getInstance()
	{
		if (_instance == null)
			_instance = new DPLibrary();
		return _instance;
	}

	/**
	 * The activity is kept so dispose can unregister the receiver from the same context.
	 */
	public void init(Activity activity, DPListener listener)
	{
		_activity = activity;
		_listener = listener;

		IntentFilter filter = new IntentFilter(ACTION_REGISTRATION);
		filter.addCategory(activity.getPackageName());
		// The category must be this package name and the sender must hold PERMISSION_SEND. Without
		// RECEIVER_EXPORTED, the reply from the separate push service app would not be delivered.
		activity.registerReceiver(_receiver, filter, PERMISSION_SEND, null, Context.RECEIVER_EXPORTED);

		// The app extra is a PendingIntent, which carries this package's identity to the service
		// in com.google.android.gms.
		Intent register = new Intent(ACTION_REGISTER).setPackage("com.google.android.gms");
		register.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		register.putExtra("sender", activity.getString(R.string.gcm_sender_id));
		// startService returns null when no service matches the intent, so the request was never
		// sent.
		if (activity.startService(register) == null)
			Log.e(TAG, "GCM is not available");
	}

	public void onStart()
	{
		Log.d(TAG, "onStart");
	}

	public void onStop()
	{
		Log.d(TAG, "onStop");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult : " + requestCode + " : " + resultCode);
	}

	/**
	 * Calling this without a prior init skips the unregister.
	 */
	public void dispose()
	{
		if (_activity != null)
			_activity.unregisterReceiver(_receiver);
		_activity = null;
		_listener = null;
	}
}
