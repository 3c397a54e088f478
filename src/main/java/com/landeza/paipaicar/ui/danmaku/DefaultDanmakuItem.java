package com.landeza.paipaicar.ui.danmaku;

import master.flame.danmaku.danmaku.model.android.DanmakuFactory;

public class DefaultDanmakuItem extends DanmakuFactory {
	/**
	 * Static factory that always returns a fresh instance; it adds nothing to DanmakuFactory beyond this
	 * constructor.
	 */
	public static DefaultDanmakuItem create() {
		return new DefaultDanmakuItem();
	}
}
