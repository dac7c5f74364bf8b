/*
 * One-method callback through which the SDK hands back an NZResult.
 */
package com.welrador.zinny;

public interface NZResultCallback<T> {
    public void onResult(NZResult<T> result);
}
