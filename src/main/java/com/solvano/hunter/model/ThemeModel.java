/*
 * Theme packages are zip files. A bundled asset (creatDefaultTheme, getDefaultTheme) is first
 * copied into an unzip folder on the SD card path and unpacked from there, a zip at a given path
 * (getTheme) is unpacked in place, and the backup (getBackupTheme) is copied as a folder. Only
 * THEME_PART_THEME leaves lasting files; the other parts go through a temp folder that is deleted
 * again. The ringtone methods work in a chain: parseTheme reads the theme's config, getringpath
 * resolves the bell file through the ring model list, and getRingUri turns it into a content URI
 * for the contacts provider or RingtoneManager.
 */
package com.solvano.hunter.model;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvano.contact.ContactIdQueryer;
import com.solvano.hunter.data.CallData;
import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.data.ThemeBellData;
import com.solvano.hunter.data.ThemeData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.LogUtils;
import com.solvano.hunter.utils.MyZipUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.mConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that unpack theme zip packages, mostly into dataFilePath/current, and apply a
 * theme's bell as a contact's or the phone's ringtone.
 */
public class ThemeModel extends BaseModel {
	public ThemeModel() {
		tag = "ThemeModel";
	}

	/**
	 * Source kinds used by appendThemeBG: THEME_TYPE_DEFAUTL means a bundled asset,
	 * THEME_TYPE_CURRENT a zip path, and THEME_TYPE_BACKUP the backup folder.
	 */
	public static final int THEME_TYPE_DEFAUTL = 10;//默认主题
	public static final int THEME_TYPE_CURRENT = 11;//当前主题
	public static final int THEME_TYPE_BACKUP = 12;//备份主题

