package com.solvano.hunter.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.UrlUtils;

import java.io.InputStream;

/**
 * List of one model part (1 bg, 2 opt, 3 op, 4 ring, 5 decoration), gathered from the server or
 * the list files. Entry types: 0 downloaded, 1 built-in opt, 3 server, 4 made.
 */
public class ModelListModel extends BaseModel {

	public int cpage = 0;
	public int tpage = 0;
	private int part = 0;

	public ModelListModel(int part) {
		tag = "ModelListModel";
		client = DataModel.getInstance().client;
		this.part = part;
	}

	public void initModelListUrl(int page) {
		url = UrlUtils.getModelListUrl(part, page);
	}

	/**
	 * The two built-in opt slides, which have no files on disk.
	 */
	public void readOptDefault() {
		String[] ids = {"def_opt_lr", "def_opt_ae"};
		for (String id : ids) {
			ModelListData data = new ModelListData();
			data.setTid(id);
			data.setPart(part);
			data.setType(1);
			AddData(data);
		}
	}

	public void readLocal(String SDFilePath, String TID) {
		read(SDFilePath, TID, 0);
	}

	/**
	 * Same file format as readLocal; the entries get type 4, so only writeMakeJson keeps them.
	 */
	public void readMake(String SDFilePath, String TID) {
		read(SDFilePath, TID, 4);
	}

	private void read(String SDFilePath, String TID, int type) {
		try {
			parseItem(FileUtils.readFile(UrlUtils.getLocalList(SDFilePath, TID, part)), type);
		} catch (Exception e) {
			e.printStackTrace();
			isSucces = false;
		}
	}

	/**
	 * Holds only the fetched page afterwards. Always returns true; the outcome is in isSucces.
	 */
	@Override
	public boolean DoThing(InputStream is) {
		try {
			ClearData();
			parseItem(readText(is), 3);
			isSucces = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSucces = false;
		}
		return true;
	}

	/**
	 * Entries are appended, and only when "result" is 1. An empty string adds nothing.
	 */
	private void parseItem(String str, int type) {
		if (StringUtils.isEmpty(str)) {
			return;
		}
		JSONObject json = JSON.parseObject(str);
		if (json.getIntValue("result") == 1) {
			cpage = json.getIntValue("cpage");
			tpage = json.getIntValue("tpage");
			JSONArray list = json.getJSONArray("model");
			for (int i = 0; list != null && i < list.size(); i++) {
				JSONObject item = list.getJSONObject(i);
				if (!item.isEmpty()) {
					ModelListData data = new ModelListData();
					data.setTid(item.getString("id"));
					data.setTname(item.getString("name"));
					data.setIconurl(item.getString("icon"));
					data.setWfIconurl(item.getString("wfIconurl"));
					data.setDownUrl(item.getString("downurl"));
					data.setPart(part);
					data.setType(type);
					AddData(data);
				}
			}
		}
	}

	/**
	 * First entry with this tid, or null.
	 */
	public ModelListData getModelByID(String id) {
		for (int i = 0; i < Count(); i++) {
			ModelListData data = (ModelListData) GetData(i);
			if (data.tid != null && data.tid.equals(id)) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Writes the downloaded entries (type 0) only.
	 */
	public boolean writeJson(String path) {
		return write(path, 0);
	}

	/**
	 * Writes the made entries (type 4) only.
	 */
	public boolean writeMakeJson(String path) {
		return write(path, 4);
	}

	private boolean write(String path, int type) {
		if (StringUtils.isEmpty(path)) {
			return false;
		}
		JSONObject json = new JSONObject();
		json.put("result", "1");
		json.put("cpage", "1");
		json.put("tpage", "1");
		json.put("part", Integer.toString(part));
		JSONArray model = new JSONArray();
		for (int i = 0; i < Count(); i++) {
			ModelListData item = (ModelListData) GetData(i);
			if (item.getType() == type) {
				model.add(item.getJSONObject());
			}
		}
		json.put("model", model);
		FileUtils.writeFile(path, json.toJSONString());
		return true;
	}
}
