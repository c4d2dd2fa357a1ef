/*
 * Tests the theme preview and editor opened from tab 2. They cover fetching and unzipping,
 * upgrading an old format, retrying a failed unzip, picking caller-info and answer modules,
 * effects, the colour seekbars, and applying a theme, including the phone ringtone. Each test
 * starts from Fixture.reset() and checks the files the screens write, mostly the theme's
 * config.json under the unzip folder, as well as toasts, preferences and the next started
 * activity. applyToAll waits until an apply has finished, including ThemeOrder's copy thread,
 * before a test reads the results.
 */
package com.solvano.theme.previewAndEdit;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static com.solvano.theme.previewAndEdit.Fixture.indexOf;
import static com.solvano.theme.previewAndEdit.Fixture.json;
import static com.solvano.theme.previewAndEdit.Fixture.sd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.solvano.R;
import com.solvano.contact.ContactThemeTest;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.ThemeOrder;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.model.activity.OpModelActivity;
import com.solvano.model.activity.OptModelActivity;
import com.solvano.modeldown.manager.ModelDMMode;
import com.solvano.specialEffect.performSan.MEeffct3;
import com.solvano.ui.activity.MainActivity;
import com.solvano.ui.activity.RingActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The preview, the editor and apply, started from tab 2, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class PreviewEditApplyTest {

	@Before
	public void setUp() throws Exception {
		Fixture.reset();
	}

	static String theme(String tid) {
		// The unzipped theme's folder, ending in a slash so file names can be appended directly.
		return sd() + mConfig.PATH_UNZIP_THEME + tid + "/";
	}

	@Test
	public void aThemeNotYetDownloadedIsFetchedFromTheServerUnzippedAndShown() {
		Fixture.localList("t01");
		// Only the list entry exists, so opening the theme has to download the package first.
		Fixture.open("t01");
		assertEquals("t01", json(theme("t01") + "config.json").getString("id"));
		assertTrue(new File(sd() + mConfig.PATH_THEME_MODEL + "t01.solvano.theme.info").exists());
	}

	@Test
	public void anOldFormatThemeFromTheServerIsUpgradedWithTheBundledUpdateTableAndShown() {
		Fixture.localList("t13");
		Fixture.open("t13");
		JSONObject cfg = json(theme("t13") + "config.json");
		// After the upgrade, themetype, the bg id, action x and the opt id hold the upgraded
		// values, and the answer image exists.
		assertEquals(2, cfg.getIntValue("themetype"));
		assertEquals("t13_bg", cfg.getJSONObject("bg").getString("id"));
		assertEquals(200, cfg.getJSONObject("action").getIntValue("x"));
		assertEquals("22", cfg.getJSONObject("opt").getString("id"));
		assertTrue(new File(theme("t13") + "opt/answer").exists());
	}

	@Test
	public void anUnzipFailureOffersBackAndARetryThatFetchesTheThemeAgain() {
		Fixture.localList("t01");
		// A package that is not a valid zip, plus its marker, so the preview tries to unzip it and
		// fails.
		Fixture.write(sd() + mConfig.PATH_THEME_MODEL + "t01.solvano.theme", "not a zip");
		Fixture.write(sd() + mConfig.PATH_THEME_MODEL + "t01.solvano.theme.info", "1");
		Activity tab = Robolectric.buildActivity(com.solvano.ui.activity.MyCollectionActivity.class).setup().get();
		GridView g = tab.findViewById(R.id.localGridView);
		g.performItemClick(null, indexOf(g, "t01"), 0);
		previewAndEditActivity p = Robolectric.buildActivity(previewAndEditActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup().get();
		idleUntil(() -> p.findViewById(R.id.txtName) != null);
		assertEquals("网络连接出错！", ((TextView) p.findViewById(R.id.txtName)).getText().toString());
		// The failure removes the marker, so the next attempt fetches the theme again.
		assertFalse(new File(sd() + mConfig.PATH_THEME_MODEL + "t01.solvano.theme.info").exists());
		assertEquals("返回", ((TextView) p.findViewById(R.id.btnRight)).getText().toString());
		// The left button retries, and the retry ends with the theme unzipped and shown.
		p.findViewById(R.id.btnLeft).performClick();
		idleUntil(() -> p.findViewById(R.id.opViewFlipper) != null);
		assertEquals("t01", json(theme("t01") + "config.json").getString("id"));
	}

	@Test
	public void editPicksACallerInfoModuleFromTheServerAndAnAnswerControl() {
		previewAndEditActivity p = Fixture.open("default1");
		p.findViewById(R.id.RightMoreBut).performClick();
		IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
		// The module picker learns which button opened it through the comefrom extra.
		assertEquals("RightMoreBut", pick.intent.getStringExtra("comefrom"));
		OpModelActivity op = Robolectric.buildActivity(OpModelActivity.class, pick.intent).setup().get();
		GridView online = ((ViewGroup) ((ViewGroup) op.findViewById(R.id.LocalOnlineVF)).getChildAt(0))
				.findViewById(R.id.localGridView);
		idleUntil(() -> indexOf(online, "op01") >= 0);
		// The first tap downloads op01. The wait ends when its folder is unzipped and the download
		// manager no longer holds it.
		online.performItemClick(null, indexOf(online, "op01"), 0);
		idleUntil(() -> new File(sd() + mConfig.PATH_OP_MODEL + mConfig.MODEL_UNZIP + "op01").exists()
				&& ModelDMMode.getInstance().getDownloadItem("op01") == null);
		// A second tap on the now-local module selects it and finishes the picker with a result,
		// which is handed back to the preview.
		online.performItemClick(null, indexOf(online, "op01"), 0);
		assertTrue(op.isFinishing());
		shadowOf(p).receiveResult(pick.intent, shadowOf(op).getResultCode(), shadowOf(op).getResultIntent());
		assertEquals("op01", json(theme("default1") + "config.json").getJSONObject("op").getString("id"));

		// The answer control opens the local grid; its first cell leads to OptModelActivity.
		p.findViewById(R.id.ButOptLayout).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.LocalOptLayout).getVisibility());
		GridView opts = p.findViewById(R.id.LocalOptLayout).findViewById(R.id.localGridView);
		// Position 0 of the local grid opens the full answer-control list instead of choosing a
		// control.
		opts.performItemClick(null, 0, 0);
		assertEquals(OptModelActivity.class.getName(),
				shadowOf(p).getNextStartedActivityForResult().intent.getComponent().getClassName());
		opts.performItemClick(null, indexOf(opts, "def_opt_lr"), 0);
		p.findViewById(R.id.SaveBut).performClick();
		// def_opt_lr is saved as closetype 2, and def_opt_ae below is saved as 3.
		assertEquals(2, json(theme("default1") + "config.json").getJSONObject("opt").getIntValue("closetype"));
		assertEquals(View.GONE, p.findViewById(R.id.LocalOptLayout).getVisibility());

		// On the slide control the grid opens below the Save bar, so another slide control saves.
		p.findViewById(R.id.SlideOptImage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Once laid out, the grid's top is at or below the save bar's bottom, so the grid does not
		// cover the bar.
		assertTrue(p.findViewById(R.id.LocalOptLayout).getTop() >= p.findViewById(R.id.saveOrNotLayout).getBottom());
		opts.performItemClick(null, indexOf(opts, "def_opt_ae"), 0);
		p.findViewById(R.id.SaveBut).performClick();
		assertEquals(3, json(theme("default1") + "config.json").getJSONObject("opt").getIntValue("closetype"));
	}

	@Test
	public void theChosenEffectIsSavedToTheExtraConfigAndShownOnTheNextPreview() {
		ActivityController<previewAndEditActivity> first = Fixture.openController("default1");
		first.get().findViewById(R.id.SEffectSnow).performClick();
		first.get().findViewById(R.id.bipSaveOrApplyButton).performClick();
		assertEquals("特效保存成功！", ShadowToast.getTextOfLatestToast());
		// The snow effect is saved as effectIndex 3 in the extra config. Destroying the preview
		// clears MEeffct3's show flag, and opening the theme again turns it back on.
		assertEquals(3, json(theme("default1") + mConfig.FILE_THEME_EXTRACONFIG).getIntValue("effectIndex"));
		first.destroy();
		assertFalse(MEeffct3.getInstance().getShowFlag());
		Fixture.open("default1");
		idleUntil(() -> MEeffct3.getInstance().getShowFlag());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCallerInfoColourAndTransparencyPickedOnTheSeekbarsAreSavedIntoConfig() {
		previewAndEditActivity p = Fixture.open("default1");
		View info = p.findViewById(R.id.infoLayout);
		long t = SystemClock.uptimeMillis();
		// A tap on the caller info, sent as a separate DOWN and UP 50 ms apart, opens the colour
		// and transparency panel.
		info.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		info.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idleUntil(() -> p.findViewById(R.id.opSubSetLayout).getVisibility() == View.VISIBLE);
		((SeekBar) p.findViewById(R.id.SubColorSeekBar)).setProgress(20);
		((SeekBar) p.findViewById(R.id.SubTransSeekBar)).setProgress(40);
		p.findViewById(R.id.SaveBut).performClick();

		Bitmap strip = BitmapFactory.decodeResource(p.getResources(), R.drawable.op_color_bg);
		// The expected colour is read from the strip bitmap with a 5 px margin at each end, taking
		// progress 20 as the fraction 0.2. For a 310 px strip that gives x = 0.2*300+5 = 65, at
		// half the strip's height.
		int picked = strip.getPixel((int) (0.2 * (strip.getWidth() - 10)) + 5, strip.getHeight() / 2);
		JSONObject op = json(theme("default1") + "config.json").getJSONObject("op");
		// toHexString of an opaque colour has eight digits starting with ff, and dropping two
		// leaves #rrggbb; for example, 0xFF12AB34 gives #12ab34.
		assertEquals("#" + Integer.toHexString(picked).substring(2), op.getJSONObject("sub").getString("begincolor"));
		assertEquals(40, op.getJSONObject("sub").getIntValue("trans"));
		assertNotEquals("36", op.getString("id"));
		assertEquals(View.GONE, p.findViewById(R.id.opSubSetLayout).getVisibility());
	}

	@Test
	public void applySetsTheThemeForEveryCallAndGoesBackToTheMainScreen() {
		previewAndEditActivity p = Fixture.open("default2");
		p.findViewById(R.id.bipSaveOrApplyButton).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.bipApplyLayout).getVisibility());
		p.findViewById(R.id.applyToAllBut).performClick();
		String current = sd() + mConfig.PATH_LOCAL_THEME + "current/config.json";
		// The apply runs in the background, so the wait needs both the current config file and the
		// success toast.
		idleUntil(() -> new File(current).exists() && "设置默认主题成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("default2", json(current).getString("id"));
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("default2", DataModel.getDBData(app, mConfig.DB_THEMEID));
		SharedPreferences order = app.getSharedPreferences("ThemeOrderInfo", Context.MODE_PRIVATE);
		// Apply-to-all records the DEFAULT order type and this theme's id in the ThemeOrderInfo
		// preferences.
		assertEquals("DEFAULT", order.getString("ordertype", null));
		assertEquals("default2", order.getString("defaultthemeid", null));
		Intent back = shadowOf(p).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
	}

	/** The preview's apply to all calls, until the rotation's copy (ThemeOrder's thread) has ended. */
	static void applyToAll(String tid) {
		previewAndEditActivity p = Fixture.open(tid);
		p.findViewById(R.id.bipSaveOrApplyButton).performClick();
		p.findViewById(R.id.applyToAllBut).performClick();
		// The wait is over when the preview is finishing and no live thread's class name starts
		// with ThemeOrder's name, which also covers its nested and anonymous thread classes.
		idleUntil(() -> p.isFinishing() && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(ThemeOrder.class.getName())));
	}

	@Test
	public void applyMakesTheThemesRingThePhonesRingtoneOnlyWhileTheRingSwitchIsOn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A provider registered under the MediaStore authority receives the ring's audio row,
		// which is queried at the end of the test.
		Robolectric.setupContentProvider(ContactThemeTest.FakeProvider.class, MediaStore.AUTHORITY);
		// t01 is downloaded and carries the downloaded ring 清脆, as the ring screen writes it.
		Fixture.localList("t01");
		Fixture.downloaded("t01");
		FileUtils.copy("stubs/server/data/model/4/ring01", UrlUtils.getModelUnZipPath(4) + "ring01");
		Fixture.write(sd() + mConfig.PATH_LOCAL_THEME + "local_4.json", "{\"result\":1,\"model\":[{\"id\":\"ring01\",\"name\":\"清脆\"}]}");
		JSONObject cfg = json(theme("t01") + "config.json");
		// The bell entry is taken from the ring module's own config.
		cfg.put("bell", json("stubs/server/data/model/4/ring01/config.json"));
		Fixture.write(theme("t01") + "config.json", cfg.toJSONString());
		// The ringtone before any apply, used to show that the apply with the switch off leaves it
		// unchanged.
		String before = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);

		// Two rounds, switch off and then switch on. Each round toggles the switch once and
		// applies t01 again.
		for (boolean on : new boolean[] { false, true }) {
			// 铃声优化 starts on here; one tap turns it off, the next on again.
			ActivityController<RingActivity> ring = Robolectric.buildActivity(RingActivity.class).setup();
			ring.get().findViewById(R.id.ringSwitch).performClick();
			ring.destroy();
			applyToAll("t01");
			if (!on) {
				assertEquals(before, Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
			}
		}
		// The ring's file got its MediaStore row, and that row is the phone's ringtone.
		String file = UrlUtils.getModelUnZipPath(4) + "ring01/ring/ring.wav";
		Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(file), new String[] { "_id" },
				"_data=?", new String[] { file }, null);
		assertTrue(row.moveToFirst());
		// The expected ringtone is the audio content URI with the row's _id appended; for example,
		// id 5 gives that URI followed by /5.
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(file), row.getLong(0)),
				RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		row.close();
	}
}
