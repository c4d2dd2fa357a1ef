/*
 * Takes a photo with the device camera, lets the user lay one of three frame drawables over it,
 * and saves the composed picture as a new theme. The camera opens when the preview surface is
 * created, and preview starts on surfaceChanged. The capture button starts autofocus, whose
 * callback takes the picture; the JPEG callback decodes, rotates and scales the shot into bmp and
 * swaps the live preview for the MTView. Confirming asks for a name, then a worker thread unpacks
 * a template theme, writes the composed background, updates config and theme lists, and reports
 * back through thandler on the UI thread. The camera, bmp, bg_index and the busy flags are shared
 * across these steps.
 */
package com.solvano.maketheme.bighead;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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

public class CarmerActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener {

	private SurfaceView carmerSurfaceView;
	private SurfaceHolder holder;
	private ImageButton carmerButton;
	private ImageButton sureButton;
	private ImageButton againCarmerButton;
	private Button changeCarmer;
	private Button rightBtn;
	private Button leftBtn;

	private MTView dealPhoneSurfaceView;
	private TouchIconView dealIconView;

	private Camera mCamera;

	private DisplayMetrics metric;

	/**
	 * Ratios of the screen to a 480x800 reference, set in onCreate; for example, a 720-pixel-wide
	 * screen gives xScale 1.5.
	 */
	private double xScale;
	private double yScale;

	/**
	 * Passed to UrlUtils.getLocalList when the made-theme list JSON is rebuilt after a save.
	 */
	private final int NEW_THEME_INDEX = 0x0000;
	private final int DIALOG_CARMER_ERROR = 0x0002;

	/**
	 * Compared with cameraNum to choose how the camera is opened and whether switching is offered.
	 */
	private final int HAVE_NONE_CARMER = 0;
	private final int HAVE_ONE_CARMER = 1;
	private final int HAVE_TWO_CARMER = 2;
	/**
	 * Camera ids passed to openCarmer and matched against curCameraId to pick the photo rotation.
	 */
	private final int BACK_CARMER = 0;
	private final int FRONT_CARMER = 1;

	/**
	 * Set when a capture starts and cleared in the JPEG callback's finally block, so repeated taps
	 * cannot start overlapping autofocus and capture cycles.
	 */
	private boolean isCarmerRuning = false;
	private boolean isChangeCarmerRuning = false;

	private String cameraErrorStr = null;

	private Bitmap bmp;
	private int deviceWidth;
	private int deviceHeight;
	private int cameraNum;

	/**
	 * bg_index selects the frame from ids; the left and right buttons wrap it, so it stays between
	 * 0 and ids.length - 1.
	 */
	private int[] ids = new int[] {R.drawable.a0, R.drawable.a1, R.drawable.a2};
	private int bg_index = 0;

	/**
	 * Updated only after Camera.open and setPreviewDisplay succeed, so a failed open leaves the
	 * previous id.
	 */
	private int curCameraId;

