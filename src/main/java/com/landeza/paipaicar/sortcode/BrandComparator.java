/*
 * Compares two brands in two stages: first by the letter PinyinParser derives for each, then, only
 * when both letters match, by their pinyin text.
 */
package com.landeza.paipaicar.sortcode;

import com.landeza.paipaicar.been.CarBrand;

import java.util.Comparator;

/**
 * Orders brands by their side-bar letter, "#" last, then by pinyin within a letter.
 */
public class BrandComparator implements Comparator<CarBrand> {

	@Override
	public int compare(CarBrand o1, CarBrand o2) {
		String letter1 = PinyinParser.getInstance().getSortLetter(o1);
		String letter2 = PinyinParser.getInstance().getSortLetter(o2);
		if (!letter1.equals(letter2)) {
			if (letter1.equals("#")) {
				return 1;
			}
			if (letter2.equals("#")) {
				return -1;
			}
			return letter1.compareTo(letter2);
		}
		// Null pinyin counts as empty, so such a brand sorts first within its letter.
		String pinyin1 = o1.pinyin == null ? "" : o1.pinyin;
		String pinyin2 = o2.pinyin == null ? "" : o2.pinyin;
		return pinyin1.compareToIgnoreCase(pinyin2);
	}
}
