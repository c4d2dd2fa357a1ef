/*
 * Runs theme downloads end to end under Robolectric against a local ThemeServer. Before each test
 * it starts the server, resets shared download and data singletons, and builds the login and main
 * activities. The first test long-presses a card in tab 1, taps its download button, waits for the
 * ".info" file, and compares the saved bytes with the server's. The other two tests queue
 * DMBaseData items directly: one with half a zip already on disk, one while the server is down.
 * Waiting uses idleUntil and idle, which advance the main looper while real time passes for
 * background threads.
 */
package com.solvano.themedown.manager;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.solvano.R;
import com.solvano.hunter.android.LoginActiviy;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.theme.previewAndEdit.Fixture;
import com.solvano.ui.activity.MainActivity;
import com.solvano.ui.activity.TabsTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.ThemeServer;

/** Theme downloads from tab 1 and the download strip of tab 2, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp", shadows = { TabsTest.RealTabActivity.class, TabsTest.RealTabHost.class,
		TabsTest.RealTabSpec.class, TabsTest.TabActivities.class })
public class ThemeDownloadTest {
	// Replaced mid-test by a restarted server, so stop() in @After stops whichever instance is
	// current.
	private ThemeServer server;
	// Kept so a restarted server listens on the same port as the first one.
	private int port;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		server = Fixture.startServer();
		port = server.port();
		// These singletons outlive a single test, so the download queue and cached data are reset
		// here; otherwise a queued item could keep running into the next test.
		DMConfig.DMActivityFlag = false;
		DMDataMode.getInstance().downloadItem.clear();
		DataModel.getInstance().sdFilePath = DataModel.getMySDCard();
		DataModel.getInstance().tlm = null;
		Robolectric.buildActivity(LoginActiviy.class).setup();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void downloadButtonOnFlippedCardSavesThemeForTab2() throws Exception {
		GridView grid = (GridView) tab(0).findViewById(R.id.onlineGridView);
		// Six items in the adapter and at least one laid-out child are both needed, or
		// getChildAt(0) below could return null.
		idleUntil(() -> grid.getCount() == 6 && grid.getChildCount() > 0);
		ThemeListData tld = (ThemeListData) grid.getItemAtPosition(0);
		View card = grid.getChildAt(0);
		// The listener is called directly with the card's view and position 0. The 1500 ms idle
		// that follows lets the card's animation finish before the button is clicked.
		grid.getOnItemLongClickListener().onItemLongClick(grid, card, 0, 0);
		idle(1500);
		card.findViewById(R.id.themeDownLoadBut).performClick();

		// The .info file is the signal used for a finished download; only after it exists are the
		// theme bytes compared.
		idleUntil(() -> new File(UrlUtils.getThemeFile(tld.tid) + ".info").exists());
		assertArrayEquals(get(UrlUtils.getThemeDownloadUrl(tld.tid, 0)), read(UrlUtils.getThemeFile(tld.tid)));
		assertEquals("1", FileUtils.readFile(UrlUtils.getThemeFile(tld.tid) + ".info").trim());
		// Waits for the completion toast and an empty queue before tab 2's local grid is read, so
		// the new theme is already listed there.
		idleUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()) && DMDataMode.getInstance().downloadItem.isEmpty());

		GridView local = (GridView) tab(1).findViewById(R.id.localGridView);
		assertEquals(3, local.getCount());
		// The downloaded theme is expected first in the local list.
		assertEquals(tld.tid, ((ThemeListData) local.getItemAtPosition(0)).tid);
	}

	@Test
	public void cutDownloadResumesFromTheBytesOnDisk() throws Exception {
		byte[] zip = get(UrlUtils.getThemeDownloadUrl("t03", 0));
		FileUtils.makeDir(DataModel.getInstance().sdFilePath + mConfig.PATH_THEME_MODEL);
		// Writes only the first half of the zip, so a 1000-byte zip leaves 500 bytes on disk.
		// Appending a full fresh body would give 1500 bytes and fail the equality check below.
		try (FileOutputStream out = new FileOutputStream(UrlUtils.getThemeFile("t03"))) {
			out.write(zip, 0, zip.length / 2);
		}
		DMDataMode.getInstance().addDownloadItem(item("t03"));
		idleUntil(() -> new File(UrlUtils.getThemeFile("t03") + ".info").exists());
		assertArrayEquals(zip, read(UrlUtils.getThemeFile("t03")));
	}

	@Test
	public void stripResumesAfterServerErrorAndPause() throws Exception {
		// With the server down, the first attempt fails and the strip shows the item halted.
		server.stop();
		DMBaseData item = item("t05");
		DMDataMode.getInstance().addDownloadItem(item);
		idleUntil(item::getStartDownloadFlag);

		View strip = tab(1).findViewById(R.id.gridviewlayout);
		assertEquals(View.VISIBLE, strip.getVisibility());
		GridView dm = (GridView) strip.findViewById(R.id.dm_GridView);
		idleUntil(() -> dm.getChildCount() == 1);
		ImageView control = (ImageView) dm.getChildAt(0).findViewById(R.id.controlButton);
		// The continue icon shows the item is waiting for the user after the failed attempt.
		assertEquals(R.drawable.new_ui_td_contiunue, shadowOf(control.getDrawable()).getCreatedFromResId());

		// Restarted on the saved port and serving the same data directory.
		server = ThemeServer.start(new File("stubs/server/data"), port);
		// Continue, then pause before the server has answered.
		control.performClick();
		control.performClick();
		// After continue-then-pause, the flag is set again and the icon is back to continue, so
		// the pause took effect.
		idleUntil(item::getStartDownloadFlag);
		assertEquals(R.drawable.new_ui_td_contiunue, shadowOf(control.getDrawable()).getCreatedFromResId());

		// The third click resumes. The strip hiding is taken as the queue having emptied.
		control.performClick();
		idleUntil(() -> strip.getVisibility() == View.GONE);
		assertTrue(DMDataMode.getInstance().downloadItem.isEmpty());
		assertArrayEquals(get(item.themeURL), read(item.dfile));
	}

	// Uses the tid as both id and name, with version 0 of the download URL and the theme's file
	// path.
	private static DMBaseData item(String tid) {
		ThemeListData tld = new ThemeListData();
		tld.setTid(tid);
		tld.setTname(tid);
		return new DMBaseData(tid, UrlUtils.getThemeDownloadUrl(tid, 0), UrlUtils.getThemeFile(tid), tld);
	}

	// The tab must be made current before its activity is returned by the local activity manager.
	// The 300 ms idle lets the switch settle.
	private android.app.Activity tab(int index) {
		main.getTabHost().setCurrentTab(index);
		idle(300);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static byte[] read(String file) throws Exception {
		return Files.readAllBytes(Paths.get(file));
	}

	/** Runs the main looper ms of its time ahead (animations), as long in real time (background work). */
	private static void idle(long ms) {
		// Steps in 50 ms slices, rounding up. For example, idle(120) runs slices at 0, 50 and 100,
		// so 150 ms passes.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Rethrown unchecked so callers need not declare InterruptedException.
				throw new RuntimeException(e);
			}
		}
	}
}
