/*
 * Groups an op section's id and name with optional text and sub styling, read from and written to
 * the "text" and "sub" keys. parseOp follows the same pattern as ThemeData.parseTheme: a child
 * whose parser fails is set to null. getJson skips null children and a null id or name.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

public class ThemeOpData {

	public ThemeTextData themeText;
	public ThemeSubData themeSub;
	public String opId = null;
	public String opName = null;


	public void setIdAndName(String id, String name) {
		opId = id;
		opName = name;
	}
	public void setThemeTextData(ThemeTextData text) {
		themeText = text;
	}

	public void setThemeSubData(ThemeSubData data) {
		themeSub = data;
	}

	/**
	 * Unlike parseTheme, a null argument returns false without touching any field.
	 */
	public boolean parseOp(JSONObject obj) {
		if (obj != null) {
			try {
				themeText = new ThemeTextData();
				if(!themeText.parseItem(obj.getJSONObject("text"))) {
					themeText = null;
				}

				themeSub = new ThemeSubData();
				if(!themeSub.parseItem(obj.getJSONObject("sub"))) {
					themeSub = null;
				}


				opId = obj.getString("id");
				opName = obj.getString("name");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		return false;
	}
	
	public JSONObject getJson() {		
		JSONObject obj = new JSONObject();
		if(opId != null) {
			obj.put("id", opId);
		}
		
		if(opName != null) {
			obj.put("name", opName);
		}
		
		if(themeText != null) {
			obj.put("text", themeText.getJson());
		}
		
		if(themeSub != null) {
			obj.put("sub", themeSub.getJson());
		}
		
		return obj;
	}
	
	public boolean writeJson(String fileName) {
		if(StringUtils.isEmpty(fileName)) { return false; }
		
		JSONObject obj = getJson();
		
		FileUtils.writeFile(fileName, obj.toJSONString());
		
		return true;
	}
}
