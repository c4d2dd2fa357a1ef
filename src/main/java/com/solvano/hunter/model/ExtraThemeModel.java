package com.solvano.hunter.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.data.ExtraThemeData;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

public class ExtraThemeModel {
	/**
	 * Returns null when the path is empty, the file is missing, or its JSON is empty or
	 * unparsable.
	 */
	public static ExtraThemeData parseItem(String strFile) {
		ExtraThemeData data = null;
		if (!StringUtils.isEmpty(strFile) && FileUtils.fileIsExists(strFile)) {
			String strjson = FileUtils.readFile(strFile);
			try {
				JSONObject jsonObj = JSON.parseObject(strjson);
				if (jsonObj != null && !jsonObj.isEmpty()) {
					data = new ExtraThemeData();
					data.parseTheme(jsonObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
