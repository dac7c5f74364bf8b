/*
 * Delivers a result to a callback on the main thread by posting to the main looper.
 */
package com.welrador.zinny.common;

import android.os.Handler;
import android.os.Looper;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;

public class UiThreadManager {
    public static <T> void callbackOnUiThread(final NZResult<T> result,
                                              final NZResultCallback<T> callback) {
        // With no callback nobody listens, so the result is dropped without posting.
        if (callback == null) {
            return;
        }
        // Always posts, even when already on the main thread, so the callback runs later and never
        // inside the caller's frame.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
