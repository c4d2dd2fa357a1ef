/*
 * Hosts the three-tab main screen and, on creation, starts two background checks: whether the
 * device can answer calls automatically and whether a software update notice should be shown.
 * Worker threads make the network requests and post to Handlers on the main thread, which send
 * broadcasts for other components to act on. A once-per-second Timer waits for the shared
 * ConfigModel to succeed before starting the update check, and it gives up after 45 ticks. Static
 * fields let other screens read the current tab and ask for the settings tab on the next resume.
 */
package com.solvano.ui.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.hunter.data.AnswerPhoneData;
import com.solvano.hunter.model.AnswerPhoneModel;
import com.solvano.hunter.model.ConfigModel;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.SoftUpdateModel;
import com.solvano.hunter.model.ThemeListModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.mConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	public static final String TAB_ITEM_1 = "theme";
	public static final String TAB_ITEM_2 = "mycollection";
	public static final String TAB_ITEM_3 = "set";
	/**
	 * Tag of the selected tab, kept current by onTabChanged; it starts as the theme tab.
	 */
	public static String CUR_TAB_ITEM = TAB_ITEM_1;
	/**
	 * Label: 为true时在onResume中切换到设置页
	 */
	public static Boolean startByShowAndMThemeActivity = false;
	/**
	 * Label: 该变量未使用
	 */
	public static boolean TAB_ITEM_4_PRESSED = false;

	private TabHost tabHost;
	private TabWidget tabWidget;
	private LayoutInflater layoutInflater;
	private View tabWidgetItem;
	private TextView tabWidgetTextView;

	/**
	 * Counts timer ticks; at 45 ticks, about 45 seconds after the first tick at one second, the
	 * timer is cancelled even if the config never succeeded.
	 */
	public long updatecount = 0;
	private Timer timer = new Timer();
	private TimerTask task = new TimerTask() {
		public void run() {
			// Once the config has loaded, the update request starts only if the marker file is
			// absent, and then the timer is cancelled so this branch runs at most once per
			// activity.
			if (ConfigModel.getInstance(null, null).isSucces) {
				String path = getFilesDir().getPath();
				if (!FileUtils.fileIsExists(path
						+ "softUpdateInfoShowed.config")) {
					SoftUpdateThread();
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
			updatecount++;
			if (updatecount >= 45 && timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	};

	private SoftUpdateModel softMode;
	/**
	 * Runs on the main thread after the worker in SoftUpdateThread finishes; on success it writes
	 * 1 to the marker file so that later runs skip the request, then broadcasts the download URL
	 * and both info texts, limited to holders of the update permission.
	 */
	private Handler SoftUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (softMode.isSucces) {
				String path = getFilesDir().getPath();
				FileUtils.writeFile(path + "softUpdateInfoShowed.config", "1");
				Intent myIntent = new Intent();
				myIntent.setAction("LoginService.softUpdateInfo");
				myIntent.putExtra("softDownUrl", softMode.softUrl);
				myIntent.putExtra("oldInfo", softMode.oldInfo);
				myIntent.putExtra("newInfo", softMode.newInfo);
				sendBroadcast(myIntent, mConfig.SOFT_UPDATE_PERMISSION);
			}
		}
	};

	private AnswerPhoneModel answerPhoneModel = null;
	/**
	 * Message 1 comes from the network thread and broadcasts the error-dialog action only when the
	 * request succeeded and reports no auto-answer; a failed request sends nothing. Message 2
	 * comes from the cached file, and since answerPhoneModel is still null on that path, the
	 * second branch broadcasts.
	 */
	private Handler judgeAnswerPhoneHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (answerPhoneModel != null && answerPhoneModel.isSucces) {
				if (!answerPhoneModel.canAnswerPhone) {
					Intent myIntent = new Intent();
					myIntent.setAction("com.solvano.answerphone.errordialog");
					sendBroadcast(myIntent);
				}
			} else if (msg.what == 2) {
				Intent myIntent = new Intent();
				myIntent.setAction("com.solvano.answerphone.errordialog");
				sendBroadcast(myIntent);
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ui_main);
		mConfig.solvanoContext = getApplicationContext();

		// 友盟自动更新集成
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.update(this);

		// 判断本机是否可以自动接听电话
		judgeAnswerPhoneThread();
		// 计时，使本软件只弹出一次升级提示窗口
		startTimer();

		// Tabs are built after both checks start; the handlers only broadcast and never touch the
		// tab views.
		initView();
	}

	protected void onResume() {
		// Runs on every resume but loads themes only while the shared list is still null.
		initLocal();
		// Another screen sets this flag to open the settings tab (index 2) once; it is cleared
		// first so that later resumes keep the user's tab.
		if (startByShowAndMThemeActivity) {
			startByShowAndMThemeActivity = false;
			tabHost.setCurrentTab(2);
		}
		MobclickAgent.onResume(this);

		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void initLocal() {
		// Reads user-made, then local, then default themes into one list before publishing it, so
		// DataModel only receives the list after all three reads.
		if (DataModel.getInstance().tlm == null) {
			ThemeListModel localModel = new ThemeListModel();

			// 自制主题读取配置文件
			localModel.ClearData();
			localModel.readMake(DataModel.getInstance().sdFilePath
					+ mConfig.PATH_MAKE_THEME, "make", 0);
			localModel.readLocal(DataModel.getInstance().sdFilePath
					+ mConfig.PATH_LOCAL_THEME, "local", 0);
			// 读取默认主题
			localModel.readDefault(this, 0);
			// 把本地主题列表保存到数据管理器
			DataModel.getInstance().setTlm(localModel);
		}
	}

	private void initView() {
		tabHost = getTabHost();

		// Each tab pairs a tag, an indicator from getTabWidgetItem and an activity; the order of
		// addTab gives the indices 0 to 2 that onResume relies on.
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec(TAB_ITEM_1);
		tabSpec1.setIndicator(getTabWidgetItem(0));
		tabSpec1.setContent(new Intent(this, ThemeActivity.class));

		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec(TAB_ITEM_2);
		tabSpec2.setIndicator(getTabWidgetItem(1));
		tabSpec2.setContent(new Intent(this, MyCollectionActivity.class));

		TabHost.TabSpec tabSpec3 = tabHost.newTabSpec(TAB_ITEM_3);
		tabSpec3.setIndicator(getTabWidgetItem(2));
		tabSpec3.setContent(new Intent(this, SetActivity.class));

		tabHost.addTab(tabSpec1);
		tabHost.addTab(tabSpec2);
		tabHost.addTab(tabSpec3);

		tabHost.setOnTabChangedListener(this);
	}

	/**
	 * Inflates a new indicator view on each call, creating the inflater only once; the
	 * tabWidgetItem and tabWidgetTextView fields end up holding the last view built. An index
	 * other than 0 to 2 returns the view with the layout's own background and text.
	 */
	private View getTabWidgetItem(int index) {
		if (layoutInflater == null) {
			layoutInflater = LayoutInflater.from(this);
		}

		tabWidgetItem = layoutInflater.inflate(R.layout.main_tab_item, null);
		tabWidgetTextView = (TextView) tabWidgetItem.findViewById(R.id.tab_tv);
		FrameLayout tab_layout = (FrameLayout) tabWidgetItem
				.findViewById(R.id.tab_layout);

		switch (index) {
		case 0:
			tab_layout.setBackgroundResource(R.drawable.main_tab1_bg);
			tabWidgetTextView.setText(getString(R.string.tv_theme));
			break;
		case 1:
			tab_layout.setBackgroundResource(R.drawable.main_tab2_bg);
			tabWidgetTextView.setText(getString(R.string.tv_mycollect));
			break;
		case 2:
			tab_layout.setBackgroundResource(R.drawable.main_tab3_bg);
			tabWidgetTextView.setText(getString(R.string.tv_set));
			break;
		}
		return tabWidgetItem;
	}

	public void onTabChanged(String tabId) {
		CUR_TAB_ITEM = tabId;
	}

	private void startTimer() {
		if (timer != null) {
			try {
				// First run after one second, then every second; schedule throws
				// IllegalStateException if the timer was already cancelled or the task was already
				// scheduled, and that exception is caught.
				timer.schedule(task, 1000, 1000);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		}
	}

	private void SoftUpdateThread() {
		// The config's timedifference is passed as a string; the request runs on a new thread, and
		// the handler reads softMode only after that thread's message arrives.
		softMode = new SoftUpdateModel(
				ConfigModel.getInstance(null, null).timedifference + "",
				MainActivity.this);
		new Thread() {
			public void run() {
				softMode.getRequest();
				SoftUpdateHandler.sendEmptyMessage(1);
			}

		}.start();
	}

	private void judgeAnswerPhoneThread() {
		// Nothing is checked when external storage is not mounted.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			String jsonFile = new StringBuilder(
					String.valueOf(DataModel.getInstance().sdFilePath))
					.append(mConfig.PATH_solvano_CONFIG)
					.append("answerPhone.json").toString();
			AnswerPhoneData answerPhoneData = AnswerPhoneModel
					.parseItem(jsonFile);
			// A cached answerPhone.json that needs no update decides locally; otherwise, including
			// when the file is missing, the model fetches the answer from the network.
			if (answerPhoneData != null && !answerPhoneData.getUpdateState()) {// 如果文件存在且不需要更新
				if (!answerPhoneData.getAnswerPhoneState()) {// 如果本机不能自动接听电话，则发送提示广播
					judgeAnswerPhoneHandler.sendEmptyMessage(2);
				}
			} else {
				answerPhoneModel = new AnswerPhoneModel();
				new Thread() {
					public void run() {
						answerPhoneModel.initUrl();
						answerPhoneModel.getRequest();
						judgeAnswerPhoneHandler.sendEmptyMessage(1);
					}
				}.start();
			}
		}
	}
}
