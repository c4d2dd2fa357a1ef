/*
 * Runs a one-time upgrade of the locally installed themes, sorting them into three groups (a, b
 * and c) by matching their IDs against type tables that are unpacked from a bundled asset. Groups
 * a and b are upgraded silently on a background thread. Group c needs the user to confirm in a
 * dialog and needs a network connection, and it shows a cancellable progress dialog while it runs.
 * Group c IDs that are declined, skipped or failed are written to localC.json, and a later run
 * that passes the first-start check reloads that list instead of sorting the themes again. The one
 * instance keeps all run state in its fields. The instanceRunning flag marks a run in progress,
 * and exitSelf clears it. A flag file in the app's files directory records that the run has
 * happened; it is deleted when the type tables are missing or the network is down, so that a later
 * start can try again.
 */
package com.solvano.theme.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.solvano.hunter.data.ThemeData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ThemeListModel;
import com.solvano.hunter.model.ThemeModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.MyZipUtils;
import com.solvano.hunter.utils.ThemeTools;
import com.solvano.hunter.utils.Utils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.ui.widget.CustomDialog;

import java.io.InputStream;

public class ThemeUpdateLogic 
{

        /**
         * Created on the first getInstance call and kept for the life of the process, so every run
         * reads and overwrites the same fields.
         */
        private static ThemeUpdateLogic instance = null;
        
        
        public static ThemeUpdateLogic getInstance() {
                if (instance == null) {
                        instance = new ThemeUpdateLogic();
                }
                        return instance;
        }
        
        /**
         * Set by UpdateAllTheme. It is used for assets, the files directory and the theme list,
         * and it is cast to Activity for the theme updates and for opening settings, so callers
         * must pass an Activity.
         */
        private Context context;
        /**
         * Worked out once, when the instance is built, from DataModel's sdFilePath at that moment.
         */
        private final String configPath = DataModel.getInstance().sdFilePath + mConfig.PATH_solvano_CONFIG;
        /**
         * The three type tables are parsed from a.json, b.json and c.json in the unpacked folder.
         * A table is null when its file is missing or holds an empty JSON object.
         */
        private UpdateThemeType aTypeTidTable = null;  //升级类型表中的a类主题ID列表
        private UpdateThemeType bTypeTidTable = null;  //升级类型表中的b类主题ID列表
        private UpdateThemeType cTypeTidTable = null;  //升级类型表中的c类主题ID列表
        /**
         * The update lists are created only when their first ID is added, so null means that no
         * local theme fell into that group; UpdateAllTheme's branch tests rely on this.
         */
        private UpdateThemeType aTypeUpdateTid = null; //本地主题中需要升级的a类主题ID列表
        private UpdateThemeType bTypeUpdateTid = null; //本地主题中需要升级的b类主题ID列表
        private UpdateThemeType cTypeUpdateTid = null; //需要升级的c类主题ID列表
        /**
         * Collects the c IDs that were declined, cut off by cancelling, or failed;
         * saveUnupdateCTypeId writes it to localC.json.
         */
        private UpdateThemeType cTypeUnUpdateTid = null; //c类主题中未升级的主题ID列表
        /**
         * Set at the start of UpdateAllTheme and cleared by exitSelf. A call made while it is set
         * returns without doing any work, but that call's exitSelf also clears the flag.
         */
        private boolean instanceRunning = false;
        /**
         * True when the c list came from a saved localC.json rather than from fresh sorting; it
         * only changes the confirmation message.
         */
        private boolean againUpdate = false;
        
        /**
         * Entry point. The order is: the running guard, the storage check, resetting the lists,
         * storing the context, the first-start check, and then one of four outcomes: do nothing,
         * upgrade a and b silently, or ask the user about c.
         */
        public void UpdateAllTheme(Context sContext) {     
                if (sContext == null || getInstanceRunStatu() == true){                       
                        exitSelf();
                        return ;
                }
                
                // The flag is raised before the storage check, so every early return below calls
                // exitSelf to lower it again.
                setInstanceRunStatu(true);
                if (!Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED)) {
                exitSelf();
                return;
                }          
                