	/**
	 * Parts accepted by getDefaultTheme, getBackupTheme and getTheme; only THEME_PART_THEME has an
	 * action in their switches, so the other parts do nothing beyond the temp unpack.
	 */
	public static final int THEME_PART_THEME = 0;//主题
	public static final int THEME_PART_BG = 1;//背景
	public static final int THEME_PART_INFO = 2;//信息
	public static final int THEME_PART_OPT = 3;//动作
	/**
	 * Returns null when item is empty, names no existing file, parses to null or to an empty
	 * object, or parsing throws; otherwise returns a ThemeData filled from the root object. The
	 * raw JSON is printed before parsing.
	 */
	public static ThemeData parseTheme(String item) {
        ThemeData cd = null;
        if (!StringUtils.isEmpty(item)
                && FileUtils.fileIsExists(item)) {
            String json = FileUtils.readFile(item);
            LogUtils.printWithSystemOut(json);
            try {
                JSONObject root = JSON.parseObject(json);
                if (root == null) {
                    return cd;
                }
                if (!root.isEmpty()) {
                    cd = new ThemeData();
                    cd.parseTheme(root);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cd;
    }
	/**
	 * Installs the bundled theme only when filesDir/current has no theme config file yet, and
	 * otherwise does nothing. The asset is copied onto the SD card, unzipped into current, and
	 * then the copy is deleted. Errors are only printed, so while the config is still missing the
	 * next call tries again.
	 */
	public static void creatDefaultTheme(Context context,String filename) {
		InputStream is = null;
		try {
			if(!FileUtils.fileIsExists(context.getFilesDir().getPath()+"/current/" +mConfig.FILE_THEME_CONFIG))
			{
				AssetManager assetManager = context.getAssets();
				is = assetManager.open(filename);
				FileUtils.copyInputToFile(is, DataModel.getMySDCard()+ mConfig.PATH_UNZIP_THEME+filename);
				MyZipUtils.UnZipFolder(DataModel.getMySDCard()+mConfig.PATH_UNZIP_THEME+filename, context.getFilesDir().getPath()+"/current");
				FileUtils.delFile(DataModel.getMySDCard()+ mConfig.PATH_UNZIP_THEME+filename);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Copies asset Package to sdFilePath + PATH_UNZIP_THEME + Package. For THEME_PART_THEME that
	 * zip replaces dataFilePath/current; for other parts it is unpacked into a temp folder that
	 * the finally block removes. Returns false if any step throws.
	 */
	public static boolean getDefaultTheme(Activity act, String Package,int type){
		InputStream is = null;
		boolean result = true;
		try {
			AssetManager assetManager = act.getAssets();
			is = assetManager.open(Package);
			FileUtils.copyInputToFile(is, DataModel.getInstance().sdFilePath +mConfig.PATH_UNZIP_THEME+Package);
			if(type != THEME_PART_THEME){
				MyZipUtils.UnZipFolder(DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME + Package,
						DataModel.getInstance().sdFilePath +mConfig.PATH_UNZIP_THEME+"temp");
			}
			switch(type){
			case THEME_PART_THEME:
				// Removing the old current folder first keeps files of the previous theme from
				// staying beside the new one.
				FileUtils.delFolder(DataModel.getInstance().dataFilePath+"/current") ;
				MyZipUtils.UnZipFolder(DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME + Package,
						DataModel.getInstance().dataFilePath+"/current");
				break;
			case THEME_PART_BG:
				break;
			case THEME_PART_INFO:
				break;
			case THEME_PART_OPT:
				break;
			}
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}finally{
			// This runs on success and failure alike, so the temp folder and the copied zip are
			// removed either way; an IOException on close is only printed.
			try {
				if(type != THEME_PART_THEME){
					FileUtils.delFolder(DataModel.getInstance().sdFilePath +mConfig.PATH_UNZIP_THEME+"temp");
				}
				FileUtils.delFile(DataModel.getInstance().sdFilePath +mConfig.PATH_UNZIP_THEME+Package);
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Restores the theme by deleting dataFilePath/current and copying dataFilePath/backup in its
	 * place; act is not used. For other parts nothing happens and true is returned.
	 */
	public static boolean getBackupTheme(Activity act, int type){
		boolean result = true;
		try {
			switch(type){
			case THEME_PART_THEME:
				FileUtils.delFolder(DataModel.getInstance().dataFilePath + "/current");
				FileUtils.copy(DataModel.getInstance().dataFilePath + "/backup", DataModel.getInstance().dataFilePath + "/current");
				break;
			case THEME_PART_BG:
				break;
			case THEME_PART_INFO:
				break;
			case THEME_PART_OPT:
				break;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * path is a zip file. For THEME_PART_THEME it replaces current; if the first unzip throws,
	 * current is cleared again and UnZipFolder_EX is tried, and the returned value reflects that
	 * second attempt. For other parts a failure returns false with no retry.
	 */
	public static boolean getTheme(String path,int type){
		boolean result = true;
		try {
			if(type != THEME_PART_THEME){
				MyZipUtils.UnZipFolder(path,
						DataModel.getInstance().sdFilePath +mConfig.PATH_UNZIP_THEME + "/temp");
			}
			switch(type){
			case THEME_PART_THEME:
				FileUtils.delFolder(DataModel.getInstance().dataFilePath + "/current");
				MyZipUtils.UnZipFolder(path, DataModel.getInstance().dataFilePath+ "/current");
				break;
			case THEME_PART_BG:
				break;
			case THEME_PART_INFO:
				break;
			case THEME_PART_OPT:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			if(type == THEME_PART_THEME){
				// retry the whole theme with the alternative unzip routine
				FileUtils.delFolder(DataModel.getInstance().dataFilePath + "/current");
				try {
					MyZipUtils.UnZipFolder_EX(path, DataModel.getInstance().dataFilePath + "/current");
					result = true;
				} catch (Exception e1) {
					e1.printStackTrace();
					result = false;
				}
			}
		}finally{
			if(type != THEME_PART_THEME){
				FileUtils.delFolder(DataModel.getInstance().sdFilePath +mConfig.PATH_UNZIP_THEME+"/temp");
			}
		}

		return result;
	}
	/**
	 * Routes the background part to one of the three sources by type, and any other type returns
	 * false without touching files. Package is the asset name for THEME_TYPE_DEFAUTL and the zip
	 * path for THEME_TYPE_CURRENT, and is ignored for THEME_TYPE_BACKUP.
	 */
	public static boolean appendThemeBG(Activity act, String Package,int type){
		boolean result = false;
		switch (type) {
		case THEME_TYPE_DEFAUTL:
			result = ThemeModel.getDefaultTheme(act, Package, THEME_PART_BG);
			break;
		case THEME_TYPE_CURRENT:
			result = getTheme(Package,THEME_PART_BG);
			break;
		case THEME_TYPE_BACKUP:
			result = getBackupTheme(act, THEME_PART_BG);
			break;
		default:
			break;
		}
		return result;
	}
	/**
	 * Finds the theme folder by tld.tid: type 4 themes are under PATH_MAKE_THEME and all others
	 * under PATH_UNZIP_THEME. The contact's ringtone is set only when that folder's config parses
	 * and has a bell; otherwise the method returns without a change.
	 */
	public static void setThemeRing(Context act, ThemeListData tld, String mobile, String name){
		String path ;
		if(tld.type == 4){
			path = DataModel.getInstance().sdFilePath + mConfig.PATH_MAKE_THEME + tld.tid;
		}else{
			path = DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME + tld.tid;
		}
		ThemeData td = parseTheme(path + "/" + mConfig.FILE_THEME_CONFIG);
		if(td != null && td.themeBell != null){
			setThemeRing(act, td,mobile,name);
		}
	}
	/**
	 * The bell's ringtone URI is stored as the contact's CUSTOM_RINGTONE; the contact is left
	 * unchanged when there is none.
	 */
	public static void setThemeRing(Context act, ThemeData themed, String mobile, String name) {
		ContentValues values = new ContentValues();
		Uri ringUri = getRingUri(act, themed);
		if (ringUri != null) {
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringUri.toString());
			// The selection is "_id=" followed by the queried id, so the update touches only the
			// contact whose row id matches.
			String rawContactId = ContactIdQueryer.QueryContactId(act,mobile,name);
			act.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.CommonDataKinds.Phone._ID+"="+rawContactId, null);
		}
	}
	/**
	 * For "system_type" bells, url is used directly as the ringtone URI. Otherwise the bell file
	 * is registered in MediaStore and its content URI is returned; null when that fails.
	 */
	private static Uri getRingUri(Context act, ThemeData themed) {
		ThemeBellData themebelldata = themed.themeBell;
		Uri newUri = null;
		// equals is called on getMusicType(), so a bell whose music type is null throws
		// NullPointerException here.
		if(themebelldata.getMusicType().equals("system_type")){
			newUri = Uri.parse(themebelldata.url);
		}else{
			// getringpath returns null when the bell's id is not in the ring model list, and then
			// no URI is produced.
			String path = getringpath(act,themed);
			if (path != null) {
				Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				// Looks for a MediaStore audio row whose DATA column equals the file path, ordered
				// by _ID, so the first row has the lowest id.
				Cursor musiccursor = act.getContentResolver().query(uri, null,
						MediaStore.MediaColumns.DATA + "=?",new String[] { path },
						MediaStore.Audio.Media._ID);
				try {
				// The file already has a MediaStore row, so it is flagged as a ringtone. If no row
				// gets updated, there is no URI.
				if (musiccursor.moveToFirst()) {
					String _id = musiccursor.getString(0);// 歌曲的在数据库中的ID
					ContentValues cv = new ContentValues();
					cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);// 类型为铃声
					cv.put(MediaStore.Audio.Media.IS_MUSIC, true);
					cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					cv.put(MediaStore.Audio.Media.IS_ALARM, false);
					int updatacount = act.getContentResolver().update(uri, cv,
							MediaStore.MediaColumns.DATA + "=?", new String[] { path });
					if (updatacount < 1) {
						musiccursor.close();
						return null;
					}
					newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
				} else {
					Log.d("ringtone", "媒体库中没有此文件");
					// With no row yet, the file is inserted as a new entry flagged as a ringtone
					// and titled with the bell name, using the content URI that
					// getContentUriForPath picks for that path.
					File sdfile = new File(path);
					ContentValues values1 = new ContentValues();
					values1.put(MediaStore.MediaColumns.DATA,sdfile.getAbsolutePath());
					values1.put(MediaStore.MediaColumns.TITLE,themebelldata.name);
					values1.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
					values1.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values1.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values1.put(MediaStore.Audio.Media.IS_ALARM, false);
					values1.put(MediaStore.Audio.Media.IS_MUSIC, true);
					Uri musicuri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
					newUri = act.getContentResolver().insert(musicuri, values1);
				}
				// insert can return null. In that case the ringtone is left as it is.
				} finally {
					musiccursor.close();
				}
			}
		}
		return newUri;
	}
	/**
	 * Resolves the folder the same way as the ThemeListData overload of setThemeRing. The bell
	 * becomes the default ringtone only when the config parses and has a bell.
	 */
	public static void setVoice(Context context, ThemeListData tld) {
		String path ;
		if(tld.type == 4){
			path = DataModel.getInstance().sdFilePath + mConfig.PATH_MAKE_THEME + tld.tid;
		}else{
			path = DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME + tld.tid;
		}
		ThemeData td = parseTheme(path + "/" + mConfig.FILE_THEME_CONFIG);
		if(td != null && td.themeBell != null){
			setVoice(context, td);
		}
	}
	/**
	 * With the ring switch of callconfig.json on, the theme's bell becomes the phone's default
	 * ringtone; with it off or unset, the ringtone stays as it is.
	 */
	public static void setVoice(Context context, ThemeData td) {
		// callconfig.json is read again on every call, so a change to the ring switch takes effect
		// on the next call.
		CallData callData = CallDataModel.parseItem(DataModel.getInstance().sdFilePath
				+ mConfig.PATH_solvano_CONFIG + "callconfig.json");
		if (callData != null && callData.getCallRingData() != null
				&& mConfig.TURN_ON.equals(callData.getCallRingData().playRingSwitch)) {
			Uri ringUri = getRingUri(context, td);
			if (ringUri != null) {
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringUri);
			}
		}
	}
	/**
	 * Looks up the ring model entry with the bell's id and returns null when there is none. For
	 * entries whose type is not 4, the url is prefixed with the part's unzip path and the entry's
	 * tid, and the result is written back into themeBell.url. For example, url "/a.mp3", unzip
	 * path P and tid "7" give P + "7" + "/a.mp3".
	 */
	private static String getringpath(Context act,ThemeData td){
		if(td == null || td.themeBell == null){
			return null;
		}
		ThemeBellData themebellData = td.themeBell;
		ModelListModel ringLM=DataModel.getInstance().getRingLM(act);
		ModelListData ringData=ringLM.getModelByID(themebellData.id);
		if(ringData != null){
			if(ringData.getType() != 4){
				String modelPath = UrlUtils.getModelUnZipPath(ringData.getPart());
				// Once the url has been rewritten it contains modelPath, so this check stops a
				// second call from adding the prefix twice.
				if(themebellData.url.indexOf(modelPath) < 0){
					themebellData.url = modelPath + ringData.tid + themebellData.url;
				}
			}
			return themebellData.url;
		}
		return null;
	}
}
