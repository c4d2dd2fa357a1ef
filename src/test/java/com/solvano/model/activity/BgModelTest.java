/*
 * Tests the background chooser reached from tab 2 of the collection screen. open() long-presses
 * the make button, taps the photo-theme button and builds the activity that was started; each test
 * then waits on background loading with Fixture.idleUntil. One test downloads an online
 * background, selects it, and on reopening finds it as the single local picture, which leads to
 * the album screen. The other writes 16 JPEGs into the camera folder and checks that the waterfall
 * shows 15 pictures and then 16.
 */
package com.solvano.model.activity;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static com.solvano.theme.previewAndEdit.Fixture.sd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.Utils;
import com.solvano.maketheme.bighead.AlbumActivity;
import com.solvano.theme.previewAndEdit.Fixture;
import com.solvano.ui.activity.MyCollectionActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The background screen from tab 2, its online download, waterfall and album scan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BgModelTest {

	@Before
	public void setUp() throws Exception {
		// Gives each test fresh singletons, mounted storage and the current server URL, so state
		// from one test does not leak into the next.
		Fixture.reset();
	}

	/** Long press on tab 2's make button, then the photo theme button, starts the background screen. */
	static ActivityController<BgModelActivity> open() {
		MyCollectionActivity tab = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		tab.findViewById(R.id.makeLayout).performLongClick();
		tab.findViewById(R.id.applyToOneBut).performClick();
		Intent next = shadowOf(tab).getNextStartedActivity();
		// Fails here if the two clicks started anything other than the background screen.
		assertEquals(BgModelActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(BgModelActivity.class, next).setup();
	}

	/**
	 * Counts pictures across every waterfall column. Each child of the container is a column whose
	 * children are pictures, so columns of 8 and 7 give 15.
	 */
	static int pictures(Activity a) {
		ViewGroup columns = a.findViewById(R.id.waterfall_container);
		int n = 0;
		for (int i = 0; i < columns.getChildCount(); i++) {
			n += ((ViewGroup) columns.getChildAt(i)).getChildCount();
		}
		return n;
	}

	/**
	 * A fast leftward swipe along y=200, from x=300 to x=20 within 40 ms of event time. The tests
	 * rely on it to switch to the online page.
	 */
	static void flingLeft(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 200, 0));
	}

	@Test
	public void anOnlineBackgroundIsDownloadedThenShownInTheWaterfallAndATapMakesABigHeadThemeFromIt() {
		ActivityController<BgModelActivity> c = open();
		BgModelActivity bg = c.get();
		GridView grid = bg.findViewById(R.id.localGridView);
		// Waits for the grid to hold three items before swiping.
		idleUntil(() -> grid.getCount() == 3);
		flingLeft(bg.findViewById(R.id.waterfall_scroll));
		assertEquals("在线背景", ((TextView) bg.findViewById(R.id.bgtitle)).getText().toString());
		// Item buttons are tagged "<id>@downloadBut" and "<id>@SelectBut". The select button
		// becomes visible once the download has finished and the unzipped file is in place.
		idleUntil(() -> grid.findViewWithTag("bg01@downloadBut") != null);
		grid.findViewWithTag("bg01@downloadBut").performClick();
		idleUntil(() -> grid.findViewWithTag("bg01@SelectBut").getVisibility() == View.VISIBLE);
		assertTrue(new File(UrlUtils.getModelUnZipPath(1) + "bg01/bg/bg").exists());
		grid.findViewWithTag("bg01@SelectBut").performClick();
		// Selecting passes the unzipped background's path to the next screen as photoUrl.
		assertEquals(UrlUtils.getModelUnZipPath(1) + "bg01/bg/bg", shadowOf(bg).getNextStartedActivity().getStringExtra("photoUrl"));
		c.pause().stop().destroy();

		BgModelActivity again = open().get();
		// After reopening, the downloaded background is the one local picture in the waterfall.
		idleUntil(() -> pictures(again) == 1);
		ViewGroup column = again.findViewById(R.id.waterfall_container);
		((ViewGroup) column.getChildAt(0)).getChildAt(0).performClick();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
		// photoUrl must name a file that exists and is non-empty, not just a path.
		assertTrue(new File(next.getStringExtra("photoUrl")).length() > 0);
	}

	@Test
	public void theAlbumScanFillsTheWaterfallFifteenPicturesAPageAndTheNextPageComesAtTheBottom() throws Exception {
		File dcim = new File(Utils.getSDCardPath() + "/DCIM/Camera");
		dcim.mkdirs();
		Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		// Sixteen pictures, one more than a page of 15, so exactly one arrives on the second page.
		for (int i = 0; i < 16; i++) {
			FileOutputStream out = new FileOutputStream(new File(dcim, i + ".jpg"));
			b.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		}
		BgModelActivity bg = open().get();
		// Tapping loadtext starts the album scan.
		bg.findViewById(R.id.loadtext).performClick();
		idleUntil(() -> pictures(bg) == 15);
		// Scrolling far past the end reaches the bottom, which loads the next page.
		bg.findViewById(R.id.waterfall_scroll).scrollTo(0, 100000);
		idleUntil(() -> pictures(bg) == 16);
	}
}
