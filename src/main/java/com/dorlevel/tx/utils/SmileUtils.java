package com.dorlevel.tx.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

/**
 * The emoticons: each field ee_N holds the code that stands for the picture drawable/ee_N in a
 * text; getSmiledText shows the codes as their pictures.
 */
public class SmileUtils {
	public static final String ee_1 = "[e1]", ee_2 = "[e2]", ee_3 = "[e3]", ee_4 = "[e4]", ee_5 = "[e5]",
			ee_6 = "[e6]", ee_7 = "[e7]", ee_8 = "[e8]", ee_9 = "[e9]", ee_10 = "[e10]", ee_11 = "[e11]",
			ee_12 = "[e12]", ee_13 = "[e13]", ee_14 = "[e14]", ee_15 = "[e15]", ee_16 = "[e16]",
			ee_17 = "[e17]", ee_18 = "[e18]", ee_19 = "[e19]", ee_20 = "[e20]", ee_21 = "[e21]",
			ee_22 = "[e22]", ee_23 = "[e23]", ee_24 = "[e24]", ee_25 = "[e25]", ee_26 = "[e26]",
			ee_27 = "[e27]", ee_28 = "[e28]", ee_29 = "[e29]", ee_30 = "[e30]", ee_31 = "[e31]",
			ee_32 = "[e32]", ee_33 = "[e33]", ee_34 = "[e34]", ee_35 = "[e35]";

	private static final Pattern CODE = Pattern.compile("\\[e\\d+\\]");
	/** Code -> drawable name. */
	private static final Map<String, String> emoticons = new LinkedHashMap<String, String>();

	static {
		for (int i = 1; i <= 35; i++) {
			emoticons.put("[e" + i + "]", "ee_" + i);
		}
	}

	public static boolean containsKey(String key) {
		return emoticons.containsKey(key);
	}

	/** The text with each emoticon code in it shown as its picture. */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher m = CODE.matcher(text);
		while (m.find()) {
			String name = emoticons.get(m.group());
			if (name != null) {
				int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
				spannable.setSpan(new ImageSpan(context, id), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
