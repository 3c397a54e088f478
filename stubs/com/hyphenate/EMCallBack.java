// Stand-in for the Hyphenate IM SDK, written from the app's callers.
package com.hyphenate;

/**
 * Result of an asynchronous call such as login. Called on the SDK's background thread.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
