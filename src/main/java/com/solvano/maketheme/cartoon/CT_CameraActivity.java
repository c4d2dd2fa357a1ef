/*
 * Runs a still-photo capture screen: the surface callbacks open the back camera and start a
 * portrait preview, the capture button autofocuses and then takes a JPEG, and the JPEG callback
 * turns it into a rotated, screen-sized bitmap held in bmp. While a photo is held, the confirm and
 * retake buttons replace the capture button. Confirm hands bmp to the application object and opens
 * the detect screen, while retake or Back recycles bmp and restarts the preview. The
 * isCarmerRuning and isChangeCarmerRuning flags stop a second capture or camera switch from
 * starting while one is underway. Camera failures show a non-cancelable dialog whose button closes
 * the activity.
 */
package com.solvano.maketheme.cartoon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.solvano.R;
import com.solvano.ui.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class CT_CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	private SurfaceView carmerSurfaceView;
	private SurfaceView PhoneSurfaceView;
	private ImageButton carmerButton;
	private ImageButton sureButton, againCarmerButton;
	private Button changeCarmer;
	private SurfaceHolder sfholder;
	/**
	 * Id passed to showDialog; onCreateDialog maps it to the error dialog, whose text comes from
	 * cameraErrorStr.
	 */
	private final int DIALOG_CARMER_ERROR = 2;

	/**
	 * Compared against cameraNum; two or more cameras make the switch button available.
	 */
	private final int HAVE_NONE_CARMER = 0;
	private final int HAVE_ONE_CARMER = 1;
	private final int HAVE_TWO_CARMER = 2;

	/**
	 * Used as the index for Camera.open(id) and kept in curCameraId, which picks the photo
	 * rotation and the direction of a camera switch.
	 */
	private final int BACK_CARMER = 0;
	private final int FRONT_CARMER = 1;

	private int deviceHeight;
	private int deviceWidth;
	/**
	 * Set when a capture starts and cleared in the JPEG callback's finally block, so capture taps
	 * are ignored until the picture arrives.
	 */
	private boolean isCarmerRuning = false;
	private Bitmap bmp;
	private boolean isChangeCarmerRuning = false;

	/**
	 * Message for the error dialog, set just before each showDialog call; a null or empty value
	 * falls back to a generic text.
	 */
	private String cameraErrorStr = null;

	SurfaceHolder sfh;
	private Camera mCamera;
	private SurfaceHolder holder;
	/**
	 * True from the capture tap until retake or Back; it decides whether Back leaves the screen or
	 * discards the photo.
	 */
	private boolean CamereDone;
	private int cameraNum;
	private int curCameraId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_camera_activity);
		// 获取屏幕大小
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		deviceHeight = metric.heightPixels;
		deviceWidth = metric.widthPixels;

		// The metrics are shared through the application object, and the width and height read
		// here later set the exact size of the captured bitmap.
		MyApplication myapp = (MyApplication) getApplication();
		myapp.setDspMetrics(metric);
		carmerButton = (ImageButton) this.findViewById(R.id.carmerButton);
		sureButton = (ImageButton) this.findViewById(R.id.sureButton);
		againCarmerButton = (ImageButton) this.findViewById(R.id.againCarmerButton);
		changeCarmer = (Button) this.findViewById(R.id.changeCarmer);
		carmerButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		againCarmerButton.setOnClickListener(this);
		changeCarmer.setOnClickListener(this);

		carmerSurfaceView = (SurfaceView) this.findViewById(R.id.carmerSurfaceView);
		holder = carmerSurfaceView.getHolder();// 取得holder
		holder.addCallback(this); // holder加入回调接口
		// Push-buffer type is required for camera preview surfaces on older platform versions;
		// newer versions set it automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		CamereDone = false;
		PhoneSurfaceView = (SurfaceView) this.findViewById(R.id.SurfaceView01);
		// This second surface only shows a finished photo, drawn by displayphonepic.
		sfholder = PhoneSurfaceView.getHolder();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		System.gc();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// Versions before this one lack getNumberOfCameras and Camera.open(int), so one camera is
		// assumed and openCarmer opens the default camera.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			cameraNum = 1;
		} else {
			cameraNum = Camera.getNumberOfCameras();
		}
		// 判断使用几个相机
		if (cameraNum == HAVE_NONE_CARMER) {
			cameraErrorStr = "未发现相机设备！";
			showDialog(DIALOG_CARMER_ERROR);
		} else if (HAVE_ONE_CARMER == cameraNum) {
			openCarmer(BACK_CARMER);
			changeCarmer.setVisibility(View.INVISIBLE);
		} else if (HAVE_TWO_CARMER <= cameraNum) {
			openCarmer(BACK_CARMER);
			String modelstr = Build.MODEL;
			String systemversion = android.os.Build.VERSION.RELEASE;
			// On one device model running a 4.0.x release, the switch button stays hidden; the
			// same test is repeated whenever a photo is discarded.
			if (modelstr.equals("HTC Incredible S") && systemversion.indexOf("4.0.") >= 0) {
				changeCarmer.setVisibility(View.INVISIBLE);
			} else {
				changeCarmer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fires after surfaceCreated and again on each size or format change; startPreview is also
	 * where the display orientation is set.
	 */
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
		startPreview();
	}

	/**
	 * Releasing here frees the camera whenever the surface goes away; surfaceCreated opens it
	 * again when the surface returns.
	 */
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		stopPreview();
		closeCarmer();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carmerButton:
			// mCamera is null if opening failed, and then the tap does nothing.
			if (isCarmerRuning == false && mCamera != null) {
				isCarmerRuning = true;
				CamereDone = true;
				// The picture is taken from the autofocus callback, so capture waits for focus. If
				// autoFocus throws, both flags are reset so the button works again.
				try {
					/* 设置自动对焦监听器 */
					mCamera.autoFocus(mAutoFocusCallback);
					
					MobclickAgent.onEvent(CT_CameraActivity.this, "nd16");
				} catch (Exception e) {
					e.printStackTrace();
					isCarmerRuning = false;
					CamereDone = false;
				}
			}
			break;
		case R.id.sureButton:
			
			MobclickAgent.onEvent(CT_CameraActivity.this, "nd17");
			saveToNext();
			break;
		case R.id.againCarmerButton:
			// Discards the held photo by restoring the capture controls, freeing the bitmap and
			// restarting the preview, which the camera stops after takePicture; onKeyUp repeats
			// these steps for Back.
			carmerButton.setVisibility(View.VISIBLE);
			sureButton.setVisibility(View.GONE);
			againCarmerButton.setVisibility(View.GONE);
			carmerSurfaceView.setVisibility(View.VISIBLE);
			PhoneSurfaceView.setVisibility(View.GONE);
			if (bmp != null) {
				bmp.recycle();
				bmp = null;
			}
			CamereDone = false;
			if (HAVE_TWO_CARMER <= cameraNum) {
				String modelstr = Build.MODEL;
				String systemversion = android.os.Build.VERSION.RELEASE;
				if (modelstr.equals("HTC Incredible S") && systemversion.indexOf("4.0.") >= 0) {
					changeCarmer.setVisibility(View.INVISIBLE);
				} else {
					changeCarmer.setVisibility(View.VISIBLE);
				}
			}
			if (mCamera != null)
				mCamera.startPreview();
			break;
		case R.id.changeCarmer:
			// The old camera is released before the other one opens, because a camera can be held
			// by only one client at a time; the flag ignores repeated taps during the switch.
			if (isChangeCarmerRuning == false) {
				isChangeCarmerRuning = true;
				stopPreview();
				closeCarmer();
				if (curCameraId == BACK_CARMER) {
					// for MIUI
					if (Build.ID.equals("MIUI")) {
						openCarmer(FRONT_CARMER);
						startPreview();
						stopPreview();
						closeCarmer();
					}
					openCarmer(FRONT_CARMER);
				} else if (curCameraId == FRONT_CARMER) {
					openCarmer(BACK_CARMER);
				}
				// If openCarmer failed, mCamera is null and startPreview does nothing, while the
				// error dialog is already showing.
				startPreview();
				isChangeCarmerRuning = false;
			}
			break;
		default:
			break;
		}
	}

	private void takePicture() {
		if (null != mCamera) {
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	}

	/**
	 * Shared instance handed to autoFocus by the capture button; its callback is the only caller
	 * of takePicture in this class.
	 */
	private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

	public final class AutoFocusCallback implements Camera.AutoFocusCallback {
		/* 自动聚焦后调用的回调函数 */
		public void onAutoFocus(boolean focused, Camera camera) {
			/* 无论是否聚焦成功都开始拍照 */
			takePicture();
		}
	}

	/** Called at the moment of capture */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};
	/** Handles data for raw picture */
	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] _data, Camera _camera) {
		}
	};
	/** Handles data for jpeg picture */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		// Runs once per capture with the JPEG bytes. It swaps the capture button for confirm and
		// retake even if decoding fails, and the finally block clears isCarmerRuning.
		public void onPictureTaken(byte[] _data, Camera _camera) {

			Matrix matrix = null;
			Bitmap tempBmp1 = null;
			Bitmap tempBmp2 = null;
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Halving each side quarters the memory, and RGB_565 uses two bytes per pixel: a
				// 2048x1536 JPEG decodes to 1024x768, about 1.5 MB.
				opts.inSampleSize = 2;// 尺寸压缩倍数
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				tempBmp1 = BitmapFactory.decodeByteArray(_data, 0, _data.length, opts);

				changeCarmer.setVisibility(View.INVISIBLE);
				carmerButton.setVisibility(View.GONE);
				sureButton.setVisibility(View.VISIBLE);
				againCarmerButton.setVisibility(View.VISIBLE);
				if (tempBmp1 != null) {

					matrix = new Matrix();
					// 前置摄像头旋转270，后置摄像头旋转90。
					if (cameraNum >= 2) {
						if (curCameraId == BACK_CARMER) {
							matrix.setRotate(90);
						} else if (curCameraId == FRONT_CARMER) {
							matrix.setRotate(-90);
						}
					} else if (cameraNum == 1) {
						matrix.setRotate(90);
					}

					int temwidth = tempBmp1.getWidth();
					int temheight = tempBmp1.getHeight();
					// Rotating swaps width and height, so 1024x768 becomes 768x1024 before it is
					// stretched to exactly deviceWidth by deviceHeight. Each intermediate bitmap
					// is recycled as soon as it has been copied.
					tempBmp2 = Bitmap.createBitmap(tempBmp1, 0, 0, temwidth, temheight, matrix, false);
					tempBmp1.recycle();

					// 图片压缩到屏幕的尺寸
					bmp = Bitmap.createScaledBitmap(tempBmp2, deviceWidth, deviceHeight, false);
					tempBmp2.recycle();

					// Only on these devices is the photo painted onto the second surface, with the
					// preview surface hidden.
					if (Build.MANUFACTURER.equals("Meizu") || android.os.Build.MODEL.equals("GT-I9300")) {
						displayphonepic(bmp);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				isCarmerRuning = false;
			}
		}
	};

	private void displayphonepic(final Bitmap bmp) {
		// 在另一个SurfaceView上显示拍好的照片
		PhoneSurfaceView.setVisibility(View.VISIBLE);

		// The thread waits 500 ms, then draws bmp at the top-left only if it gets a canvas and bmp
		// has not been recycled by a retake in the meantime.
		new Thread() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Canvas canvas = sfholder.lockCanvas(); // 锁定并获取canvas
				if (canvas != null) {
					if (!bmp.isRecycled()) {
						Paint p = new Paint();
						canvas.drawBitmap(bmp, 0, 0, p); // 把要绘制的图片画到canvas上
					}
					sfholder.unlockCanvasAndPost(canvas); // 调用UinlockCanvas()方法同步canvas
				}
			}

		}.start();

		carmerSurfaceView.setVisibility(View.GONE);

	}

	/**
	 * Passes bmp by reference through the application object, so it must not be recycled while the
	 * next screen uses it; with no photo held, the tap does nothing.
	 */
	private void saveToNext() {
		if (null != bmp) {
			MyApplication myapp = (MyApplication) getApplication();
			myapp.setBitmap(bmp);
			Intent intent = new Intent(this, MyDetectActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * On failure the camera is released and the error dialog shown, which leaves mCamera null and
	 * curCameraId unchanged.
	 */
	private void openCarmer(int id) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
				mCamera = Camera.open();
			} else {
				mCamera = Camera.open(id);// 可以控制使用哪个相机
			}
			mCamera.setPreviewDisplay(holder);// 绑定SurfaceHolder

			curCameraId = id;

		} catch (Exception e) {
			closeCarmer();
			cameraErrorStr = "相机初始化出错！";
			showDialog(DIALOG_CARMER_ERROR);
		}
	}

	/**
	 * 启动照相机的预览
	 */
	private void startPreview() {
		// Sets the display orientation to 90 degrees, or 180 on one manufacturer's devices, before
		// starting; any failure releases the camera and shows the error dialog.
		Camera mCamera = this.mCamera;

		try {
			if (mCamera != null) {
				if (Build.MANUFACTURER.equals("Meizu")) {
					this.mCamera.setDisplayOrientation(180);
				} else {
					this.mCamera.setDisplayOrientation(90);
				}
				this.mCamera.startPreview();

			}
		} catch (Exception e) {
			e.printStackTrace();
			stopPreview();
			closeCarmer();
			cameraErrorStr = "相机初始化出错！";
			showDialog(DIALOG_CARMER_ERROR);
		}
	}

	// 终止相机Preview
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

	/**
	 * Does nothing when no camera is held, so error paths may call it after an earlier release.
	 */
	private void closeCarmer() {
		if (null != mCamera) {
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CARMER_ERROR:
			dialog = buildDialogCarmerError(this);
			break;
		default:
			break;
		}
		return dialog;
	}

	private Dialog buildDialogCarmerError(final Context context) {

		AlertDialog.Builder exitDialog = new AlertDialog.Builder(context);
		if (cameraErrorStr != null && !cameraErrorStr.equals("")) {
			exitDialog.setMessage(cameraErrorStr);
		} else {
			exitDialog.setMessage("相机异常！");
		}

		exitDialog.setIcon(R.drawable.alert_dialog_icon);

		exitDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				((Activity) context).finish();
			}
		});

		// The dialog can't be cancelled, so its button, which finishes the activity, is the only
		// way out.
		exitDialog.setCancelable(false);

		return exitDialog.create();

	};

	/**
	 * Back before a capture returns to the main screen and clears the activities above it; Back
	 * with a photo held discards the photo, as the retake button does. Back never reaches the
	 * superclass, so the default back action does not run.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!CamereDone) {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
			} else {
				carmerButton.setVisibility(View.VISIBLE);
				sureButton.setVisibility(View.GONE);
				againCarmerButton.setVisibility(View.GONE);
				carmerSurfaceView.setVisibility(View.VISIBLE);
				PhoneSurfaceView.setVisibility(View.GONE);
				if (bmp != null) {
					bmp.recycle();
					bmp = null;
				}
				CamereDone = false;
				if (HAVE_TWO_CARMER <= cameraNum) {
					String modelstr = Build.MODEL;
					String systemversion = android.os.Build.VERSION.RELEASE;
					if (modelstr.equals("HTC Incredible S") && systemversion.indexOf("4.0.") >= 0) {
						changeCarmer.setVisibility(View.INVISIBLE);
					} else {
						changeCarmer.setVisibility(View.VISIBLE);
					}
				}
				if (mCamera != null)
					mCamera.startPreview();
			}
			return false;

		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
