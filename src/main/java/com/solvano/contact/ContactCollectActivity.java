/*
 * Lets the user pick a theme for one contact, whose phone number and name come from the launching
 * intent's extras. A grid click looks the theme up by its position, saves the contact-to-theme row
 * in the contact database, and then makes sure the theme's files are unpacked in the unzip cache
 * folder, on a worker thread when extraction is needed. Results go through MySendMessage to
 * thandler, which closes the progress dialog, shows a toast and finishes the activity with the
 * chosen themeid. progressDialog, themeid and unzipThemeRunning are shared between the click path,
 * the worker threads and the handler.
 */
package com.solvano.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.solvano.R;
import com.solvano.hunter.data.BaseData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ThemeListModel;
import com.solvano.hunter.model.ThemeModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.MyZipUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.Utils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.InfoDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ContactCollectActivity extends Activity {
    /**
     * The same list object that DataModel's cached theme model holds, so a grid position maps to
     * the entry that GetData(position) returns in itemClickFunc.
     */
    private List<BaseData> baseDatas;
    private GridView gridView;
    private ContactCollectAdapter localAdapter;
    /**
     * Lookup key for the contact row; it is null when the intent has no extras.
     */
    private String phoneNum;
    private String contactname;
    /**
     * 正在解压中显示进度窗口
     */
    private ProgressDialog progressDialog;
    /**
     * Set in itemClickFunc before any result message is sent, so exitSelf can return it; it stays
     * null if no theme is found at the clicked position.
     */
    private String themeid;

    /**
     * 解压完成之后接收消息
     */
    private Handler thandler = new Handler() {
        // The Handler is built with the no-argument constructor while the activity is created, so
        // it is bound to the main looper. That lets the dialog, toast and finish calls below run
        // safely even when the message comes from an unzip thread.
        @Override
        public void handleMessage(Message msg) {

            // 关闭信息等待窗口
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 显示信息
            if (msg.getData().getBoolean("unzipResulte", true)) {
                InfoDialog.showToast(getApplicationContext(), "主题应用成功！");
                exitSelf(Activity.RESULT_OK);
            } else {
                InfoDialog.showToast(getApplicationContext(), "主题应用失败！");
                exitSelf(Activity.RESULT_CANCELED);
            }

            // Cleared after every result, so unzipTheme accepts a new request once the handler has
            // run.
            unzipThemeRunning = false;
        }
    };

    /**
     * 正在解压主题标识，防止点击多次启动解压线程
     */
    private boolean unzipThemeRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_collection);
        gridView = (GridView) findViewById(R.id.localGridView);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phoneNum = extras.getString("phoneNum");
            contactname = extras.getString("contactname");
        } else {
            phoneNum = null;
        }
        // The theme list is built once and cached in the DataModel singleton; later openings reuse
        // it and skip these reads.
        if (DataModel.getInstance().tlm == null) {
            ThemeListModel localModel = new ThemeListModel();
            // Clears the fresh model before the three reads fill it.
            localModel.ClearData();
            // 从本地制作缓存目录读取制作的主题
            localModel.readMake(
                    DataModel.getInstance().sdFilePath + mConfig.PATH_MAKE_THEME, "make", 0);
            // 从本地主题目录读取本地主题
            localModel.readLocal(DataModel.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME,
                    "local", 0);
            // 读取默认主题
            localModel.readDefault(this, 0);
            DataModel.getInstance().setTlm(localModel);
        }
        baseDatas = DataModel.getInstance().tlm.getModel();
        localAdapter = new ContactCollectAdapter(this, baseDatas, gridView);

        gridView.setAdapter(localAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Shows the check mark on the tapped cell right away, before the save and unzip
                // work starts.
                ImageView imgCheck = (ImageView) arg1.findViewById(R.id.img_check);
                imgCheck.setVisibility(View.VISIBLE);
                itemClickFunc(arg2);
            }
        });
    }

    @Override
    protected void onResume() {
        // Analytics session tracking; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Saves the contact's theme and prepares its files. Type 1 is a built-in asset theme, type 4
     * succeeds at once, and any other type needs a downloaded zip. Each branch ends in
     * MySendMessage, either directly or from a worker thread.
     */
    private void itemClickFunc(int position) {
        ThemeListData tld = null;
        if (DataModel.getInstance().tlm != null) {
            tld = (ThemeListData) DataModel.getInstance().tlm.GetData(position);
        }
        if (tld != null) {
            themeid = tld.tid;
            // 保存设置信息
            ContactData writeDbHelper = new ContactData(this);
            // One helper is opened for writing and a second one for the phone lookup; both are
            // closed once the row is saved.
            writeDbHelper.openWriteDbHelper();

            // 判断列表中是否已存在该号码，存在则更新，否则新建
            ContactData DbHelper = new ContactData(this);
            DbHelper.open();

            // A RowId of -1 or less means the number has no row yet, so a new row is created. Note
            // that updateItem takes the spelling before the name, while createItem takes the name
            // first.
            long RowId = DbHelper.findItemByPhone(phoneNum);
            if (RowId > -1) {
                writeDbHelper.updateItem(RowId, Utils.getSpell(contactname).toLowerCase(),
                        contactname, phoneNum, tld.tid, tld.type + "", tld.tname);
            } else {
                writeDbHelper.createItem(contactname, Utils.getSpell(contactname).toLowerCase(),
                        phoneNum, tld.tid, tld.type + "", tld.tname);
            }

            DbHelper.closeclose();
            writeDbHelper.closeclose();

            // Built-in themes count as ready when their unpacked folder exists; for other types
            // the check below needs the config file inside the folder.
            if (tld.type == 1) {
                // 主题属于默认内置主题
                // 如果解压缓存目录中存在该zip包对应的解压文件夹，则直接发送解压通过消息
                if (FileUtils
                        .fileIsExists(DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME
                                + tld.tid)) {
                    // 发送消息，接收并显示
                    MySendMessage(true);
                    // 解压缓存目录中不存在，则开始解压
                } else {
                    // 应用内置默认主题主题
                    unzipDefaultTheme(tld);
                }
            } else if (tld.type == 4) {
                MySendMessage(true);
            } else {
                // 主题属于在线下载主题
                // 首先查看目标文件夹中该主题包是否已经被解压过，如果已经被解压过则直接发送解压完成消息
                String themeConfigFilePath = DataModel.getInstance().sdFilePath
                        + mConfig.PATH_UNZIP_THEME + tld.tid + "/" + mConfig.FILE_THEME_CONFIG;
                if (FileUtils.fileIsExists(themeConfigFilePath)) {
                    // 发送消息，接收并显示
                    MySendMessage(true);
                    // 目标文件夹不存在，则查看缓存目录中是否存在下载下来的zip主题包，如果存在则开始解压
                } else if (FileUtils.fileIsExists(UrlUtils.getThemeFile(tld.tid) + ".info")) {
                    unzipTheme(tld);
                    // 缓存目录中既没有目标文件夹也没有对应的zip包，则发送解压失败消息
                } else {
                    MySendMessage(false);
                }
            }
            // This runs on the UI thread right after the branch above, so it does not wait for a
            // worker-thread unzip to finish.
            ThemeModel.setThemeRing(ContactCollectActivity.this, tld, phoneNum, contactname);
        } else {
            // 发送消息，接收并显示
            MySendMessage(false);
        }
    }

    /**
     * 解压默认主题包
     *
     * @param tld 默认主题包类
     */
    private void unzipDefaultTheme(final ThemeListData tld) {
        // The dialog cannot be cancelled by the user, so only thandler closes it.
        progressDialog = new ProgressDialog(ContactCollectActivity.this);
        progressDialog.setTitle("应用");
        progressDialog.setMessage("正在应用主题......");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // 启动线程解压zip包
        new Thread() {
            @Override
            public void run() {
                try {
                    // Example: tid "default1" reads the asset "default1.solvano.theme".
                    boolean unzipResulte = getUnzipDefaultTheme(tld.tid + ".solvano.theme", tld);

                    // 发送消息，接收并显示
                    MySendMessage(unzipResulte);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 解压安装包内的默认主题包到外存
     *
     * @param zipFile - zip文件名
     * @return true 解压成功; false 解压失败
     */
    public boolean getUnzipDefaultTheme(String zipFile, ThemeListData tld) {
        // Only a failure of the fallback sets this to false; a first-try failure that the fallback
        // recovers from still returns true.
        boolean rslt = true;
        InputStream fs = null;
        try {
            AssetManager am = getAssets();
            fs = am.open(zipFile);
            FileUtils.copyInputToFile(fs, DataModel.getInstance().sdFilePath
                    + mConfig.PATH_UNZIP_THEME + zipFile);
            MyZipUtils.UnZipFolder_EX(DataModel.getInstance().sdFilePath
                    + mConfig.PATH_UNZIP_THEME + zipFile, DataModel.getInstance().sdFilePath
                    + mConfig.PATH_UNZIP_THEME + tld.tid);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Removes whatever the first attempt wrote, so the fallback extracts into an empty
                // folder.
                FileUtils.delFolder(DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME
                        + tld.tid);
                MyZipUtils.UnZipFolder(DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME
                        + zipFile, DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME
                        + tld.tid);
                rslt = true;
            } catch (Exception e1) {
                e1.printStackTrace();
                rslt = false;
            }
        } finally {
            try {
                // The temporary copy is deleted whether or not extraction worked; the extracted
                // folder is what the existence checks look for.
                FileUtils.delFile(DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME
                        + zipFile);
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rslt;

    }

    /**
     * 解压主题包
     *
     * @param tld 主题包类
     */
    private void unzipTheme(final ThemeListData tld) {
        // A click while an unzip is running is ignored and sends no message, so the dialog and
        // result come only from the first request.
        if (!unzipThemeRunning) {
            unzipThemeRunning = true;
            progressDialog = new ProgressDialog(ContactCollectActivity.this);
            progressDialog.setTitle("应用");
            progressDialog.setMessage("正在应用主题......");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // 启动线程解压zip包
            new Thread() {
                @Override
                public void run() {
                    boolean unzipResulte = getUnzipTheme(tld);

                    // 发送消息，接收并显示
                    MySendMessage(unzipResulte);
                }
            }.start();
        }
    }

    /**
     * 解压外存下载下来的主题包到外存
     *
     * @param tld 主题包类
     * @return true 解压成功; false 解压失败
     */
    public boolean getUnzipTheme(ThemeListData tld) {
        boolean rslt = true;
        // 解压到解压缓存文件夹
        try {
            MyZipUtils.UnZipFolder_EX(UrlUtils.getThemeFile(tld.tid), DataModel.getInstance().sdFilePath
                    + mConfig.PATH_UNZIP_THEME + tld.tid);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                FileUtils.delFolder(DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME
                        + tld.tid);
                MyZipUtils.UnZipFolder(UrlUtils.getThemeFile(tld.tid),
                        DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME + tld.tid);
                rslt = true;
            } catch (Exception e1) {
                e1.printStackTrace();
                rslt = false;
            }
        }

        return rslt;
    }

    /**
     * 发送消息，接收并显示解压结果
     *
     * @param unzipResulte true 解压成功; false 解压失败
     */
    private void MySendMessage(boolean unzipResulte) {
        Message msg = new Message();
        Bundle data = new Bundle();
        // The key must match the one handleMessage reads; sendMessage may be called from any
        // thread.
        data.putBoolean("unzipResulte", unzipResulte);
        msg.setData(data);
        thandler.sendMessage(msg);
    }

    /**
     * 返回所选主题并关闭当前页面
     */
    private void exitSelf(int result) {
        Bundle bundle = new Bundle();
        // The result intent always carries themeid, with either RESULT_OK or RESULT_CANCELED.
        bundle.putString("themeid", themeid);
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(result, mIntent);
        finish();
    }

}
