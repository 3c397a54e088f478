package com.landeza.paipaicar.callback;

/**
 * 标记接口（无方法）
 */
public interface MarkerInterface {
}
