package com.solvano.hunter.utils;

import android.net.Uri;

import com.solvano.hunter.model.DataModel;

/**
 * Server URLs, all built on mConfig.SERVER, and the local paths of downloaded or made themes,
 * models and list files.
 */
public class UrlUtils {

	/** Model part 1 bg, 2 opt, 3 op, 4 ring, 5 decoration. */
	private static String getModelPath(int part) {
		String[] dirs = { mConfig.PATH_BG_MODEL, mConfig.PATH_OPT_MODEL, mConfig.PATH_OP_MODEL,
				mConfig.PATH_RING_MODEL, mConfig.PATH_DECORATION_MODEL };
		return DataModel.getInstance().sdFilePath + dirs[part - 1];
	}

	/** Downloaded theme package. */
	public static String getThemeFile(String tid) {
		return DataModel.getInstance().sdFilePath + mConfig.PATH_THEME_MODEL + tid + ".solvano.theme";
	}

	/** List file of one kind ("local", "make", ...) and part in baseDir. */
	public static String getLocalList(String baseDir, String tid, int part) {
		return baseDir + tid + "_" + part + ".json";
	}

	public static String getModelUnZipPath(int part) {
		return getModelPath(part) + mConfig.MODEL_UNZIP;
	}

	public static String getModelMakePath(int part) {
		return getModelPath(part) + mConfig.MODEL_MAKE;
	}

	public static String getModelIconPath(int part) {
		return getModelPath(part) + mConfig.MODEL_ICON;
	}

	public static String getModeZipFile(String id, int part) {
		return getModelPath(part) + mConfig.MODEL_ZIP + id;
	}

	public static String getThemeListUrl(String tid, int page, int part, int sort) {
		return mConfig.SERVER + "theme/list?tid=" + tid + "&page=" + page + "&part=" + part + "&sort=" + sort;
	}

	public static String getThemeTypeUrl() {
		return mConfig.SERVER + "theme/types";
	}

	public static String getThemeDownloadUrl(String tid, int part) {
		return mConfig.SERVER + "theme/download?tid=" + tid + "&part=" + part;
	}

	public static String getModelListUrl(int part, int page) {
		return mConfig.SERVER + "model/list?part=" + part + "&page=" + page;
	}

	/** failed false asks whether this phone can auto-answer, true reports a failed auto-answer. */
	public static String getAnswerPhoneUrl(boolean failed) {
		return mConfig.SERVER + "answerphone?ua=" + Uri.encode(DataModel.getInstance().mobileUA) + "&failed=" + (failed ? 1 : 0);
	}

	public static String getConfigUrl() {
		return mConfig.SERVER + "config";
	}

	public static String getSoftUpdateUrl(String timeDiff) {
		return mConfig.SERVER + "soft/update?version=" + Uri.encode(mConfig.softVersion) + "&timediff=" + timeDiff;
	}

	public static String getVmcUpdateUrl(String vmcVersion) {
		return mConfig.SERVER + "vmc/update?version=" + vmcVersion;
	}
}
