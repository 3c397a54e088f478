package com.landeza.paipaicar.popup.adapter;

import android.content.Context;

/**
 * The first plate keyboard: the province short names a plate starts with. getItem returns the
 * name.
 */
public class KeyWordAdapter extends KeyWord_Adapter {

	/**
	 * Grid order, 31 keys; adding or moving one shifts every key after it.
	 */
	private static final String[] PROVINCES = new String[]{"京", "津", "沪", "渝", "川", "鄂", "赣", "甘", "桂", "贵",
			"黑", "冀", "吉", "晋", "辽", "鲁", "蒙", "闽", "宁", "青", "陕", "苏", "皖", "新", "湘", "豫", "粤", "云", "藏",
			"浙", "琼"};

	public KeyWordAdapter(Context context) {
		super(context, PROVINCES);
	}
}
