/*
 * Carries one entry of a theme list (identifiers, an icon, image URLs and descriptive info
 * strings) and turns it into a JSON object for output. Fields are filled through the setters, and
 * imgurl is appended to directly; getJSONObject is the only reader and nests the info_ fields
 * under an "info" object with the prefix dropped.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ThemeListData extends BaseData{

	public int cpage = 0;
	public int part = 0;
	public int type = 0;
	public String tid;
	public String tname;
	public String iconurl;
	/**
	 * Starts empty rather than null, so getJSONObject can loop over it without a check.
	 */
	public List<String> imgurl = new ArrayList<String>();
	public String info_material;
	public String info_design;
	public String info_maker;
	public String info_size;
	public String info_version;
	public String info_publish;
	public String info_downloadnum;
	public String info_fee;
	public String info_grade;

	/**
	 * Sets the tag inherited from BaseData to this class's name.
	 */
	public ThemeListData() {
		tag = "ThemeListData";
	}

	public void setType(int data) {
		type = data;
	}

	public void setCpage(int data) {
		cpage = data;
	}
	public void setPart(int data) {
		part = data;
	}
	public void setTid(String data) {
		tid = data;
	}
	public void setTname(String data) {
		tname = data;
	}
	public void setIconurl(String data) {
		iconurl = data;
	}

	public void setInfo_material(String data) {
		info_material = data;
	}
	public void setInfo_design(String data) {
		info_design = data;
	}
	public void setInfo_maker(String data) {
		info_maker = data;
	}
	public void setInfo_size(String data) {
		info_size = data;
	}
	public void setInfo_version(String data) {
		info_version = data;
	}
	public void setInfo_publish(String data) {
		info_publish = data;
	}
	public void setInfo_downloadnum(String data) {
		info_downloadnum = data;
	}
	public void setInfo_fee(String data) {
		info_fee = data;
	}
	public void setInfo_grade(String data) {
		info_grade = data;
	}



	/**
	 * cpage, part and type are not written; iconurl goes out as "icon" and imgurl as the "image"
	 * array.
	 */
	public JSONObject getJSONObject() {

		JSONObject obj = new JSONObject();

		obj.put("tid", tid);
		obj.put("tname", tname);
		obj.put("icon", iconurl);

		JSONObject infoObj = new JSONObject();
		infoObj.put("material", info_material);
		infoObj.put("design", info_design);
		infoObj.put("maker", info_maker);
		infoObj.put("size", info_size);
		infoObj.put("version", info_version);
		infoObj.put("publish", info_publish);
		infoObj.put("downloadnum", info_downloadnum);
		infoObj.put("fee", info_fee);
		infoObj.put("grade", info_grade);
		obj.put("info", infoObj);
		
		JSONArray imgArray = new JSONArray();
		for(int i = 0; i < imgurl.size(); ++i) {
			// Each element must be non-null, since toString is called on it.
			imgArray.add(imgurl.get(i).toString());
		}

		obj.put("image", imgArray);
		
	
		return obj;
	}
}
