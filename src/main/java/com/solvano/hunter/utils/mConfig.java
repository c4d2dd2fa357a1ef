package com.solvano.hunter.utils;

import android.content.Context;

/**
 * App-wide names: SD card folders (each ends with "/", ids are appended directly), file names,
 * DB row keys, switch values, broadcast actions and a few shared statics.
 */
public class mConfig {
	/** Server address every UrlUtils URL starts with; ends with "/". */
	public static String SERVER = "http://127.0.0.1:8765/";

	public static final String PATH_LOCAL_THEME = "localTheme/";
	public static final String PATH_MAKE_THEME = "makeTheme/";
	public static final String PATH_UNZIP_THEME = "unzipTheme/";
	public static final String PATH_THEME_ICON = "themeIcon/";
	public static final String PATH_solvano_CONFIG = "config/";
	public static final String PATH_THEME_MODEL = "themeModel/";
	public static final String PATH_THEME_UPDATE = "themeUpdate/";
	public static final String PATH_APPLY_THEME = "applyTheme/";

	public static final String PATH_BG_MODEL = "bgModel/";
	public static final String PATH_OPT_MODEL = "optModel/";
	public static final String PATH_OP_MODEL = "opModel/";
	public static final String PATH_RING_MODEL = "ringModel/";
	public static final String PATH_DECORATION_MODEL = "decorationModel/";
	public static final String PATH_BG_UPDATE = "bgUpdate/";
	public static final String PATH_ACTION_UPDATE = "actionUpdate/";

	public static final String MODEL_ICON = "icon/";
	public static final String MODEL_ZIP = "zip/";
	public static final String MODEL_UNZIP = "unzip/";
	public static final String MODEL_MAKE = "make/";
	public static final String MODEL_WF_ICON = "wficon/";
	public static final String ZIP = "zip/";
	public static final String UNZIP = "unzip/";

	public static final String FILE_THEME_CONFIG = "config.json";
	public static final String FILE_THEME_EXTRACONFIG = "extraConfig.json";
	public static final String FILE_THEME_TYPE = "themeType.json";
	public static final String THEME_UPDATE_JSON = "themeUpdate";
	public static final String THEME_UPDATE_TYPE_JSON = "themeUpdateType";
	public static final String solvano_KCIDINFO = "kcid.info";

	// Row keys of the DBModel key/value table
	public static final String DB_DATASIGN = "datasign";
	public static final String DB_KCID = "kcid";
	public static final String DB_SCID = "scid";
	public static final String DB_PHONESIGN = "phonesign";
	public static final String DB_THEMEID = "themeid";
	public static final String DB_NAME = "name";

	public static final String TURN_ON = "on";
	public static final String TURN_OFF = "off";

	public static final String FLAG_CALL_R = "com.solvano.FLAG_CALL_R";
	public static final String FLAG_SCREEN_R = "com.solvano.FLAG_SCREEN_R";
	public static final String UPDATA_ICON_IMGFLAG = "com.solvano.UPDATA_ICON_IMGFLAG";
	/** Signature permission the update broadcast is sent and received with, so other apps cannot send it. */
	public static final String SOFT_UPDATE_PERMISSION = "com.android.solvano.permission.SOFT_UPDATE";

	/** Delay (ms) after a call ends before the call screen is closed. */
	public static final long CALLING_SLEEP_TIME_OF_exit = 1500;

	public static boolean VMC_UPDATEING = false;
	public static String softVersion = "";
	public static Context solvanoContext = null;
}
