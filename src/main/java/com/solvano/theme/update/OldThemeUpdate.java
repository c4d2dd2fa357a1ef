/*
 * Converts a theme's on-disk config from an older layout (themetype 0 or 1) to themetype 2. The
 * constructor locates the theme folder and parses its config into td. Each ThemeUpdate variant
 * then loads that theme's update record from a folder extracted from assets, and may download and
 * unzip background or animation packages. It copies their image folders into the theme, rebuilds
 * the background, animation, opt and op sections, writes the config back and refreshes the shared
 * theme list. Every step that fails sets td.themetype back to 1, so the caller and the next run
 * can tell whether the migration finished.
 */
package com.solvano.theme.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.android.solvano.R;
import com.solvano.hunter.data.ThemeActionData;
import com.solvano.hunter.data.ThemeBgData;
import com.solvano.hunter.data.ThemeData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.data.ThemeOpData;
import com.solvano.hunter.data.ThemeOptData;
import com.solvano.hunter.data.ThemeSubData;
import com.solvano.hunter.data.ThemeTextData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ThemeListModel;
import com.solvano.hunter.model.ThemeModel;
import com.solvano.hunter.utils.BmpUtils;
import com.solvano.hunter.utils.CustomerHttpClient;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.MyZipUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.Utils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.theme.previewAndEdit.previewAndEditActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class OldThemeUpdate {
    /**
     * Theme list entry passed to the constructor; its type 4 selects the make-theme folder, and
     * for such themes changeBgModel keeps the old background without looking for an update.
     */
    private ThemeListData tld;
    /**
     * Parsed theme config, shared by every update method and written back to disk by them; stays
     * null when no list entry was given.
     */
    private ThemeData td = null;
    /**
     * Theme folder root with no trailing slash; config paths and copy targets are all built by
     * appending "/..." to it.
     */
    private String currentTheme = null;
    private Activity myActivity;
    /**
     * Shared by both threaded variants; set to null once the handler has dismissed it.
     */
    private ProgressDialog progressDialog;
    
    public OldThemeUpdate(ThemeListData themeData, Activity activity) {
        myActivity = activity;
        if(themeData != null) {
            tld = themeData;
            // Type 4 entries are read from the make-theme folder; all other types from the
            // unzipped-theme folder, both keyed by tid.
            if(tld.type == 4) {
                currentTheme = DataModel.getInstance().sdFilePath + mConfig.PATH_MAKE_THEME + themeData.tid;
            } else {
                currentTheme = DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME + themeData.tid;
            }
            td = ThemeModel.parseTheme(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
        }
    }
    
    /**
     * True only when a config was parsed and it is not already at themetype 2; for example,
     * themetype 0 or 1 gives true, and a missing config gives false.
     */
    public boolean checkNeedUpdate() {
        if(td == null || (td != null && td.themetype == 2)) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Runs the whole migration on the calling thread, including any downloads. Returns true when
     * the config ends at themetype 2. It also returns true when td is null or already beyond type
     * 1, because that falls to the last branch. A type-0 config that the old model cannot parse
     * returns false.
     */
    public boolean ThemeUpdate() {
        boolean result = false;
        if(td != null && td.themetype == 0) {
            // Type-0 configs are parsed again with the old model, because the background,
            // animation and option data live in fields that ThemeData does not have.
            OldThemeData oldTD = OldThemeModel.parseItem(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
            if(oldTD != null) {
                // Type 0 looks up its update record by the old tid, while type 1 below uses td.id.
                UpdateThemeData updateData = getUpdateJson(oldTD.tid);
                ThemeListData mtld = updateThemeListData(td.id, updateData);
                // Set to 2 before the change methods run, because each of them lowers it to 1 on a
                // failed download, unzip or copy; the check below then shows whether all of them
                // succeeded.
                td.themetype = 2;
                td.themeBg = changeBgModel(oldTD, updateData);
                td.themeAction = changeActionModel(oldTD, updateData);
                td.themeOpt = changeOptModel(oldTD, updateData);
                td.themeOp = initOpModel(oldTD, updateData);
                // Written even when demoted to 1, so a partly migrated theme is saved in the
                // type-1 form that the second branch can finish later.
                td.writeJson(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
                // The list entry's opt and op models are registered only when the entry was found
                // with update data and the migration reached type 2.
                if(mtld != null && td.themetype == 2) {
                    DataModel.getInstance().addOptModel(myActivity, mtld);
                    DataModel.getInstance().addOpModel(myActivity, mtld);
                }
                if(td.themetype == 2) {
                    result = true;
                }
            }
        } else if(td != null && td.themetype == 1) {
            // Type 1 already has the new layout, so only the background and animation are patched
            // in place; opt and op are left as they are.
            UpdateThemeData updateData = getUpdateJson(td.id);
            ThemeListData mtld = updateThemeListData(td.id, updateData);
            td.themetype = 2;
            changeBgModel_EX(updateData);
            changeActionModel_EX(updateData);
            td.writeJson(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
            if(mtld != null && td.themetype == 2) {
                DataModel.getInstance().addOptModel(myActivity, mtld);
                DataModel.getInstance().addOpModel(myActivity, mtld);
            }
            if(td.themetype == 2) {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }
    
    /**
     * Same migration without a result. When showProDialog is false, it always runs inline and does
     * not register opt/op models. When it is true and any download is pending, it moves to a
     * worker thread behind a progress dialog.
     */
    public void ThemeUpdate(boolean showProDialog) {
        if(td != null && td.themetype == 0) {
            OldThemeData oldTD = OldThemeModel.parseItem(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
            if(oldTD != null) {
                UpdateThemeData updateData = getUpdateJson(oldTD.tid);
                updateThemeListData(td.id, updateData);
                // Runs inline when there is no update record, no dialog was asked for, or neither
                // the background nor the animation update has a download URL. Example: updateBg
                // with a downurl and showProDialog true goes to the thread.
                if(updateData == null || (!showProDialog) || ((updateData.updateBg == null || updateData.updateBg.downurl == null) && (updateData.updateAction == null || updateData.updateAction.downurl == null))) {
                    td.themetype = 2;
                    td.themeBg = changeBgModel(oldTD, updateData);
                    td.themeAction = changeActionModel(oldTD, updateData);
                    td.themeOpt = changeOptModel(oldTD, updateData);
                    td.themeOp = initOpModel(oldTD, updateData);
                    td.writeJson(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
                    // The cast needs myActivity to be a previewAndEditActivity whenever a dialog
                    // is requested.
                    if(showProDialog) {
                        ((previewAndEditActivity) myActivity).showTheme();
                    }
                } else {
                    ThemeUpdateThread(oldTD, updateData);
                }
            }
        } else if(td != null && td.themetype == 1) {
            UpdateThemeData updateData = getUpdateJson(td.id);
            updateThemeListData(td.id, updateData);
            if(updateData == null || (!showProDialog) || ((updateData.updateBg == null || updateData.updateBg.downurl == null) && (updateData.updateAction == null || updateData.updateAction.downurl == null))) {
                td.themetype = 2;
                changeBgModel_EX(updateData);
                changeActionModel_EX(updateData);
                td.writeJson(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
                if(showProDialog) {
                    ((previewAndEditActivity) myActivity).showTheme();
                }
            } else {
                ThemeUpdateThread_EX(updateData);
            }
        }
    }
    
    /**
     * Shows a spinner that cannot be cancelled, runs the inline branch's type-0 steps on a new
     * thread, then lets the handler close the dialog and redraw the theme.
     */
    private void ThemeUpdateThread(final OldThemeData oldTD, final UpdateThemeData updateData) {
        progressDialog = new ProgressDialog(myActivity);
        progressDialog.setTitle("主题升级");
        progressDialog.setMessage("正在升级主题......");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        // A no-argument Handler is bound to the looper of the thread calling this method, so
        // dismiss and showTheme run there rather than on the worker.
        final Handler thandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                ((previewAndEditActivity) myActivity).showTheme();
            }
        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // td is changed from the worker thread; the handler reads the result only
                    // after the message is posted.
                    td.themetype = 2;
                    td.themeBg = changeBgModel(oldTD, updateData);
                    td.themeAction = changeActionModel(oldTD, updateData);
                    td.themeOpt = changeOptModel(oldTD, updateData);
                    td.themeOp = initOpModel(oldTD, updateData);
                    td.writeJson(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
                    // Reached only when every step above returned normally; an exception goes to
                    // the catch below instead.
                    thandler.sendEmptyMessage(1);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
    
    /**
     * Type-1 counterpart of ThemeUpdateThread; it patches only the background and animation, and
     * uses the same dialog and handler flow.
     */
    private void ThemeUpdateThread_EX(final UpdateThemeData updateData) {
        progressDialog = new ProgressDialog(myActivity);
        progressDialog.setTitle("主题升级");
        progressDialog.setMessage("正在升级主题......");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        final Handler thandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                ((previewAndEditActivity) myActivity).showTheme();
            }
        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    td.themetype = 2;
                    changeBgModel_EX(updateData);
                    changeActionModel_EX(updateData);
                    td.writeJson(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
                    thandler.sendEmptyMessage(1);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
    
    /**
     * Returns the update record for one theme id by parsing <config
     * folder><THEME_UPDATE_JSON>/<id>.json. Callers treat null as no update data.
     */
    private UpdateThemeData getUpdateJson(String themeId) {
        String toPath = DataModel.getInstance().sdFilePath + mConfig.PATH_solvano_CONFIG;
        InputStream fs = null;
        try {
            // The bundled archive is extracted only when its target folder is absent, so later
            // runs reuse what is already on the device.
            if(!FileUtils.fileIsExists(toPath + mConfig.THEME_UPDATE_JSON)) {
                fs = myActivity.getAssets().open("themeUpdate.json");
                // The asset is copied under its own name and then unzipped, so themeUpdate.json is
                // handled as a zip archive that holds per-theme JSON files.
                FileUtils.copyInputToFile(fs, toPath + "themeUpdate.json");
                MyZipUtils.UnZipFolder(toPath + "themeUpdate.json", toPath + mConfig.THEME_UPDATE_JSON);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
        	Utils.closeQuietly(fs);
        }
        UpdateThemeData updateData = UpdateThemeModel.parseUpdateData(toPath + mConfig.THEME_UPDATE_JSON + "/" + themeId + ".json");
        return updateData;
    }
    
    /**
     * Builds the new background section. Make themes (type 4) copy the old id, name and URL
     * directly. Other themes need an updateBg record, or they get null and themetype 1. When the
     * record has a downurl, the package is downloaded and unzipped, and its image folder replaces
     * the theme's own.
     */
    private ThemeBgData changeBgModel(OldThemeData oldTD, UpdateThemeData updateData) {
        ThemeBgData tbd;
        if(tld.type == 4) {
            tbd = new ThemeBgData();
            tbd.id = oldTD.tid;
            tbd.name = oldTD.tname;
            tbd.imgurl = oldTD.bgUrl;
        } else {
            if(updateData == null || updateData.updateBg == null) {
                td.themetype = 1;
                return null;
            } else {
                tbd = new ThemeBgData();
                tbd.id = updateData.updateBg.id;
                tbd.name = oldTD.tname;
                tbd.imgurl = oldTD.bgUrl;
                if(updateData.updateBg.downurl != null) {
                    if(!downloadModel(updateData.updateBg.downurl, 1, oldTD.tid)) {
                        td.themetype = 1;
                    } else {
                        ThemeData mtd = UnzipUpdateModel(oldTD.tid, 1);
                        if(mtd == null || mtd.themeBg == null) {
                            td.themetype = 1;
                        } else {
                            String fromPath = mtd.themeBg.imgurl;
                            String toPath = oldTD.bgUrl;
                            try {
                                // Keeps only the first path segment. Example: "/bg/img.png" gives
                                // indexOf("/",1)=3, so the result is "/bg". A path with no second
                                // slash gives -1, substring throws, and the catch marks type 1.
                                fromPath = fromPath.substring(0, fromPath.indexOf("/", 1));
                                toPath = toPath.substring(0, toPath.indexOf("/", 1));
                                String unZipFile = DataModel.getInstance().sdFilePath + mConfig.PATH_BG_UPDATE + mConfig.UNZIP + oldTD.tid;
                                // Both joined paths must resolve strictly inside their base
                                // folders. A segment such as "/.." resolves to the parent folder
                                // and fails here, so nothing is deleted or copied.
                                if(!isWithin(unZipFile, unZipFile + fromPath) || !isWithin(currentTheme, currentTheme + toPath)) {
                                    td.themetype = 1;
                                } else {
                                    // The theme's existing folder is emptied first, so files from
                                    // the old background do not remain next to the new ones.
                                    FileUtils.delAllFile(currentTheme + toPath);
                                    if(!FileUtils.copy(unZipFile + fromPath, currentTheme + toPath)) {
                                        td.themetype = 1;
                                    } else {
                                        // The image URL switches to the package's path only after
                                        // the copy succeeds; otherwise the old bgUrl stays.
                                        tbd.imgurl = mtd.themeBg.imgurl;
                                    }
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                                td.themetype = 1;
                            }
                        }
                    }
                }
            }
        }
        return tbd;
    }
    
    /**
     * Type-1 version of changeBgModel that edits td.themeBg in place. A config with no background,
     * or no updateBg record, always stays at themetype 1 on this path.
     */
    private void changeBgModel_EX(UpdateThemeData updateData) {
        if(td.themeBg == null) {
            td.themetype = 1;
        } else {
            if(updateData == null || updateData.updateBg == null) {
                td.themetype = 1;
            } else {
                // The id is replaced before the download, so it changes even when the download or
                // copy fails later.
                td.themeBg.id = updateData.updateBg.id;
                if(updateData.updateBg.downurl != null) {
                    if(!downloadModel(updateData.updateBg.downurl, 1, td.id)) {
                        td.themetype = 1;
                    } else {
                        ThemeData mtd = UnzipUpdateModel(td.id, 1);
                        if(mtd == null || mtd.themeBg == null) {
                            td.themetype = 1;
                        } else {
                            String fromPath = mtd.themeBg.imgurl;
                            String toPath = td.themeBg.imgurl;
                            try {
                                fromPath = fromPath.substring(0, fromPath.indexOf("/", 1));
                                toPath = toPath.substring(0, toPath.indexOf("/", 1));
                                String unZipFile = DataModel.getInstance().sdFilePath + mConfig.PATH_BG_UPDATE + mConfig.UNZIP + td.id;
                                if(!isWithin(unZipFile, unZipFile + fromPath) || !isWithin(currentTheme, currentTheme + toPath)) {
                                    td.themetype = 1;
                                } else {
                                    FileUtils.delAllFile(currentTheme + toPath);
                                    if(!FileUtils.copy(unZipFile + fromPath, currentTheme + toPath)) {
                                        td.themetype = 1;
                                    } else {
                                        td.themeBg.imgurl = mtd.themeBg.imgurl;
                                    }
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                                td.themetype = 1;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Builds the animation section from the old info. It returns null, without changing themetype,
     * when the old theme had no animation. anitype is fixed at 2 and the old frames are copied. An
     * update record overrides the position, and a successful package copy replaces the frame list.
     */
    private ThemeActionData changeActionModel(OldThemeData oldTD, UpdateThemeData updateData) {
        if(oldTD.info == null || oldTD.info.infoaction == null) {
            return null;
        } else {
            ThemeActionData tad = new ThemeActionData();
            tad.id = oldTD.tid;
            tad.name = oldTD.tname;
            tad.anitype = 2;
            tad.x = oldTD.info.infoaction.x;
            tad.y = oldTD.info.infoaction.y;
            for(int i = 0; i < oldTD.info.infoaction.getImgUrlCount(); i++) {
                tad.addImgUrl(oldTD.info.infoaction.getImgUrlItem(i));
            }
            if(updateData == null || updateData.updateAction == null) {
                return tad;
            } else {
                tad.x = updateData.updateAction.animationx;
                tad.y = updateData.updateAction.animationy;
                if(updateData.updateAction.downurl != null) {
                    if(!downloadModel(updateData.updateAction.downurl, 2, oldTD.tid)) {
                        td.themetype = 1;
                    } else {
                        ThemeData mtd = UnzipUpdateModel(oldTD.tid, 2);
                        if(mtd == null || mtd.themeAction == null) {
                            td.themetype = 1;
                        } else {
                            // Only the folder named by the first frame's path is copied.
                            String actionPath = mtd.themeAction.getImgUrlItem(0);
                            try {
                                actionPath = actionPath.substring(0, actionPath.indexOf("/", 1));
                                String unZipFile = DataModel.getInstance().sdFilePath + mConfig.PATH_ACTION_UPDATE + mConfig.UNZIP + oldTD.tid;
                                // The same relative folder is used as the source inside the unzip
                                // folder and as the target inside the theme.
                                if(!isWithin(unZipFile, unZipFile + actionPath) || !isWithin(currentTheme, currentTheme + actionPath)) {
                                    td.themetype = 1;
                                } else if(!FileUtils.copy(unZipFile + actionPath, currentTheme + actionPath)) {
                                    td.themetype = 1;
                                } else {
                                    // The old frames are dropped only after the copy succeeded, so
                                    // a failure keeps the old animation.
                                    tad.clearList();
                                    for(int i = 0; i < mtd.themeAction.getImgUrlCount(); i++) {
                                        tad.addImgUrl(mtd.themeAction.getImgUrlItem(i));
                                    }
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                                td.themetype = 1;
                            }
                        }
                    }
                }
            }
            return tad;
        }
    }
    
    /**
     * Type-1 version of changeActionModel that edits td.themeAction in place. A missing animation
     * or update record returns without demotion, unlike changeBgModel_EX.
     */
    private void changeActionModel_EX(UpdateThemeData updateData) {
        if(td.themeAction == null) {
            return;
        } else {
            if(updateData == null || updateData.updateAction == null) {
                return;
            } else {
                td.themeAction.x = updateData.updateAction.animationx;
                td.themeAction.y = updateData.updateAction.animationy;
                if(updateData.updateAction.downurl != null) {
                    if(!downloadModel(updateData.updateAction.downurl, 2, td.id)) {
                        td.themetype = 1;
                    } else {
                        ThemeData mtd = UnzipUpdateModel(td.id, 2);
                        if(mtd == null || mtd.themeAction == null) {
                            td.themetype = 1;
                        } else {
                            String actionPath = mtd.themeAction.getImgUrlItem(0);
                            try {
                                actionPath = actionPath.substring(0, actionPath.indexOf("/", 1));
                                String unZipFile = DataModel.getInstance().sdFilePath + mConfig.PATH_ACTION_UPDATE + mConfig.UNZIP + td.id;
                                if(!isWithin(unZipFile, unZipFile + actionPath) || !isWithin(currentTheme, currentTheme + actionPath)) {
                                    td.themetype = 1;
                                } else if(!FileUtils.copy(unZipFile + actionPath, currentTheme + actionPath)) {
                                    td.themetype = 1;
                                } else {
                                    td.themeAction.clearList();
                                    for(int i = 0; i < mtd.themeAction.getImgUrlCount(); i++) {
                                        td.themeAction.addImgUrl(mtd.themeAction.getImgUrlItem(i));
                                    }
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                                td.themetype = 1;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Builds the option section. With no old opt it holds only the name. For an old opt whose type
     * is not 1, id becomes "22" and the answer and end-call images are regenerated from app
     * drawables. Type 1 takes its id from updateOpt, or "22" when there is none.
     */
    private ThemeOptData changeOptModel(OldThemeData oldTD, UpdateThemeData updateData) {
        ThemeOptData topt = new ThemeOptData();
        topt.name = oldTD.tname;
        if(oldTD.opt != null) {
            topt.answer = oldTD.opt.getAnswerUrl();
            topt.end = oldTD.opt.getEndUrl();
            if(oldTD.opt.type != 1) {
                topt.id = "22";
                DisplayMetrics dm = new DisplayMetrics();
                myActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // scale factors relative to a 480x800 reference screen
                double x = dm.widthPixels / 480.0;
                double y = dm.heightPixels / 800.0;
                String tmpString = "";
                
                String answerPath = topt.answer;
                // A path with no dot makes substring throw, and nothing in this method catches it.
                tmpString = answerPath.substring(answerPath.lastIndexOf("."));
                if(tmpString.equals(".png") || tmpString.equals(".jpg")) {
                    // The .png or .jpg suffix is removed, so the PNG is written to a file with no
                    // extension; for example "opt/answer.png" is written as "opt/answer".
                    answerPath = answerPath.substring(0, answerPath.lastIndexOf("."));
                }
                File answerFile = new File(currentTheme + "/" + answerPath);
                BufferedOutputStream answerBuffer = null;
                Bitmap tmpAnswerBmp = null;
                Bitmap answerBmp = null;
                try {
                    tmpAnswerBmp = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.answer);
                    // The target size is 240x140 on the reference screen. Example: 720x1280 gives
                    // x=1.5 and y=1.6, so 360x224.
                    answerBmp = Bitmap.createScaledBitmap(tmpAnswerBmp, (int) (240 * x), (int) (140 * y), false);
                    answerBuffer = new BufferedOutputStream(new FileOutputStream(answerFile));
                    answerBmp.compress(Bitmap.CompressFormat.PNG, 100, answerBuffer);
                    answerBuffer.flush();
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                	// Both bitmaps are recycled and the stream closed whether or not the write
                	// succeeded; a failure is only logged.
                	BmpUtils.recycleBmp(tmpAnswerBmp);
                	BmpUtils.recycleBmp(answerBmp);
                	Utils.closeQuietly(answerBuffer);
                }
                
                String endPath = topt.end;
                tmpString = endPath.substring(endPath.lastIndexOf("."));
                if(tmpString.equals(".png") || tmpString.equals(".jpg")) {
                    endPath = endPath.substring(0, endPath.lastIndexOf("."));
                }
                File endFile = new File(currentTheme + "/" + endPath);
                BufferedOutputStream endBuffer = null;
                Bitmap tmpEndBmp = null;
                Bitmap endBmp = null;
                try {
                    tmpEndBmp = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.endcall);
                    endBmp = Bitmap.createScaledBitmap(tmpEndBmp, (int) (240 * x), (int) (140 * y), false);
                    endBuffer = new BufferedOutputStream(new FileOutputStream(endFile));
                    endBmp.compress(Bitmap.CompressFormat.PNG, 100, endBuffer);
                    endBuffer.flush();
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                	BmpUtils.recycleBmp(tmpEndBmp);
                	BmpUtils.recycleBmp(endBmp);
                	Utils.closeQuietly(endBuffer);
                }
            } else if(updateData == null || updateData.updateOpt == null) {
                topt.id = "22";
            } else {
                topt.id = updateData.updateOpt.id;
            }
        }
        return topt;
        
    }
    
    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The added separator means
     * the base itself does not count and a sibling does not match: with base "/a/b", "/a/bc" fails
     * and "/a/b/c" passes.
     */
    private static boolean isWithin(String base, String path) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }
    
    /**
     * When there is no update op, it returns a default op with id "36": white text of size 20 and
     * a gradient from #757575 to #000000 at transparency 50. Otherwise it returns the update's op
     * object itself.
     */
    private ThemeOpData initOpModel(OldThemeData oldTD, UpdateThemeData updateData) {
        if(updateData == null || updateData.updateOp == null) {
            ThemeTextData ttd = new ThemeTextData();
            ttd.setTextSize(20);
            ttd.setTextColor("#ffffff");
            ThemeSubData tsd = new ThemeSubData();
            tsd.setBeginColor("#757575");
            tsd.setEndColor("#000000");
            tsd.setTrans(50);
            ThemeOpData tod = new ThemeOpData();
            tod.themeSub = tsd;
            tod.themeText = ttd;
            tod.opId = "36";
            tod.opName = oldTD.tname;
            return tod;
        } else {
            return updateData.updateOp;
        }
    }
    
    /**
     * Downloads a package into a part-specific zip file keyed by mid, with up to 7 attempts. Each
     * attempt appends to what is already on disk. It returns true once the file size equals the
     * bytes already held plus the response's content length.
     */
    private boolean downloadModel(String downUrl, int part, String mid) {// 下载
        if(StringUtils.isEmpty(downUrl))
            return false;
        StringUtils.str_replace(downUrl, "//", "/");
        HttpClient client = CustomerHttpClient.getHttpClient();
        if(client == null)
            return false;
        // The counter reaches 8 on the eighth pass and breaks, so at most 7 requests are made.
        int tryCount = 0;
        while(true) {
            tryCount++;
            if(tryCount > 7)
                break;
            /* 建立HTTP Get对象 */
            HttpGet hg = null;
            try {
                hg = new HttpGet(downUrl);
                if(hg == null)
                    continue;
                
                hg.addHeader("Accept", "text/html, */*");
                hg.addHeader("Accept-Encoding", "identity");
                hg.addHeader("User-Agent", "Mozilla/3.0 (compatible; Indy Library)");
                String dfile;
                // Part 1 is the background package and part 2 the animation package; any other
                // value returns false before any request.
                if(part == 1) {
                    dfile = DataModel.getInstance().sdFilePath + mConfig.PATH_BG_UPDATE + mConfig.ZIP + mid;
                } else if(part == 2) {
                    dfile = DataModel.getInstance().sdFilePath + mConfig.PATH_ACTION_UPDATE + mConfig.ZIP + mid;
                } else {
                    return false;
                }
                long currentFileSize = FileUtils.getFileSize(dfile);
                // The header carries the byte count already on disk, for example 0 for a fresh
                // file.
                hg.addHeader("Range", "" + currentFileSize);
                /* 取得HttpResponse */
                HttpResponse hr = null;
                try {
                    hr = client.execute(hg);
                    if(hr == null) {
                        continue;
                    }
                    int resultCode = hr.getStatusLine().getStatusCode();
                    // Only status 200 is accepted; any other code aborts the request and starts
                    // the next attempt.
                    if(resultCode != 200) {
                        hg.abort();
                        continue;
                    } else {
                        // A negative content length means the size is unknown, and without it
                        // completeness cannot be checked, so the attempt is abandoned.
                        if(hr.getEntity().getContentLength() < 0) {
                            hg.abort();
                            continue;
                        }
                        // Example: 4096 bytes on disk and a content length of 10000 give an
                        // expected 14096. A content length of 0 makes the sizes equal, so it
                        // returns true without reading.
                        long totalFileSize = hr.getEntity().getContentLength() + currentFileSize;
                        if(currentFileSize == totalFileSize) {
                            return true;
                        } else {
                            InputStream is = null;
                            try {
                                is = hr.getEntity().getContent();
                                if(is == null)
                                    continue;
                            } catch(IllegalStateException e) {
                                hg.abort();
                                continue;
                            } catch(IOException e) {
                                hg.abort();
                                continue;
                            }
                            
                            BufferedInputStream bis = null;
                            FileOutputStream fos = null;
                            try {
                                byte[] buffer = new byte[1024 * 10];
                                int len = 0;
                                bis = new BufferedInputStream(is);
                                // Opened in append mode, so bytes from an interrupted attempt
                                // stay, and the next attempt's Range value starts after them.
                                fos = new FileOutputStream(dfile, true);
                                len = bis.read(buffer, 0, buffer.length);
                                while(len != -1) {
                                    fos.write(buffer, 0, len);
                                    fos.flush();
                                    currentFileSize += len;
                                    len = bis.read(buffer, 0, buffer.length);
                                }
                                long rfile = FileUtils.getFileSize(dfile);
                                // The file's size is checked after the stream ends; a mismatch
                                // counts as one failed attempt and loops again.
                                if(rfile == totalFileSize) {
                                    return true;
                                } else {
                                    continue;
                                }
                            } catch(FileNotFoundException e) {
                                e.printStackTrace();
                                continue;
                            } catch(Exception e) {
                                e.printStackTrace();
                                continue;
                            } finally {
                            	Utils.closeQuietly(bis);
                                Utils.closeQuietly(fos);
                                Utils.closeQuietly(is);
                            }
                        }
                    }
                } catch(ClientProtocolException e) {
                    hg.abort();
                    continue;
                } catch(IOException e) {
                    hg.abort();
                    continue;
                }
            } catch(IllegalArgumentException e) {
                continue;
            }
        }
        return false;
    }

    /**
     * Unzips a part's downloaded archive into that part's unzip folder and parses the theme config
     * inside it. When unzipping fails, the zip is deleted so the next download starts from zero,
     * and null is returned. An unknown part also gives null.
     */
    private ThemeData UnzipUpdateModel(String mid, int part) {
        ThemeData mtd = null;
        String zipFile;
        String unZipFile;
        if(part == 1) {
            zipFile = DataModel.getInstance().sdFilePath + mConfig.PATH_BG_UPDATE + mConfig.ZIP + mid;
            unZipFile = DataModel.getInstance().sdFilePath + mConfig.PATH_BG_UPDATE + mConfig.UNZIP + mid;
        } else if(part == 2) {
            zipFile = DataModel.getInstance().sdFilePath + mConfig.PATH_ACTION_UPDATE + mConfig.ZIP + mid;
            unZipFile = DataModel.getInstance().sdFilePath + mConfig.PATH_ACTION_UPDATE + mConfig.UNZIP + mid;
        } else {
            return mtd;
        }
        try {
            MyZipUtils.UnZipFolder(zipFile, unZipFile);
        } catch(Exception e1) {
            e1.printStackTrace();
            FileUtils.delFile(zipFile);
            return mtd;
        }
        mtd = ThemeModel.parseTheme(unZipFile + "/" + mConfig.FILE_THEME_CONFIG);
        return mtd;
    }

    /**
     * Finds the shared theme list entry for tid and replaces its icon and preview image URLs with
     * those from the update record, then saves the list. When the shared list has not been loaded
     * yet, it is built from the make, local and default sources first. Returns null when no entry
     * matches or the record has no modelIconUrls.
     */
    private ThemeListData updateThemeListData(String tid, UpdateThemeData updateData) {
        if(DataModel.getInstance().tlm == null) {
            ThemeListModel localModel = new ThemeListModel();
            localModel.ClearData();
            localModel.readMake(DataModel.getInstance().sdFilePath + mConfig.PATH_MAKE_THEME, "make", 0);
            localModel.readLocal(DataModel.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME, "local", 0);
            localModel.readDefault(myActivity, 0);
            DataModel.getInstance().setTlm(localModel);
        }
        ThemeListData mtld = null;
        for(int i = 0; i < DataModel.getInstance().tlm.Count(); i++) {
            mtld = (ThemeListData) DataModel.getInstance().tlm.GetData(i);
            // First match wins; mtld is reset after each miss so that a scan with no match ends
            // with null.
            if(mtld != null && mtld.tid != null && mtld.tid.equals(tid)) {
                break;
            }
            mtld = null;
        }
        if(mtld == null) {
            return null;
        } else {
            if(updateData == null || updateData.modelIconUrls == null) {
                return null;
            } else {
                mtld.iconurl = updateData.themeIcon;
                // Existing preview URLs are cleared so the update's list replaces them instead of
                // being appended.
                if(mtld.imgurl != null)
                    mtld.imgurl.clear();
                else
                    mtld.imgurl = new ArrayList<String>();
                for(int i = 0; i < updateData.modelIconUrls.getImgUrlCount(); i++) {
                    mtld.imgurl.add(updateData.modelIconUrls.getImgUrlItem(i));
                }
                // The whole list model is written to the local list file, not only the changed
                // entry.
                DataModel.getInstance().tlm.writeJson(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME, "local", 0));
                return mtld;
            }
        }
    }
}
