/*
 * Same shape as DualActionCallback: two no-argument methods, not lambda-compatible.
 */
package com.landeza.paipaicar.callback;

/**
 * 两态分支回调（无数据）
 * 使用场景：
 * - 需要区分两种分支操作，但不需要传递任何数据
 */
public interface TwoActionCallback {
    void onFirstAction();
    void onSecondAction();
}
