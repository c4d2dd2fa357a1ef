package com.solvano.hunter.model;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.solvano.hunter.android.ImageAndTextListAdapter;
import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.data.ThemeData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.utils.CustomerHttpClient;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.Utils;
import com.solvano.hunter.utils.mConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.client.HttpClient;

/**
 * The Class DataModel.
 */
public class DataModel {
	
	/** The instance. */
	private static DataModel instance = null;
	
	/** The kidtype. */
	private KCIDTYPE kidtype;
	
	/** The sd file path. */
	public String sdFilePath = "";
	
	/** The data file path. */
	public String dataFilePath = "";
	
	/** The imei. */
	public String imei = "0";
	
	/** The imsi. */
	public String imsi = "";
	
	/** The sw. */
	public int sw = 480;
	
	/** The sh. */
	public int sh = 800;
	
	/** The sd. */
	public int sd = 200;
	
	/** The dip. */
	public float dip = 1.0f;
	
	/** The mobile ua. */
	public String mobileUA = "android_solvano";
	
	/** The kcid. */
	public String kcid = "0";
	
	/** The scid. */
	public String scid = "1";
	
	/** The data sign. */
	public String datasign = "0";
	
	/** The theme id. */
	public String themeID = "default1";
	
	/** The pid. */
	public String pid = "0";
	
	/** The self name. */
	public String selfName = "卡徒";
	
	/** The client. */
	public HttpClient client = CustomerHttpClient.getHttpClient();
	
	/** The temp index. */
	public int tempIndex = 0;
	
	/** The adapter. */
	public ImageAndTextListAdapter adapter = null;
	
	/** The tlm. */
	public ThemeListModel tlm = null;
	
	/** The td. */
	private ThemeData td = null;
	
	/** The is exit. */
	public boolean isExit = false;
	
	/** The dm. */
	public DownloadModel dm = null;
	
	/** The op lm. */
	private ModelListModel opLM = null;
	
	/** The opt lm. */
	private ModelListModel optLM = null;
	
	/** The bg lm. */
	private ModelListModel bgLM = null;
	
	/** The ring lm. */
	private ModelListModel ringLM = null;
	
	/** The decora lm. */
	private ModelListModel decoraLM = null;
	
	/** The Constant UUIDLENGTH. */
	private final int UUIDLENGTH = 36;

	/**
	 * Instantiates a new data model.
	 */
	private DataModel() {
		// The SD card root is fixed once, when the instance is built. getMySDCard recomputes it on
		// every call.
		this.sdFilePath = Utils.getSDCardPath() + "/solvano/";
	}
	
	/**
	 * Gets the my sd card.
	 *
	 * @return the my sd card
	 */
	public static String getMySDCard(){
		return Utils.getSDCardPath() + "/solvano/";
	}
	
	/**
	 * Method_getInstance.
	 *
	 * @return DataModel 
	 */
	public static DataModel getInstance() {
		// The instance is created lazily on the first call and shared after that.
		if (instance == null) {
			instance = new DataModel();
		}
		return instance;
	}
	
	/**
	 * Sets the index and adapter.
	 *
	 * @param index the index
	 * @param adapter the adapter
	 */
	public void setIndexAndAdapter(int index,ImageAndTextListAdapter adapter){
		tempIndex = index;
		this.adapter = adapter;
		return;
	}
	
	/**
	 * Sets the tlm.
	 *
	 * @param tlm the new tlm
	 */
	public void setTlm(ThemeListModel tlm){
		this.tlm = tlm;
		return;
	}
	
	/**
	 * Method_initDataPath.
	 */
	public void initDataPath() {
		// This must run before getThemeData. With dataFilePath still empty, the theme path would
		// become "/current/" plus the config name.
		this.dataFilePath = this.sdFilePath + mConfig.PATH_LOCAL_THEME;
		return;
	}
	
