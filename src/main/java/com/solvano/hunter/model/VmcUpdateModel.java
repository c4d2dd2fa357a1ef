/*
 * Asks a server whether an update exists for the given version and parses its JSON answer. The
 * constructor builds the request URL from that version and takes the shared client from DataModel.
 * DoThing then reads the response stream line by line into one string and copies result, downurl
 * and msg into the public fields. parseItem separately turns a JSON file on disk into a
 * VmcUpdateData, returning null when the path is empty or missing, the JSON fails to parse, or the
 * object is empty.
 */
package com.solvano.hunter.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.data.VmcUpdateData;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.LogUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.UrlUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VmcUpdateModel extends BaseModel{
	/**
	 * These defaults hold until a non-empty reply arrives; fastjson getString yields null for an
	 * absent key, so a reply lacking a key replaces the default with null.
	 */
	public  String result = "0";
	public  String downurl = "";
	public  String msg = "";

	public VmcUpdateModel(String currentVmc){
		tag = "VmcUpdateModel";
		client = DataModel.getInstance().client;
		initUrl(currentVmc);
	}
	private void initUrl(String currentVmc) {
		url = UrlUtils.getVmcUpdateUrl(currentVmc);
	}
	@Override
	public boolean DoThing(InputStream in) {
		try
		{
			ClearData();
			StringBuilder xmlString=new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			while (line != null) 
			{
				xmlString.append(line);
				line = reader.readLine();
			}
			String strJson =xmlString.toString();
			LogUtils.printWithSystemOut(strJson);
			JSONObject jsonObj = JSON.parseObject(strJson);
			if(!jsonObj.isEmpty()){
				result = jsonObj.getString("result");
				downurl = jsonObj.getString("downurl");
				msg = jsonObj.getString("msg");
			}
			isSucces = true;
		} catch (Exception e)
		{
			e.printStackTrace();
			isSucces = false;
		}
		// Parse failures are reported only through isSucces, since true is returned on both paths.
		return true;
	}
	
	public static VmcUpdateData parseItem(String strFile) {
		VmcUpdateData model=null;
		if(!StringUtils.isEmpty(strFile)  && FileUtils.fileIsExists(strFile)){
			String strjson=FileUtils.readFile(strFile);
			try {
				JSONObject jsonObj = JSON.parseObject(strjson);
				if(jsonObj!=null && !jsonObj.isEmpty()){
					model = new VmcUpdateData();
					model.parseUpdateData(jsonObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return model;
	}

	
}