	private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_theme_carmer_activity);
		// 判断设备
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		deviceHeight = metric.heightPixels;
		deviceWidth = metric.widthPixels;

		xScale = metric.widthPixels / 480.0;
		yScale = metric.heightPixels / 800.0;

		carmerButton = (ImageButton) findViewById(R.id.carmerButton);
		sureButton = (ImageButton) findViewById(R.id.sureButton);
		againCarmerButton = (ImageButton) findViewById(R.id.againCarmerButton);
		changeCarmer = (Button) findViewById(R.id.changeCarmer);
		rightBtn = (Button) findViewById(R.id.btn_right);
		leftBtn = (Button) findViewById(R.id.btn_left);

		carmerButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		againCarmerButton.setOnClickListener(this);
		changeCarmer.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);

		carmerSurfaceView = (SurfaceView) findViewById(R.id.carmerSurfaceView);
		holder = carmerSurfaceView.getHolder();
		holder.addCallback(this);
		// Push-buffer surfaces are what the camera preview needs on older platform levels; newer
		// ones set this type automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		dealPhoneSurfaceView = (MTView) findViewById(R.id.dealPhoneSurfaceView);
		dealPhoneSurfaceView.initScreenInfo(metric.widthPixels,
				metric.heightPixels);

		dealIconView = (TouchIconView) findViewById(R.id.dealIconView);
		dealIconView.setBitmap(BitmapFactory.decodeResource(getResources(), ids[bg_index]));
		dealIconView.initScreenInfo(metric.widthPixels, metric.heightPixels,
				metric.densityDpi);

		InfoDialog.showToast(getApplicationContext(), "试下左右或旋转！");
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
		System.gc();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// 判断系统版本号
		if (android.os.Build.VERSION.SDK_INT < 10) {
			cameraNum = HAVE_ONE_CARMER;
		} else {
			cameraNum = Camera.getNumberOfCameras();
		}

		// No camera shows the error dialog, whose OK button finishes the activity. One camera
		// hides the switch button, and two or more open the back camera first.
		if (cameraNum == HAVE_NONE_CARMER) {
			cameraErrorStr = "未发现相机设备！";
			showDialog(DIALOG_CARMER_ERROR);
		} else if (HAVE_ONE_CARMER == cameraNum) {
			openCarmer(BACK_CARMER);
			changeCarmer.setVisibility(View.INVISIBLE);
		} else if (HAVE_TWO_CARMER <= cameraNum) {
			openCarmer(BACK_CARMER);

			String modelstr = android.os.Build.MODEL;
			String systemversion = android.os.Build.VERSION.RELEASE;
			// camera switching is hidden on HTC Incredible S with 4.0.x
			if (modelstr.equals("HTC Incredible S") && systemversion.indexOf("4.0.") >= 0) {
				changeCarmer.setVisibility(View.INVISIBLE);
			} else {
				changeCarmer.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w,
			int h) {
		// Each surface size change calls startPreview, which sets orientation and starts preview
		// on the camera opened in surfaceCreated.
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// The camera is stopped and released whenever the surface goes away, and the next
		// surfaceCreated reopens it.
		stopPreview();
		closeCarmer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sureButton:
			MobclickAgent.onEvent(this, "nd13");
			savePhoto();
			break;

		case R.id.changeCarmer:
			// Toggles between camera 0 and 1: the current camera is released first, because only
			// one can be open at a time. If curCameraId were another value, nothing reopens, and
			// startPreview does nothing on a null camera.
			if (!isChangeCarmerRuning) {
				isChangeCarmerRuning = true;
				stopPreview();
				closeCarmer();

				if ((curCameraId == 0)) {
					// When Build.ID is "MIUI", the front camera goes through one extra open,
					// preview, stop and release cycle before it is opened for use.
					if (Build.ID.equals("MIUI")) {
						openCarmer(1);
						startPreview();
						stopPreview();
						closeCarmer();
					}
					openCarmer(1);
				} else if (curCameraId == 1) {
					openCarmer(0);
				}
				startPreview();
				isChangeCarmerRuning = false;
			}

			break;

		case R.id.carmerButton:
			// Autofocus runs first; its callback then calls takePicture whether or not focus
			// succeeded.
			if (!isCarmerRuning && mCamera != null) {
				isCarmerRuning = true;
				mCamera.autoFocus(mAutoFocusCallback);
				MobclickAgent.onEvent(this, "nd11");
			}
			break;

		case R.id.againCarmerButton:
			// Retake restores the capture state: live preview visible, review view emptied, the
			// captured bitmap recycled, and frame arrows and the switch button shown again.
			carmerButton.setVisibility(View.VISIBLE);
			sureButton.setVisibility(View.GONE);
			againCarmerButton.setVisibility(View.GONE);

			carmerSurfaceView.setVisibility(View.VISIBLE);
			dealPhoneSurfaceView.setBitmap(null);
			dealPhoneSurfaceView.setVisibility(View.GONE);

			BmpUtils.recycleBmp(bmp);

			rightBtn.setVisibility(View.VISIBLE);
			leftBtn.setVisibility(View.VISIBLE);

			InfoDialog.showToast(getApplicationContext(), "试下左右或拖动！");

			if (HAVE_TWO_CARMER <= cameraNum) {
				String modelstr = android.os.Build.MODEL;
				String systemversion = android.os.Build.VERSION.RELEASE;
				// camera switching is hidden on HTC Incredible S with 4.0.x
				if (modelstr.equals("HTC Incredible S") && systemversion.indexOf("4.0.") >= 0) {
					changeCarmer.setVisibility(View.INVISIBLE);
				} else {
					changeCarmer.setVisibility(View.VISIBLE);
				}
			}

			break;
		case R.id.btn_left:
			// Wraps backwards, so with three frames index 0 goes to 2.
			if (bg_index == 0) {
				bg_index = ids.length - 1;
			} else {
				bg_index -= 1;
			}
			dealIconView.setBitmap(BitmapFactory.decodeResource(
					this.getResources(), ids[bg_index]));
			break;
		case R.id.btn_right:
			// Wraps forwards, so with three frames index 2 goes to 0.
			if (bg_index == ids.length - 1) {
				bg_index = 0;
			} else {
				bg_index += 1;
			}
			dealIconView.setBitmap(BitmapFactory.decodeResource(
					this.getResources(), ids[bg_index]));
			break;
		}

	}

	private void takePicture() {
		if (mCamera != null) {
			// Only jpegCallback does work; the shutter and raw callbacks are empty.
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	}

	private void savePhoto() {
		// Works only after a capture produced bmp and external storage is mounted; the theme-name
		// dialog then drives the save.
		if (bmp != null) {
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "SD卡不存在!无法保存相片", Toast.LENGTH_LONG)
						.show();
				return;
			}
			buildDialogThemeName(this);
		}
	}

	private void openCarmer(int id) {
		try {
			if (android.os.Build.VERSION.SDK_INT < 10) {
				mCamera = Camera.open();
			} else {
				// Opens the requested camera and binds it to the preview surface; any failure
				// releases it and shows the error dialog.
				mCamera = Camera.open(id);
			}
			mCamera.setPreviewDisplay(holder);
			curCameraId = id;
		} catch (Exception e) {
			closeCarmer();
			cameraErrorStr = "相机初始化出错！";
			showDialog(DIALOG_CARMER_ERROR);
		}
	}

	private void startPreview() {
		if (mCamera != null) {
			try {
				// Preview rotation is 180 degrees when the manufacturer is "Meizu" and 90 degrees
				// otherwise, giving a portrait preview.
				if (Build.MANUFACTURER.equals("Meizu")) {
					mCamera.setDisplayOrientation(180);
				} else {
					mCamera.setDisplayOrientation(90);
				}
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				stopPreview();
				closeCarmer();
				cameraErrorStr = "相机初始化出错！";
				showDialog(DIALOG_CARMER_ERROR);
			}
		}
	}

	private void stopPreview() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
				closeCarmer();
				cameraErrorStr = "相机初始化出错！";
				showDialog(DIALOG_CARMER_ERROR);
			}
		}
	}

	private void closeCarmer() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	public final class AutoFocusCallback implements
			android.hardware.Camera.AutoFocusCallback {
		/**
		 * The focused flag is ignored, so a picture is taken even when focus fails.
		 */
		public void onAutoFocus(boolean focused, Camera camera) {
			takePicture();
		}
	};

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {

		}
	};

	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 2; // 图片宽高都为原来的二分之一，即图片大小为原来的大小的四分之一
				Bitmap tempBmp1 = BitmapFactory.decodeByteArray(data, 0,
						data.length, opts);

				// The buttons switch to review mode before the decode result is checked. If
				// decoding returns null, they change while the live preview stays visible.
				changeCarmer.setVisibility(View.INVISIBLE);
				carmerButton.setVisibility(View.GONE);
				sureButton.setVisibility(View.VISIBLE);
				againCarmerButton.setVisibility(View.VISIBLE);

				rightBtn.setVisibility(View.INVISIBLE);
				leftBtn.setVisibility(View.INVISIBLE);
				InfoDialog.showToast(getApplicationContext(), "试下拖动或旋转！");

				if (tempBmp1 != null) {
					Matrix matrix = new Matrix();
					// Back camera rotates 90 degrees and front camera -90 when two or more exist;
					// a single camera rotates 90. For example, a 1600x1200 JPEG decodes at half
					// size to 800x600, rotates to 600x800, then is scaled to the exact screen
					// size, such as 480x800, without keeping aspect ratio.
					if (cameraNum >= HAVE_TWO_CARMER) {
						if (curCameraId == BACK_CARMER) {
							matrix.setRotate(90f);
						} else if (curCameraId == FRONT_CARMER) {
							matrix.setRotate(-90f);
						}
					} else {
						if (cameraNum == HAVE_ONE_CARMER) {
							matrix.setRotate(90f);
						}
					}

					Bitmap tempBmp2 = Bitmap.createBitmap(tempBmp1, 0, 0,
							tempBmp1.getWidth(), tempBmp1.getHeight(), matrix,
							false);
					// Each intermediate bitmap is recycled once the next one exists, so only the
					// screen-sized bmp survives.
					BmpUtils.recycleBmp(tempBmp1);

					bmp = Bitmap.createScaledBitmap(tempBmp2, deviceWidth,
							deviceHeight, false);
					BmpUtils.recycleBmp(tempBmp2);

					dealPhoneSurfaceView.setBitmap(bmp);

					carmerSurfaceView.setVisibility(View.GONE);
					dealPhoneSurfaceView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cleared even when decoding throws, so the capture button works again.
				isCarmerRuning = false;
			}
		}
	};

	/**
	 * Blocks a second save while one is running; thandler clears it for both results.
	 */
	private boolean saveMakeThemeRunning = false;
	/**
	 * Created as a field during activity construction on the main thread, so the toasts and
	 * startActivity run on the UI thread. Message 0 means failure; message 1 means success, resets
	 * the DataModel index and opens the preview-and-edit screen.
	 */
	private Handler thandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (msg.what == 0) {
					saveMakeThemeRunning = false;
					Toast.makeText(CarmerActivity.this, "主题保存失败", Toast.LENGTH_LONG).show();
				} else if (msg.what == 1) {
					saveMakeThemeRunning = false;
					Toast.makeText(CarmerActivity.this, "主题保存成功", Toast.LENGTH_LONG).show();
					DataModel.getInstance().setIndexAndAdapter(0, null);
					Intent intent = new Intent(CarmerActivity.this,
							previewAndEditActivity.class);
					startActivity(intent);
				}
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CARMER_ERROR:
			dialog = buildDialogCarmerError(this);
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	private void buildDialogThemeName(Context context) {
		final Context con = context;

		final EditThemeNameDialog.Builder themeNameBuilder = new EditThemeNameDialog.Builder(
				context);

		themeNameBuilder.setTitle("主题名称");
		
		DateFormat df = new DateFormat();
		// The 14-character yyyyMMddkkmmss stamp becomes the theme id and folder name. Its last
		// seven characters, from the second day digit through the seconds, become the default
		// name.
		final String curTime = df.format("yyyyMMddkkmmss",
				Calendar.getInstance(Locale.CHINA)).toString();
		if (curTime.length() > 6) {

			String themeName = (String) curTime.subSequence(
					curTime.length() - 7, curTime.length());
			themeNameBuilder.setDefName(themeName);
		} else {
			themeNameBuilder.setDefName(curTime);
		}

		themeNameBuilder.setCancelable(true);

		themeNameBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String themeName = themeNameBuilder.getEditString();
						// A null or empty name only shows a toast and does not start a save.
						if (themeName != null && !themeName.equals("")) {
							saveMakeThemeThread(curTime, themeName);

							if (dialog != null) {
								dialog.dismiss();
							}
							MobclickAgent.onEvent(con, "nd15");
						} else {
							Toast.makeText(con, "主题名不能为空，请输入主题名！", 2000).show();
						}
					}
				});

		final EditThemeNameDialog mDialog = themeNameBuilder.create();

		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	private Dialog buildDialogCarmerError(Context context) {
		final Context mContext = context;
		android.app.AlertDialog.Builder exitDialog = new AlertDialog.Builder(
				context);
		// Falls back to a generic message when no specific error text was set.
		if (cameraErrorStr != null && !cameraErrorStr.equals("")) {
			exitDialog.setMessage(cameraErrorStr);
		} else {
			exitDialog.setMessage("相机异常！");
		}
		exitDialog.setIcon(R.drawable.alert_dialog_icon);

		exitDialog.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The dialog cannot be cancelled, so OK is its only exit; it marks
						// DataModel for exit and finishes this activity.
						DataModel.getInstance().isExit = true;
						((Activity) mContext).finish();
					}
				});

		exitDialog.setCancelable(false);
		return exitDialog.create();
	}

	// 主题保存、生成
	private ProgressDialog progressDialog;

	private void saveMakeThemeThread(final String themeId,
			final String themeName) {
		if (!saveMakeThemeRunning) {
			saveMakeThemeRunning = true;
			// The spinner is shown on the UI thread before the worker starts, and thandler
			// dismisses it when the result message arrives.
			progressDialog = new ProgressDialog(CarmerActivity.this);
			progressDialog.setTitle("保存主题");
			progressDialog.setMessage("正在保存主题......");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();

			new Thread() {
				public void run() {
					// saveMakeThemeFunc runs off the UI thread; only its boolean result crosses
					// back, as message 1 or 0.
					boolean result = saveMakeThemeFunc(themeId, themeName);
					if (result) {
						thandler.sendEmptyMessage(1);
					} else {
						thandler.sendEmptyMessage(0);
					}
				}
			}.start();
		}
	}

	private boolean saveMakeThemeFunc(String themeId, String themeName) {
		boolean saveResult = true;
		String toPath = DataModel.getInstance().sdFilePath
				+ mConfig.PATH_MAKE_THEME;

		Bitmap PhotoFrameBitmap = BitmapFactory.decodeResource(
				this.getResources(), ids[bg_index]);

		Bitmap themeInfoBg = null;
		if (dealIconView != null) {
			// The frame's on-screen matrix tells MTView.CreatNewPhoto where to draw the frame onto
			// the photo; without the icon view the save fails at once.
			Matrix iconMatrix = dealIconView.getBitmapMatrix();
			themeInfoBg = dealPhoneSurfaceView.CreatNewPhoto(PhotoFrameBitmap,
					iconMatrix); // 合成图片
		} else {
			saveResult = false;
			return saveResult;
		}

		// Compositing failed: the frame is freed before returning. The photo stays shown in the view.
		if (themeInfoBg == null) {
			BmpUtils.recycleBmp(PhotoFrameBitmap);
			saveResult = false;
			return saveResult;
		}

		InputStream fs = null;
		try {
			// The template theme is copied from assets only when it is not already on storage,
			// then unpacked into a folder named after themeId.
			if (!FileUtils.fileIsExists(toPath + "default1.solvano.theme")) {
				AssetManager am = getAssets();
				fs = am.open("default1.solvano.theme");
				FileUtils.copyInputToFile(fs, toPath + "default1.solvano.theme");
			}
			MyZipUtils.UnZipFolder(toPath + "default1.solvano.theme", toPath
					+ themeId);

		} catch (Exception e) {
			saveResult = false;
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(fs);
		}

		if (!saveResult) {
			return saveResult;
		}

		// The template's background files are removed, and the composed picture is written as a
		// JPEG at quality 100 to a file named just "bg".
		FileUtils.delAllFile(toPath + themeId + "/bg/");
		File file = new File(toPath + themeId + "/bg/bg");
		BufferedOutputStream buffer = null;

		try {
			buffer = new BufferedOutputStream(new FileOutputStream(file));
			themeInfoBg.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
			buffer.flush();
		} catch (Exception e) {
			saveResult = false;
			e.printStackTrace();
		} finally {
			// The frame and composed bitmaps are freed whether or not the write succeeded.
			BmpUtils.recycleBmp(PhotoFrameBitmap);
			BmpUtils.recycleBmp(themeInfoBg);
			Utils.closeQuietly(buffer);
		}

		if (!saveResult) {
			return saveResult;
		}

		// The unpacked config.json takes the new id and name. A type 4 list entry is inserted at
		// position 0, the made-theme list JSON is rebuilt, both option models are updated, and
		// icons are generated. A config that fails to parse makes the save report failure.
		ThemeData td = ThemeModel.parseTheme(toPath + themeId + "/config.json");
		if (td != null) {
			td.id = themeId;
			td.name = themeName;
			td.writeJson(toPath + themeId + "/config.json");

			ThemeListData MTld = new ThemeListData();
			MTld.type = 4;
			MTld.tid = themeId;
			MTld.tname = themeName;

			DataModel.getInstance().tlm.AddData(MTld, 0);
			DataModel.getInstance().tlm
					.writeMakeThemeJson(UrlUtils.getLocalList(
							DataModel.getInstance().sdFilePath + mConfig.PATH_MAKE_THEME, "make", NEW_THEME_INDEX));

			DataModel.getInstance().addOptModel(this, MTld);
			DataModel.getInstance().addOpModel(this, MTld);

			saveThemeIcon(MTld); // 保存主题icon
		} else {
			saveResult = false;
		}

		return saveResult;
	}

	private void saveThemeIcon(ThemeListData tld) {
		// Icon generation is delegated to ThemeTools using the new list entry and this activity as
		// context.
		ThemeTools.makeThemeIcon(tld, this);
	}

}
