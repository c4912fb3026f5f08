/*
 * Carries an asynchronous result back: either the loaded value, or an error code and message.
 */
package com.meizu.comm.core;

public interface ConfigCallback<T> {
    void onSuccess(T t);

    void onFailure(int code, String message);
}
