/*
 * Single no-argument method, so a lambda can implement it.
 */
package com.landeza.paipaicar.callback;

/**
 * 无参回调接口
 */
public interface BasicCallback {
    void onDone();
}
