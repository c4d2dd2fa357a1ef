/*
 * Holds one global flag that routes download events to the list view.
 */
package com.solvano.themedown.manager;

public class DMConfig {
	public static boolean DMActivityFlag = false;//判断是否进入管理activity
}
