package com.solvano.hunter.utils;

public class StringUtils {

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean notEmpty(String s) {
		return !isEmpty(s);
	}

	/** Returns s with every "from" replaced by "to"; s itself is not changed. */
	public static String str_replace(String s, String from, String to) {
		return s == null ? null : s.replace(from, to);
	}
}
