/*
 * Robolectric tests that drive the real contact screens end to end. FakeProvider stands in for the
 * Contacts and CallLog providers, helpers seed contacts both there and in the app's own
 * ContactData table, and rows() prints that table for exact-string checks. Each test builds
 * activities from the intents the previous one started, waiting with idleUntil for lists to fill.
 * PersonalAppearanceActivityTest shares the static helpers, which need app to be set by setUp
 * first.
 */
package com.solvano.contact;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.solvano.R;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.Utils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.ui.activity.SetActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The settings row → address book, filled from the phone → theme grid) and the rules under the contact screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h240dp")
public class ContactThemeTest {
	/**
	 * Used both as the bell url in a theme's config and as the custom_ringtone expected on the
	 * contact.
	 */
	static final String RING = "content://settings/system/ringtone";

	/** Stand-in for the phone's Contacts, CallLog and MediaStore providers: one in-memory table per last path segment. */
	public static class FakeProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id TEXT, display_name TEXT, data1 TEXT)");
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT, has_phone_number INTEGER)");
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER, date INTEGER)");
			db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT, is_ringtone INTEGER,"
					+ " is_music INTEGER, is_notification INTEGER, is_alarm INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The table name is the URI's last segment, so Contacts.CONTENT_URI reads contacts,
			// Phone.CONTENT_URI reads phones and CallLog.Calls.CONTENT_URI reads calls; selection
			// and sort go straight to SQLite.
			return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the URI with the new row id appended.
			return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update(uri.getLastPathSegment(), values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes nothing and reports 0 rows.
			return 0;
		}

		/** A media row's MIME type, as RingtoneManager asks it. */
		@Override
		public String getType(Uri uri) {
			// Treats the URI's last segment as a media row id.
			Cursor c = db.query("media", new String[] { "mime_type" }, "_id=?", new String[] { uri.getLastPathSegment() }, null, null, null);
			String type = c.moveToFirst() ? c.getString(0) : null;
			c.close();
			return type;
		}
	}

	static Application app;

	@Before
	public void setUp() {
		// Static because the static helpers use it; set again before each test.
		app = RuntimeEnvironment.getApplication();
		// Each registration creates its own provider instance with its own in-memory database, so
		// contact data and call-log data sit in separate databases.
		Robolectric.setupContentProvider(FakeProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(FakeProvider.class, CallLog.AUTHORITY);
		DataModel.getInstance().sdFilePath = DataModel.getMySDCard();
		DataModel.getInstance().initSelf();
	}

	/** A contact the app holds (its own table) and the phone holds (Contacts provider). */
	public static void holdContact(long id, String name, String number, String themeId) {
		ContactData d = new ContactData(app);
		d.open();
		// Type "1" is stored only with a theme id; with no theme both stay null, which rows()
		// prints as "null null".
		d.createItem(name, Utils.getSpell(name), number, themeId, themeId == null ? null : "1", null);
		d.closeclose();
		phoneContact(id, name, number);
	}

	/** A contact only the phone holds. */
	static void phoneContact(long id, String name, String number) {
		ContentValues v = new ContentValues();
		// An explicit _id makes the Contacts row match the given id, which the ringtone check
		// queries as _id=7.
		v.put("_id", id);
		v.put("display_name", name);
		v.put("has_phone_number", 1);
		app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v);
		// The same values are reused for the phones row: display_name stays, contact_id links it
		// to the contact, and _id is dropped so SQLite assigns one.
		v.remove("_id");
		v.remove("has_phone_number");
		v.put("contact_id", id);
		v.put("data1", number);
		app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
	}

	/** The app's rows as "id theme type", one per line. */
	static String rows() {
		ContactData d = new ContactData(app);
		d.open();
		Cursor c = d.getAllItem();
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			// Reads columns 0, 4 and 5 of getAllItem, and null strings print as "null". The id is
			// the app's own row id, not the phone's, so the first held contact shows as 1 even
			// when its phone id is 7.
			sb.append(c.getLong(0)).append(' ').append(c.getString(4)).append(' ').append(c.getString(5)).append('\n');
		}
		c.close();
		d.closeclose();
		return sb.toString();
	}

	static void clickTheme(Activity grid, String tid) {
		GridView g = grid.findViewById(R.id.localGridView);
		// Waits until every item has a child view, so getChildAt(i) is the view at position i.
		idleUntil(() -> g.getChildCount() == g.getCount() && g.getCount() > 0);
		for (int i = 0; i < g.getCount(); i++) {
			if (tid.equals(((ThemeListData) g.getAdapter().getItem(i)).tid)) {
				g.performItemClick(g.getChildAt(i), i, i);
			}
		}
		// Picking a theme finishes the grid; waiting for that lets the caller read its result.
		idleUntil(grid::isFinishing);
	}

	@Test
	public void addressBookToThemeGridGivesTheContactATheme() {
		phoneContact(7, "张三", "13800000001");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		ArrayList<View> row = new ArrayList<View>();
		set.getWindow().getDecorView().findViewsWithText(row, set.getString(R.string.tv_personappearance), View.FIND_VIEWS_WITH_TEXT);
		((View) row.get(0).getParent()).performClick();
		ContactActivity list = Robolectric.buildActivity(ContactActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		ListView lv = list.findViewById(R.id.listView);
		// The list fills from the phone alone, since no app row exists yet.
		idleUntil(() -> lv.getCount() == 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(ContactCollectActivity.class.getName(), pick.getComponent().getClassName());
		ContactCollectActivity grid = Robolectric.buildActivity(ContactCollectActivity.class, pick).setup().get();
		clickTheme(grid, "default2");
		ShadowActivity result = shadowOf(grid);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		assertTrue(new File(DataModel.getMySDCard() + mConfig.PATH_UNZIP_THEME + "default2/config.json").exists());
		// The pick created the app's first row, hence id 1, with theme default2 and type 1.
		assertEquals("1 default2 1\n", rows());
		// Feeding the grid's result back makes the list show the new theme on that contact.
		shadowOf(list).receiveResult(pick, result.getResultCode(), result.getResultIntent());
		assertEquals("default2", ((Contact) lv.getAdapter().getItem(0)).getThemeId());
	}

	@Test
	public void anotherThemeReplacesTheContactsRowAndSetsItsRing() {
		holdContact(7, "张三", "13800000001", "default2");
		// default1 is unpacked already and carries a ring (as the ring screen writes it).
		new File(DataModel.getMySDCard() + mConfig.PATH_UNZIP_THEME + "default1").mkdirs();
		FileUtils.writeFile(DataModel.getMySDCard() + mConfig.PATH_UNZIP_THEME + "default1/config.json",
				"{\"id\":\"default1\",\"name\":\"经典蓝\",\"bell\":{\"id\":\"b\",\"name\":\"铃\",\"url\":\"" + RING
						+ "\",\"musictype\":\"system_type\"}}");
		Intent pick = new Intent(app, ContactCollectActivity.class).putExtra("contactname", "张三").putExtra("phoneNum", "13800000001");
		// Opened directly with the name and number extras the list would pass.
		clickTheme(Robolectric.buildActivity(ContactCollectActivity.class, pick).setup().get(), "default1");
		// Still one row with id 1, so the contact's row was changed rather than a second one
		// added.
		assertEquals("1 default1 1\n", rows());
		Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { "custom_ringtone" }, "_id=7", null, null);
		c.moveToFirst();
		// The chosen theme's bell url reaches the phone contact's custom_ringtone through the
		// provider's update.
		assertEquals(RING, c.getString(0));
		c.close();
	}

	@Test
	public void searchAlphabetBarAndRecentCallsFilterTheList() {
		holdContact(1, "张三", "13800000001", null);
		holdContact(2, "李四", "13800000002", null);
		holdContact(3, "张伟", "13800000003", null);
		ContactActivity list = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.listView);
		idleUntil(() -> lv.getCount() == 3);
		View bar = list.findViewById(R.id.fast_scroller);
		// Touches the middle of the last of 26 equal slots on the bar. The list should jump to
		// position 1, the first of the two 张 names after 李四.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 26, 0));
		idleUntil(() -> lv.getFirstVisiblePosition() == 1);
		((EditText) list.findViewById(R.id.edtSearch)).setText("张");
		// Typing filters at once, and 张伟 is the second of the two matches.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("张伟", ((Contact) lv.getAdapter().getItem(1)).getName());
		for (String n : new String[] { "13800000002", "10086" }) {
			ContentValues v = new ContentValues();
			// Adds one call from a held contact and one from 10086 with no name; the recent list
			// should show only the held contact.
			v.put("name", n.equals("10086") ? null : "李四");
			v.put("number", n);
			v.put("date", System.currentTimeMillis());
			app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
		}
		list.findViewById(R.id.btnRectContact).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("李四", ((Contact) lv.getAdapter().getItem(0)).getName());
	}
}
