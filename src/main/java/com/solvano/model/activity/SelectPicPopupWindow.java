/*
 * Runs a three-button popup. Taking a photo launches a camera screen and closes the popup at once.
 * Picking a photo opens the system picker, turns the returned content uri into a file path through
 * MediaStore, and passes it to usePhoto. The iscartoon extra, read once in onCreate, decides which
 * make-theme flow each route opens.
 */
package com.solvano.model.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.solvano.R;
import com.solvano.hunter.utils.LoadImageFile;
import com.solvano.maketheme.bighead.AlbumActivity;
import com.solvano.maketheme.bighead.CarmerActivity;
import com.solvano.maketheme.cartoon.CT_CameraActivity;
import com.solvano.maketheme.cartoon.MyApplication;
import com.solvano.maketheme.cartoon.MyDetectActivity;

/**
 * Bottom popup of the background screen: take a photo, pick one from the album, or cancel. Extra
 * "iscartoon" chooses the big head or the cartoon way of making the theme.
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {
	/**
	 * Request code checked in onActivityResult; no other code is used.
	 */
	private static final int FROMLOCAL = 2;
	private boolean iscartoon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		// A missing extra gives false, the big head flow.
		iscartoon = getIntent().getBooleanExtra("iscartoon", false);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			if (iscartoon) {
				((MyApplication) getApplication()).setcamere(true);
			}
			startActivity(new Intent(this, iscartoon ? CT_CameraActivity.class : CarmerActivity.class));
			finish();
			break;
		case R.id.btn_pick_photo:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, FROMLOCAL);
			break;
		// Covers btn_cancel and any other clicked view.
		default:
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FROMLOCAL && resultCode == RESULT_OK && data != null) {
			// Reads the file path from the DATA column of the picked uri. A null or empty cursor
			// skips usePhoto, but the popup still closes.
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					usePhoto(this, cursor.getString(0), iscartoon);
				}
				cursor.close();
			}
		}
		// Finishes after every result, including cancels and other request codes.
		finish();
	}

	/** Makes a theme from the picture file: big head in AlbumActivity, cartoon through face detection. */
	public static void usePhoto(Activity act, String path, boolean iscartoon) {
		// The big head flow gets only the path, while the cartoon flow decodes the bitmap here
		// using the screen metrics and passes it through the application object, not the intent.
		if (!iscartoon) {
			act.startActivity(new Intent(act, AlbumActivity.class).putExtra("photoUrl", path));
			return;
		}
		DisplayMetrics metric = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metric);
		Bitmap bitmap = LoadImageFile.loadimage_EX(path, metric);
		// If decoding fails, nothing is started and no message is shown.
		if (bitmap != null) {
			MyApplication myapp = (MyApplication) act.getApplication();
			myapp.setBitmap(bitmap);
			myapp.setcamere(false);
			myapp.setDspMetrics(metric);
			act.startActivity(new Intent(act, MyDetectActivity.class));
		}
	}
}
