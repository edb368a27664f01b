/*
 * The two outcomes of a backend request: the response text, or a code and a message.
 */
package com.torvato.sdk.framework.http;

public interface HttpCallBack {
    void onSuccess(String result);

    void onFail(int code, String msg);
}
