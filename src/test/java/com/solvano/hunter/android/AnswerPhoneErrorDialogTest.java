/*
 * Tests the auto-answer warning across three starts of MainActivity against a stub theme server.
 * Each start waits for one more warning broadcast, idles the main looper and looks for a window
 * holding canceButton. Cancel on the first start keeps the warning due, sure on the second turns
 * it off, and the third start still broadcasts but shows nothing. After each step answerPhone.json
 * is parsed to check the stored flags.
 */
package com.solvano.hunter.android;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.solvano.R;
import com.solvano.hunter.data.AnswerPhoneData;
import com.solvano.hunter.model.AnswerPhoneModel;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.mConfig;
import com.solvano.theme.previewAndEdit.Fixture;
import com.solvano.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.ThemeServer;

/** A model the server lists as unable to auto-answer gets the warning at start until "I know". */
@RunWith(RobolectricTestRunner.class)
public class AnswerPhoneErrorDialogTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ThemeServer server;

	@Before
	public void start() throws Exception {
		server = Fixture.startServer();
		DataModel.getInstance().sdFilePath = DataModel.getMySDCard();
		// Sets the device model the stub server is expected to list as unable to auto-answer.
		ShadowBuild.setModel("HTC Desire");
		// Mounted storage lets the app write answerPhone.json under sdFilePath.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(LoginActiviy.class).setup();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void warningShowsUntilIKnowIsPressed() {
		String json = DataModel.getInstance().sdFilePath + mConfig.PATH_solvano_CONFIG + "answerPhone.json";
		// Cancel closes the warning but keeps it due for the next start, with auto-answer left
		// off.
		startMain(1).findViewById(R.id.canceButton).performClick();
		assertNull(dialog());
		AnswerPhoneData kept = AnswerPhoneModel.parseItem(json);
		assertTrue(kept.getShowDialogState());
		assertFalse(kept.getAnswerPhoneState());

		startMain(2).findViewById(R.id.sureButton).performClick();
		assertNull(dialog());
		assertFalse(AnswerPhoneModel.parseItem(json).getShowDialogState());

		// The third start still sends the broadcast, but the stored flag keeps the warning hidden.
		startMain(3);
		assertNull(dialog());
		assertFalse(AnswerPhoneModel.parseItem(json).getShowDialogState());
	}

	/** Starts the main screen and waits for its n-th warning broadcast; returns the warning shown, if any. */
	private View startMain(int n) {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Broadcast intents pile up over the whole test, so the n-th start waits for a total of n.
		idleUntil(() -> shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.solvano.answerphone.errordialog".equals(i.getAction())).count() == n);
		// Idles the main looper so work queued after the broadcast runs before the window check.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog();
	}

	private View dialog() {
		// Dialogs are separate windows, so they are found in the shadow window manager's view list
		// rather than in the activity.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v.findViewById(R.id.canceButton) != null) {
				return v;
			}
		}
		return null;
	}
}
