/*
 * Holds screen and view pixel sizes as static fields, all starting at zero.
 */
package com.solvano.hunter.view;

public class dataTrans {
	public static int myHeightPixels = 0;
	public static int myWidthPixels = 0;
	public static int myViewHeightPixels = 0;
}
