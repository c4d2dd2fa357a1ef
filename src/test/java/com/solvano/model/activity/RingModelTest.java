/*
 * Tests choosing a theme ringtone and recording one. setUp lists and installs theme t01 and makes
 * every media file report a 3000 ms duration; bell() then reads the "bell" entry of t01's unzipped
 * config, which is where the chosen ring ends up. The first test goes from the preview's ring
 * button to downloading and confirming an online ring. The second checks that a short press on
 * record leads to no save screen, that the save screen refuses an empty, an over-long and an
 * existing name, and that a valid name's file becomes t01's bell.
 */
package com.solvano.model.activity;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static com.solvano.theme.previewAndEdit.Fixture.json;
import static com.solvano.theme.previewAndEdit.Fixture.sd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.android.solvano.R;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.theme.previewAndEdit.Fixture;
import com.solvano.theme.previewAndEdit.previewAndEditActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A theme's ringtone from the preview's ring button, online or recorded, and the record rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RingModelTest {

	@Before
	public void setUp() throws Exception {
		Fixture.reset();
		Fixture.localList("t01");
		Fixture.downloaded("t01");
		// Every data source gets media info with a 3000 ms duration and no preparation delay, so
		// the player can prepare any path.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	static JSONObject bell() {
		// Reads the file again on each call, so it always sees what the activity last wrote.
		return json(sd() + mConfig.PATH_UNZIP_THEME + "t01/" + mConfig.FILE_THEME_CONFIG).getJSONObject("bell");
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Sends a single event at (10,10). DOWN and UP go out as separate calls so the test
		// controls how long the press lasts.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	@Test
	public void thePreviewsRingButtonOpensTheRingsAndADownloadedOnlineRingBecomesTheThemeRing() {
		previewAndEditActivity p = Fixture.open("t01");
		p.findViewById(R.id.setRingBut).performClick();
		RingModelActivity ring = Robolectric.buildActivity(RingModelActivity.class,
				shadowOf(p).getNextStartedActivity()).setup().get();
		ListView online = ring.findViewById(R.id.ringonlinelist);
		// Waits until the online list has three rows before the swipe.
		idleUntil(() -> online.getCount() == 3);
		BgModelTest.flingLeft(ring.findViewById(R.id.ringlocallist));
		idleUntil(() -> online.findViewWithTag("ring01@downloadBut") != null);
		online.findViewWithTag("ring01@downloadBut").performClick();
		idleUntil(() -> online.findViewWithTag("ring01@SelectBut").getVisibility() == View.VISIBLE);
		// Clicks the first row through the list so its item listener runs; that selection is what
		// shows the confirm button.
		online.performItemClick(online.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, ring.findViewById(R.id.ringsure).getVisibility());
		ring.findViewById(R.id.ringsure).performClick();
		assertTrue(ring.isFinishing());
		// Confirming wrote the downloaded ring's id into t01's config.
		assertEquals("ring01", bell().getString("id"));
	}

	@Test
	public void aShortPressSavesNothingAndTheSaveScreenChecksTheNameBeforeTheRecordingBecomesTheThemeRing()
			throws Exception {
		// A ring module named ring01 is already installed, so saving a recording under that name
		// counts as an existing name.
		FileUtils.copy("stubs/server/data/model/4/ring01", UrlUtils.getModelUnZipPath(4) + "ring01");
		Fixture.write(sd() + mConfig.PATH_LOCAL_THEME + "local_4.json",
				"{\"result\":1,\"model\":[{\"id\":\"ring01\",\"name\":\"清脆\"}]}");
		RingModelActivity ring = Robolectric.buildActivity(RingModelActivity.class,
				new Intent().putExtra("tid", "t01").putExtra("type", 0)).setup().get();
		View rec = ring.findViewById(R.id.ringrecord);
		touch(rec, MotionEvent.ACTION_DOWN);
		// An immediate release starts RecordActivity for a result, but no save screen follows it.
		touch(rec, MotionEvent.ACTION_UP);
		assertEquals(RecordActivity.class.getName(),
				shadowOf(ring).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertNull(shadowOf(ring).getNextStartedActivityForResult());
		touch(rec, MotionEvent.ACTION_DOWN);
		// A two-second hold in real time; this long press is what leads to the save screen.
		Thread.sleep(2000);
		touch(rec, MotionEvent.ACTION_UP);
		IntentForResult save = shadowOf(ring).getNextStartedActivityForResult();
		assertEquals(RecordSaveActivity.class.getName(), save.intent.getComponent().getClassName());
		// Puts content at the recording path the save screen was given, so the save has a file to
		// keep.
		Fixture.write(save.intent.getStringExtra("filename"), "amr");

		RecordSaveActivity rs = Robolectric.buildActivity(RecordSaveActivity.class, save.intent).setup().get();
		EditText name = rs.findViewById(R.id.recordnameText);
		// Each row pairs a name with the dialog message expected for it: an empty name, eleven
		// characters (one over the limit of ten), and the existing ring01.
		String[][] refused = { { "", "文件名不能为空" }, { "12345678901", "文件名长度不能大于10" },
				{ "ring01", "已存在相同名字的铃声模块，是否覆盖。" } };
		for (String[] r : refused) {
			name.setText(r[0]);
			rs.findViewById(R.id.saverecord).performClick();
			assertEquals(r[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// A refused name leaves the save screen open.
			assertTrue(!rs.isFinishing());
		}
		name.setText("mybell");
		rs.findViewById(R.id.saverecord).performClick();
		Intent result = shadowOf(rs).getResultIntent();
		String file = result.getStringExtra("filename");
		// The recording is stored as <make path for type 4>/<name>/<name>.amr.
		assertEquals(UrlUtils.getModelMakePath(4) + "mybell/mybell.amr", file);
		assertTrue(new File(file).exists());

		// Handing the save result back to the ring screen makes the recording t01's bell, both by
		// id and by file path.
		shadowOf(ring).receiveResult(save.intent, Activity.RESULT_OK, result);
		assertEquals("mybell", bell().getString("id"));
		assertEquals(file, bell().getString("url"));
	}
}
