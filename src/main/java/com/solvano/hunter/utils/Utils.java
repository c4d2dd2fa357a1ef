package com.solvano.hunter.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.Closeable;
import java.io.IOException;

public class Utils {

	public static String getSDCardPath() {
		return SDCardLog.getSDCardPath();
	}

	public static boolean isSDCardReady() {
		return SDCardLog.isSDCardReady();
	}

	/** Closes c if it is not null and ignores any IOException. */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lower-case pinyin without tones, e.g. "张三" gives "zhangsan"; other characters are kept
	 * (lower-cased). Polyphonic characters take their first reading.
	 */
	public static String getSpell(String s) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (py != null && py.length > 0) {
				sb.append(py[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/**
	 * Theme images are stored without their ".png"/".jpg" extension (as OldThemeUpdate writes
	 * them), so "/opt/answer.png" gives "/opt/answer". Other paths are returned unchanged.
	 */
	public static String dealBmpName(String imgurl) {
		if (imgurl != null && (imgurl.endsWith(".png") || imgurl.endsWith(".jpg"))) {
			return imgurl.substring(0, imgurl.length() - 4);
		}
		return imgurl;
	}
}
