/*
 * Fetches software update details. The constructor takes a time string, builds the request URL
 * from it, and borrows the shared client. DoThing then reads the response stream into one string,
 * joining lines without separators, logs it, parses it as JSON, and copies the "url", "oldInfo"
 * and "newInfo" values into public fields.
 */
package com.solvano.hunter.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.LogUtils;
import com.solvano.hunter.utils.UrlUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SoftUpdateModel extends BaseModel {

	private String time = null;
	public String softUrl;
	public String oldInfo;
	public String newInfo;
	public Context context;
	public long timedifference = 0;
	public SoftUpdateModel(String str, Context context) {
		tag = "ConfigModel";
		client = DataModel.getInstance().client;
		this.context = context;
		time = str;
		initUrl(time);
	}

	public void initUrl(String str) {
		url = UrlUtils.getSoftUpdateUrl(str);
	}

	/**
	 * Returns true on both success and failure; callers must read isSucces. Any exception,
	 * including a parse that cannot be read as an object, sets isSucces to false and leaves fields
	 * from earlier calls untouched.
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
			String result2 = builder.toString();
			LogUtils.printWithSystemOut(result2);

			JSONObject json = JSON.parseObject(result2);
			if (!json.isEmpty()) {
				softUrl = json.getString("url");
				oldInfo = json.getString("oldInfo");
				newInfo = json.getString("newInfo");
			}

			isSucces = true;
		} catch (Exception e) {
			 e.printStackTrace();
			isSucces = false;
			c = true;
		}
		return c;
	}

}
