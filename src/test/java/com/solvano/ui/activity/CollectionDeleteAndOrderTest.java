/*
 * Tests tab 2's delete-by-drag and its order screen. Each test lays down the files it needs on the
 * sd path with Fixture helpers, then builds MyCollectionActivity so the files are read at setup.
 * dragToBin simulates a long press and a drag above the grid's top; listed checks whether a tid is
 * still in the grid. The tests then check the toast text, the grid, and which files and list
 * entries remain on disk.
 */
package com.solvano.ui.activity;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static com.solvano.theme.previewAndEdit.Fixture.indexOf;
import static com.solvano.theme.previewAndEdit.Fixture.json;
import static com.solvano.theme.previewAndEdit.Fixture.sd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.android.solvano.R;
import com.solvano.contact.ContactData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.theme.previewAndEdit.Fixture;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tab 2's delete by dragging to the bin, with its refusals, and the rotation-order screen. */
@RunWith(RobolectricTestRunner.class)
public class CollectionDeleteAndOrderTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test; each test then writes all of its own files before building the
		// activity.
		Fixture.reset();
	}

	/** Long press on the theme's cell, then the finger moves up past the top and lifts. */
	static void dragToBin(Activity tab, String tid) {
		GridView g = tab.findViewById(R.id.localGridView);
		// Waits until every adapter item has a child view, so the index from indexOf can be used
		// directly with getChildAt.
		idleUntil(() -> g.getChildCount() == g.getCount());
		int i = indexOf(g, tid);
		View cell = g.getChildAt(i);
		// The position is passed as both position and id.
		g.getOnItemLongClickListener().onItemLongClick(g, cell, i, i);
		// Whatever touch listener the grid holds after the long press receives the drag events
		// below.
		View.OnTouchListener drag = shadowOf(g).getOnTouchListener();
		// With a cell top of 200, the first move is at y 250. The next move and the lift are at
		// 250 - 200 - 100 = -50, which is above the grid's top edge. The lift happens there.
		int y = cell.getTop() + 50;
		drag.onTouch(g, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		drag.onTouch(g, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y - cell.getTop() - 100, 0));
		drag.onTouch(g, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y - cell.getTop() - 100, 0));
	}

	static boolean listed(Activity tab, String tid) {
		return indexOf((GridView) tab.findViewById(R.id.localGridView), tid) >= 0;
	}

	@Test
	public void downloadedAndMadeThemesAreDeletedWithTheirFilesByDraggingToTheBin() throws Exception {
		Fixture.localList("t01");
		Fixture.downloaded("t01");
		// A downloaded theme's icon is named "n" followed by its tid. The local_1 entry "t01_bg"
		// belongs to t01 and must also be removed.
		Fixture.write(sd() + mConfig.PATH_THEME_ICON + "nt01", "icon");
		Fixture.write(sd() + mConfig.PATH_LOCAL_THEME + "local_1.json", "{\"result\":1,\"model\":[{\"id\":\"t01_bg\",\"name\":\"b\"}]}");
		// make_0.json lists the made theme m1, and its config makes it a loadable made theme.
		Fixture.write(sd() + mConfig.PATH_MAKE_THEME + "make_0.json", "{\"result\":1,\"part\":0,\"theme\":[{\"tid\":\"m1\",\"tname\":\"nm1\"}]}");
		Fixture.write(sd() + mConfig.PATH_MAKE_THEME + "m1/config.json", "{\"id\":\"m1\"}");
		// A made theme's thumbnail is named by its tid.
		Fixture.write(sd() + mConfig.PATH_THEME_ICON + "m1", "icon");
		Activity tab = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();

		dragToBin(tab, "t01");
		assertEquals("此主题删除成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(listed(tab, "t01"));
		// Each of these paths must be removed: the archive, its .info marker, the unzipped folder
		// and the icon.
		for (String gone : new String[] { mConfig.PATH_THEME_MODEL + "t01.solvano.theme", mConfig.PATH_THEME_MODEL + "t01.solvano.theme.info",
				mConfig.PATH_UNZIP_THEME + "t01", mConfig.PATH_THEME_ICON + "nt01" }) {
			assertFalse(gone, new File(sd() + gone).exists());
		}
		// Both local list files are rewritten without t01's entries.
		assertFalse(FileUtils.readFile(sd() + mConfig.PATH_LOCAL_THEME + "local_0.json").contains("t01"));
		assertFalse(FileUtils.readFile(sd() + mConfig.PATH_LOCAL_THEME + "local_1.json").contains("t01_bg"));

		// A made theme is removed with its folder, its tid-named icon and its entry in
		// make_0.json.
		dragToBin(tab, "m1");
		assertFalse(listed(tab, "m1"));
		assertFalse(new File(sd() + mConfig.PATH_MAKE_THEME + "m1").exists());
		assertFalse(new File(sd() + mConfig.PATH_THEME_ICON + "m1").exists());
		assertFalse(FileUtils.readFile(sd() + mConfig.PATH_MAKE_THEME + "make_0.json").contains("m1"));
	}

	@Test
	public void theAppliedThemeAThemeAContactUsesAndBuiltInThemesAreNotDeleted() throws Exception {
		Fixture.localList("t01", "t02");
		Fixture.downloaded("t01");
		Fixture.downloaded("t02");
		// t01 is set as the applied theme, and t02 is referenced by a contact row, so neither may
		// be deleted.
		DataModel.getInstance().themeID = "t01";
		ContactData contacts = new ContactData(RuntimeEnvironment.getApplication());
		contacts.open();
		contacts.createItem("张三", "zhangsan", "13800000001", "t02", "0", "nt02");
		// The database is closed before the activity is built, so the activity reads the committed
		// row.
		contacts.closeclose();
		Activity tab = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		// Both refusals use the same in-use toast, and each theme's unzipped config stays on disk.
		for (String tid : new String[] { "t01", "t02" }) {
			dragToBin(tab, tid);
			assertEquals("此主题正在被使用中，不可被删除！", ShadowToast.getTextOfLatestToast());
			assertTrue(listed(tab, tid));
			assertTrue(new File(sd() + mConfig.PATH_UNZIP_THEME + tid + "/config.json").exists());
		}
		// The built-in theme is refused with a different toast.
		dragToBin(tab, "default1");
		assertEquals("此主题不能被删除！", ShadowToast.getTextOfLatestToast());
		assertTrue(listed(tab, "default1"));
	}

	@Test
	public void theCountLineOpensTheOrderScreenWhichSetsSequenceAndMakesTheFirstThemeCurrent() throws Exception {
		Fixture.localList("t01");
		Fixture.downloaded("t01");
		Activity tab = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		tab.findViewById(R.id.mZhuTiTextView).performClick();
		// The intent from the count line is reused to build the order screen.
		Intent next = shadowOf(tab).getNextStartedActivity();
		SetShowSequenceActivity order = Robolectric.buildActivity(SetShowSequenceActivity.class, next).setup().get();
		// Choosing sequence order writes the first theme's config into the "current" folder.
		order.findViewById(R.id.SequenceLayout).performClick();
		String current = sd() + mConfig.PATH_LOCAL_THEME + "current/config.json";
		idleUntil(() -> new File(current).exists());
		assertEquals("t01", json(current).getString("id"));
		// Back returns the chosen order's label as "content" and stores SEQUENCE under
		// "ordertype".
		order.onBackPressed();
		assertEquals("按顺序", shadowOf(order).getResultIntent().getStringExtra("content"));
		assertEquals("SEQUENCE", RuntimeEnvironment.getApplication().getSharedPreferences("ThemeOrderInfo", 0).getString("ordertype", null));
	}
}
