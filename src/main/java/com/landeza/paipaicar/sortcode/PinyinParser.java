package com.landeza.paipaicar.sortcode;

import android.text.TextUtils;

import com.landeza.paipaicar.been.CarBrand;

import java.util.Locale;

/**
 * Gives a brand its side-bar letter. Brands from the server already carry their letter
 * (sortLetters, the group's head title) and their pinyin, so the letter is the first one of
 * those, upper-cased. Anything that does not start with A-Z sorts under "#".
 */
public class PinyinParser {

	private static PinyinParser instance;

	private PinyinParser() {
	}

	/**
	 * Created on first use. The method is synchronized so two first calls cannot each build an
	 * instance.
	 */
	public static synchronized PinyinParser getInstance() {
		if (instance == null) {
			instance = new PinyinParser();
		}
		return instance;
	}

	public String getSortLetter(CarBrand brand) {
		// The first non-empty of sortLetters, pinyin and name is used, in that order.
		String source = !TextUtils.isEmpty(brand.sortLetters) ? brand.sortLetters
				: !TextUtils.isEmpty(brand.pinyin) ? brand.pinyin : brand.name;
		if (TextUtils.isEmpty(source)) {
			return "#";
		}
		// Locale.US keeps the upper-casing independent of the device language, so "i" always
		// becomes "I".
		String letter = source.trim().substring(0, 1).toUpperCase(Locale.US);
		if (letter.matches("[A-Z]")) {
			return letter;
		}
		return "#";
	}
}
