/*
 * Static holders for the screen's width, height and density, all zero at start.
 */
package com.solvano.hunter.android;

/**
 * 当前设备信息
 * 保存设备信息参数
 */
public class deciveInfo {
	public static int Decivewidth=0;
	public static int DeciveHeight=0;
	public static int densityDpi=0;
}