	/**
	 * Inits the system data.
	 *
	 * @param context the activity
	 */
	public void initSystemData(Activity context) {

		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		this.sw = metric.widthPixels;
		this.sh = metric.heightPixels;
		this.sd = metric.densityDpi;
		this.dip = metric.density;

		TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.mobileUA = Build.MODEL;
		// Both TelephonyManager calls can return null, for example when no SIM is present.
		this.imsi = phoneMgr.getSubscriberId();
		this.imei = phoneMgr.getDeviceId();

		if (this.imsi != null) {
			// These two IMSI values are stored as "0". A null IMSI stays null.
			if (this.imsi.equals("460030911111111")|| this.imsi.equals("000000000000000")) {
				this.imsi = "0";
			}
		}
		
		// A kcid counts as set only when it is 36 characters long, the length of UUID.toString()
		// (8-4-4-4-12 hex digits plus four hyphens). The field starts as "0", so the branch below
		// runs unless a full-length value was already loaded.
		if (kcid.length() != UUIDLENGTH) {
			
			// An id read back from the SD card file is copied into the database so both stores
			// hold the same value. A new random id is made only when neither holds one.
			if(getKcidConfigvalue()){
				saveKcidToDB(context);
			}
			else{
				UUID uuid = UUID.randomUUID();
				kcid = uuid.toString();
				saveKcidToDB(context);
				saveKcidToConfig();
			}
		}else{
			// The id is already valid, so the SD card file is rewritten to match it.
			saveKcidToConfig();
		}
		return;
	}
	
