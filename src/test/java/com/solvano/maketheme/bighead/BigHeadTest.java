/*
 * Walks the big-head theme maker end to end with native graphics, so bitmaps hold real pixels:
 * collection tab, make screen, photo picker, album screen with frames, naming dialog, then
 * preview. Robolectric records started activities without running them, so each step takes the
 * intent the previous screen started through started() and builds it. The made theme is then
 * checked on the SD card: listed in the make list, at the data model's temp index, config id equal
 * to its folder, and a background pixel near the chosen frame's colour. The helpers are public
 * static for use outside this class.
 */
package com.solvano.maketheme.bighead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.android.solvano.R;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ThemeListModel;
import com.solvano.hunter.model.ThemeModel;
import com.solvano.hunter.utils.mConfig;
import com.solvano.theme.previewAndEdit.previewAndEditActivity;
import com.solvano.ui.activity.MakeThemeActivity;
import com.solvano.ui.activity.MyCollectionActivity;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BigHeadTest {

	/** Tab 2's make button → big head from the album → frame → name → a made theme in tab 2's list, opened in the preview. */
	@Test
	public void albumPhotoBecomesMadeTheme() throws Exception {
		// The maker writes to external storage, so it is marked mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DataModel dm = freshData();
		Activity tab2 = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		tab2.findViewById(R.id.makeLayout).performClick();
		Activity make = Robolectric.buildActivity(MakeThemeActivity.class, started(tab2, MakeThemeActivity.class)).setup().get();
		make.findViewById(R.id.bigHeadBut).performClick();
		make.findViewById(R.id.imgbtn_photos).performClick();
		Intent pick = shadowOf(make).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picker's result is delivered by hand, carrying a MediaStore Uri for a plain 240 by
		// 320 JPEG.
		shadowOf(make).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(albumPhoto(make)));

		Activity album = Robolectric.buildActivity(AlbumActivity.class, started(make, AlbumActivity.class)).setup().get();
		// frames 0→1→2, right wraps to 0, left wraps to the last frame (a2, purple)
		for (int id : new int[] {R.id.btn_right, R.id.btn_right, R.id.btn_right, R.id.btn_left}) {
			album.findViewById(id).performClick();
		}
		album.findViewById(R.id.sureButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.contentLayout).performClick();
		dialog.findViewById(R.id.sureButton).performClick();
		// Confirming with an empty name shows this toast and keeps the dialog open.
		assertEquals("主题名不能为空，请输入主题名！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.editThemeName)).setText("我的大头贴");
		dialog.findViewById(R.id.sureButton).performClick();
		Intent preview = started(album, previewAndEditActivity.class);

		ThemeListModel makeList = new ThemeListModel();
		makeList.readMake(dm.sdFilePath + mConfig.PATH_MAKE_THEME, "make", 0);
		ThemeListData made = (ThemeListData) makeList.GetData(0);
		assertEquals("我的大头贴", made.tname);
		assertEquals(made.tid, ((ThemeListData) dm.tlm.GetData(dm.tempIndex)).tid);
		String dir = dm.sdFilePath + mConfig.PATH_MAKE_THEME + made.tid;
		assertEquals(made.tid, ThemeModel.parseTheme(dir + "/config.json").id);
		// At (104, 104) each channel must be within 24 of 0x8E, 0x24, 0xAA; the photo's own colour
		// 0x90A4AE fails on green, where 0xA4 and 0x24 differ by 128, so a pass means the frame
		// covers that point.
		int px = BitmapFactory.decodeFile(dir + "/bg/bg").getPixel(104, 104);
		assertTrue(Math.abs(Color.red(px) - 0x8E) < 24 && Math.abs(Color.green(px) - 0x24) < 24 && Math.abs(Color.blue(px) - 0xAA) < 24);
		// The preview must build from the intent the album screen started.
		Robolectric.buildActivity(previewAndEditActivity.class, preview).setup();

		// Back on the album screen, its photo makes another theme.
		album.findViewById(R.id.sureButton).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editThemeName)).setText("第二张");
		dialog.findViewById(R.id.sureButton).performClick();
		// Confirming again from the album screen must start another preview.
		started(album, previewAndEditActivity.class);
	}

	/** The app's data as on a first start on this test's SD card. */
	public static DataModel freshData() {
		// setTlm(null) drops the cached theme list before initSelf builds the data again from the
		// SD card.
		DataModel dm = DataModel.getInstance();
		dm.sdFilePath = DataModel.getMySDCard();
		dm.setTlm(null);
		dm.initSelf();
		return dm;
	}

	/** A JPEG on the SD card, listed in MediaStore; returns its content Uri. */
	public static Uri albumPhoto(Activity a) throws Exception {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "face.jpg");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The insert yields the content Uri, and the JPEG is written through the content resolver
		// to that row.
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Bitmap bmp = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF90A4AE);
		OutputStream out = a.getContentResolver().openOutputStream(uri);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return uri;
	}

	/** Idles the main looper (background saves run meanwhile) until a has started an activity of class c. */
	public static Intent started(Activity a, Class<?> c) throws InterruptedException {
		// Polls for up to 10 seconds with 50 ms sleeps, idling the main looper each round so work
		// posted back from background saves can run; started intents of other classes are taken
		// off the queue and dropped, and an AssertionError ends the wait.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
					return i;
				}
			}
		}
		throw new AssertionError(c.getSimpleName() + " not started");
	}
}
