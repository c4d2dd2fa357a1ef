/*
 * Screen where the user picks one of two making modes, then picks a photo from the gallery or the
 * camera, and is sent to that mode's next screen. The mode buttons store the choice in choiceWay
 * and switch the layout to the photo-source panel. The camera click and onActivityResult both read
 * choiceWay to pick the target activity. For the cartoon mode the decoded bitmap, display metrics
 * and a camera flag go through MyApplication rather than the intent. onResume clears the mode and
 * restores the starting layout each time the screen returns.
 */
package com.solvano.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.solvano.R;
import com.solvano.hunter.utils.LoadImageFile;
import com.solvano.maketheme.bighead.AlbumActivity;
import com.solvano.maketheme.bighead.CarmerActivity;
import com.solvano.maketheme.cartoon.CT_CameraActivity;
import com.solvano.maketheme.cartoon.MyApplication;
import com.solvano.maketheme.cartoon.MyDetectActivity;
import com.umeng.analytics.MobclickAgent;

public class MakeThemeActivity extends Activity {

	/**
	 * Request code for the gallery pick, checked in onActivityResult.
	 */
	public static final int NONE = 0;
	public static final int FROMLOCAL = 2;
	/**
	 * Holds one of the CHOICE_ values; NONE and CHOICE_NONE are both 0, so they mean the same
	 * state.
	 */
	private int choiceWay;
	private final int CHOICE_NONE = 0;
	private final int CHOICE_BIGHEAD = 1;
	private final int CHOICE_CARTOON = 2;

