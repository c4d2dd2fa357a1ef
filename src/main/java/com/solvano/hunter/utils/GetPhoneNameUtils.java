package com.solvano.hunter.utils;

import android.content.Context;

import com.solvano.hunter.ophone.tool.SqliteTool20;

public class GetPhoneNameUtils {

	/** Contact name for the number, or "未知" when no contact matches. */
	public static String getNameByPhone(String number, Context c) {
		String name = new SqliteTool20().queryNameforConanst20(c, number);
		return name == null || name.length() == 0 ? "未知" : name;
	}
}
