/*
 * Holds an update switch string and an optional DateData; parseUpdateData reads them from JSON,
 * and writeJson writes them to a file.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.mConfig;

public class VmcUpdateData {

	public String vmcUpdateSwitch;
	public DateData vmcUpdateDate;

	public void setSwitch(String data) {
		vmcUpdateSwitch = data;
	}

	public void setUpdateDate(DateData data) {
		vmcUpdateDate = data;
	}

	public boolean parseUpdateData(JSONObject obj) {

		// Defaults are set before parsing: a null object returns false with the switch at
		// mConfig.TURN_OFF and no date, but an object lacking the key sets the switch to null.
		vmcUpdateSwitch = mConfig.TURN_OFF;
		vmcUpdateDate = null;

		if (obj != null) {
			try {
				vmcUpdateSwitch = obj.getString("vmcUpdateSwitch");
				vmcUpdateDate = new DateData();
				if (!vmcUpdateDate.parseDate(obj
						.getJSONObject("vmcUpdateDate"))) {
					vmcUpdateDate = null;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;

	}
	
	public boolean writeJson(String fileName) {
		if(StringUtils.isEmpty(fileName)) { return false; }
		
		JSONObject obj = new JSONObject();

		obj.put("vmcUpdateSwitch", vmcUpdateSwitch);
		// A date whose parse failed was set to null and is left out.
		if (vmcUpdateDate != null) {
			obj.put("vmcUpdateDate", vmcUpdateDate.getDateJson());
		}
		
		FileUtils.writeFile(fileName, obj.toJSONString());

		return true;
	}

}
