/*
 * Two no-argument methods, so it cannot be a lambda target.
 */
package com.landeza.paipaicar.callback;

/**
 * 二元状态回调（启用/禁用）
 * 明确的两态通知，无需额外参数
 */
public interface ToggleCallback {
    void onEnable();
    void onDisable();
}
