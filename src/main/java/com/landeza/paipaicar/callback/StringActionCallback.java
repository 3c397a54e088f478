package com.landeza.paipaicar.callback;

/**
 * 双态回调接口
 *
 * 回调方法：
 * - onText(String text) 有具体文本时触发
 * - onEmpty() 无内容时触发
 */
public interface StringActionCallback {
    /**
     * Called only with actual text; onEmpty covers the no-content case.
     */
    void onText(String text);
    void onEmpty();
}
