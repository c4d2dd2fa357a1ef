/*
 * Holds a theme background's id, name and image URL and converts them to and from a flat JSON
 * object; ThemeData reads it from its "bg" entry and writes it back through getJson.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

public class ThemeBgData {

	public String id;
	public String name;
	public String imgurl;


	public void setIdAndName(String i, String n) {
		id = i;
		name = n;
	}


	public void setImgurl(String url) {
		imgurl = url;
	}

	public JSONObject getJson() {
		JSONObject obj = new JSONObject();

		if (imgurl != null) {
			obj.put("imgurl", imgurl);
		}

		if (id != null) {
			obj.put("id", id);
		}
		if (name != null) {
			obj.put("name", name);
		}

		return obj;
	}

	/**
	 * Any non-null object counts as success; a missing key just sets its field to null, which
	 * getJson then leaves out.
	 */
	public boolean parseItem(JSONObject obj) {

		if (obj != null) {
			try {

			
				imgurl = obj.getString("imgurl");
				id = obj.getString("id");
				name = obj.getString("name");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}
	
	public boolean writeJson(String fileName) {
		if(StringUtils.isEmpty(fileName)) { return false; }
		
		JSONObject itemObj = getJson();

		FileUtils.writeFile(fileName, itemObj.toJSONString());
		
		return true;
	}
}
