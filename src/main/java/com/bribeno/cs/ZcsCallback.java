/*
 * Result interface: success with a message, or failure with code and message.
 */
package com.bribeno.cs;

public interface ZcsCallback {
    void onSuccess(String msg);

    void onFailed(int code, String msg);
}
