/*
 * Keeps one shared description of the settings menu: a built-in list of twelve items, each with
 * status "old" or "new", and a flag telling the menu whether new entries should be shown as new.
 * The constructor builds the built-in list, derives the config file path, and then compares the
 * list against the saved JSON file to set the flag. saveNewFuncInfo writes the built-in list to
 * that file and clears the flag only when the write reports success.
 */
package com.solvano.hunter.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.solvano.R;
import com.solvano.hunter.data.SettingMenuData;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.mConfig;

public class SettingMenuModle {

	public int[] ids = { R.id.mFrame, R.id.mRingingOptimize,
			R.id.mVmcUpdate, R.id.mShare, R.id.mSuggest, R.id.mAboutLiuDing };

	public String fileName;

	public SettingMenuData SETTING_MENU_DATA_DEF = null;

	private boolean isSetMenuHaveNewFunc = false;

	private static SettingMenuModle instance = null;

	private SettingMenuModle() {

		SETTING_MENU_DATA_DEF = new SettingMenuData();

		// Items "0" to "10" are "old" and only "11" is "new". With no readable saved file, that
		// single "new" status is what makes checkSetMenuHaveNewFunc return true.
		SETTING_MENU_DATA_DEF.addItem("0",
				"old");
		SETTING_MENU_DATA_DEF.addItem("1",
				"old");
		SETTING_MENU_DATA_DEF.addItem("2",
				"old");

		SETTING_MENU_DATA_DEF.addItem("3",
				"old");
		SETTING_MENU_DATA_DEF.addItem("4",
				"old");
		SETTING_MENU_DATA_DEF.addItem("5",
				"old");
		SETTING_MENU_DATA_DEF.addItem("6",
				"old");
		SETTING_MENU_DATA_DEF.addItem("7",
				"old");

		SETTING_MENU_DATA_DEF.addItem("8",
				"old");
		SETTING_MENU_DATA_DEF.addItem("9",
				"old");
		SETTING_MENU_DATA_DEF.addItem("10",
				"old");

		SETTING_MENU_DATA_DEF.addItem("11",
				"new");

		// fileName must be assigned before the next line, because checkSetMenuHaveNewFunc reads
		// the file at this path.
		fileName = DataModel.getInstance().sdFilePath+ mConfig.PATH_solvano_CONFIG
				+ "setMenuConfig.json";
		isSetMenuHaveNewFunc = checkSetMenuHaveNewFunc();
	}

	/**
	 * Lazily creates the instance on the first call, so the file check runs only once per
	 * instance.
	 */
	public static SettingMenuModle getInstance() {
		if (instance == null) {
			instance = new SettingMenuModle();
		}
		return instance;
	}

	private void setNewFuncFlag(boolean isHaveNewFunc) {
		isSetMenuHaveNewFunc = isHaveNewFunc;
	}

	public boolean getNewFuncFlag() {
		return isSetMenuHaveNewFunc;
	}

	/**
	 * Returns null when the path is empty, the file is missing, the JSON is empty, or parsing
	 * throws before data is created. If data.parseItem throws, the partly filled object is still
	 * returned.
	 */
	public static SettingMenuData parseItem(String filePath) {

		SettingMenuData result = null;
		SettingMenuData data = null;
		if (!StringUtils.isEmpty(filePath) && FileUtils.fileIsExists(filePath)) {

			String jsoncontent = FileUtils.readFile(filePath);

			try {
				JSONObject json = JSON.parseObject(jsoncontent);
				if (json != null && !json.isEmpty()) {
					data = new SettingMenuData();
					data.parseItem(json);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			result = data;

		}
		return result;
	}

	public void saveNewFuncInfo() {
		// save the "new" status to setMenuConfig.json
		boolean isWriteDown = SETTING_MENU_DATA_DEF.writeJson(fileName);
		// update menu list status
		if (isWriteDown) {
			// Inside this branch isWriteDown is true, so the flag becomes false; a failed write
			// leaves the flag unchanged.
			setNewFuncFlag(!isWriteDown);
		}
	}

	/**
	 * Two cases are handled. A saved file with fewer items than the built-in list, for example 11
	 * against 12, yields true; equal or more yields false. With no parsable file, the result is
	 * true when any built-in item has status "new".
	 */
	private boolean checkSetMenuHaveNewFunc() {

		SettingMenuData localSetMenuConfig = parseItem(fileName);
		boolean isHaveNew = false;

		if (localSetMenuConfig != null
				&& localSetMenuConfig.getCount() < SETTING_MENU_DATA_DEF
						.getCount()) {
			isHaveNew = true;

		} else if (localSetMenuConfig == null) {
			// check SETTING_MENU_DATA_DEF item status
			for (int i = 0; i < SETTING_MENU_DATA_DEF.getCount(); i++) {
				String status = SETTING_MENU_DATA_DEF.getItem(i).getStatus();
				if (status != null && status.equals("new")) {
					isHaveNew = true;
					break;
				}
			}
		}
		return isHaveNew;
	}

}
