package com.landeza.paipaicar.ui.danmaku;

import master.flame.danmaku.b.b.a.e_2;

public class DefaultDanmakuItem extends e_2 {
	/**
	 * Static factory that always returns a fresh instance; it adds nothing to e_2 beyond this
	 * constructor.
	 */
	public static DefaultDanmakuItem create() {
		return new DefaultDanmakuItem();
	}
}