	private ImageButton bigHeadBut, cartoonBut, imgbtn_photos, imgbtn_camera,
			HideBigHeadBut, HideCartoonBut;
	private LinearLayout getPhotoLayout, textLayout, mainLayout, HideButLayout;
	private ImageView bigHeadImage1, CartoonImage1, bigHeadImage2,
			CartoonImage2, bigHeadImage3, CartoonImage3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ui_maketheme);

		init();
	}

	@Override
	protected void onResume() {
		// Resetting here means a return from any later screen shows the mode choice again, not the
		// photo-source panel.
		choiceWay = CHOICE_NONE; // 粗略的记录是那一种制作模式
		showImg1();
		getPhotoLayout.setVisibility(View.GONE);
		HideButLayout.setVisibility(View.VISIBLE);
		// Opaque ARGB literal that restores the starting background, replacing the black set by
		// the mode buttons.
		mainLayout.setBackgroundColor(0xffcce7ee);
		textLayout.setVisibility(View.VISIBLE);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Must run after setContentView, since every findViewById here reads the inflated layout; the
	 * fields it fills are used by onResume, which runs later.
	 */
	private void init() {
		choiceWay = NONE;
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		textLayout = (LinearLayout) findViewById(R.id.textLayout);
		getPhotoLayout = (LinearLayout) findViewById(R.id.getPhotoLayout);
		imgbtn_photos = (ImageButton) findViewById(R.id.imgbtn_photos);
		imgbtn_camera = (ImageButton) findViewById(R.id.imgbtn_camera);
		LinearInterpolator lir = new LinearInterpolator();
		Animation animation_left = AnimationUtils.loadAnimation(this,
				R.anim.btrote_left);
		Animation animation_right = AnimationUtils.loadAnimation(this,
				R.anim.btrote_rigth);

		animation_left.setInterpolator(lir);
		animation_right.setInterpolator(lir);

		// The two buttons get opposite rotation animations, both with a linear interpolator so the
		// speed stays constant.
		imgbtn_photos.setAnimation(animation_right);
		imgbtn_camera.setAnimation(animation_left);

		initShowImg();
		bigHeadBut = (ImageButton) findViewById(R.id.bigHeadBut);
		cartoonBut = (ImageButton) findViewById(R.id.cartoonBut);
		imgbtn_photos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_GET_CONTENT with an image MIME type lets any picker app answer; the
				// result comes back through onActivityResult with FROMLOCAL.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				MobclickAgent.onEvent(MakeThemeActivity.this, "nd9");
				startActivityForResult(intent, FROMLOCAL);
			}

		});
		imgbtn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// When choiceWay is neither mode the intent has no target class; the button can
				// only be reached after a mode button has made the panel visible.
				if (choiceWay == CHOICE_BIGHEAD) {
					intent.setClass(MakeThemeActivity.this, CarmerActivity.class);

				} else if (choiceWay == CHOICE_CARTOON) {
					intent.setClass(MakeThemeActivity.this,
							CT_CameraActivity.class);
					((MyApplication) getApplication()).setcamere(true);
				}
				MobclickAgent.onEvent(MakeThemeActivity.this, "nd10");
				startActivity(intent);

			}
		});
		bigHeadBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choiceWay = CHOICE_BIGHEAD;
				getPhotoLayout.setVisibility(View.VISIBLE);
				mainLayout.setBackgroundColor(getResources().getColor(
						R.color.black));
				textLayout.setVisibility(View.GONE);
				HideButLayout.setVisibility(View.INVISIBLE);
				MobclickAgent.onEvent(MakeThemeActivity.this, "nd7");
				showImg2();

			}

		});
		cartoonBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choiceWay = CHOICE_CARTOON;
				getPhotoLayout.setVisibility(View.VISIBLE);
				mainLayout.setBackgroundColor(getResources().getColor(
						R.color.black));
				textLayout.setVisibility(View.GONE);
				HideButLayout.setVisibility(View.INVISIBLE);
				MobclickAgent.onEvent(MakeThemeActivity.this, "nd8");
				showImg3();
			}

		});
		// Assigned after the listeners above are created; they only use it inside onClick, which
		// runs after init has finished.
		HideButLayout = (LinearLayout) findViewById(R.id.HideButLayout);
		HideBigHeadBut = (ImageButton) findViewById(R.id.HideBigHeadBut);
		HideCartoonBut = (ImageButton) findViewById(R.id.HideCartoonBut);
		// Same switch as bigHeadBut, but without an analytics event.
		HideBigHeadBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choiceWay = CHOICE_BIGHEAD;
				getPhotoLayout.setVisibility(View.VISIBLE);
				mainLayout.setBackgroundColor(getResources().getColor(
						R.color.black));
				textLayout.setVisibility(View.GONE);
				HideButLayout.setVisibility(View.INVISIBLE);
				showImg2();
			}

		});
		HideCartoonBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choiceWay = CHOICE_CARTOON;
				getPhotoLayout.setVisibility(View.VISIBLE);
				mainLayout.setBackgroundColor(getResources().getColor(
						R.color.black));
				textLayout.setVisibility(View.GONE);
				HideButLayout.setVisibility(View.INVISIBLE);
				showImg3();
			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick does nothing, not even the super call.
		if (resultCode != RESULT_CANCELED)
		{
			// data can be null when the picker returns nothing, so the URI is only read when it is
			// present.
			if (requestCode == FROMLOCAL && data != null) {
				if (choiceWay == CHOICE_BIGHEAD) {//大头貼
					Intent intent = new Intent();
					intent.setClass(this, AlbumActivity.class);
					intent.putExtra("photoUrl",
							getRealPathFromURI(this, data.getData()));
					startActivity(intent);
				} else if (choiceWay == CHOICE_CARTOON) {//卡通貼圖
					String picfile = getRealPathFromURI(this, data.getData());
					DisplayMetrics metric = new DisplayMetrics();
					// The screen metrics are passed to the image loader and then stored in
					// MyApplication for the next screen.
					getWindowManager().getDefaultDisplay().getMetrics(metric);
					Bitmap bitmap = LoadImageFile.loadimage_EX(picfile, metric);

					// If the image cannot be loaded, nothing is stored and no screen opens, so the
					// user stays on the photo-source panel.
					if(bitmap != null){
						MyApplication myapp = (MyApplication) getApplication();
						myapp.setBitmap(bitmap);
						myapp.setcamere(false);
						myapp.setDspMetrics(metric);

						Intent intent = new Intent(MakeThemeActivity.this,
								MyDetectActivity.class);
						startActivity(intent);
						// Asks for a garbage collection after a possibly large bitmap has been
						// handed off.
						System.gc();
					}
				}

			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	// 获取本地图片绝对路径
	public String getRealPathFromURI(Activity act, Uri contentUri) {
		// Resolves a content URI to a file path through the MediaStore DATA column; it returns
		// null when the query returns no cursor, the column is missing or the result is empty.
		String photoUrl = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
		Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				photoUrl = cursor.getString(column_index);
			}
		}
		return photoUrl;
	}

	private void initShowImg() {
		bigHeadImage1 = (ImageView) findViewById(R.id.bigHeadImage1);
		bigHeadImage2 = (ImageView) findViewById(R.id.bigHeadImage2);
		bigHeadImage3 = (ImageView) findViewById(R.id.bigHeadImage3);
		CartoonImage1 = (ImageView) findViewById(R.id.CartoonImage1);
		CartoonImage2 = (ImageView) findViewById(R.id.CartoonImage2);
		CartoonImage3 = (ImageView) findViewById(R.id.CartoonImage3);
		// Sets the starting image state right after the views are found.
		showImg1();
	}

	/**
	 * The three showImg methods each make exactly one pair of images (big head and cartoon at the
	 * same index) visible and hide the other two pairs.
	 */
	private void showImg1() {// 未选择制作模式时默认显示
		bigHeadImage1.setVisibility(ImageView.VISIBLE);
		CartoonImage1.setVisibility(ImageView.VISIBLE);
		bigHeadImage2.setVisibility(ImageView.GONE);
		CartoonImage2.setVisibility(ImageView.GONE);
		bigHeadImage3.setVisibility(ImageView.GONE);
		CartoonImage3.setVisibility(ImageView.GONE);
	}

	private void showImg2() {// 点大头佩模式显示
		bigHeadImage1.setVisibility(ImageView.GONE);
		CartoonImage1.setVisibility(ImageView.GONE);
		bigHeadImage2.setVisibility(ImageView.VISIBLE);
		CartoonImage2.setVisibility(ImageView.VISIBLE);
		bigHeadImage3.setVisibility(ImageView.GONE);
		CartoonImage3.setVisibility(ImageView.GONE);
	}

	private void showImg3() {// 点卡通贴图模式显示
		bigHeadImage1.setVisibility(ImageView.GONE);
		CartoonImage1.setVisibility(ImageView.GONE);
		bigHeadImage2.setVisibility(ImageView.GONE);
		CartoonImage2.setVisibility(ImageView.GONE);
		bigHeadImage3.setVisibility(ImageView.VISIBLE);
		CartoonImage3.setVisibility(ImageView.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so the back key never finishes the activity directly; it only shows
		// the isExitAppDialog confirm dialog.
		isExitAppDialog.showSureDialog(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
