/*
 * Because every setter and setup call drops its input, calls to setSize, setDensities or setMargin
 * leave nothing behind, and the matching getters still report 0 afterwards.
 */
package com.landeza.paipaicar.ui.danmaku;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;

/**
 * Does nothing: every query answers zero or false and every callback is empty, so it can stand in
 * wherever an IDisplayer is required but nothing should respond.
 */
public class NullDisplayer implements IDisplayer {

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public float getDensity() {
		return 0;
	}

	@Override
	public int getDensityDpi() {
		return 0;
	}

	@Override
	public int draw(BaseDanmaku danmaku) {
		// Reports 0 and renders nothing, leaving the danmaku unchanged.
		return 0;
	}

	@Override
	public void recycle(BaseDanmaku danmaku) {
	}

	@Override
	public float getScaledDensity() {
		return 0;
	}

	@Override
	public int getSlopPixel() {
		// resetSlopPixel ignores its factor, so this value never moves off 0.
		return 0;
	}

	@Override
	public void prepare(BaseDanmaku danmaku, boolean fromWorkerThread) {
	}

	@Override
	public void measure(BaseDanmaku danmaku, boolean fromWorkerThread) {
	}

	@Override
	public void setHardwareAccelerated(boolean enable) {

	}

	@Override
	public boolean isHardwareAccelerated() {
		// Still false after setHardwareAccelerated(true), because that call keeps no state.
		return false;
	}

	@Override
	public int getMaximumCacheWidth() {
		return 0;
	}

	@Override
	public int getMaximumCacheHeight() {
		return 0;
	}

	@Override
	public void resetSlopPixel(float factor) {
	}

	@Override
	public void setDensities(float density, int densityDpi, float scaledDensity) {
	}

	@Override
	public void setSize(int width, int height) {
	}

	@Override
	public void setDanmakuStyle(int style, float[] data) {
	}

	@Override
	public void setMargin(int margin) {
	}

	@Override
	public int getMargin() {
		return 0;
	}

	@Override
	public int getAllMarginTop() {
		// The total top margin is 0, the same as getMargin, whatever was passed to setMargin.
		return 0;
	}

}
