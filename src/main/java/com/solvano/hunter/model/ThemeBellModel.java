/*
 * Loads a ThemeBellData from a JSON file on disk. The path must be non-empty and the file must
 * exist; the content is logged, parsed, and handed to ThemeBellData.parseItem. Returns null for a
 * missing file, empty JSON, or a parse failure.
 */
package com.solvano.hunter.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.data.ThemeBellData;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.LogUtils;
import com.solvano.hunter.utils.StringUtils;

public class ThemeBellModel{

	public static ThemeBellData parseItem(String filePath){

		ThemeBellData result = null;
		ThemeBellData data = null;
		if (!StringUtils.isEmpty(filePath) && FileUtils.fileIsExists(filePath)) {
			
			String jsoncontent = FileUtils.readFile(filePath);
			LogUtils.printWithSystemOut(jsoncontent);

			try {
				JSONObject json = JSON.parseObject(jsoncontent);
				if (json != null && !json.isEmpty()) {
					data = new ThemeBellData();
					data.parseItem(json);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// If data.parseItem threw, data is already non-null, so a partly filled object is
			// returned.
			result = data;

		}
		return result;
	}

}
