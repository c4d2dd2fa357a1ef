/*
 * Holds one theme: its id, name, numeric type and up to six optional parts, each read from and
 * written to its own key of one JSON object. parseTheme builds a fresh part for each key and sets
 * it to null when that part's own parser returns false, so a missing or unreadable section leaves
 * a null field rather than stale data. writeJson writes the same keys back, skipping null parts,
 * and passes the text to FileUtils.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.theme.update.OldThemeActionData;

public class ThemeData {

	public String id;
	public String name;
	public int themetype = 0;
	public ThemeBgData themeBg;
	public ThemeActionData themeAction;
	public OldThemeActionData themeActionBg;
	public ThemeOpData themeOp;
	public ThemeOptData themeOpt;
	public ThemeBellData themeBell;

	public void setId(String value) {
		id = value;
	}
	public void setName(String value) {
		name = value;
	}
	public void setThemetype(int type){
		themetype = type;
	}
	public void setThemeBgData(ThemeBgData data) {
		themeBg = data;
	}

	
	public void setThemeActionData(ThemeActionData data) {
		themeAction = data;
	}
	public void setThemeActionBg(OldThemeActionData data) {
		themeActionBg = data;
	}
	
	public void setThemeOpData(ThemeOpData data) {
		themeOp = data;
	}
	
	public void setThemeBellData(ThemeBellData data) {
		themeBell = data;
	}


	/**
	 * id and name are cleared first, so a null argument leaves them null, while themetype and the
	 * parts keep their previous values.
	 */
	public boolean parseTheme(JSONObject obj) {
		id = null;
		name = null;

		if (obj != null) {
			try {
				id = obj.getString("id");
				name = obj.getString("name");
				// getIntValue gives 0 when "themetype" is absent, which matches the field's
				// default.
				themetype = obj.getIntValue("themetype");
				
				themeBg = new ThemeBgData();
				if(!themeBg.parseItem(obj.getJSONObject("bg"))) {
					themeBg = null;
				}

				themeAction = new ThemeActionData();
				if(!themeAction.parseItem(obj.getJSONObject("action"))) {
					themeAction = null;
				}
				
				themeActionBg = new OldThemeActionData();
				if(!themeActionBg.parseItem(obj.getJSONObject("actionbg"))) {
					themeActionBg = null;
				}
				
				themeOp = new ThemeOpData();
				if(!themeOp.parseOp(obj.getJSONObject("op"))) {
					themeOp = null;
				}
				
				themeOpt = new ThemeOptData();
				if(!themeOpt.parseOpt(obj.getJSONObject("opt"))) {
					themeOpt = null;
				}
				
				themeBell = new ThemeBellData();
				if(!themeBell.parseItem(obj.getJSONObject("bell"))) {
					themeBell = null;
				}

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public boolean writeJson(String filename) {

		if (StringUtils.isEmpty(filename)) {
			return false;
		}

		JSONObject himselfObj = new JSONObject();
		// id and name are put even when null; fastjson leaves null values out of the text by
		// default, so such keys simply do not appear.
		himselfObj.put("id", id);
		himselfObj.put("name", name);
        himselfObj.put("themetype", themetype);
		if (themeBg != null) {
			himselfObj.put("bg", themeBg.getJson());
		}

		if (themeAction != null) {
			himselfObj.put("action", themeAction.getJson());
		}

		if (themeActionBg != null) {
			himselfObj.put("actionbg", themeActionBg.getJson());
		}

		if (themeOp != null) {
			himselfObj.put("op", themeOp.getJson());
		}

		if (themeOpt != null) {
			himselfObj.put("opt", themeOpt.getOptJson());
		}
		
		if (themeBell != null) {
			himselfObj.put("bell", themeBell.getJson());
		}

		// true is returned whenever the name is non-empty, whatever happens inside writeFile.
		FileUtils.writeFile(filename, himselfObj.toJSONString());

		return true;
	}
	
	
}
