/*
 * Drives the tabbed MainActivity against a ThemeServer started once for the whole class. The tests
 * cover the splash's first-run setup, the theme tab's paged online grid and its category switch,
 * the collection tab's built-in list, and the exit dialog on back. The nested shadows let
 * TabActivity and TabHost run their framework code and replace LocalActivityManager with a map of
 * built activities. tab(index) can then switch tabs and return the shown activity. JUnit makes a
 * new instance for each test, so tab() builds the splash and MainActivity once per test, and later
 * calls in that test only switch tabs.
 */
package com.solvano.ui.activity;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Window;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.solvano.R;
import com.solvano.hunter.android.CallService;
import com.solvano.hunter.android.LoginActiviy;
import com.solvano.hunter.android.LoginService;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.mConfig;
import com.solvano.theme.previewAndEdit.Fixture;
import com.solvano.ui.widget.CustomDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ThemeServer;

/**
 * Main screen tabs 1 and 2, started as the splash starts them, against the stand-in theme server.
 * Robolectric fakes TabActivity and TabHost (no tab content); the shadows below restore the real
 * ones and start each tab's activity as LocalActivityManager would, without a window of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h240dp", shadows = { TabsTest.RealTabActivity.class, TabsTest.RealTabHost.class,
		TabsTest.RealTabSpec.class, TabsTest.TabActivities.class })
public class TabsTest {
	// Has no @Implementation methods; registering it in @Config puts it in place of Robolectric's
	// own TabActivity shadow, so calls reach the framework's code.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	// Like RealTabActivity: registered with no overrides, so TabHost's framework code runs.
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Also empty, so TabSpec calls reach the framework code.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		/**
		 * Activities already built, keyed by tab id, so going back to a tab returns the same
		 * instance with its state instead of building a second one.
		 */
		private final Map<String, Activity> started = new HashMap<String, Activity>();
		/**
		 * The activity of the latest startActivity call; it is null until a tab has been started.
		 */
		private Activity current;

		@Implementation
		public Window startActivity(String id, Intent intent) throws Exception {
			// Only the first start of an id builds the activity, through create, start, postCreate
			// and resume; the intent's component names the class, and asSubclass throws if that
			// class does not extend Activity.
			if (!started.containsKey(id)) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				started.put(id, Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get());
			}
			current = started.get(id);
			// Returns the activity's own window.
			return current.getWindow();
		}

		@Implementation
		public Activity getCurrentActivity() {
			return current;
		}
	}

	// Static because @BeforeClass starts it once for all tests of the class, and @AfterClass stops
	// it.
	private static ThemeServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Fixture.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private MainActivity main;

	// Builds the splash and main activity on first use in a test, then switches to the given tab
	// and idles 300 ms before returning that tab's current activity.
	private Activity tab(int index) {
		if (main == null) {
			Robolectric.buildActivity(LoginActiviy.class).setup();
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		}
		main.getTabHost().setCurrentTab(index);
		idle(300);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	// Runs the main looper every 50 ms until the given time has passed, then once more; for 300 ms
	// that is about six rounds plus the last one, so messages posted during that time get run.
	private static void idle(long ms) {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The splash's first-run setup: the call config with its switches on, the services it starts, the location database. */
	@Test
	public void firstRunSetsUpCallConfigLocationDatabaseAndCallService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A new DataModel takes this test's own, empty SD folder, as on a first run.
		ReflectionHelpers.setStaticField(DataModel.class, "instance", null);
		Robolectric.buildActivity(LoginActiviy.class).setup();
		assertEquals(JSON.parseObject("{\"callRingData\":{\"playRingSwitch\":\"on\"},\"callScreenData\":{\"callScreenSwitch\":\"on\","
				+ "\"comingScreenSwitch\":\"on\",\"outgoingScreenSwitch\":\"on\"}}"),
				Fixture.json(DataModel.getInstance().sdFilePath + mConfig.PATH_solvano_CONFIG + "callconfig.json"));
		// getNextStartedService returns services in the order they were started, so CallService
		// must start before LoginService.
		assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent login = shadowOf(app).getNextStartedService();
		assertEquals(LoginService.class.getName(), login.getComponent().getClassName());
		// Only onCreate is run on LoginService; then the database in the files folder must equal
		// the raw file src/main/res/raw/solvano.
		Robolectric.buildService(LoginService.class, login).create();
		assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/solvano").toPath()),
				Files.readAllBytes(new File(app.getFilesDir(), "solvano.vmc").toPath()));
	}

	@Test
	public void themeTabListsServerPagesAndSwitchesCategory() throws Exception {
		ThemeActivity themes = (ThemeActivity) tab(0);
		// The start category "最新" (all themes, newest first): the server's first page of 6.
		GridView grid = themes.findViewById(R.id.onlineGridView);
		// ThemeServer pages by 6, so a count of 6 means the first full page has arrived.
		idleUntil(() -> grid.getCount() == 6);
		ThemeListData first = (ThemeListData) grid.getItemAtPosition(0);
		// The icon url must begin with mConfig.SERVER, the prefix stripped further down to find
		// the served file.
		assertTrue(first.iconurl.startsWith(mConfig.SERVER));
		// The icon is saved under the theme's name and replaces the placeholder.
		idleUntil(() -> shadowOf(((ImageView) grid.findViewWithTag(first.iconurl)).getDrawable()).getCreatedFromResId() != R.drawable.s_def);
		// The image view is found by its tag, the icon url; getCreatedFromResId gives -1 for a
		// drawable not made from a resource, so the view now holds the loaded bitmap.
		ImageView icon = grid.findViewWithTag(first.iconurl);
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		assertEquals(-1, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Stripping mConfig.SERVER plus "file/" gives the path under the data folder: a url ending
		// in file/theme/t1.png reads stubs/server/data/theme/t1.png, and the copy saved under
		// PATH_THEME_ICON with the name tname must equal it.
		byte[] served = Files.readAllBytes(new File("stubs/server/data/" + first.iconurl.substring((mConfig.SERVER + "file/").length())).toPath());
		assertArrayEquals(served, Files.readAllBytes(new File(DataModel.getInstance().sdFilePath + mConfig.PATH_THEME_ICON + first.tname).toPath()));

		// Category 0 of the gallery ("情感", themetype 1, 7 themes on the server): its first page, then
		// the second once the grid is scrolled to its end.
		themes.gy_category.setSelection(10256);
		// The count is still 6 while the old page is shown, so the wait also needs a different tid
		// in first place.
		idleUntil(() -> grid.getCount() == 6 && !first.tid.equals(((ThemeListData) grid.getItemAtPosition(0)).tid));
		// Selecting position 5, the last of 6, loads the next page; with 7 themes in the category
		// that page holds 1, so the count reaches 6 + 1 = 7.
		grid.setSelection(5);
		idleUntil(() -> grid.getCount() == 7);
	}

	@Test
	public void collectionTabListsBuiltInThemes() {
		// The adapter is read right after tab(1)'s idle: two built-in themes, default1 then
		// default2.
		GridView grid = (GridView) tab(1).findViewById(R.id.localGridView);
		Adapter a = grid.getAdapter();
		assertEquals(2, a.getCount());
		assertEquals("default1", ((ThemeListData) a.getItem(0)).tid);
		assertEquals("default2", ((ThemeListData) a.getItem(1)).tid);
	}

	@Test
	public void backOpensExitDialog() {
		Activity themes = tab(0);
		// Back on the theme tab must show a CustomDialog; tapping its positive button must finish
		// the tab's activity.
		themes.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CustomDialog && d.isShowing());
		TextView yes = (TextView) d.findViewById(R.id.positiveButton);
		assertEquals("是", yes.getText().toString());
		yes.performClick();
		assertTrue(themes.isFinishing());
	}
}
