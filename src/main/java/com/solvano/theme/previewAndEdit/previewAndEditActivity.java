/*
 * Shows one theme full screen, lets the user toggle one of four overlay effects, save that choice,
 * and apply the theme. onCreate takes the theme from DataModel at tempIndex, then loadTheme picks
 * a path: show it at once if already unpacked, unpack a bundled asset archive, unpack a finished
 * download, or download first. Downloading and unpacking run on worker threads and report back
 * through handlers; thandler gets the unpack result, checks for a theme upgrade and ends in
 * showTheme, which builds the BipThemePreview. oldEffectIndex and nowEffectIndex are shared by the
 * effect buttons and saveOrApplyFunc: when they are equal nothing is unsaved and the one button
 * opens the apply bar, otherwise it saves.
 */
package com.solvano.theme.previewAndEdit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.android.solvano.R;
import com.solvano.hunter.data.ExtraThemeData;
import com.solvano.hunter.data.ThemeData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ExtraThemeModel;
import com.solvano.hunter.model.ThemeListModel;
import com.solvano.hunter.model.ThemeModel;
import com.solvano.hunter.utils.BmpUtils;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.MyZipUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.ThemeOrder;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.Utils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.AsyncImageLoader;
import com.solvano.hunter.view.InfoDialog;
import com.solvano.hunter.view.ViewFactory;
import com.solvano.specialEffect.performSan.MEeffct3;
import com.solvano.specialEffect.wj.MEffect0;
import com.solvano.specialEffect.wj.MEffect1;
import com.solvano.specialEffect.wj.MEffect2;
import com.solvano.theme.update.OldThemeUpdate;
import com.solvano.theme.update.UpdateThemeModel;
import com.solvano.theme.update.UpdateThemeType;
import com.solvano.themedown.manager.DMBaseData;
import com.solvano.themedown.manager.DMDataMode;
import com.solvano.ui.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class previewAndEditActivity extends Activity {
	/**
	 * Request codes checked in onActivityResult: code 1 swaps the op model by the returned id,
	 * code 2 refreshes the opt list and then switches the opt.
	 */
	public static final int REQUEST_OP_CODE = 1;
	public static final int REQUEST_OPT_CODE = 2;
	/**
	 * Root layout that receives the background bitmap, the effect views and the preview; onDestroy
	 * sets it to null, which showTheme checks.
	 */
	AbsoluteLayout bgLayout;
	private SlidingDrawer slidingDrawer;
	/**
	 * Screen width, height and density from onCreate, used to scale the background, size the
	 * effects and place the error views.
	 */
	private int devicewidth;
	private int deviceHight;
	private int sd;
	/**
	 * Theme being previewed; every file path, download URL and model lookup here is keyed by its
	 * tid.
	 */
	private ThemeListData tld;
	/**
	 * Thumbnail decoded by initbg; it is recycled as soon as the full-screen copy is made.
	 */
	private Bitmap getBmp = null;
	/**
	 * Full-screen background made from the thumbnail; it stays on bgLayout and is recycled in
	 * onDestroy.
	 */
	private Bitmap iconBitmap = null;
	private BipThemePreview bTPreview;
	/**
	 * Set in onDestroy so the progress poll thread stops and download callbacks stop touching
	 * views.
	 */
	private boolean backThisActivity;
	private RelativeLayout bipBackSaveLayout;
	private RelativeLayout bipApplyLayout;
	private RelativeLayout applyToAllBut;
	private RelativeLayout applyToOneBut;
	private AsyncImageLoader asyncImageLoader;
	private ImageButton SEffectRain;
	private ImageButton SEffectStart;
	private ImageButton SEffectCandle;
	private ImageButton SEffectSnow;

	/**
	 * Effect index read from the theme's extra config in showTheme, or last saved; -1 means no
	 * effect.
	 */
	private int oldEffectIndex;
	/**
	 * Effect chosen now by the buttons; -1 means none is showing.
	 */
	private int nowEffectIndex;
	private Button saveOrApplyBut;
	/**
	 * Non-null only when this activity started the download itself, so onDestroy can pause it.
	 */
	AsyncDMDownLoader themeDownLoad;
	private RelativeLayout progressLayout;
	private ProgressBar progressBar;
	private TextView textScale;
	private MEffect0 mEffect0;
	private MEffect1 mEffect1;
	private MEffect2 mEffect2;
	private MEeffct3 mEffect3;
	/**
	 * True when attachDMInfo resumed a queued download-manager item, so onDestroy puts it back to
	 * paused.
	 */
	private boolean needResetDMStatus = false;
	private OldThemeUpdate oldThemeUpdate = null;

	/**
	 * Receives the download progress from the attachDMInfo poll thread in msg.what and turns it
	 * into a percent, e.g. progress 45 of max 60 gives 0.75 and shows "75%". Once the ".info"
	 * marker exists it starts unpacking; repeat messages that also see the marker are ignored by
	 * unzipTheme's running flag.
	 */
	private Handler attachDMhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setProgress(msg.what);
			float num = (float) progressBar.getProgress()
					/ (float) progressBar.getMax();
			int result = (int) (num * 100);
			textScale.setText(result + "%");
			if (FileUtils.fileIsExists(UrlUtils.getThemeFile(tld.tid) + ".info")) {
				unzipTheme();
			}
		}
	};
	/**
	 * Runs on the UI thread with the unpack result. A message with no "unzipResulte" key counts as
	 * success, which is why sendEmptyMessage(1) from other paths means "ready to show". The
	 * running flag is cleared last so a new unzipTheme can start only after this result is
	 * handled.
	 */
	private Handler thandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean unzipResulte = msg.getData().getBoolean("unzipResulte", true);
			if (unzipResulte) {
				checkThemeUpdate();
				progressLayout.setVisibility(View.INVISIBLE);
				bipBackSaveLayout.setVisibility(View.INVISIBLE);
				slidingDrawer.close();
			}else {
				unZipErrorFunc();
			}
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			unzipThemeRunning = false;
		}
	};
	/**
	 * Guards unzipTheme against starting twice; only thandler clears it.
	 */
	private boolean unzipThemeRunning = false;
	/**
	 * Set by checkThemeUpdate before the upgrade runs; showTheme uses it once to report whether
	 * the upgrade worked.
	 */
	private boolean themeNeedUpdate = false;
	/**
	 * Shows the "msg" text from a worker thread as a toast, since the toast must be raised on the
	 * UI thread.
	 */
	private Handler applyhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int state = data.getInt("state");
			String msgString = data.getString("msg");
			if (!StringUtils.isEmpty(msgString)) {
				InfoDialog.showToast(getApplicationContext(), msgString);
			}
		}
	};
	/**
	 * Counts wait rounds in getUnzipTheme while the archive file has not appeared yet.
	 */
	private int CheckFiletimeOut;
	private int CheckUnziptimeOut;
	/**
	 * Spinner shown while unpacking; thandler dismisses it and sets it to null.
	 */
	private ProgressDialog progressDialog;
	private ProgressDialog applyProgress;
	private boolean showSEffectThreadRunning = false;
	/**
	 * Opens the drawer once the showSEffectThread delay has passed and clears its running flag.
	 */
	private Handler showSEffectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			slidingDrawer.open();
			showSEffectThreadRunning = false;
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bip_preview);
		backThisActivity = false;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		devicewidth = metric.widthPixels;
		deviceHight = metric.heightPixels;
		sd = metric.densityDpi;
		themeDownLoad = null;
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		progressLayout.setVisibility(View.INVISIBLE);
		bipBackSaveLayout = (RelativeLayout) findViewById(R.id.bipBackSaveLayout);
		bipBackSaveLayout.setVisibility(View.INVISIBLE);
		textScale = (TextView) findViewById(R.id.textScale);
		bgLayout = (AbsoluteLayout) findViewById(R.id.absoluteBG);
		Button backButton = (Button) findViewById(R.id.bipBackButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitSelf();
			}
		});
		saveOrApplyBut = (Button) findViewById(R.id.bipSaveOrApplyButton);
		saveOrApplyBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveOrApplyFunc();
			}
		});
		bipApplyLayout = (RelativeLayout) findViewById(R.id.bipApplyLayout);
		applyToAllBut = (RelativeLayout) findViewById(R.id.applyToAllBut);
		applyToAllBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				applyThemeFunc();
			}
		});
		applyToOneBut = (RelativeLayout) findViewById(R.id.applyToOneBut);
		applyToOneBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(previewAndEditActivity.this, com.solvano.contact.PersonalAppearanceActivity.class));
			}
		});
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		// The adapter is preferred over tlm; tempIndex is checked only against the count, not
		// against zero.
		if (DataModel.getInstance().adapter != null
				&& DataModel.getInstance().tempIndex < DataModel.getInstance().adapter
						.getCount()) {
			tld = (ThemeListData) DataModel.getInstance().adapter
					.getItem(DataModel.getInstance().tempIndex);
		} else if (DataModel.getInstance().tlm != null
				&& DataModel.getInstance().tempIndex < DataModel.getInstance().tlm
						.Count()) {
			tld = (ThemeListData) DataModel.getInstance().tlm
					.GetData(DataModel.getInstance().tempIndex);
		} else {
			exitSelf();
			return;
		}
		asyncImageLoader = new AsyncImageLoader();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		initEffectButton();
		// All theme files live under the external storage path, so nothing is loaded unless
		// storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			loadTheme();
		} else {
			Toast.makeText(this, "SDCard不存在或者写保护", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (bTPreview != null) {
			bTPreview.updateThemeDate();
			if (bTPreview.mainLayout != null) {
				String ringname = getringname();
				Button setRingBut = (Button) bTPreview.mainLayout
						.findViewById(R.id.setRingBut);
				if (ringname != null && ringname.length() > 0) {
					setRingBut.setText(ringname);
				}
			}
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		backThisActivity = true;
		if (themeDownLoad != null) {
			themeDownLoad.pauseDownLoad();
		}
		if (bTPreview != null) {
			bTPreview.saveModelList();
		}
		MEffect0.getInstance().endEffect();
		MEffect1.getInstance().endEffect();
		MEffect2.getInstance().endEffect();
		MEeffct3.getInstance().endEffect();
		if (bgLayout != null) {
			bgLayout.removeAllViews();
			bgLayout = null;
		}
		try {
			if (asyncImageLoader != null) {
				asyncImageLoader.clearBMP();
				asyncImageLoader = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		while (DMDataMode.getInstance().getDownloadItemRuning) {
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		DMBaseData baseData = null;
		try {
			baseData = DMDataMode.getInstance().getDownloadItem(
					UrlUtils.getThemeDownloadUrl(tld.tid, 0));
		} catch (Exception e) {
		}
		if (baseData != null && needResetDMStatus) {
			needResetDMStatus = false;
			baseData.setDownloadStatue(DMBaseData.DOWN_STATUE_PAUSE);
		}
		BmpUtils.recycleBmp(iconBitmap);
		System.gc();
		super.onDestroy();
	}

	private void loadTheme() {
		// A null tid only shows an error toast and nothing is loaded.
		if (tld.tid == null) {
			Toast.makeText(this, "下载失败!", Toast.LENGTH_LONG).show();
		} else {
			// Builds tlm from the make, local and default lists when it is not loaded, because the
			// download-finish and unzip-error paths write it back.
			if (DataModel.getInstance().tlm == null) {
				ThemeListModel localModel = new ThemeListModel();
				localModel.ClearData();
				localModel.readMake(DataModel.getInstance().sdFilePath
						+ mConfig.PATH_MAKE_THEME, "make", 0);
				localModel.readLocal(DataModel.getInstance().sdFilePath
						+ mConfig.PATH_LOCAL_THEME, "local", 0);
				localModel.readDefault(previewAndEditActivity.this, 0);
				DataModel.getInstance().setTlm(localModel);
			}
			// Type 1 themes come from the app's assets. An existing unpacked folder is reused
			// unless its config is unreadable, has no name, or names one of two specific themes;
			// then the folder is deleted and unpacked again from assets.
			if (tld.type == 1) {
				if (FileUtils.fileIsExists(DataModel.getInstance().sdFilePath
						+ mConfig.PATH_UNZIP_THEME + tld.tid)) {
					String curThemePath = DataModel.getInstance().sdFilePath
							+ mConfig.PATH_UNZIP_THEME + tld.tid;
					ThemeData td = ThemeModel
							.parseTheme(curThemePath + "/"
									+ mConfig.FILE_THEME_CONFIG);
					if (td == null
							|| td.name == null
							|| td.name.equals("卡图秀")
							|| td.name.equals("酷车")) {
						FileUtils.delFolder(curThemePath);
						unzipDefaultTheme();
					} else {
						thandler.sendEmptyMessage(1);
					}
				} else {
					unzipDefaultTheme();
				}
			} else if (tld.type == 4) {
				thandler.sendEmptyMessage(1);
			} else {
				String themeConfigFilePath = DataModel.getInstance().sdFilePath
						+ mConfig.PATH_UNZIP_THEME + tld.tid + "/"
						+ mConfig.FILE_THEME_CONFIG;
				// Other themes show at once when the unpacked config exists. Otherwise the ".info"
				// marker next to the archive means a download finished earlier and only unpacking
				// is left; without it the archive is downloaded.
				if (FileUtils.fileIsExists(themeConfigFilePath)) {
					thandler.sendEmptyMessage(1);
				} else {
					if (FileUtils.fileIsExists(UrlUtils.getThemeFile(tld.tid)
							+ ".info")) {
						initbg();
						unzipTheme();
					} else {
						DownLoadTheme();
					}
				}
			}
		}
	}

	/**
	 * Picks a thumbnail and stretches it to the screen as the background. Type 1 uses one of two
	 * drawables depending on whether tid is "default1"; type 4 decodes nothing here.
	 */
	public void initbg() {
		String tname = tld.tname;
		String filepath = DataModel.getInstance().sdFilePath
				+ mConfig.PATH_THEME_ICON;
		if (tld.type == 1) {
			if (tld.tid.equals("default1")) {
				getBmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.d1_s_t);
			} else {
				getBmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.d2_s_t);
			}
		} else if (tld.type == 4) {

		} else {
			String imageUrl = tld.iconurl.toString();
			// The callback is empty, so only a bitmap the loader returns right away is used; a
			// null result falls back to the s_def drawable.
			getBmp = asyncImageLoader.loadDrawable_onlineIcon(imageUrl,
					filepath, tname, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
						}
					});
			if (getBmp == null) {
				getBmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.s_def);
			}
		}
		if (getBmp != null) {
			int width = getBmp.getWidth();
			int height = getBmp.getHeight();
			Bitmap tmpBmp = null;
			try {
				// Cuts a 10 px border from every side before scaling, e.g. a 120x200 thumbnail
				// becomes a 100x180 crop from (10,10), then is scaled to 480x800 on such a screen
				// without filtering. A thumbnail 20 px or smaller in a side makes createBitmap
				// throw, which is caught and leaves no background.
				tmpBmp = Bitmap.createBitmap(getBmp, 10, 10, width - 20,
						height - 20, null, false);
				iconBitmap = Bitmap.createScaledBitmap(tmpBmp, devicewidth,
						deviceHight, false);
				bgLayout.setBackgroundDrawable(BmpUtils
						.bitmapToDrawable(iconBitmap));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The source and crop are freed in every case; only iconBitmap is kept for the
				// background.
				BmpUtils.recycleBmp(getBmp);
				BmpUtils.recycleBmp(tmpBmp);
			}
		}
	}

	private void initEffectButton() {
		// Each button toggles effect 0 to 3 through galleryItemFunc, then compares the result with
		// the saved index to choose the save or apply image.
		SEffectRain = (ImageButton) findViewById(R.id.SEffectRain);
		SEffectStart = (ImageButton) findViewById(R.id.SEffectStart);
		SEffectCandle = (ImageButton) findViewById(R.id.SEffectCandle);
		SEffectSnow = (ImageButton) findViewById(R.id.SEffectSnow);
		SEffectRain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				galleryItemFunc(0);
				// When the chosen effect equals the saved one, the button shows the apply bar.
				// Otherwise it saves, and the apply bar is hidden.
				if (oldEffectIndex == nowEffectIndex) {// 与应用前的一样
					saveOrApplyBut
							.setBackgroundResource(R.drawable.bip_applybutton);
				} else {
					saveOrApplyBut
							.setBackgroundResource(R.drawable.bip_savebutton);
					bipApplyLayout.setVisibility(View.GONE);
				}
			}
		});
		SEffectStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				galleryItemFunc(1);
				if (oldEffectIndex == nowEffectIndex) {
					saveOrApplyBut
							.setBackgroundResource(R.drawable.bip_applybutton);
				} else {
					saveOrApplyBut
							.setBackgroundResource(R.drawable.bip_savebutton);
					bipApplyLayout.setVisibility(View.GONE);
				}
			}
		});
		SEffectCandle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				galleryItemFunc(2);
				if (oldEffectIndex == nowEffectIndex) {// 与应用前的一样
					saveOrApplyBut
							.setBackgroundResource(R.drawable.bip_applybutton);
				} else {
					saveOrApplyBut
							.setBackgroundResource(R.drawable.bip_savebutton);
					bipApplyLayout.setVisibility(View.GONE);
				}
			}
		});
		SEffectSnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				galleryItemFunc(3);
				if (oldEffectIndex == nowEffectIndex) {// 与应用前的一样
					saveOrApplyBut
							.setBackgroundResource(R.drawable.bip_applybutton);
				} else {
					saveOrApplyBut
							.setBackgroundResource(R.drawable.bip_savebutton);
					bipApplyLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	private void DownLoadTheme() {
		// Waits for the download manager's getDownloadItemRuning flag to clear before looking up
		// the item for this theme's URL. An existing item is followed by attachDMInfo; otherwise a
		// new AsyncDMDownLoader writes the archive to getThemeFile(tid). Either way the background
		// and progress bar are shown.
		while (DMDataMode.getInstance().getDownloadItemRuning) {
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		DMBaseData baseData = DMDataMode.getInstance().getDownloadItem(
				UrlUtils.getThemeDownloadUrl(tld.tid, 0));
		if (baseData != null) {
			attachDMInfo(baseData);
		} else {
			themeDownLoad = new AsyncDMDownLoader();
			themeDownLoad.DownLoader(UrlUtils.getThemeDownloadUrl(tld.tid, 0),
					UrlUtils.getThemeFile(tld.tid),
					new AsyncDMDownLoader.ProessBarCallback() {
						@Override
						public void changeProessBar(int statue, int scale,
								long fileTotalSize) {
							// Callbacks after onDestroy are dropped so no views are touched once
							// the activity is gone.
							if (!backThisActivity) {
								// statue 0 is a failure, 1 is progress with scale as the bar
								// value, 2 is finished.
								if (statue == 0) {
									Toast.makeText(getApplicationContext(),
											"下载出错", Toast.LENGTH_LONG).show();
									exitSelf();
								} else if (statue == 1) {
									progressBar.setProgress(scale);
									float num = (float) progressBar
											.getProgress()
											/ (float) progressBar.getMax();
									int result = (int) (num * 100);
									textScale.setText(result + "%");
								} else if (statue == 2) {
									// 下载完成 放置在列表中
									if (FileUtils.getFileSize(UrlUtils
											.getThemeFile(tld.tid)) == fileTotalSize) {
										ThemeListData temp = DataModel
												.getInstance().tlm
												.getThemeByID(tld.tid);
										// The theme is added to tlm only when absent; the local
										// list JSON is written and all three lists are read again
										// so tlm matches the files.
										if (temp == null) {
											DataModel
													.getInstance().tlm.AddData(
															tld, 0);
											DataModel.getInstance().tlm
													.writeJson(UrlUtils
															.getLocalList(
																	DataModel
																			.getInstance().sdFilePath
																			+ mConfig.PATH_LOCAL_THEME,
																	"local", 0));
											DataModel.getInstance().tlm
													.ClearData();
											DataModel.getInstance().tlm
													.readMake(
															DataModel
																	.getInstance().sdFilePath
																	+ mConfig.PATH_MAKE_THEME,
															"make", 0);
											DataModel.getInstance().tlm
													.readLocal(
															DataModel
																	.getInstance().sdFilePath
																	+ mConfig.PATH_LOCAL_THEME,
															"local", 0);
											DataModel
													.getInstance()
													.tlm
													.readDefault(
															previewAndEditActivity.this,
															0);
										}
										// The ".info" marker records a complete archive, so a
										// later loadTheme goes straight to unpacking instead of
										// downloading again.
										FileUtils.writeFile(UrlUtils
												.getThemeFile(tld.tid)
												+ ".info", "1");
										unzipTheme();
									} else {
										Toast.makeText(getApplicationContext(),
												"下载出错", Toast.LENGTH_LONG).show();
										exitSelf();
									}
								}
							}
						}
					});
		}
		initbg();
		progressLayout.setVisibility(View.VISIBLE);
		bipBackSaveLayout.setVisibility(View.INVISIBLE);

	}

	private void attachDMInfo(final DMBaseData baseData) {
		// An item waiting to start is resumed here and flagged so onDestroy pauses it again. A
		// thread then polls its progress every 30 ms and posts it to attachDMhandler.
		if (baseData.getStartDownloadFlag()) {
			baseData.setStartDownloadFlag(false);
			baseData.setDownloadStatue(DMBaseData.DOWN_STATUE_CONTINUE);
			baseData.getDownLoadclass().download();
			needResetDMStatus = true;
		} else {
			needResetDMStatus = false;
		}
		new Thread() {
			public void run() {
				while (!backThisActivity) {
					if (baseData != null) {
						int scale = baseData.getProessScale();
						Message m = new Message();
						m.what = scale;
						attachDMhandler.sendMessage(m);
						// The progress is posted before this check, so the last message sent
						// already sees the marker and makes the handler start unpacking.
						if (FileUtils.fileIsExists(UrlUtils.getThemeFile(tld.tid)
								+ ".info")) {
							break;
						}
					} else {
						break;
					}
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	private void unzipTheme() {
		// Runs once at a time through unzipThemeRunning. The worker unpacks, runs a silent upgrade
		// when one is needed, registers the opt, op and bg models, and posts the result to
		// thandler, which dismisses the spinner.
		if (!unzipThemeRunning) {
			unzipThemeRunning = true;
			CheckUnziptimeOut = 0;
			progressLayout.setVisibility(View.INVISIBLE);
			bipBackSaveLayout.setVisibility(View.INVISIBLE);
			progressDialog = new ProgressDialog(previewAndEditActivity.this);
			progressDialog.setTitle("实现动画");
			progressDialog.setMessage("正在实现动画效果......");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
			new Thread() {
				public void run() {
					boolean unzipResulte = getUnzipTheme();
					if (unzipResulte) {
						if (oldThemeUpdate == null) {
							oldThemeUpdate = new OldThemeUpdate(
									tld,
									previewAndEditActivity.this);
						}
						if (oldThemeUpdate.checkNeedUpdate()) {
							oldThemeUpdate.ThemeUpdate(false);
						}
						DataModel.getInstance().addOptModel(previewAndEditActivity.this,
								tld);
						DataModel.getInstance().addOpModel(previewAndEditActivity.this,
								tld);
						DataModel.getInstance().addBgModel(previewAndEditActivity.this,
								tld);
					}
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putBoolean("unzipResulte", unzipResulte);
					msg.setData(data);
					thandler.sendMessage(msg);
				}
			}.start();

		}
	}

	public boolean getUnzipTheme() {
		// Blocks, so it runs on worker threads. It waits for the archive with two 200 ms sleeps
		// per round and stops counting after 50 rounds, about 20 s, then unpacks either way. If
		// UnZipFolder_EX throws, the partial folder is deleted and UnZipFolder is tried; false
		// means both failed.
		CheckFiletimeOut = 0;
		try {
			while (FileUtils.fileIsExists(UrlUtils.getThemeFile(tld.tid)) == false) {
				Log.i("previewAndEditActivity", "文件不存在");
				Thread.sleep(200);
				if (CheckFiletimeOut >= 50) {
					break;
				}
				Thread.sleep(200);
				CheckFiletimeOut++;
			}
			Log.i("previewAndEditActivity", "文件存在");
			MyZipUtils.UnZipFolder_EX(
					UrlUtils.getThemeFile(tld.tid),
					DataModel.getInstance().sdFilePath
							+ mConfig.PATH_UNZIP_THEME
							+ tld.tid);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				FileUtils
						.delFolder(DataModel.getInstance().sdFilePath
								+ mConfig.PATH_UNZIP_THEME + tld.tid);
				MyZipUtils.UnZipFolder(
						UrlUtils.getThemeFile(tld.tid),
						DataModel.getInstance().sdFilePath
								+ mConfig.PATH_UNZIP_THEME
								+ tld.tid);
				return true;
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
		}
	}

	private void unzipDefaultTheme() {
		// Same spinner and thandler reply as unzipTheme, but the archive comes from the app's
		// assets.
		initbg();
		progressLayout.setVisibility(View.INVISIBLE);
		bipBackSaveLayout.setVisibility(View.INVISIBLE);
		progressDialog = new ProgressDialog(previewAndEditActivity.this);
		progressDialog.setTitle("实现动画");
		progressDialog.setMessage("正在实现动画效果......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					// Built-in archives are named "<tid>.solvano.theme" in assets. Unlike
					// unzipTheme, this does not register a bg model.
					if (!getUnzipDefaultTheme(tld.tid + ".solvano.theme")) {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putBoolean("unzipResulte", false);
						msg.setData(data);
						thandler.sendMessage(msg);
						return;
					}
					// Success is reported with sendEmptyMessage(1), which thandler reads as a good
					// result.
					DataModel.getInstance().addOptModel(
							previewAndEditActivity.this, tld);
					DataModel.getInstance().addOpModel(
							previewAndEditActivity.this, tld);
					Log.i("previewAndEditActivity", "解压成功");
					thandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public boolean getUnzipDefaultTheme(String zipFile) {
		// The asset is copied under the unzip path with its own name, unpacked into the tid
		// folder, and retried with UnZipFolder after clearing that folder. The copied archive is
		// deleted and the stream closed in finally, whatever the result.
		InputStream fs = null;
		try {
			AssetManager am = getAssets();
			fs = am.open(zipFile);
			FileUtils.copyInputToFile(fs,DataModel.getInstance().sdFilePath
					+ mConfig.PATH_UNZIP_THEME +  zipFile);
			MyZipUtils.UnZipFolder_EX(DataModel.getInstance().sdFilePath
					+ mConfig.PATH_UNZIP_THEME +  zipFile, DataModel.getInstance().sdFilePath
					+ mConfig.PATH_UNZIP_THEME + tld.tid);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try{
				FileUtils
				.delFolder(DataModel.getInstance().sdFilePath
						+ mConfig.PATH_UNZIP_THEME + tld.tid);
				MyZipUtils.UnZipFolder(
						DataModel.getInstance().sdFilePath
						+ mConfig.PATH_UNZIP_THEME + zipFile,
						DataModel.getInstance().sdFilePath
								+ mConfig.PATH_UNZIP_THEME
								+ tld.tid);
				return true;
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
		} finally {
			try {
				FileUtils.delFile(DataModel.getInstance().sdFilePath
						+ mConfig.PATH_UNZIP_THEME + zipFile);
				if (fs != null)
					fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void checkThemeUpdate() {
		// When the theme needs an upgrade it marks themeNeedUpdate, shows the background and runs
		// the visible upgrade; showTheme is not called on that branch. Otherwise the theme is
		// shown at once.
		if (oldThemeUpdate== null) {
			oldThemeUpdate = new OldThemeUpdate(tld, previewAndEditActivity.this);
		}
		if (oldThemeUpdate.checkNeedUpdate()) {
			themeNeedUpdate = true;
			initbg();
			oldThemeUpdate.ThemeUpdate(true);
		} else {
			showTheme();
		}
	}

	public void showTheme() {
		// Nothing is built once bgLayout is null, i.e. after onDestroy.
		if (bgLayout != null) {
			if (themeNeedUpdate) {
				themeNeedUpdate = false;
				// A theme that no longer needs an upgrade counts as upgraded. Type 0 themes lose
				// their cached icon file, named after tname, and the models are registered again.
				if (!oldThemeUpdate.checkNeedUpdate()) {
					Toast.makeText(previewAndEditActivity.this, "主题升级成功！", 1000).show();
					if (tld.type == 0) {
						String filepath = DataModel.getInstance().sdFilePath
								+ mConfig.PATH_THEME_ICON;
						FileUtils.delFile(filepath+tld.tname);
					}
					DataModel.getInstance().addOptModel(
							previewAndEditActivity.this, tld);
					DataModel.getInstance().addOpModel(
							previewAndEditActivity.this, tld);
					String configPath = DataModel.getInstance().sdFilePath
							+ mConfig.PATH_solvano_CONFIG;
					UpdateThemeType cTypeUpdateTid = UpdateThemeModel
							.parseUpdateType(configPath + "localC.json");
					// Removes this tid from the localC.json list, only its first match, and writes
					// the list back.
					if (cTypeUpdateTid != null) {
						for (int i = 0; i < cTypeUpdateTid.getItemCount(); i++) {
							if (tld.tid.equals(cTypeUpdateTid.getItem(i))) {
								cTypeUpdateTid.delectItem(i);
								break;
							}
						}
						cTypeUpdateTid.writeJson(configPath + "localC.json");
					}
				} else {
					Toast.makeText(previewAndEditActivity.this, "主题升级失败！", 1000).show();
				}
			}
			// The preview is rebuilt from scratch each time; old views, including any effect, are
			// removed first.
			bgLayout.removeAllViews();
			bTPreview = new BipThemePreview(this, bgLayout, devicewidth,
					deviceHight, sd, tld, this);
			ImageView getClickView = (ImageView) findViewById(R.id.getClickView);
			getClickView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap works in three states: close the apply bar if open, else hide the edit
					// bar and drawer and end editing, else start editing when the preview allows
					// it.
					if (bipApplyLayout.getVisibility() == View.VISIBLE) {
						bipApplyLayout.setVisibility(View.GONE);
					} else if (bipBackSaveLayout.getVisibility() == View.VISIBLE) {
						MyAnimation.startAnimationsOut_three(bipBackSaveLayout,
								200);
						slidingDrawer.close();
						bTPreview.endEditEffect();
					} else {
						if (bTPreview.beginEditEffect()) {
							slidingDrawer.open();
							MyAnimation.startAnimationsIn_three(
									bipBackSaveLayout, 200);
						}
					}
				}
			});
			if (bTPreview != null && bTPreview.mainLayout != null) {
				Button setRingBut = (Button) bTPreview.mainLayout
						.findViewById(R.id.setRingBut);
				// The ring button is hidden on one device model; elsewhere it gets alpha 125 of
				// 255, about half transparent.
				if (Build.MODEL.equals("ZTE-U V880")) {
					setRingBut.setVisibility(View.GONE);
				} else {
					String ringname = getringname();
					setRingBut.getBackground().setAlpha(125);
					if (ringname != null && ringname.length() > 0) {
						setRingBut.setText(ringname);
					}
					setRingBut.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(previewAndEditActivity.this, com.solvano.model.activity.RingModelActivity.class)
									.putExtra("tid", tld.tid).putExtra("type", tld.type));
						}
					});
				}
			}
			// //////////////////////////////////////////特效设置
			String fileName;
			// Type 4 themes keep their extra config under the make path, others under the unzip
			// path; saveOrApplyFunc uses the same choice, so the two must stay in step.
			if (tld.type == 4) {
				fileName = DataModel.getInstance().sdFilePath
						+ mConfig.PATH_MAKE_THEME + tld.tid + "/"
						+ mConfig.FILE_THEME_EXTRACONFIG;
			} else {
				fileName = DataModel.getInstance().sdFilePath
						+ mConfig.PATH_UNZIP_THEME + tld.tid + "/"
						+ mConfig.FILE_THEME_EXTRACONFIG;
			}
			ExtraThemeData extraThemeData = ExtraThemeModel.parseItem(fileName);
			// With no extra config both indexes are -1 and no button is highlighted; an index
			// outside 0 to 3 is kept but also highlights none.
			if (extraThemeData == null) {
				oldEffectIndex = -1;
				nowEffectIndex = -1;
			} else {
				oldEffectIndex = extraThemeData.effectIndex;
				nowEffectIndex = extraThemeData.effectIndex;
				switch (nowEffectIndex) {
				case 0:
					SEffectRain.setBackgroundResource(R.drawable.menu_press);
					SEffectStart.setBackgroundResource(R.drawable.nothing);
					SEffectCandle.setBackgroundResource(R.drawable.nothing);
					SEffectSnow.setBackgroundResource(R.drawable.nothing);
					break;
				case 1:
					SEffectRain.setBackgroundResource(R.drawable.nothing);
					SEffectStart.setBackgroundResource(R.drawable.menu_press);
					SEffectCandle.setBackgroundResource(R.drawable.nothing);
					SEffectSnow.setBackgroundResource(R.drawable.nothing);
					break;
				case 2:
					SEffectRain.setBackgroundResource(R.drawable.nothing);
					SEffectStart.setBackgroundResource(R.drawable.nothing);
					SEffectCandle.setBackgroundResource(R.drawable.menu_press);
					SEffectSnow.setBackgroundResource(R.drawable.nothing);
					break;
				case 3:
					SEffectRain.setBackgroundResource(R.drawable.nothing);
					SEffectStart.setBackgroundResource(R.drawable.nothing);
					SEffectCandle.setBackgroundResource(R.drawable.nothing);
					SEffectSnow.setBackgroundResource(R.drawable.menu_press);
					break;
				default:
					break;
				}
			}
		}
	}

	public String getringname() {
		// Null when there is no preview, no theme data, or the theme has no bell.
		if (bTPreview != null) {
			ThemeData td = bTPreview.getThemeData();
			if (td != null) {
				if (td.themeBell != null) {
					return td.themeBell.name;
				}
			}
		}
		return null;
	}

	private void galleryItemFunc(int index) {
		// Indexes outside 0 to 3 do nothing.
		switch (index) {
		case 0:
			Item0Func();
			break;
		case 1:
			Item1Func();
			break;
		case 2:
			Item2Func();
			break;
		case 3:
			Item3Func();
			break;
		default:
			break;
		}
	}

	private void Item0Func() {
		// Toggles effect 0: shows it and highlights its button, or hides it and sets the index to
		// -1. The other three are then hidden, so at most one effect shows at a time.
		if (!MEffect0.getInstance().getShowFlag()) {
			MEffect0.getInstance()
					.showEffect(this, bgLayout, devicewidth, deviceHight);
			nowEffectIndex = 0;
			SEffectRain.setBackgroundResource(R.drawable.menu_press);
			SEffectStart.setBackgroundResource(R.drawable.nothing);
			SEffectCandle.setBackgroundResource(R.drawable.nothing);
			SEffectSnow.setBackgroundResource(R.drawable.nothing);
		} else {
			MEffect0.getInstance().unShowEffect();
			nowEffectIndex = -1;
			SEffectRain.setBackgroundResource(R.drawable.nothing);
			SEffectStart.setBackgroundResource(R.drawable.nothing);
			SEffectCandle.setBackgroundResource(R.drawable.nothing);
			SEffectSnow.setBackgroundResource(R.drawable.nothing);
		}
		if (MEffect1.getInstance().getShowFlag()) {
			MEffect1.getInstance().unShowEffect();
		}
		if (MEffect2.getInstance().getShowFlag()) {
			MEffect2.getInstance().unShowEffect();
		}
		if (MEeffct3.getInstance().getShowFlag()) {
			MEeffct3.getInstance().unShowEffect();
		}
	}

	private void Item1Func() {
		// Same toggle as Item0Func for effect 1, hiding the other three afterwards.
		if (!MEffect1.getInstance().getShowFlag()) {
			MEffect1.getInstance()
					.showEffect(this, bgLayout, devicewidth, deviceHight);
			nowEffectIndex = 1;
			SEffectRain.setBackgroundResource(R.drawable.nothing);
			SEffectStart.setBackgroundResource(R.drawable.menu_press);
			SEffectCandle.setBackgroundResource(R.drawable.nothing);
			SEffectSnow.setBackgroundResource(R.drawable.nothing);
		} else {
			MEffect1.getInstance().unShowEffect();
			nowEffectIndex = -1;
			SEffectRain.setBackgroundResource(R.drawable.nothing);
			SEffectStart.setBackgroundResource(R.drawable.nothing);
			SEffectCandle.setBackgroundResource(R.drawable.nothing);
			SEffectSnow.setBackgroundResource(R.drawable.nothing);
		}
		if (MEffect0.getInstance().getShowFlag()) {
			MEffect0.getInstance().unShowEffect();
		}
		if (MEffect2.getInstance().getShowFlag()) {
			MEffect2.getInstance().unShowEffect();
		}
		if (MEeffct3.getInstance().getShowFlag()) {
			MEeffct3.getInstance().unShowEffect();
		}
	}

	private void Item2Func() {
		// Same toggle for effect 2, hiding the other three afterwards.
		if (!MEffect2.getInstance().getShowFlag()) {
			MEffect2.getInstance()
					.showEffect(this, bgLayout, devicewidth, deviceHight);
			nowEffectIndex = 2;
			SEffectRain.setBackgroundResource(R.drawable.nothing);
			SEffectStart.setBackgroundResource(R.drawable.nothing);
			SEffectCandle.setBackgroundResource(R.drawable.menu_press);
			SEffectSnow.setBackgroundResource(R.drawable.nothing);
		} else {
			MEffect2.getInstance().unShowEffect();
			nowEffectIndex = -1;
			SEffectRain.setBackgroundResource(R.drawable.nothing);
			SEffectStart.setBackgroundResource(R.drawable.nothing);
			SEffectCandle.setBackgroundResource(R.drawable.nothing);
			SEffectSnow.setBackgroundResource(R.drawable.nothing);
		}
		if (MEffect0.getInstance().getShowFlag()) {
			MEffect0.getInstance().unShowEffect();
		}
		if (MEffect1.getInstance().getShowFlag()) {
			MEffect1.getInstance().unShowEffect();
		}
		if (MEeffct3.getInstance().getShowFlag()) {
			MEeffct3.getInstance().unShowEffect();
		}
	}

	private void Item3Func() {
		// Same toggle for effect 3, hiding the other three afterwards.
		if (!MEeffct3.getInstance().getShowFlag()) {
			MEeffct3.getInstance()
					.showEffect(this, bgLayout, devicewidth, deviceHight);
			nowEffectIndex = 3;
			SEffectRain.setBackgroundResource(R.drawable.nothing);
			SEffectStart.setBackgroundResource(R.drawable.nothing);
			SEffectCandle.setBackgroundResource(R.drawable.nothing);
			SEffectSnow.setBackgroundResource(R.drawable.menu_press);
		} else {
			MEeffct3.getInstance().unShowEffect();
			nowEffectIndex = -1;
			SEffectRain.setBackgroundResource(R.drawable.nothing);
			SEffectStart.setBackgroundResource(R.drawable.nothing);
			SEffectCandle.setBackgroundResource(R.drawable.nothing);
			SEffectSnow.setBackgroundResource(R.drawable.nothing);
		}
		if (MEffect0.getInstance().getShowFlag()) {
			MEffect0.getInstance().unShowEffect();
		}
		if (MEffect1.getInstance().getShowFlag()) {
			MEffect1.getInstance().unShowEffect();
		}
		if (MEffect2.getInstance().getShowFlag()) {
			MEffect2.getInstance().unShowEffect();
		}
	}

	private void saveOrApplyFunc() {
		// With no unsaved effect change, the button offers the apply choices; otherwise it saves the
		// effect.
		if (oldEffectIndex == nowEffectIndex) {
			MobclickAgent.onEvent(this, "nd3");
			bipApplyLayout.setVisibility(View.VISIBLE);
		} else {
			// Writes the chosen index into the theme's extra config, creating one with no cartoon
			// when the file is missing.
			String fileName;
			if (tld.type == 4) {
				fileName = DataModel.getInstance().sdFilePath
						+ mConfig.PATH_MAKE_THEME + tld.tid + "/"
						+ mConfig.FILE_THEME_EXTRACONFIG;
			} else {
				fileName = DataModel.getInstance().sdFilePath
						+ mConfig.PATH_UNZIP_THEME + tld.tid + "/"
						+ mConfig.FILE_THEME_EXTRACONFIG;
			}
			ExtraThemeData extraThemeData = ExtraThemeModel.parseItem(fileName);
			if (extraThemeData == null) {
				ExtraThemeData extraThemeData1 = new ExtraThemeData();
				extraThemeData1.setEffectIndex(nowEffectIndex);
				extraThemeData1.setCartoon(null);
				extraThemeData1.writeJson(fileName);
			} else {
				extraThemeData.setEffectIndex(nowEffectIndex);
				extraThemeData.writeJson(fileName);
			}
			// When this theme is the one in use and the order type is DEFAULT, the copy under
			// "localTheme/current/" gets the same index, so the running theme follows without
			// applying again.
			if (tld.tid.equals(DataModel.getInstance().themeID)) {
				ThemeOrder themeorder = ThemeOrder
						.getThmOrderInstance(this);
				ThemeOrder.ORDER_TYPE themeordertype = themeorder
						.getThemeOrderType();
				if (themeordertype == ThemeOrder.ORDER_TYPE.DEFAULT) {
					String applyThemeFileName = DataModel.getInstance().sdFilePath
							+ "localTheme/" + "current/"
							+ mConfig.FILE_THEME_EXTRACONFIG;
					ExtraThemeData applyExtraThemeData = ExtraThemeModel
							.parseItem(applyThemeFileName);
					if (applyExtraThemeData == null) {
						ExtraThemeData applyExtraThemeData1 = new ExtraThemeData();
						applyExtraThemeData1.setEffectIndex(nowEffectIndex);
						applyExtraThemeData1.setCartoon(null);
						applyExtraThemeData1.writeJson(applyThemeFileName);
					} else {
						applyExtraThemeData.setEffectIndex(nowEffectIndex);
						applyExtraThemeData.writeJson(applyThemeFileName);
					}

				}
			}
			// Marks the effect as saved, so the next press shows the apply bar.
			oldEffectIndex = nowEffectIndex;
			saveOrApplyBut.setBackgroundResource(R.drawable.bip_applybutton);
			InfoDialog.showToast(getApplicationContext(), "特效保存成功！");
		}
	}

	@SuppressWarnings("unused")
	private void saveBitmap(Bitmap bm, String path, String fileName) {

		File file = new File(path);
		if (!file.exists()) { // 判断是否存在
			file.mkdir();
		}
		file = new File(file, fileName);
		FileOutputStream fos = null;
		try {
			file.createNewFile();
			fos = new java.io.FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(fos);
		}
	}

	private void applyThemeFunc() {
		// The preview's edits are saved before the theme is applied.
		if (bTPreview != null) {
			bTPreview.saveCurrentTheme();
		}
		applyToAllFunc();
	}

	private void applyToAllFunc() {
		// On a worker thread it sets this theme as current, resets the theme data, sets the order
		// type to DEFAULT with this theme as default, advances the order, posts the toast to
		// applyhandler, and then leaves.
		new Thread() {
			public void run() {
				DataModel.getInstance().setThemeID(
						previewAndEditActivity.this, tld.tid);
				DataModel.getInstance().resetThemeData();
				ThemeOrder themeorder = ThemeOrder
						.getThmOrderInstance(previewAndEditActivity.this);
				themeorder.setThemeOrderType(ThemeOrder.ORDER_TYPE.DEFAULT,
						previewAndEditActivity.this);
				themeorder.setDefaultTheme(
						previewAndEditActivity.this, tld.tid);
				themeorder.getNextTheme(previewAndEditActivity.this);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("state", 0);
				data.putString("msg", "设置默认主题成功");
				msg.setData(data);
				applyhandler.sendMessage(msg);
				exitSelf();
			}
		}.start();
	}

	private void showSEffectThread() {
		// The flag stops repeated calls from stacking delays; the drawer opens about 500 ms later
		// through showSEffectHandler.
		if (!showSEffectThreadRunning) {
			showSEffectThreadRunning = true;
			new Thread() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					showSEffectHandler.sendEmptyMessage(1);
				}
			}.start();
		}
	}

	private void unZipErrorFunc() {
		// Writes the local list for tld.part, then deletes the archive, its ".info" marker and the
		// unpacked folder, so the retry button leads loadTheme back to a fresh download.
		DataModel.getInstance().tlm.writeJson(UrlUtils.getLocalList(
				DataModel.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME,
				"local", tld.part));
		FileUtils.delFile(UrlUtils.getThemeFile(tld.tid));
		if (FileUtils.fileIsExists(UrlUtils.getThemeFile(tld.tid) + ".info")) {
			FileUtils.delFile(UrlUtils.getThemeFile(tld.tid) + ".info");
		}
		String themeConfigFilePath = DataModel.getInstance().sdFilePath
				+ mConfig.PATH_UNZIP_THEME + tld.tid;
		FileUtils.delFolder(themeConfigFilePath);
		bgLayout.setBackgroundResource(R.color.white);
		View textView = ViewFactory.getView(LayoutInflater.from(this),
				R.layout.infotext);
		TextView infoText = (TextView) textView.findViewById(R.id.txtName);
		infoText.setText("网络连接出错！");
		infoText.setTextColor(getResources().getColor(R.color.black));
		// Positions are given on a 480x800 reference and scaled to the screen, e.g. on 720x1280
		// the text goes to (225, 560) and the buttons to y 720.
		bgLayout.addView(textView, new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				(int) (devicewidth * 150 / 480.0),
				(int) (deviceHight * 350 / 800.0)));
		View butView = ViewFactory.getView(LayoutInflater.from(this),
				R.layout.bip_unzip_error_button);
		Button refurBut = (Button) butView.findViewById(R.id.btnLeft);
		Button backBut = (Button) butView.findViewById(R.id.btnRight);
		refurBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bgLayout.removeAllViews();
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					loadTheme();
				} else {
					Toast.makeText(previewAndEditActivity.this,
							"SDCard不存在或者写保护", Toast.LENGTH_LONG).show();
				}
			}
		});
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitSelf();
			}
		});
		bgLayout.addView(butView, new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0,
				(int) (deviceHight * 450 / 800.0)));
	}

	public void HideUpDownLayout() {
		// Public so the preview can close the apply bar and the edit bar, the edit bar with a 500
		// ms animation.
		if (bipApplyLayout.getVisibility() == View.VISIBLE) {
			bipApplyLayout.setVisibility(View.GONE);
		}
		if (bipBackSaveLayout.getVisibility() == View.VISIBLE) {
			MyAnimation.startAnimationsOut_three(bipBackSaveLayout, 500);
			slidingDrawer.close();
		}
	}

	@Override
	public void onBackPressed() {
		// The preview gets the first chance to cancel editing; the activity only leaves when
		// cancelEditTheme returns false.
		if (bTPreview != null) {
			boolean result = bTPreview.cancelEditTheme();
			if (!result) {
				exitSelf();
			}
		} else {
			exitSelf();
		}
	}

	private void exitSelf() {
		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and finishes the activities
		// above it, then this one is finished too.
		Intent intent = new Intent();
		intent.setClass(previewAndEditActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null "mid" from code 1 is still passed on. For code 2 the opt list is refreshed first
		// and the switch happens only when "mid" is present.
		if (requestCode == REQUEST_OP_CODE
				&& resultCode == RESULT_OK
				&& data != null) {
			Bundle extras = data.getExtras();
			String mid = null;
			if (extras != null) {
				mid = extras.getString("mid");
			}
			if (bTPreview != null) {
				bTPreview.changeOpModelById(mid);
			}
		} else if (requestCode == REQUEST_OPT_CODE
				&& resultCode == RESULT_OK
				&& data != null) {
			if (bTPreview != null) {
				bTPreview.updateLocalOptAdapter();
			}
			Bundle extras = data.getExtras();
			String mid = null;
			if (extras != null) {
				mid = extras.getString("mid");
			}
			if (mid != null) {
				if (bTPreview != null) {
					bTPreview.changeOpt(mid);
				}
			}
		}
	}
}
