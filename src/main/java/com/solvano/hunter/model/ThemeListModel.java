/*
 * Holds a paged list of theme entries in the inherited container. The list is filled from a
 * network response (DoThing), a cached list file (readLocal, readMake) or a bundled asset
 * (readDefault). Every source goes through parseItem, which stamps each entry with a caller-chosen
 * type code (3, 0, 4 and 1 respectively) and appends it. Only the network path may write the raw
 * response back to the cache file. writeJson and writeMakeThemeJson serialize chosen entries into
 * the same JSON shape that parseItem reads.
 */
package com.solvano.hunter.model;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.UrlUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ThemeListModel extends BaseModel {

	public String tid;
	public int cpage = 0;
	public int tpage = 0;
	/**
	 * The last "result" value read; only 1 lets parseItem read paging and entries.
	 */
	public int result = 0;
	/**
	 * Reset to 0 by initListUrl. parseItem checks this field, not its own type parameter, when
	 * deciding whether to cache.
	 */
	public int type = 0;
	public int part = 0;

	public ThemeListModel() {
		tag = "ThemeListModel";
		client = DataModel.getInstance().client;
	}

	/**
	 * Clears entries and paging but keeps tid, type and part.
	 */
	public void resetData() {
		this.ClearData();
		cpage = 0;
		tpage = 0;
		result = 0;
	}

	public void initListUrl(String TID, int mCur, int partt, int sorttype) {
		type = 0;
		url = UrlUtils.getThemeListUrl(TID, mCur, partt, sorttype);
	}

	/**
	 * Reads the cache file at the same path that parseItem writes to, without rewriting it.
	 * Entries are appended without clearing, and part is replaced by the file's own "part" when
	 * its result is 1.
	 */
	public void readLocal(String SDFilePath, String TID, int partt) {
		try {
			part = partt;
	  		String url = UrlUtils.getLocalList(SDFilePath,TID,partt);
	  		
	  		String str = FileUtils.readFile(url);
	  		parseItem(str,false,0);
		} catch (Exception e) {
			e.printStackTrace();
			isSucces = false;
		}
	}


	/**
	 * Same file as readLocal, but the entries are stamped with type 4, which writeMakeThemeJson
	 * keeps and writeJson drops.
	 */
	public void readMake(String SDFilePath, String TID, int partt) {
		try {
			part = partt;
	  		String url = UrlUtils.getLocalList(SDFilePath,TID,partt);
	  		
	  		String str = FileUtils.readFile(url);
	  		parseItem(str,false,4);
		} catch (Exception e) {
			e.printStackTrace();
			isSucces = false;
		}
	}
	
	
	public void readDefault(Context c, int partt) {
		InputStream is = null;
		try {
			part = partt;
			is = c.getAssets().open("theme_default.json");
			StringBuilder builder = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			String line = bufferedReader.readLine();
			while (line != null) {
				builder.append(line);
				line = bufferedReader.readLine();
			}
			String result = builder.toString();
    		parseItem(result,false,1);
			
    		// Assumes the asset supplied at least two entries, since the last two are taken to be
    		// the ones just appended. With fewer, the failure is caught and isSucces becomes
    		// false.
    		ThemeListData tlddef = (ThemeListData) GetData(Count()-1);
    		tlddef.setPart(partt);

    		tlddef = (ThemeListData) GetData(Count()-2);
    		tlddef.setPart(partt);
		} catch (Exception e) {
			e.printStackTrace();
			isSucces = false;
		} finally {
			try {
				if(is != null)is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Clears old entries, parses with caching enabled and type 3, and always returns true; the
	 * outcome is in isSucces.
	 */
	public boolean DoThing(InputStream is) {
		boolean c = true;
		try {
			this.ClearData();
			StringBuilder builder = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			String line = bufferedReader.readLine();
			while (line != null) {
				builder.append(line);
				line = bufferedReader.readLine();
			}
			String result = builder.toString();
			Log.i(tag, "result=" + result);
			parseItem(result,true,3);

			isSucces = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSucces = false;
			c = true;
		}
		return c;
	}

	/**
	 * getIntValue gives 0 for a missing key, so a response without "result" adds nothing. Entries
	 * whose JSON object is empty are skipped, and "info" and "image" are optional per entry.
	 */
	public void parseItem(String str,boolean isWrite, int type) throws Exception{

			JSONObject json = JSON.parseObject(str);
			if (json != null && !json.isEmpty()) {
				result = json.getIntValue("result");
				if (result == 1) {
					cpage = json.getIntValue("cpage");
		    		tpage = json.getIntValue("tpage");
		    		part = json.getIntValue("part");
		    		// The raw response is cached only for the first page while the type field is 0,
		    		// with a non-empty tid field.
		    		if(isWrite && this.type == 0 && cpage == 1 && !StringUtils.isEmpty(tid)){
		    			 // The cache path uses the "part" value just read from this response, not
		    			 // the value the request was built with.
		    			 FileUtils.writeFile(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath,tid,part),str);
		    		}
					JSONArray list = json.getJSONArray("theme");
					if (list != null && !list.isEmpty()) {
						for (int i = 0; i < list.size(); i++) {
							JSONObject item = list.getJSONObject(i);
							if (!item.isEmpty()) {
								ThemeListData data = new ThemeListData();
								data.setType(type);
								data.setCpage(cpage);
								data.setTid(item.getString("tid"));
								data.setTname(item.getString("tname"));
								data.setIconurl(item.getString("icon"));
								JSONObject info = item.getJSONObject("info");
								if(info != null && !info.isEmpty()){
									data.setInfo_material(info.getString("material"));
									data.setInfo_design(info.getString("design"));
									data.setInfo_maker(info.getString("maker"));
									data.setInfo_size(info.getString("size"));
									data.setInfo_version(info.getString("version"));
									data.setInfo_publish(info.getString("publish"));
									data.setInfo_downloadnum(info.getString("downloadnum"));
									data.setInfo_fee(info.getString("fee"));
									data.setInfo_grade(info.getString("grade"));
								}
								JSONArray imglist = item.getJSONArray("image");
								if(imglist != null && !imglist.isEmpty()){
									for (int j = 0; j < imglist.size(); j++) {
										data.imgurl.add(imglist.getString(j));
									}
								}
								this.AddData(data);
							}
						}
					}
				}
			}
	}

	/**
	 * Returns the first entry whose tid matches, skipping entries of type -1, or null if none
	 * match.
	 */
	public ThemeListData getThemeByID(String tid2) {
		ThemeListData result = null;
		int count = Count();
		for (int i = 0; i < count; i++) {
			ThemeListData data = (ThemeListData) GetData(i);
			if(data.type != -1){
				if (data.tid != null && data.tid.equals(tid2)) {
					result = data;
					break;
				}
			}
		}
		return result;
	}
	
	public void appendTheme(ThemeListData tempdata) {
		AddData(tempdata,1);
	}

	/**
	 * Header values are written as the string "1", which parseItem's getIntValue reads back as 1,
	 * so the file can be reloaded. The last two entries and entries of type 2 or 4 are left out;
	 * with fewer than three entries the theme array is empty. Returns true for any non-empty path,
	 * whatever the write does.
	 */
	public boolean writeJson(String path){
		if(!StringUtils.isEmpty(path)){
			JSONObject json = new JSONObject();
			json.put("result","1");
			json.put("cpage","1");
			json.put("tpage","1");
			json.put("part", Integer.toString(part));
			JSONArray theme = new JSONArray();
			for (int i = 0; i < Count() - 2; i++) {
				ThemeListData item = (ThemeListData) GetData(i);
				if(item.type != 2 && item.type != 4){
					theme.add(item.getJSONObject());
				}
			}
			json.put("theme", theme);
			FileUtils.writeFile(path, json.toJSONString());
			return true;
		}
		return false;
	}
	
	/**
	 * Mirrors writeJson but keeps only type 4 entries, again excluding the last two entries.
	 */
	public boolean writeMakeThemeJson(String path){
		if(!StringUtils.isEmpty(path)){
			JSONObject json = new JSONObject();
			json.put("result","1");
			json.put("cpage","1");
			json.put("tpage","1");
			json.put("part", Integer.toString(part));
			JSONArray theme = new JSONArray();
			for (int i = 0; i < Count() - 2; i++) {
				ThemeListData item = (ThemeListData) GetData(i);
				if(item.type == 4){
					theme.add(item.getJSONObject());
				}
			}
			json.put("theme", theme);
			FileUtils.writeFile(path, json.toJSONString());
			return true;
		}
		return false;
	}
}