	/**
	 * Gets the kcid configvalue.
	 *
	 * @return the kcid configvalue
	 */
	private boolean getKcidConfigvalue(){
		boolean rec = false;
		
		String kcidfile = this.sdFilePath + mConfig.PATH_solvano_CONFIG
				+ mConfig.solvano_KCIDINFO;
		File conf = new File(kcidfile);
		if (conf.exists()) {
			
			String kcidstr = null;
			FileInputStream inputstream = null;
			try {
				inputstream = new FileInputStream(conf);
				byte[] buffer = new byte[UUIDLENGTH+4];

				while (inputstream.read(buffer)>-1) {
					kcidstr = new String(buffer);
				}
				
				// An empty file makes the first read return -1, so kcidstr stays null and trim()
				// throws. The catch below then leaves rec false.
				String kcidstr1 = kcidstr.trim();
				if(kcidstr1 != null && kcidstr1.length() == UUIDLENGTH){
					kcid = kcidstr1;
					rec = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Utils.closeQuietly(inputstream);
			}
		}
		
		
		return rec;
	}
	
	/**
	 * Method_saveKcidToDB.
	 *@param context Context
	 */
	public void saveKcidToDB(Context context){
		DataModel.saveDBData(context, mConfig.DB_KCID, kcid);
		return;
	}
	
	/**
	 * Method_saveKcidToConfig.
	 */
	public void saveKcidToConfig(){
		boolean issdcardready = Utils.isSDCardReady();
		if(issdcardready){
			String kcidfile = sdFilePath + mConfig.PATH_solvano_CONFIG
					+ mConfig.solvano_KCIDINFO;
			File conf = new File(kcidfile);
			if (!conf.exists()) {
				try {
					// If the file cannot be created, nothing is written. An IOException instead
					// falls through to the write attempt below.
					boolean isSucess = conf.createNewFile();
					// 创建文件失败！
					if (!isSucess) {
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			FileOutputStream outstream = null;
			try{
				// The file is opened with append set to false, so it holds exactly the kcid bytes
				// with no line break. That is the form getKcidConfigvalue reads back.
				outstream = new FileOutputStream(conf, false);
				outstream.write(kcid.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Utils.closeQuietly(outstream);
			}
		}
		return;
	}
	
	/**
	 * Inits the client.
	 */
	public void initClient() {
		if (client != null) {
			// The old client reference is dropped and a fresh one is fetched.
			client = null;
		}
		client = CustomerHttpClient.getHttpClient();
		return;
	}

	/**
	 * Method_initSelf.
	 */
	public void initSelf() {
		// The root is created first, and each parent directory is made before its subdirectories.
		FileUtils.makeDir(this.sdFilePath);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_UNZIP_THEME);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_LOCAL_THEME);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_MAKE_THEME);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_THEME_ICON);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_solvano_CONFIG);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_THEME_MODEL);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_THEME_UPDATE);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_APPLY_THEME);

		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_OP_MODEL);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_BG_MODEL);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_OPT_MODEL);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_DECORATION_MODEL);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_BG_UPDATE);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_ACTION_UPDATE);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_RING_MODEL);

		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_OP_MODEL
				+ mConfig.MODEL_ICON);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_OP_MODEL
				+ mConfig.MODEL_ZIP);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_OP_MODEL
				+ mConfig.MODEL_UNZIP);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_OP_MODEL
				+ mConfig.MODEL_MAKE);

		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_OPT_MODEL
				+ mConfig.MODEL_ICON);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_OPT_MODEL
				+ mConfig.MODEL_ZIP);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_OPT_MODEL
				+ mConfig.MODEL_UNZIP);

		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_BG_MODEL
				+ mConfig.MODEL_WF_ICON);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_BG_MODEL
				+ mConfig.MODEL_ICON);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_BG_MODEL
				+ mConfig.MODEL_ZIP);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_BG_MODEL
				+ mConfig.MODEL_UNZIP);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_BG_MODEL
				+ mConfig.MODEL_MAKE);

		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_DECORATION_MODEL
				+ mConfig.MODEL_ICON);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_DECORATION_MODEL
				+ mConfig.MODEL_ZIP);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_DECORATION_MODEL
				+ mConfig.MODEL_UNZIP);

		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_BG_UPDATE
				+ mConfig.UNZIP);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_BG_UPDATE + mConfig.ZIP);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_ACTION_UPDATE
				+ mConfig.UNZIP);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_ACTION_UPDATE
				+ mConfig.ZIP);

		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_RING_MODEL + mConfig.MODEL_ZIP);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_RING_MODEL
				+ mConfig.MODEL_UNZIP);
		FileUtils.makeDir(this.sdFilePath + mConfig.PATH_RING_MODEL
				+ mConfig.MODEL_MAKE);
		return;
	}
	
	/**
	 * Sets the data sign.
	 *
	 * @param context the context
	 * @param sign the sign
	 */
	public void setDataSign(Context context ,String sign){
		this.datasign = sign;
		if (context != null) {
			// With a null context only the in-memory value changes.
			saveDBData(context, mConfig.DB_DATASIGN, sign);
		}
		return;
	}

	/**
	 * Method_initDBData.
	 *
	 * @param context the context
	 */
	public void initDBData(Context context) {
		DBModel db = new DBModel(context);
		Cursor myCursor = db.select();
		if (myCursor != null) {
			// An empty table is seeded with default rows. The fields are not read back in this
			// branch, so scid stays "1" in memory while its row holds "0".
			if (myCursor.getCount() == 0) {
				db.insert(mConfig.DB_DATASIGN, "0");
				db.insert(mConfig.DB_KCID, "0");
				db.insert(mConfig.DB_SCID, "0");
				db.insert(mConfig.DB_PHONESIGN, "0");
				db.insert(mConfig.DB_THEMEID, themeID);
				db.insert(mConfig.DB_NAME, "卡徒");
			} else {
				if (myCursor.moveToFirst()) {
					String name;
					do {
						// Column 1 is the key and column 2 the value. Unknown keys are ignored,
						// and a later duplicate key overwrites an earlier one.
						name = myCursor.getString(1);
						if (name.equals(mConfig.DB_DATASIGN)) {
							this.datasign = myCursor.getString(2);
						} else if (name.equals(mConfig.DB_KCID)) {
							this.kcid = myCursor.getString(2);
						} else if (name.equals(mConfig.DB_SCID)) {
							this.scid = myCursor.getString(2);
						} else if (name.equals(mConfig.DB_PHONESIGN)) {
							// the phone sign is not loaded
						} else if (name.equals(mConfig.DB_THEMEID)) {
							this.themeID = myCursor.getString(2);
						} else if (name.equals(mConfig.DB_NAME)) {
							this.selfName = myCursor.getString(2);
						}
					} while (myCursor.moveToNext());
				}
			}
			myCursor.close();
		}
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	
	/**
	 * Save db data.
	 *
	 * @param context the context
	 * @param type the type
	 * @param data the data
	 */
	public static void saveDBData(Context context,String type,String data){
		DBModel db = new DBModel(context);
		// update returns the number of rows changed. Zero means no row exists for this key, so one
		// is inserted instead.
		if(db.update(type, data)==0)
			db.insert(type, data);
		db.close();
		return;
	}
	
	/**
	 * Sets the theme id.
	 *
	 * @param context the context
	 * @param id the id
	 */
	public void setThemeID(Context context,String id){
		this.themeID = id;
		saveDBData(context,mConfig.DB_THEMEID, id);
		// The cached theme is cleared. getThemeData parses the file again on every call anyway.
		this.td = null;
		return;
	}
	
	/**
	 * Gets the dB data.
	 *
	 * @param context the context
	 * @param name the name
	 * @return the dB data
	 */
	public static String getDBData(Context context,String name){
		String value = null;
		DBModel db = new DBModel(context);
		Cursor myCursor = db.select();
		if (myCursor != null) {
				if (myCursor.moveToFirst()) {
					String type;
					do {
						type = myCursor.getString(1);
						// The last matching row wins. Null is returned when the key is absent or
						// the cursor is null.
						if(name.equals(type)){
							value = myCursor.getString(2);
						}
					} while (myCursor.moveToNext());
				}
			myCursor.close();
		}
		db.close();
		return value;
	}
	
	/**
	 * Adds the download.
	 *
	 * @param tid the tid
	 * @param tname the tname
	 * @param durl the durl
	 * @param dfile the dfile
	 */
	public void addDownload(String tid,String tname,String durl,String dfile){
		if(dm == null){
			dm = new DownloadModel();
		}
		dm.appendDownloadList(tid, tname, durl, dfile);
		return;
	}
	
	/**
	 * Gets the theme data.
	 *
	 * @return the theme data
	 */
	public ThemeData getThemeData(){
		// The theme config is parsed from disk on each call, and the result may be null.
		this.td = ThemeModel.parseTheme(this.dataFilePath+"/current/"+mConfig.FILE_THEME_CONFIG);
		return td;
	}
	
	/**
	 * Reset theme data.
	 */
	public void resetThemeData(){
		this.td = ThemeModel.parseTheme(this.dataFilePath+"/current/"+mConfig.FILE_THEME_CONFIG);
		return;
	}
	
	/**
	 * Reset op lm.
	 *
	 * @param context the context
	 */
	public void resetOpLM(Context context){
		if(opLM == null){
			// Part number 3 must match setPart(3) and getLocalList(..., 3) in addOpModel. The
			// other lists pair the same way: opt 2, bg 1, ring 4, decora 5.
			opLM = new ModelListModel(3);
		}
		// The list is cleared first, so reloading does not duplicate entries.
		opLM.ClearData();
		opLM.readLocal(DataModel.getInstance().sdFilePath +mConfig.PATH_LOCAL_THEME, "local");
		opLM.readMake(DataModel.getInstance().sdFilePath +mConfig.PATH_LOCAL_THEME, "make");
		return;
	}
	
	/**
	 * Gets the op lm.
	 *
	 * @param context the context
	 * @return the op lm
	 */
	public ModelListModel getOpLM(Context context){
		// The list is built on first use and kept for later calls.
		if(opLM == null){
			resetOpLM(context);
		}
		return opLM;
	}
	
	/**
	 * Gets the op lm.
	 *
	 * @return the op lm
	 */
	public ModelListModel getOpLM(){
		// This returns null until a reset or the context overload has built the list.
		return opLM == null ?null : opLM;
	}
	
	/**
	 * Adds the op model.
	 *
	 * @param context the context
	 * @param tld the tld
	 */
	public void addOpModel(Context context,ThemeListData tld){
		
		String currentTheme = "";
		// Themes of type 4 are read from the make directory, all others from the unzip directory.
		if(tld.type == 4){
			currentTheme = DataModel.getInstance().sdFilePath 
					+ mConfig.PATH_MAKE_THEME +tld.tid;
		}else{
			currentTheme = DataModel.getInstance().sdFilePath 
					+ mConfig.PATH_UNZIP_THEME +tld.tid;
		}
		
		ThemeData td = ThemeModel.parseTheme(currentTheme+"/"+mConfig.FILE_THEME_CONFIG);
		// Only themetype 2 themes contribute an op part.
		if(td != null && td.themeOp != null && td.themetype == 2){
			ModelListModel opLM = DataModel.getInstance().getOpLM(context);
			ModelListData temp = opLM.getModelByID(td.themeOp.opId);
			if(temp == null){
				ModelListData mld = new ModelListData();
				mld.tid =td.themeOp.opId;
				mld.tname = td.themeOp.opName;
				mld.setPart(3);
				mld.setType(0);
				// The op icon is image index 2, which exists only when the list has three or more
				// entries. Otherwise the icon stays null.
				if(tld.imgurl.size() >= 3){
					mld.iconurl = tld.imgurl.get(2);
				}else{
					mld.iconurl = null;
				}
				mld.downurl = null;
				// The new entry goes to the front. The list is then written to the local list file
				// and reloaded from disk, so memory matches the file.
				opLM.AddData(mld,0);
				opLM.writeJson(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath +mConfig.PATH_LOCAL_THEME, "local", 3));
				DataModel.getInstance().resetOpLM(context);
			}
			
			// The part config is rewritten even when the entry was already listed, so the theme's
			// copy replaces any earlier one.
			String opModelPath = UrlUtils.getModelUnZipPath(3)+td.themeOp.opId;
			FileUtils.sureDirExists(opModelPath);
			td.themeOp.writeJson(opModelPath+"/"+mConfig.FILE_THEME_CONFIG);
			
				
		}
		return;
	}
	
	/**
	 * Reset opt lm.
	 *
	 * @param context the context
	 */
	public void resetOptLM(Context context){
		if(optLM == null){
			optLM = new ModelListModel(2);
		}
		optLM.ClearData();
		// The built-in defaults are read before local entries, so they come first in the list.
		optLM.readOptDefault();
		optLM.readLocal(DataModel.getInstance().sdFilePath +mConfig.PATH_LOCAL_THEME, "local");
		return;
	}
	
	/**
	 * Gets the opt lm.
	 *
	 * @param context the context
	 * @return the opt lm
	 */
	public ModelListModel getOptLM(Context context){
		if(optLM == null){
			resetOptLM(context);
		}
		return optLM;
	}
	
	/**
	 * Gets the opt lm.
	 *
	 * @return the opt lm
	 */
	public ModelListModel getOptLM(){
		return optLM == null ?null : optLM;
	}
	
	/**
	 * Adds the opt model.
	 *
	 * @param context the context
	 * @param tld the tld
	 */
	public void addOptModel(Context context,ThemeListData tld){
		
		String currentTheme = "";
		String bgPath = "";
		if(tld.type == 4){
			currentTheme = DataModel.getInstance().sdFilePath 
					+ mConfig.PATH_MAKE_THEME+tld.tid;
		}else{
			currentTheme = DataModel.getInstance().sdFilePath 
					+ mConfig.PATH_UNZIP_THEME+tld.tid;
		}
		
		ThemeData td = ThemeModel.parseTheme(currentTheme+"/"+mConfig.FILE_THEME_CONFIG);
		if(td != null && td.themeOpt != null && td.themetype == 2){
			ModelListModel optLM = DataModel.getInstance().getOptLM(context);
			ModelListData temp = optLM.getModelByID(td.themeOpt.id);
			if(temp == null){
				ModelListData mld = new ModelListData();
				mld.tid =td.themeOpt.id;
				mld.tname = td.themeOpt.name;
				mld.setPart(2);
				mld.setType(0);
				// The opt icon is image index 1, which needs at least two entries.
				if(tld.imgurl.size() >= 2){
					mld.iconurl = tld.imgurl.get(1);
				}else{
					mld.iconurl = null;
				}
				mld.downurl = null;
				optLM.AddData(mld,0);
				optLM.writeJson(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath +mConfig.PATH_LOCAL_THEME, "local", 2));
				DataModel.getInstance().resetOptLM(context);
			}
			
			String optModelPath = UrlUtils.getModelUnZipPath(2)+td.themeOpt.id;
			FileUtils.sureDirExists(optModelPath);
			td.themeOpt.writeJson(optModelPath+"/"+mConfig.FILE_THEME_CONFIG);
			
			if(td != null && td.themeOpt != null){
				bgPath = td.themeOpt.answer;
				// This keeps the first path segment. For "/res/bg.png", indexOf("/", 1) is 4,
				// giving "/res", so the whole directory is copied. The value must hold a second
				// '/', or substring gets -1 and throws.
				bgPath = bgPath.substring(0, bgPath.indexOf("/", 1));
				FileUtils.copy(currentTheme+bgPath, optModelPath+bgPath);
			}
			
				
		}
		return;
	}
	
	/**
	 * Reset decora lm.
	 *
	 * @param context the context
	 */
	public void resetDecoraLM(Context context){
		if(decoraLM == null){
			decoraLM = new ModelListModel(5);
		}
		decoraLM.ClearData();
		decoraLM.readLocal(DataModel.getInstance().sdFilePath +mConfig.PATH_LOCAL_THEME, "local");
		return;
	}
	
	/**
	 * Gets the decora lm.
	 *
	 * @param context the context
	 * @return the decora lm
	 */
	public ModelListModel getDecoraLM(Context context){
		if(decoraLM == null){
			resetDecoraLM(context);
		}
		return decoraLM;
	}
	
	/**
	 * Gets the decora lm.
	 *
	 * @return the decora lm
	 */
	public ModelListModel getDecoraLM(){
		return decoraLM == null ?null : decoraLM;
	}
	
	/**
	 * Reset bg lm.
	 *
	 * @param context the context
	 */
	public void resetBgLM(Context context){
		if(bgLM == null){
			bgLM = new ModelListModel(1);
		}
		bgLM.ClearData();
		bgLM.readLocal(DataModel.getInstance().sdFilePath +mConfig.PATH_LOCAL_THEME, "local");
		bgLM.readMake(DataModel.getInstance().sdFilePath +mConfig.PATH_LOCAL_THEME, "make");
		return;
	}
	
	/**
	 * Gets the bg lm.
	 *
	 * @param context the context
	 * @return the bg lm
	 */
	public ModelListModel getBgLM(Context context){
		if(bgLM == null){
			resetBgLM(context);
		}
		return bgLM;
	}
	
	/**
	 * Gets the bg lm.
	 *
	 * @return the bg lm
	 */
	public ModelListModel getBgLM(){
		return bgLM == null ?null : bgLM;
	}
	
	/**
	 * Adds the bg model.
	 *
	 * @param context the context
	 * @param tld the tld
	 */
	public void addBgModel(Context context,ThemeListData tld){
		// Type 1 themes add no background part.
		if(tld.type == 1){
			return;
		}
		
		String currentTheme = "";
		String bgPath = "";
		if(tld.type == 4){
			currentTheme = DataModel.getInstance().sdFilePath 
					+ mConfig.PATH_MAKE_THEME+tld.tid;
		}else{
			currentTheme = DataModel.getInstance().sdFilePath 
					+ mConfig.PATH_UNZIP_THEME+tld.tid;
		}
		
		ThemeData td = ThemeModel.parseTheme(currentTheme+"/"+mConfig.FILE_THEME_CONFIG);
		if(td != null && td.themeBg != null){
			ModelListModel bgLM = DataModel.getInstance().getBgLM(context);
			ModelListData temp = bgLM.getModelByID(td.themeBg.id);
			if(temp == null){
				ModelListData mld = new ModelListData();
				mld.tid =td.themeBg.id;
				mld.tname = td.themeBg.name;
				mld.setPart(1);
				mld.setType(0);
				// Indexes 0 and 3 are read only when present. A missing image leaves its icon
				// null.
				mld.iconurl =  tld.imgurl.size() >= 1 ? tld.imgurl.get(0) : null;
				mld.wfIconurl = tld.imgurl.size() >= 4 ? tld.imgurl.get(3) : null;
				mld.downurl = null;
				bgLM.AddData(mld,0);
				bgLM.writeJson(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath +mConfig.PATH_LOCAL_THEME, "local", 1));
				DataModel.getInstance().resetBgLM(context);
			}
			String bgModelPath = UrlUtils.getModelUnZipPath(1)+td.themeBg.id;
			FileUtils.sureDirExists(bgModelPath);
			td.themeBg.writeJson(bgModelPath+"/"+mConfig.FILE_THEME_CONFIG);
			
			if(td != null && td.themeBg != null){
				bgPath = td.themeBg.imgurl;
				// This has the same rule as the opt copy: for "/img/a.jpg" the result is "/img",
				// and a path without a second '/' throws.
				bgPath = bgPath.substring(0, bgPath.indexOf("/", 1));
				FileUtils.copy(currentTheme+bgPath, bgModelPath+bgPath);
			}
			
				
		}
		return;
	}
	
	/**
	 * Reset ring lm.
	 *
	 * @param context the context
	 */
	public void resetRingLM(Context context){
		if(ringLM == null){
			ringLM = new ModelListModel(4);
		}
		ringLM.ClearData();
		ringLM.readLocal(DataModel.getInstance().sdFilePath +mConfig.PATH_LOCAL_THEME, "local");
		ringLM.readMake(DataModel.getInstance().sdFilePath +mConfig.PATH_LOCAL_THEME, "make");
		return;
	}
	
	/**
	 * Gets the ring lm.
	 *
	 * @param context the context
	 * @return the ring lm
	 */
	public ModelListModel getRingLM(Context context){
		if(ringLM == null){
			resetRingLM(context);
		}
		return ringLM;
	}
	
	/**
	 * Gets the ring lm.
	 *
	 * @return the ring lm
	 */
	public ModelListModel getRingLM(){
		return ringLM == null ?null : ringLM;
	}
	
	/**
	 * Adds the ring model.
	 *
	 * @param context the context
	 * @param tld the tld
	 */
	public void addRingModel(Context context,ThemeListData tld){
		
		// Type 1 themes add no ring part.
		if(tld.type == 1){
			return;
		}
		
		String currentTheme = "";
		if(tld.type == 4){
			currentTheme = DataModel.getInstance().sdFilePath 
					+ mConfig.PATH_MAKE_THEME+tld.tid;
		}else{
			currentTheme = DataModel.getInstance().sdFilePath 
					+ mConfig.PATH_UNZIP_THEME+tld.tid;
		}
		
		ThemeData td = ThemeModel.parseTheme(currentTheme+"/"+mConfig.FILE_THEME_CONFIG);
		
		if(td != null && td.themeBell != null){
			ModelListModel ringLM = DataModel.getInstance().getRingLM(context);
			ModelListData temp = ringLM.getModelByID(td.themeBell.id);
			if(temp == null){
				ModelListData mld = new ModelListData();
				mld.tid =td.themeBell.id;
				mld.tname = td.themeBell.name;
				mld.setPart(4);
				mld.setType(0);
				mld.iconurl = null;
				mld.downurl = null;
				ringLM.AddData(mld,0);
				ringLM.writeJson(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath +mConfig.PATH_LOCAL_THEME, "local", 4));
				DataModel.getInstance().resetRingLM(context);
			}
			String bgModelPath = UrlUtils.getModelUnZipPath(4)+td.themeBell.id;
			FileUtils.sureDirExists(bgModelPath);
			td.themeBell.writeJson(bgModelPath+"/"+mConfig.FILE_THEME_CONFIG);
			
				
		}
		return;
	}
	
	/**
	 * The Enum KCIDTYPE.
	 */
	public enum KCIDTYPE {
		
		/** The empty. */
		EMPTY, 
 /** The uuid. */
 UUID
	}
}
