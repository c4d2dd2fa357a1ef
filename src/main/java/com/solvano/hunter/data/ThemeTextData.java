/*
 * Holds a text color and size for an op section and converts them to and from JSON, writing size
 * as a string.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;

public class ThemeTextData {

	public String color = "#ffffff";
	public int size = 20;

	public void setTextColor(String data) {
		color = data;
	}

	public void setTextSize(int data) {
		size = data;
	}

	public JSONObject getJson() {
		JSONObject obj = new JSONObject();

		obj.put("color", color);
		obj.put("size", Integer.toString(size));

		return obj;
	}

	public boolean parseItem(JSONObject obj) {
		if (obj != null) {
			try {
				// size is read before color, so a missing "color" fails the parse with size
				// already overwritten.
				size = obj.getIntValue("size");
				color = obj.getString("color");
				if(color.indexOf("#") < 0) {
					color = "#" + color;
				}
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}
}
