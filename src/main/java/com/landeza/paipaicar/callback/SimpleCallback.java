package com.landeza.paipaicar.callback;

/**
 * 单一完成回调（最轻量）
 * 只关心"完成"事件，无需携带任何数据
 */
public interface SimpleCallback {
    /**
     * 操作完成回调。
     */
    void onComplete();
}
