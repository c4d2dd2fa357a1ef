package com.solvano.hunter.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.data.AnswerPhoneData;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.LogUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.UrlUtils;

import java.io.InputStream;

/**
 * Asks the server whether this phone can answer calls automatically, or reports that it could not.
 * The reply is not written to answerPhone.json; the callers do that.
 */
public class AnswerPhoneModel extends BaseModel {

	public boolean canAnswerPhone = true;

	public AnswerPhoneModel() {
		tag = "AnswerPhoneModel";
		client = DataModel.getInstance().client;
	}

	public void initUrl() {
		initUrl(false);
	}

	/**
	 * true: report that answering failed on this phone.
	 */
	public void initUrl(boolean failed) {
		url = UrlUtils.getAnswerPhoneUrl(failed);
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
			canAnswerPhone = json.getBooleanValue("canAnswerPhone");
			isSucces = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSucces = false;
		}
		return true;
	}

	/**
	 * Returns null when the path is empty, the file is missing, or its JSON is empty or
	 * unparsable.
	 */
	public static AnswerPhoneData parseItem(String strFile) {
		AnswerPhoneData data = null;
		if (!StringUtils.isEmpty(strFile) && FileUtils.fileIsExists(strFile)) {
			String strjson = FileUtils.readFile(strFile);
			try {
				JSONObject jsonObj = JSON.parseObject(strjson);
				if (jsonObj != null && !jsonObj.isEmpty()) {
					data = new AnswerPhoneData();
					data.parseItem(jsonObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
