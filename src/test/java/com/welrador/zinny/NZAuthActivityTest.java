/*
 * Robolectric tests of NZAuthActivity's start and result handling. Each start uses a plain source
 * activity, an action that records its argument in calls, a MutexLock that starts locked, and a
 * permission callback that records request codes in calls. The checks are: the action runs once
 * across recreation, destroy releases the lock, finishActivity matches by lock, and how result
 * listeners are dispatched.
 */
package com.welrador.zinny;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welrador.zinny.NZAuthActivity.NZActivityResultListener;
import com.welrador.zinny.util.MutexLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NZAuthActivityTest {
    private final Activity source = Robolectric.setupActivity(Activity.class);
    private final List<Object> calls = new ArrayList<>();
    /**
     * Created locked, so isLock shows whether NZAuthActivity has released it.
     */
    private final MutexLock<Object> lock = MutexLock.createLock();

    private ActivityController<NZAuthActivity> start() {
        // In later tests calls starts with the activity, so the action is handed the started
        // activity itself.
        NZAuthActivity.start(source, calls::add, lock, (code, permissions, results) -> calls.add(code));
        Intent intent = shadowOf(source).getNextStartedActivity();
        // Builds the activity from the intent start() issued and takes it to resumed.
        return Robolectric.buildActivity(NZAuthActivity.class, intent).setup();
    }

    @Test
    public void startRunsActionOnceAndDestroyUnlocks() {
        // recreate() replaces the instance, yet the action must not run again and the lock must
        // stay held; only the final destroy releases it.
        ActivityController<NZAuthActivity> controller = start().recreate();
        assertEquals(1, calls.size());
        assertTrue(lock.isLock());
        controller.destroy();
        assertFalse(lock.isLock());
    }

    @Test
    public void nothingStartsWithoutSourceActionOrTxId() {
        // A null source or a null action starts nothing, and an activity built with no intent
        // finishes itself during create.
        NZAuthActivity.start(null, calls::add, lock);
        NZAuthActivity.start(source, null, lock);
        assertNull(shadowOf(source).getNextStartedActivity());
        assertTrue(Robolectric.buildActivity(NZAuthActivity.class).create().get().isFinishing());
    }

    @Test
    public void finishActivityFinishesTheHolderOfTheLock() {
        NZAuthActivity activity = start().get();
        // A lock other than the one given to start must leave the activity running.
        NZAuthActivity.finishActivity(MutexLock.createLock());
        assertFalse(activity.isFinishing());
        NZAuthActivity.finishActivity(lock);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultListenersEachGetEveryResult() {
        NZAuthActivity activity = start().get();
        // throwing checks that one listener's exception does not stop the rest; oneShot removes
        // itself while a result is being dispatched.
        NZActivityResultListener throwing = (request, result, data) -> {
            throw new IllegalStateException();
        };
        NZActivityResultListener oneShot = new NZActivityResultListener() {
            public void onActivityResult(int request, int result, Intent data) {
                calls.add("oneShot " + request);
                NZAuthActivity.removeResultListener(this);
            }
        };
        NZActivityResultListener last = (request, result, data) -> calls.add("last " + request);
        NZAuthActivity.addResultListener(throwing);
        NZAuthActivity.addResultListener(oneShot);
        NZAuthActivity.addResultListener(last);
        activity.onActivityResult(1, 0, null);
        activity.onActivityResult(2, 0, null);
        NZAuthActivity.removeResultListener(throwing);
        NZAuthActivity.removeResultListener(last);
        activity.onActivityResult(3, 0, null);
        // Trace: result 1 reaches oneShot and last despite throwing. Result 2 reaches only last,
        // since oneShot has left. Result 3 reaches no one after the two removals.
        assertEquals(List.of(activity, "oneShot 1", "last 1", "last 2"), calls);
    }

    @Test
    public void permissionResultReachesTheCallback() {
        NZAuthActivity activity = start().get();
        // Permission results go to the callback given to start, here recording request code 5.
        activity.onRequestPermissionsResult(5, new String[0], new int[0]);
        assertEquals(List.of(activity, 5), calls);
    }
}