                // The instance outlives each run, so without these resets the add methods would
                // append to the lists of an earlier run. The unupgraded list is not reset here.
                aTypeTidTable = null;
                bTypeTidTable = null;
                cTypeTidTable = null;
                aTypeUpdateTid = null;
                bTypeUpdateTid = null;
                cTypeUpdateTid = null;
                cTypeUnUpdateTid = null;
                
                this.context = sContext;
                
                // isSoftFristStart creates the flag file as a side effect, so only the first call
                // after the file goes missing gets past this point.
                if (isSoftFristStart() == false) {                      
                    exitSelf();
                    return;
                }else{
                    //先读取上次未升级的c类主题，没有则按本地主题重新分类
                    
                cTypeUpdateTid = UpdateThemeModel.parseUpdateType(configPath + "localC.json");
                
                // A non-empty saved list takes priority and skips sorting. The a and b tables and
                // lists then stay null, so the branches below lead straight to the c dialog. A
                // missing or empty file falls back to sorting the local themes again.
                if (cTypeUpdateTid != null && (cTypeUpdateTid == null || cTypeUpdateTid.getItemCount() != 0)){
                    againUpdate = true;
                }else{                        
                    cTypeUpdateTid = null;
                    LocalThemeClassified();   
                    againUpdate = false;
                }
                                            
                // The order of these tests matters. The c test comes last, so if any c IDs exist
                // the dialog is shown, and the a and b lists are then upgraded from inside the
                // dialog's handlers.
                if (aTypeTidTable == null && bTypeTidTable == null && cTypeTidTable == null && cTypeUpdateTid == null){
                    exitSelf();
                }else if (aTypeUpdateTid == null && bTypeUpdateTid == null && cTypeUpdateTid == null){
                //表示即使本地有主题, 但是程序配的升级的主题者list数据没有匹配的主题ID
                        exitSelf();
                }else if ((aTypeUpdateTid != null || bTypeUpdateTid != null) && cTypeUpdateTid == null){
                        //如果有a或b类主题需要升级
                        String filepath = DataModel.getInstance().sdFilePath + mConfig.PATH_THEME_ICON;
                        // Clears the theme icon folder first; updateTypeXTheme rebuilds an icon
                        // for each a or b theme it upgrades.
                        FileUtils.delFolder(filepath);
                        ABThemeUpdateThread(sContext);
                }else if (cTypeUpdateTid != null){
                    //有c类主题需要升级，弹窗
                        String filepath = DataModel.getInstance().sdFilePath + mConfig.PATH_THEME_ICON;
                        FileUtils.delFolder(filepath);
                    showThemeUpdateDialog(sContext);
                } else 
                        exitSelf();
            }     
        }
        
        /**
         * Each local theme goes into at most one list, checked in this order: type 4, then table
         * a, table b, table c. For example, an ID listed in both table a and table c lands only in
         * the a list. If all three tables are null, the flag file is deleted so that a later start
         * tries again.
         */
        private void LocalThemeClassified() { 
                //解析本地格式为主题类型ID的列表
                        aTypeTidTable = getUpdateTypeJson("a");
                        bTypeTidTable = getUpdateTypeJson("b");
                        cTypeTidTable = getUpdateTypeJson("c");
                        
                        if (aTypeTidTable == null && bTypeTidTable == null && cTypeTidTable == null){
                            //类型表全为空时，清除首次启动标记
                                        initSoftFirstStart();
                        }else{                             
                            // getTLM builds the shared theme list and caches it in DataModel when
                            // none exists yet.
                            ThemeListModel themeListModel = getTLM();
                                for (int i = 0; i < themeListModel.Count(); i++){
                                        ThemeListData tld = (ThemeListData) themeListModel.GetData(i);
                                        if (tld != null && tld.tid != null){
                                                // Checked before any table lookup, so a type 4 theme
                                                // always goes to the a list. This only happens when
                                                // at least one table loaded.
                                                if (tld.type == 4) {
                                                        addATypeUpdateId(tld.tid); //type为4的主题直接加入a类升级列表
                                                } else if (isHaveId(aTypeTidTable, tld.tid) == true){
                                                        addATypeUpdateId(tld.tid); //比较aTypeTidTable和本地主题列表，是否在
                                                }else if (isHaveId(bTypeTidTable, tld.tid) == true){
                                                        addBTypeUpdateId(tld.tid); //比较bTypeTidTable和本地主题列表，是否在
                                                }else if (isHaveId(cTypeTidTable, tld.tid) == true){
                                                        addCTypeUpdateId(tld.tid); //比较cTypeTidTable和本地主题列表，是否在
                                                }
                                        }
                                }
                        }       
        }
        
        /**
         * Runs off the UI thread. It cleans up the default themes, then upgrades the a list, then
         * the b list, and ends the run with exitSelf when done. A null list is skipped inside
         * updateTypeXTheme.
         */
        private void ABThemeUpdateThread(Context sContext) {                  
                final Context context = sContext;
                new Thread() {
                        public void run() {                                           
                                //升级a、b类主题
                                updateDefaultTheme();
                                updateTypeXTheme((Activity)context, aTypeUpdateTid);
                                updateTypeXTheme((Activity)context, bTypeUpdateTid);
                            exitSelf();
                        }         
                }.start();                                              
        }
        
        /**
         * The dialog cannot be cancelled, so one of its two buttons always decides. "No" upgrades
         * a and b only and saves every c ID as not upgraded. "Yes" runs the full upgrade with
         * progress.
         */
        private void showThemeUpdateDialog(Context sContext){   
                final Context context = sContext;
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(sContext);
                customBuilder.setTitle("主题升级");
                if (againUpdate)
                        customBuilder.setMessage("是否重新升级主题？");
                else 
                        customBuilder.setMessage("是否进行主题升级？");
                customBuilder.setCancelable(false);
                customBuilder.setNegativeButton(                           
                        "否",
                        new android.content.DialogInterface.OnClickListener() {
                                public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        //选否时，将c类主题全部记为未升级并保存
                                        for (int m = 0; m < cTypeUpdateTid.getItemCount(); m++){
                                                addUnUpdateCTypeId(cTypeUpdateTid.getItem(m));
                                        }
                                        // Saves the declined list to localC.json, where
                                        // UpdateAllTheme looks for it on a run that gets past the
                                        // first-start check.
                                        saveUnupdateCTypeId();
                                                
                                        //启动一个线程升级a,b类主题
                                        ABThemeUpdateThread(context);   
                                        // Clears the running flag at once, while the thread just
                                        // started is still working; that thread calls exitSelf
                                        // again when it finishes.
                                        exitSelf();
                                                
                                        dialog.dismiss();
                                }
                        });
                 customBuilder.setPositiveButton("是",
                                 new android.content.DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog,
                                  int which) {
                                 // The running flag stays set until the handler in
                                 // ThemeUpdateProess or the network dialog calls exitSelf.
                                 ThemeUpdateProess(context);
                                 dialog.dismiss();
                         }
                 });                   
                 CustomDialog mDialog =  customBuilder.create();
                 // The dialog is shown only if it is not already showing.
                 if (mDialog != null && mDialog.isShowing() == false)
                        mDialog.show();
        }
        
        /**
         * Shows a spinner, then a worker thread upgrades the default themes, the a list and the b
         * list, and then either takes the offline path (message 0) or upgrades the c list (message
         * 1). The Handler is built on the calling thread's looper, the UI thread here, so its
         * dialogs and toasts run there.
         */
        private void ThemeUpdateProess(Context sContext){
                final Context context = sContext;                 
                final ProgressDialog progressDialog = new ProgressDialog(sContext);      
                progressDialog.setTitle("主题升级");
                progressDialog.setMessage("正在升级主题......");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Back can dismiss the spinner. CThemeUpdateFunc checks isShowing between themes
                // and stops when it is false, recording the rest as not upgraded.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                if (msg.what == 0) {
                        if (progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                        }
                            // This path does not call exitSelf; the buttons of the network dialog
                            // end the run.
                            showNetErrorDialog(context);      
                } else {
                        if (progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                                // The toast appears only if the spinner was still showing. After a
                                // cancel, no toast is shown, but the list is still saved and the
                                // run still ends.
                                if (cTypeUnUpdateTid != null && cTypeUnUpdateTid.getItemCount() > 0){
                                        Toast.makeText(context, "主题升级完成,部分主体未升级成功！", 1000).show();
                                }else{
                                        Toast.makeText(context, "主题升级完成！", 1000).show();   
                                }
                        }       
                         // Called after CThemeUpdateFunc has added any failures and cancelled IDs.
                         // If there were none, an empty list is written over the previous
                         // localC.json.
                         saveUnupdateCTypeId();      
                    exitSelf();
                    }
                }
                };
                new Thread() {
                        public void run() {                                          
                                //先升级a、b类主题
                                updateDefaultTheme();
                                updateTypeXTheme((Activity)context, aTypeUpdateTid);
                                updateTypeXTheme((Activity)context, bTypeUpdateTid);
                                
                                // With no connection, deleting the flag file and saving every c ID
                                // means that the next start reloads localC.json and offers the c
                                // upgrade again with the "upgrade again" message.
                                if (isNetworkAvailable(context) == false){ //无网络时记下未升级的c类主题，并弹出网络设置对话框
                                //清除首次启动标记，保证用户能再次升级
                                    initSoftFirstStart();
                                // cTypeUpdateTid is not null here, because this method is reached
                                // only from the dialog, and the dialog is shown only when the c
                                // list exists.
                                for (int m = 0; m < cTypeUpdateTid.getItemCount(); m++){
                                        addUnUpdateCTypeId(cTypeUpdateTid.getItem(m));
                                }
                                saveUnupdateCTypeId();
                                handler.sendEmptyMessage(0);
                                return;
                                }else{                                    
                                // Runs on the worker thread and polls the progress dialog's
                                // isShowing from there.
                                CThemeUpdateFunc(progressDialog);                               
                                handler.sendEmptyMessage(1);
                                }                               
                        }         
                }.start();       
        }
        
        
        
        /**
         * Upgrades each c theme that checkNeedUpdate reports as outdated and records only the ones
         * whose ThemeUpdate returns false; IDs that need no update are not recorded. For example,
         * with five IDs and a cancel noticed before index 2, IDs 2, 3 and 4 are added and the
         * method returns. Saving is left to the handler.
         */
        private void CThemeUpdateFunc(ProgressDialog progressDialog){         
                if (cTypeUpdateTid == null)
                        return;
                
                ThemeListModel themeListModel = getTLM();                      
                        
                        for (int i = 0; i < cTypeUpdateTid.getItemCount(); i++){                              
                                if (progressDialog.isShowing() == false) {
                                        //进度框被取消，剩余主题记为未升级
                                        for (int m = i; m < cTypeUpdateTid.getItemCount(); m++){
                                                addUnUpdateCTypeId(cTypeUpdateTid.getItem(m));
                                        }
                                        return;
                                }
                                // Looks up the ID in the shared theme list and passes the result
                                // to OldThemeUpdate unchanged.
                                ThemeListData tld = themeListModel.getThemeByID(cTypeUpdateTid.getItem(i));                              
                                OldThemeUpdate oldThemeUpdate = new OldThemeUpdate(tld, (Activity)context);
                                if (oldThemeUpdate.checkNeedUpdate() == true){
                                        if(oldThemeUpdate.ThemeUpdate() == false){
                                                addUnUpdateCTypeId(tld.tid);
                                        }
                                }       
                        }                      
                        
        }
        
        /**
         * A null list is ignored. Because && short-circuits, ThemeUpdate runs only when
         * checkNeedUpdate is true, and the icon is rebuilt only when both calls return true.
         * Failures in the a and b lists are not recorded anywhere. The field context and mActivity
         * are the same object for both callers.
         */
        private void updateTypeXTheme(Activity mActivity, UpdateThemeType xTypeUpdateTid){
                if (xTypeUpdateTid == null)
                        return;
                        
                ThemeListModel themeListModel = getTLM();
                        for (int i = 0; i < xTypeUpdateTid.getItemCount(); i++){ 
                                ThemeListData tld = themeListModel.getThemeByID(xTypeUpdateTid.getItem(i));                              
                                OldThemeUpdate oldThemeUpdate = new OldThemeUpdate(tld, mActivity);
                                if (oldThemeUpdate.checkNeedUpdate() == true && oldThemeUpdate.ThemeUpdate() == true){
                                        ThemeTools.makeThemeIcon(tld, context);
                                }        
                        }       
        }
        
        
        /**
         * Unpacks the tables at most once. If the folder named by THEME_UPDATE_TYPE_JSON is
         * missing, the asset is copied to configPath and unzipped into that folder. Then it parses
         * the file for the given type; for "b" that is the folder plus "/b.json". Errors while
         * unpacking are printed and swallowed, and the parse then returns null for a missing file.
         */
        private UpdateThemeType getUpdateTypeJson(String updateType) {        
                UpdateThemeType updateDataType = null;
                InputStream fs = null;
                try{
                    if(FileUtils.fileIsExists(configPath + mConfig.THEME_UPDATE_TYPE_JSON) == false){
                            //从assets中复制升级类型压缩包并解压
                            fs = context.getAssets().open("themeUpdateType.json");
                            FileUtils.copyInputToFile(fs, configPath +  "themeUpdateType.json");
                            MyZipUtils.UnZipFolder(configPath + "themeUpdateType.json", configPath + mConfig.THEME_UPDATE_TYPE_JSON);

                    }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                // Runs on both paths; fs is still null when the folder already existed and nothing
                // was opened.
                Utils.closeQuietly(fs);
            }       
           
            updateDataType = UpdateThemeModel.parseUpdateType(configPath + mConfig.THEME_UPDATE_TYPE_JSON +"/"+updateType+".json");//解析对应类型的json
            
            return updateDataType;
        }
        
        /**
         * Builds the list from the made themes, the local themes and the defaults, in that order,
         * and stores it in DataModel. Later calls reuse the cached list until DataModel.tlm is
         * replaced.
         */
        private ThemeListModel getTLM(){
                if (DataModel.getInstance().tlm == null) {
                        ThemeListModel localModel = new ThemeListModel();                   
                        localModel.ClearData();
                        localModel.readMake(DataModel.getInstance().sdFilePath + mConfig.PATH_MAKE_THEME, "make", 0);                           
                        localModel.readLocal(DataModel.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME, "local", 0);                
                        localModel.readDefault(context,0);
                        DataModel.getInstance().setTlm(localModel);
                }                
                
                return DataModel.getInstance().tlm;   
        }        
        
        
        /**
         * Returns true as soon as any network reports CONNECTED. A missing service or a null array
         * counts as offline.
         */
        private boolean isNetworkAvailable(Context context) {
                //检查所有网络连接
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        
        /**
         * A linear scan with equals. A null table returns false and null entries are skipped.
         * Callers have already checked that tid is not null.
         */
        private boolean isHaveId(UpdateThemeType typeThemeID, String tid){
                boolean flag = false;
                if (typeThemeID != null){
                        for (int i = 0; i < typeThemeID.getItemCount(); i++){
                                String id = typeThemeID.getItem(i);
                                if (id != null && id.equals(tid)){
                                        flag = true;
                                        break;
                                }
                        }
                }              
                
                return flag;
        }
        
        /**
         * Returns true at most once until initSoftFirstStart deletes the file again.
         */
        private boolean isSoftFristStart() { //标记文件不存在时创建标记并返回true
                String path = context.getFilesDir().getPath();
                if (FileUtils.fileIsExists(path + "softStartedFlag.config") == true) 
                        return false;                      

                FileUtils.writeFile(path + "softStartedFlag.config", "1");      
                return true;
        }
        
        /**
         * Deleting the flag lets the next UpdateAllTheme call get past its first-start check.
         */
        private void initSoftFirstStart() { 
                String path = context.getFilesDir().getPath();
                FileUtils.delFile(path + "softStartedFlag.config");
        }
        
        /**
         * Cannot be cancelled, and either button ends the run with exitSelf. "Yes" first opens the
         * wireless settings.
         */
        private void showNetErrorDialog(Context sContext){     
                final Context context = sContext;
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(sContext);
                customBuilder.setTitle("网络设置");
                customBuilder.setMessage("网络连接不可用,是否进行设置?");
                customBuilder.setCancelable(false);
                customBuilder.setNegativeButton(                           
                        "否",
                        new android.content.DialogInterface.OnClickListener() {
                                public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        exitSelf();                          
                                        dialog.dismiss();
                                }
                        });
                 customBuilder.setPositiveButton("是",
                                 new android.content.DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog,
                                  int which) {
                                setNetwork(context);
                                exitSelf();
                                dialog.dismiss();
                         }
                 });                   
                 CustomDialog mDialog =  customBuilder.create();
                 if (mDialog != null && mDialog.isShowing() == false){
                        mDialog.show();
                 }
        }
        
        
        /**
         * Duplicates are not filtered. Each add method creates its list on first use, which keeps
         * null as the "empty group" signal.
         */
        private void addATypeUpdateId(String id){
                if (aTypeUpdateTid == null)
                        aTypeUpdateTid = new UpdateThemeType();

                aTypeUpdateTid.addItem(id);
        }
        
        private void addBTypeUpdateId(String id){
                if (bTypeUpdateTid == null)
                        bTypeUpdateTid = new UpdateThemeType();
                
                bTypeUpdateTid.addItem(id);
        }
        
        private void addCTypeUpdateId(String id){
                if (cTypeUpdateTid == null)
                        cTypeUpdateTid = new UpdateThemeType();
                
                cTypeUpdateTid.addItem(id);
        }
        
        private void addUnUpdateCTypeId(String id){
                if (cTypeUnUpdateTid == null)
                        cTypeUnUpdateTid = new UpdateThemeType();
                        
                cTypeUnUpdateTid.addItem(id);
        }
        
        /**
         * Creates an empty list when none exists, so writeJson always runs and replaces the file.
         */
        private void saveUnupdateCTypeId(){
                if (cTypeUnUpdateTid == null)
                        cTypeUnUpdateTid = new UpdateThemeType();
                
                cTypeUnUpdateTid.writeJson(configPath + "localC.json");
        }
        
        private void setInstanceRunStatu(boolean running){
                instanceRunning = running;
        }
        
        private boolean getInstanceRunStatu(){
                return instanceRunning;
        }
        
        /**
         * Above API 10 it uses the public wireless settings action. Older versions target the
         * settings component directly. The context must be an Activity.
         */
        private void setNetwork(Context context) {
                Intent intent = null;
                if (Build.VERSION.SDK_INT > 10) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                        intent = new Intent();     
                        ComponentName comp = new ComponentName("com.android.settings",
                                        "com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction(Intent.ACTION_VIEW);
                }
                ((Activity)context).startActivityForResult(intent, 0);      
        }
        
        
        /**
         * Only lowers the running flag; it does not stop threads or dismiss dialogs.
         */
        private void exitSelf(){
               setInstanceRunStatu(false);
        }
        
        
        /**
         * For each unpacked default1 and default2 folder, it reads the theme config and deletes
         * the folder when themetype is not 2. For example, themetype 1 is deleted and 2 is kept. A
         * config that cannot be parsed leaves the folder in place.
         */
        private void updateDefaultTheme(){
                 String curThemePath;              
                 if (FileUtils.fileIsExists(DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME + "default1") == true){
                                curThemePath = DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME + "default1";
                                ThemeData td = ThemeModel.parseTheme(curThemePath + "/" +mConfig.FILE_THEME_CONFIG);
                                if (td != null && td.themetype != 2)
                                    FileUtils.delFolder(curThemePath);
                 }

                 if (FileUtils.fileIsExists(DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME + "default2") == true){
                                curThemePath = DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME + "default2";
                                ThemeData td = ThemeModel.parseTheme(curThemePath + "/" +  mConfig.FILE_THEME_CONFIG);
                                if (td != null && td.themetype != 2)
                                    FileUtils.delFolder(curThemePath);
                 }

        }
}
