package com.solvano.hunter.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.LogUtils;
import com.solvano.hunter.utils.UrlUtils;

import java.io.InputStream;

/**
 * Start-up config reply: the server's time offset. The request starts on a worker thread the
 * first time getInstance is called; callers poll isSucces.
 */
public class ConfigModel extends BaseModel {

	private static ConfigModel instance = null;
	/** Server time minus device time, in seconds. */
	public long timedifference = 0;

	private ConfigModel() {
		tag = "ConfigModel";
		client = DataModel.getInstance().client;
		initUrl();
	}

	private void initUrl() {
		url = UrlUtils.getConfigUrl();
	}

	public static ConfigModel getInstance(String str, Context context) {
		if (instance == null) {
			instance = new ConfigModel();
			new Thread() {
				public void run() {
					instance.getRequest();
				}
			}.start();
		}
		return instance;
	}

	/**
	 * Always returns true; the outcome is reported only through isSucces.
	 */
	@Override
	public boolean DoThing(InputStream is) {
		try {
			String result = readText(is);
			LogUtils.printWithSystemOut(result);
			JSONObject json = JSON.parseObject(result);
			// An empty body gives null; the exception marks the request as failed.
			if (!json.isEmpty()) {
				timedifference = json.getLongValue("time") - System.currentTimeMillis() / 1000;
			}
			isSucces = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSucces = false;
		}
		return true;
	}
}
