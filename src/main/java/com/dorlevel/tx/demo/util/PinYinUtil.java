package com.dorlevel.tx.demo.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of a name, used as its sort key: each Chinese character becomes its toneless pinyin,
 * other characters are kept; all lower case. A missing name (null) gives an empty key.
 */
public class PinYinUtil {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static String hanziToPinyin(String hanzi) {
		if (hanzi == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : hanzi.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// the format above is valid
			}
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(Character.toLowerCase(c)));
		}
		return sb.toString();
	}
}
