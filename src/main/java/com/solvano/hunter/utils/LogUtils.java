package com.solvano.hunter.utils;

public class LogUtils {

	public static void printWithSystemOut(String msg) {
		System.out.println(msg);
	}
}
