/*
 * Runs caller-supplied actions on a live Activity and hands its results back to code that has no
 * activity of its own. start registers an ActivityParameters entry, and onCreate binds the new
 * instance to that entry. A caller can wait on its MutexLock until onDestroy releases it, or close
 * the screen early with finishActivity. Activity results go to statically registered listeners,
 * and permission results go to the callback given to start. Each static collection is guarded by
 * synchronizing on the collection itself.
 */
package com.welrador.zinny;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.welrador.zinny.util.MutexLock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs one action per start. The caller's parameters are stored under a txId in a static map, and
 * only that id goes in the Intent. onCreate looks the entry up and runs the action. onDestroy,
 * unless for a configuration change, releases resultLock and removes the entry.
 */
public class NZAuthActivity extends Activity
        implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "NZAuthActivity";
    private static final String EXTRA_NAME_TX_ID = "txId";

    /**
     * Shared by every instance, so a listener receives the results of every transaction, not only
     * its own.
     */
    private static final Set<NZActivityResultListener> resultListeners =
            new LinkedHashSet<NZActivityResultListener>();

    /**
     * Insertion-ordered map keyed by txId. An entry stays until its bound instance is destroyed
     * for a reason other than a configuration change.
     */
    private static final Map<Long, ActivityParameters> activityParametersMap =
            new LinkedHashMap<Long, ActivityParameters>();

    /**
     * Same as the four-argument start with no permission callback, so permission results are
     * dropped.
     */
    public static void start(final Activity sourceActivity, NZActivityAction action,
                             MutexLock<?> resultLock) {
        NZLog.d(TAG, "start: " + sourceActivity + " : " + action);
        start(sourceActivity, action, resultLock, null);
    }

    public static void start(final Activity sourceActivity, NZActivityAction action,
                             MutexLock<?> resultLock,
                             ActivityCompat.OnRequestPermissionsResultCallback permissionResultCallback) {
        NZLog.d(TAG, "start: " + sourceActivity + " : " + action +
                " : " + permissionResultCallback);

        // A null activity or null action returns without registering anything or touching
        // resultLock.
        if (sourceActivity == null) {
            return;
        }

        if (null == action) {
            return;
        }

        try {
            // Ids come from the clock and are bumped on collision. Two starts in the same
            // millisecond 1000 get ids 1000 and 1001.
            long txId = System.currentTimeMillis();
            ActivityParameters parameters = new ActivityParameters();
            parameters.txId = txId;
            parameters.action = action;
            parameters.resultLock = resultLock;
            parameters.permissionResultCallback = permissionResultCallback;
            synchronized (activityParametersMap) {
                while (activityParametersMap.containsKey(txId)) {
                    // Updates both the local id, which goes in the Intent, and parameters.txId,
                    // which onDestroy uses to remove the entry.
                    parameters.txId = ++txId;
                }
                activityParametersMap.put(txId, parameters);
            }

            Intent intent = new Intent(sourceActivity, NZAuthActivity.class);
            intent.putExtra(EXTRA_NAME_TX_ID, txId);
            sourceActivity.startActivity(intent);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    public static void addResultListener(NZActivityResultListener resultListener) {
        NZLog.d(TAG, "addResultListener: " + resultListener);
        if (resultListener == null) {
            return;
        }
        try {
            synchronized (resultListeners) {
                resultListeners.add(resultListener);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    public static void removeResultListener(NZActivityResultListener resultListener) {
        NZLog.d(TAG, "removeResultListener: " + resultListener);
        if (resultListener == null) {
            return;
        }
        try {
            synchronized (resultListeners) {
                resultListeners.remove(resultListener);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    /**
     * Matches the lock by reference, and it can finish several instances. Entries whose activity
     * has not reached onCreate are skipped, and removal happens later in onDestroy.
     */
    public static void finishActivity(MutexLock<?> resultLock) {
        synchronized (activityParametersMap) {
            Iterator<Map.Entry<Long, ActivityParameters>> iter
                    = activityParametersMap.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<Long, ActivityParameters> entry = iter.next();

                ActivityParameters parameters = entry.getValue();

                if (parameters.resultLock == resultLock && parameters.activity != null) {
                    parameters.activity.finish();
                }
            }
        }
    }

    /**
     * One is created per start call. The activity field stays null until onCreate binds an
     * instance.
     */
    private static class ActivityParameters {
        private long txId;
        private NZActivityAction action;
        private Activity activity;
        private MutexLock<?> resultLock;
        private ActivityCompat.OnRequestPermissionsResultCallback permissionResultCallback;
    }

    private ActivityParameters parameters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1. start never stores -1, since its ids are clock values, so
        // such an instance finishes immediately.
        long txId = getIntent().getLongExtra(EXTRA_NAME_TX_ID, -1);
        synchronized (activityParametersMap) {
            parameters = activityParametersMap.get(txId);
        }
        NZLog.d(TAG, "onCreate: " + parameters);

        if (parameters == null) {
            NZLog.e(TAG, "parameters is null");
            finish();
            return;
        }

        // Binding the instance lets finishActivity find it and lets onDestroy check ownership.
        parameters.activity = this;

        if (parameters.action != null) {
            try {
                parameters.action.onActivityAction(this);
                // Clearing the action means an instance recreated after a configuration change
                // finds the same entry without rerunning it. If the action threw, it stays set and
                // runs again on recreation.
                parameters.action = null;
            } catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NZLog.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        NZLog.d(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NZLog.d(TAG, "onDestroy");

        // Unlocking lets the thread waiting on resultLock continue. The entry is removed under the
        // same monitor used by start and finishActivity. A configuration change keeps both.
        if (parameters != null && parameters.activity == this && !isChangingConfigurations()) {
            // The activity == this test means only the instance currently bound to the entry
            // releases the lock. isLock keeps the lock from being unlocked twice.
            if (parameters.resultLock != null && parameters.resultLock.isLock()) {
                parameters.resultLock.unlock();
            }

            synchronized (activityParametersMap) {
                activityParametersMap.remove(parameters.txId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode
                + " : " + data);
        try {
            // Every registered listener receives every result, and one listener throwing does not
            // stop the rest. A copy is iterated, so a listener may add or remove listeners inside
            // its callback.
            synchronized (resultListeners) {
                Iterator<NZActivityResultListener> it =
                        new ArrayList<NZActivityResultListener>(resultListeners).iterator();

                while (it.hasNext()) {
                    final NZActivityResultListener listener = it.next();
                    try {
                        listener.onActivityResult(requestCode, resultCode, data);
                    } catch (Exception e) {
                        NZLog.e(TAG, e.toString(), e);
                    }
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        NZLog.d(TAG, "onRequestPermissionsResult: " + requestCode + " : " + permissions
                + " : " + grantResults);

        // Forwards to the callback passed to start. With the three-argument start the result is
        // dropped.
        if (parameters.permissionResultCallback != null) {
            parameters.permissionResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * onCreate calls this once with the hosting NZAuthActivity.
     */
    public interface NZActivityAction {
        public void onActivityAction(Activity activity);
    }

    /**
     * Registered statically, it receives onActivityResult from every instance.
     */
    public interface NZActivityResultListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
