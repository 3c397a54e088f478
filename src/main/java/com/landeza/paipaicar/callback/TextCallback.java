package com.landeza.paipaicar.callback;

/**
 * 单参回调（文本）
 */
public interface TextCallback {
    /**
     * @param text 文本内容
     */
    void onTextResult(String text);
}
