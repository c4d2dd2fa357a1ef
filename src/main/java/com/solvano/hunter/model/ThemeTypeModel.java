/*
 * Keeps the list of theme types, built from a network response or from a cached copy of it under
 * dataFilePath. DoThing reads the whole response stream, parses it into ThemeTypeData entries
 * through AddData, and writes the text to the cache file only when its result field is 1.
 * readLocal rebuilds the list from that cache file.
 */
package com.solvano.hunter.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.data.ThemeTypeData;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.mConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ThemeTypeModel extends BaseModel {
	/**
	 * Holds the result field of the last parsed JSON, where 1 means the themetype array was read.
	 * It is not updated for an empty string or an empty object.
	 */
	public int result = 0;
	private String fileName = "";
	public ThemeTypeModel(){
		tag = "ThemeTypeModel";
		client = DataModel.getInstance().client;
		fileName = DataModel.getInstance().dataFilePath + "/" + mConfig.FILE_THEME_TYPE;
		initUrl();
	}
	public void initUrl() {
		url = UrlUtils.getThemeTypeUrl();
	}
	public void readLocal(){
		try {
			String str = FileUtils.readFile(fileName);
			parseJson(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean DoThing(InputStream is) {
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine();
			while (line != null){
				System.out.println(line);
				sb.append(line);
				line = br.readLine();
			}
			String str = sb.toString();
			this.parseJson(str);
			// Parsing runs before the write, so a response that fails to parse throws first and is
			// never cached.
			if (!StringUtils.isEmpty(str) && JSON.parseObject(str).getIntValue("result") == 1) {
				FileUtils.writeFile(fileName, str);
			}
			isSucces = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSucces = false;
		}
		return true;
	}
	private void parseJson(String str) throws Exception{
		if(StringUtils.isEmpty(str)){
			return;
		}
		// ClearData runs before the empty-object check, so an empty object still empties the list,
		// while an empty string keeps the old list.
		ClearData();
		JSONObject jo = JSON.parseObject(str);
		if(jo.isEmpty()){
			return;
		}
		result = jo.getIntValue("result");
		if (result == 1) {
			JSONArray jArray = jo.getJSONArray("themetype");
			if(jArray == null){
				return;
			}
			if(jArray.isEmpty()){
				return;
			}
			for(int i = 0;i< jArray.size(); i++){
				JSONObject item = jArray.getJSONObject(i);
				// Empty entries are skipped, so the list can end up shorter than the array.
				if(item.isEmpty()){
					continue;
				}
				ThemeTypeData ttd = new ThemeTypeData();
				ttd.setTid(item.getString("tid"));
				ttd.setTname( item.getString("tname"));
				AddData(ttd);
			}
		}
		return;
	}
}
