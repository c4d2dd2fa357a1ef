/*
 * BaseData node for one list entry: an id, a name, two icon URLs and a download URL. It also keeps
 * private part and type numbers, which have only a getter and a setter.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;

public class ModelListData extends BaseData {
	public String tid;
	public String tname;
	public String wfIconurl;
	public String iconurl;
	public String downurl;

	private int part = 0;
	private int type = 0;

	public  ModelListData(){
		tag = "ModelListData";
	}

	public void setTid(String id){
		tid = id;
	}

	public void setTname(String name){
		tname = name;
	}

	public void setWfIconurl(String snow) {
		wfIconurl = snow;
	}

	public void setIconurl(String did) {
		iconurl = did;
	}

	public void setDownUrl(String durl){
		downurl = durl;
	}

	public void setPart(int part) {
		this.part = part;
	}
	
	public int getPart() {
		return part;
	}

	public void setType(int type){
		this.type = type;
	}
	
	public int getType() {
		return type;
	}

	/**
	 * Three keys differ from their field names: tid is written as "id", tname as "name" and
	 * iconurl as "icon". The part and type numbers are not written.
	 */
	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		json.put("id", tid);
		json.put("name", tname);
		json.put("icon", iconurl);
		json.put("wfIconurl", wfIconurl);
		json.put("downurl", downurl);
		return json;
	}
}
