/*
 * Holds an opt section (id, name, a close type, and answer and end URLs) and converts it to and
 * from JSON through parseOpt and getOptJson.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

public class ThemeOptData {

	public String id;
	public String name;

	private int optType = 1;

	public void setIdAndName(String i, String n) {
		id = i;
		name = n;
	}

	public void setOptType(int type) {
		optType = type;
	}

	public int getOptType() {
		return optType;
	}

	public String answer = "";
	public String end = "";

	public String getAnswerUrl() {
		return answer;
	}
	
	public String getEndUrl() {
		return end;
	}

	public boolean parseOpt(JSONObject obj) {

		// optType is reset to 1 before parsing, so a null object leaves it at 1, while an object
		// without "closetype" sets it to 0 through getIntValue.
		optType = 1;

		if (obj != null) {
			try {
				id = obj.getString("id");
				name = obj.getString("name");
				optType = obj.getIntValue("closetype");				
				answer = obj.getString("answer");
				end = obj.getString("end");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public JSONObject getOptJson() {

		JSONObject obj = new JSONObject();
		if (id != null) {
			obj.put("id", id);
		}

		if (name != null) {
			obj.put("name", name);
		}

		// closetype is written as a string, e.g. "1"; getIntValue turns it back into 1 on the next
		// parse.
		obj.put("closetype", Integer.toString(optType));
		obj.put("answer", answer);
		obj.put("end", end);
		return obj;
	}
	
	public boolean writeJson(String fileName) {
		if(StringUtils.isEmpty(fileName)) { return false; }
		
		JSONObject obj = getOptJson();
		
		FileUtils.writeFile(fileName, obj.toJSONString());
		
		return true;
	}
}
