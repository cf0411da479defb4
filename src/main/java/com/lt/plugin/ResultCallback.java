/*
 * Single-method callback that delivers one result of type T to the caller.
 */
package com.lt.plugin;

public interface ResultCallback<T> {
    void onResult(T result);
}
