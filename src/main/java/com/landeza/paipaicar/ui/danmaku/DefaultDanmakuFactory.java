package com.landeza.paipaicar.ui.danmaku;

import master.flame.danmaku.danmaku.model.android.DanmakuFactory;

/**
 * Gives the app its own DanmakuFactory type. All behaviour is inherited.
 */
public class DefaultDanmakuFactory extends DanmakuFactory {
	/**
	 * Static factory that always returns a fresh instance; it adds nothing to DanmakuFactory beyond this
	 * constructor.
	 */
	public static DefaultDanmakuFactory create() {
		return new DefaultDanmakuFactory();
	}
}
