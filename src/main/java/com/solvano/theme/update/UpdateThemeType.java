/*
 * Keeps an ordered list of id strings that is loaded from the "id" array of a JSON object and
 * written back to a file as {"id":[...]}, whole or from a start index. The list is created on
 * first use, so every accessor treats a null list as empty.
 */
package com.solvano.theme.update;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UpdateThemeType {
	private List<String> id = null;

	/**
	 * Replaces the list only when "id" is a non-empty array. Null input, a missing or empty array,
	 * or an exception returns false, and an exception mid-loop keeps the items added so far.
	 */
	public boolean parseItem(JSONObject result) {
		try {
			if(result!=null){
				JSONArray array=result.getJSONArray("id");
				if(array!=null && !array.isEmpty()){
					clearList();
					for(int i=0;i<array.size();i++){
						addItem(array.getString(i));
					}
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean writeJson(String filePath){
		if(!StringUtils.isEmpty(filePath)){
			JSONObject jsonResult = new JSONObject();
			JSONArray array=new JSONArray();
			for(int i=0;i<getItemCount();i++){
				array.add(getItem(i));
			}
			jsonResult.put("id", array);
			FileUtils.writeFile(filePath, jsonResult.toJSONString());
			return true;
		}
		return false;
	}
	
	/**
	 * Writes items from startPos on: with five items and startPos 2, items 2, 3 and 4 are saved.
	 * It returns true for any non-empty path without checking the write.
	 */
	public boolean writeJson(String filePath,int startPos){
		if(!StringUtils.isEmpty(filePath)){
			JSONObject jsonResult = new JSONObject();
			JSONArray array=new JSONArray();
			for(int i=startPos;i<getItemCount();i++){
				array.add(getItem(i));
			}
			jsonResult.put("id", array);
			FileUtils.writeFile(filePath, jsonResult.toJSONString());
			return true;
		}
		return false;
	}
	
	public void addItem(String title){
		if(id == null){
			id = new ArrayList<String>();
		}
		id.add(title);
	}
	
	public int getItemCount(){
		if(id == null){
			id = new ArrayList<String>();
		}
		return id.size();
	}
	
	public void clearList(){
		if(id != null){
			id.clear();
        }
	}
	
	/**
	 * The index must be non-negative; only the upper bound is checked here.
	 */
	public String getItem(int index){
		if(id == null || index >= id.size()){
			return null;
		}
		return id.get(index).toString();
	}
	
	public void delectItem(int index){
		if(id != null && index < id.size()){
			id.remove(index);
		}
	}

	
}
