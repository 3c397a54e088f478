/*
 * Has one no-argument method, so it can serve as a lambda target.
 */
package com.landeza.paipaicar.callback;

/**
 * 无参通知回调接口
 */
public interface NotifyCallback {
    void onNotify();
}
