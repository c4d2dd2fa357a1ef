/*
 * Describes a gradient from begincolor to endcolor with a transparency value, read from and
 * written to JSON with every value included.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;

public class ThemeSubData {

	public String begincolor = "#ffffff";
	public String endcolor = "#ffffff";

	public void setBeginColor(String color) {
		begincolor = color;
	}

	public void setEndColor(String color) {
		endcolor = color;
	}

	public int trans = 125;

	public void setTrans(int t) {
		trans = t;
	}

	public JSONObject getJson() {
		JSONObject obj = new JSONObject();		
		obj.put("begincolor", begincolor);
		obj.put("endcolor", endcolor);
		obj.put("trans", Integer.toString(trans));
		
		return obj;
	}

	public boolean parseItem(JSONObject obj) {
		if (obj != null) {
			try {

				trans = obj.getIntValue("trans");
				
				begincolor = obj.getString("begincolor");
				// A color without "#" gets one prefixed, so "ff0000" becomes "#ff0000"; a missing
				// color is null here, the call throws, and the catch returns false with trans
				// already replaced.
				if(begincolor.indexOf("#") < 0) {
					begincolor = "#" + begincolor;
				}
				
				endcolor = obj.getString("endcolor");
				if(endcolor.indexOf("#") < 0) {
					endcolor = "#" + endcolor;
				}
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

}
