/*
 * Lets the user place a photo behind one of three frame images, then saves the composite as a new
 * theme. onCreate decodes the photo path passed in the launching intent into the MTView and shows
 * the current frame in the TouchIconView. The arrow buttons cycle through the frames, and the
 * other button picks a different gallery image. Confirming checks external storage, asks for a
 * theme name, then saves on a worker thread. That thread composites the image, unpacks the bundled
 * theme template into a timestamp-named folder, writes the image and config, and registers the
 * theme. The Handler then reports the outcome on the UI thread and opens the preview screen.
 */
package com.solvano.maketheme.bighead;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.solvano.R;
import com.solvano.hunter.data.ThemeData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ThemeModel;
import com.solvano.hunter.utils.BmpUtils;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.LoadImageFile;
import com.solvano.hunter.utils.MyZipUtils;
import com.solvano.hunter.utils.ThemeTools;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.Utils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.InfoDialog;
import com.solvano.theme.previewAndEdit.previewAndEditActivity;
import com.solvano.ui.widget.EditThemeNameDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class AlbumActivity extends Activity implements View.OnClickListener {

	public static final int NONE = 0;
	/**
	 * Request code used when starting the gallery picker and matched again in onActivityResult.
	 */
	public static final int FROMLOCAL = 1;

	/**
	 * Passed to DataModel before the preview opens; it matches position 0, where saveMakeThemeFunc
	 * inserts the new theme into the list.
	 */
	private final int NEW_THEME_INDEX = 0;

	private DisplayMetrics metric;
	/**
	 * Screen size relative to a 480x800 base, e.g. a 720x1280 display gives xScale 1.5 and yScale
	 * 1.6.
	 */
	private double xScale;
	private double yScale;
	/**
	 * Current photo being framed; savePhoto does nothing while it is null, and a successful
	 * gallery pick replaces it.
	 */
	private Bitmap bmp;
	/**
	 * Frame drawables selected by bg_index, which the arrow handlers keep within 0..ids.length-1.
	 */
	private int[] ids = {R.drawable.a0, R.drawable.a1, R.drawable.a2};
	private int bg_index = 0;

	private TouchIconView dealIconView;
	private MTView dealPhoneSurfaceView;
	private Button rightBtn, leftBtn;
	private ImageButton againChoiceButton, sureButton;

	private ProgressDialog progressDialog;
	/**
	 * Set before the worker starts and cleared only in thandler, so a second confirm during a save
	 * is ignored.
	 */
	private boolean saveMakeThemeRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_theme_album_activity);

		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		xScale = metric.widthPixels / 480.0;
		yScale = metric.heightPixels / 800.0;

		sureButton = (ImageButton) findViewById(R.id.sureButton);
		againChoiceButton = (ImageButton) findViewById(R.id.againChoiceButton);

		rightBtn = (Button) findViewById(R.id.btn_right);
		leftBtn = (Button) findViewById(R.id.btn_left);

		sureButton.setOnClickListener(this);
		againChoiceButton.setOnClickListener(this);

		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		
		// If the path cannot be decoded, the activity finishes before any view is set up.
		String photoUrl = getIntent().getStringExtra("photoUrl");
		bmp = getAlbumImage(photoUrl);
		if (bmp == null) {
			finish();
		} else {
			dealPhoneSurfaceView = (MTView) findViewById(R.id.dealPhoneSurfaceView);
			dealPhoneSurfaceView.setBitmap(bmp);

			DisplayMetrics metric=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			dealPhoneSurfaceView.initScreenInfo(metric.widthPixels,
					metric.heightPixels);
			dealPhoneSurfaceView.setVisibility(View.VISIBLE);
			dealIconView = (TouchIconView) findViewById(R.id.dealIconView);
			dealIconView.setBitmap(BitmapFactory.decodeResource(getResources(), ids[bg_index]));
			// Unlike the photo view, the frame view also receives the screen density.
			dealIconView.initScreenInfo(metric.widthPixels, metric.heightPixels,metric.densityDpi);
			InfoDialog.showToast(getApplicationContext(), "试下左右、拖动或旋转！");
		}

	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		System.gc();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sureButton:
			MobclickAgent.onEvent(this, "nd12");
			savePhoto();
			break;
		case R.id.btn_right:
			// Wraps forward: with three frames, index 2 goes back to 0.
			if(bg_index == (ids.length - 1)) {
				bg_index = 0;
			} else {
				++bg_index;
			}
			// Each switch decodes a new bitmap from resources for the frame view.
			dealIconView.setBitmap(BitmapFactory.decodeResource(getResources(), ids[bg_index]));
			break;
		case R.id.btn_left:
			// Wraps backward: index 0 goes to the last frame, 2.
			if(bg_index == 0) {
				bg_index = ids.length - 1;
			} else {
				--bg_index;
			}
			dealIconView.setBitmap(BitmapFactory.decodeResource(getResources(), ids[bg_index]));
			break;
		case R.id.againChoiceButton:
			// Any image content provider may answer; the result arrives in onActivityResult with
			// FROMLOCAL.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, FROMLOCAL);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {

		// A cancelled pick is ignored entirely, and the super call is skipped too.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case FROMLOCAL:
				if (result != null)// 当未选择任何图片时，返回null
				{
					Uri currentImageUri = result.getData();
					// The content Uri is resolved to a file path through MediaStore; a null path
					// leaves bmp null and shows the failure toast.
					String photoUrl = getRealPathFromURI(this, currentImageUri);
					bmp = photoUrl != null ? getAlbumImage(photoUrl) : null;

					if (bmp == null) {
						Toast.makeText(this, "图片获取失败！", Toast.LENGTH_LONG).show();
					} else {
						// The view is cleared and hidden before the new photo is set; the chosen
						// frame and its placement stay as they were.
						dealPhoneSurfaceView.setBitmap(null);
						dealPhoneSurfaceView.setVisibility(View.GONE);
						dealPhoneSurfaceView.setBitmap(bmp);
						dealPhoneSurfaceView.setVisibility(View.VISIBLE);

						InfoDialog.showToast(getApplicationContext(),
								"试下左右、拖动或旋转！");
					}
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, result);
		}
	}

	private void savePhoto() {

		if (bmp != null) {
			// Storage must be mounted because the theme is written under DataModel's sdFilePath.
			String sdState = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
				Toast toast = Toast.makeText(this, "SD卡不存在!无法保存相片",
						Toast.LENGTH_LONG);
				toast.show();
				return;
			}

			buildDialogThemeName(this);
		}
	}

	private void buildDialogThemeName(Context sender_context) {
		final Context context = sender_context;
		final EditThemeNameDialog.Builder themeNameBuilder = new EditThemeNameDialog.Builder(
				sender_context);

		themeNameBuilder.setTitle("主题名称");

		DateFormat df = new DateFormat();
		// This timestamp becomes the theme id and folder name. The default name is its last 7
		// characters: the last digit of the day plus kkmmss.
		final String curTime = df.format("yyyyMMddkkmmss",
				Calendar.getInstance(Locale.CHINA)).toString();
		// The format always produces 14 characters, so this branch is taken and the default name
		// is 7 characters long.
		if (curTime.length() > 6) {
			String themeName = curTime.subSequence(
					curTime.length() - 7, curTime.length()).toString();
			themeNameBuilder.setDefName(themeName);
		} else {
			themeNameBuilder.setDefName(curTime);
		}

		themeNameBuilder.setCancelable(true);

		// 确定
		themeNameBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int witch) {

						String themeName = themeNameBuilder.getEditString();
						// An empty name returns before saving or dismissing, so nothing is
						// written.
						if (themeName == null || themeName.equals("")) {
							Toast.makeText(context, "主题名不能为空，请输入主题名！",
									2000).show();
							return;
						}

						// curTime was fixed when the dialog was built, so the theme id reflects
						// when the dialog opened rather than when the user confirmed.
						saveMakeThemeThread(curTime, themeName);

						if (dialog != null) {
							dialog.dismiss();
						}
						MobclickAgent.onEvent(AlbumActivity.this, "nd14");
					}
				});

		EditThemeNameDialog mDialog = themeNameBuilder.create();
		if (mDialog != null) {
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}

	private void saveMakeThemeThread(final String themeId,
			final String themeName) {
		if (saveMakeThemeRunning) {
			return;
		}
		saveMakeThemeRunning = true;

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("保存主题");
		progressDialog.setMessage("正在保存主题......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the user cannot interact with the screen until thandler dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// saveMakeThemeFunc runs off the UI thread; its result is posted as message 1 on success
		// or 0 on failure.
		new Thread() {
			public void run() {
				boolean result = saveMakeThemeFunc(themeId, themeName);
				if (result) {
					thandler.sendEmptyMessage(1);
				} else {
					thandler.sendEmptyMessage(0);
				}
			}
		}.start();

	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there and may
	 * touch dialogs, toasts and activities.
	 */
	private Handler thandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// 关闭等待对话框
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Running in finally, each outcome clears the running flag even if dismissing the
				// dialog threw.
				if (msg.what == 0) {
					saveMakeThemeRunning = false;
					Toast.makeText(AlbumActivity.this, "主题保存失败", Toast.LENGTH_LONG).show();
				} else if (msg.what == 1) {

					saveMakeThemeRunning = false;
					Toast.makeText(AlbumActivity.this, "主题保存成功", Toast.LENGTH_LONG).show();

					DataModel.getInstance().setIndexAndAdapter(NEW_THEME_INDEX, null);

				    Intent intent = new Intent(AlbumActivity.this, previewAndEditActivity.class);
					startActivity(intent);
				}
			}
		}
	};

	private boolean saveMakeThemeFunc(final String themeId,
			final String themeName) {
		boolean result = true;
		// 以下为真实生成主题的代码 ================================================
		String toPath = DataModel.getInstance().sdFilePath
				+ mConfig.PATH_MAKE_THEME;

		// A fresh copy of the frame currently selected by bg_index, read here on the worker
		// thread.
		Bitmap PhotoFrameBitmap = BitmapFactory.decodeResource(getResources(), ids[bg_index]);

		// 创建最终运行效果bmp
		boolean dealPhotoViewResult = true;
		Bitmap themeInfoBg = null;
		if (dealIconView != null) {
			// The frame view's matrix carries the user's drag and rotation, so the composite
			// matches what was shown on screen.
			Matrix dealIconViewMatrix = dealIconView.getBitmapMatrix();
			themeInfoBg = dealPhoneSurfaceView.CreatNewPhoto(PhotoFrameBitmap,
					dealIconViewMatrix);
			if (themeInfoBg == null) {
				dealPhotoViewResult = false;
			}
		} else {
			result = false;
			return result;
		}

		// On failure only the frame bitmap is recycled. The source photo stays shown in the view.
		if (!dealPhotoViewResult) {
			BmpUtils.recycleBmp(PhotoFrameBitmap);
			result = false;
			return result;
		}

		// 复制并解压主题模板文件 =====================================
		InputStream fs = null;
		try {
			// The template is copied out of assets only when absent, but it is unzipped into a new
			// themeId folder on each save.
			boolean isExists = FileUtils
					.fileIsExists(toPath + "default1.solvano.theme");

			if (isExists == false) {
				AssetManager am = getAssets();
				fs = am.open("default1.solvano.theme");
				FileUtils.copyInputToFile(fs, toPath + "default1.solvano.theme");
			}
			MyZipUtils.UnZipFolder(toPath + "default1.solvano.theme", toPath
					+ themeId);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			Utils.closeQuietly(fs);
		}

		if (result == true) {
			// 复制主题背景图片到指定位置start--------------

			FileUtils.delAllFile(toPath + themeId + "/bg/");

			// 生成新主题结果图片
			File myCaptureFile = new File(toPath + themeId + "/bg/bg");

			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				// Saved as JPEG at quality 100 under the name "bg", with no extension.
				themeInfoBg.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				// The frame and composed bitmaps are recycled whether or not the write succeeded.
				BmpUtils.recycleBmp(PhotoFrameBitmap);
				BmpUtils.recycleBmp(themeInfoBg);
				Utils.closeQuietly(bos);
			}

			if (result == true) {
				// 修改主题配置文件
				ThemeData td = ThemeModel.parseTheme(toPath + themeId
						+ "/config.json");
				if (td != null) {
					td.id = themeId;
					td.name = themeName;
					td.writeJson(toPath + themeId + "/config.json");

					ThemeListData MTld = new ThemeListData();
					MTld.type = 4;
					MTld.tid = themeId;
					MTld.tname = themeName;
					// The new entry is inserted at position 0 of the theme list before the
					// make-theme list JSON is rewritten from the local listing.
					DataModel.getInstance().tlm.AddData(MTld, 0);
					DataModel
							.getInstance()
							.tlm.writeMakeThemeJson(
									UrlUtils.getLocalList(
											DataModel.getInstance().sdFilePath
													+ mConfig.PATH_MAKE_THEME,
											"make", 0));

					// 添加到原创的数据库中，并写本地json
					DataModel.getInstance().addOptModel(this, MTld);
					// 添加到本地的数据库中，并写本地json
					DataModel.getInstance().addOpModel(this, MTld);
					// The theme icon is generated last, after the theme is registered in each
					// DataModel store.
					saveThemeIcon(MTld);
				} else {
					result = false;
				}
			}
		}

		return result;
	}

	private void saveThemeIcon(ThemeListData tld) {
		ThemeTools.makeThemeIcon(tld, AlbumActivity.this);
	}

	public Bitmap getAlbumImage(String fileStr) {

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Decoding is delegated to LoadImageFile with the current display metrics; callers treat a
		// null bitmap as failure.
		Bitmap bitmap = LoadImageFile
				.loadimage_EX(fileStr, metric);

		return bitmap;
	}

	public String getRealPathFromURI(Activity act, Uri contentUri) {
		// Only the DATA column, which holds the file path, is requested.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		// A missing column or an empty cursor yields null, which onActivityResult reports as a
		// failed pick.
		if (column_index < 0 || !cursor.moveToFirst()) {
			return null;
		}
		String photoUrl = cursor.getString(column_index);

		return photoUrl;
	}


}
