/*
 * Tests that settings screens save their switches as JSON files under the sd config dir, and that
 * SetActivity's rows show the saved values. Each screen is built from the intent a settings row
 * started, changed, and torn down with pause, stop and destroy. The saved file is then parsed with
 * the model class, or the screen is rebuilt and read back. The call-screen test also sends a
 * phone-state broadcast to check whether ringing starts CallScreenActivity.
 */
package com.solvano.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.hunter.android.CallScreenActivity;
import com.solvano.hunter.android.sensorSettingActivity;
import com.solvano.hunter.data.CallScreenData;
import com.solvano.hunter.model.CallDataModel;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.OptTypeModel;
import com.solvano.hunter.model.SensorControlModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.mConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private String config;

	@Before
	public void configDir() {
		// Points the data path at the sd card and creates the config dir so the screens can write
		// their JSON files there.
		DataModel.getInstance().sdFilePath = DataModel.getMySDCard();
		config = DataModel.getInstance().sdFilePath + mConfig.PATH_solvano_CONFIG;
		FileUtils.makeDir(config);
	}

	@Test
	public void callScreenSwitchesAreSavedAndObeyedOnRinging() {
		// Presets answerPhone.json before any screen reads it.
		FileUtils.writeFile(config + "answerPhone.json", "{\"needShowDialog\":true,\"canAnswerPhone\":false,"
				+ "\"needUpdate\":false,\"needSend\":false}");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.mFrame).performClick();
		Intent frame = shadowOf(set).getNextStartedActivity();
		// The ringing state is set here so the later phone-state broadcast sees a ringing call.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");

		ActivityController<FrameActivity> c = Robolectric.buildActivity(FrameActivity.class, frame).setup();
		c.get().findViewById(R.id.ComingScreenSwitch).performClick();
		c.get().findViewById(R.id.OutgoingScreenSwitch).performClick();
		// The full teardown is where the switch values are written to callconfig.json before they
		// are parsed.
		c.pause().stop().destroy();
		CallScreenData s = CallDataModel.parseItem(config + "callconfig.json").getCallScreenData();
		assertEquals(mConfig.TURN_OFF, s.comingScreenSwitch);
		assertEquals(mConfig.TURN_OFF, s.outgoingScreenSwitch);
		// With both switches off, ringing must start no call screen.
		assertFalse(ringingShowsCallScreen());

		c = Robolectric.buildActivity(FrameActivity.class, frame).setup();
		c.get().findViewById(R.id.ComingScreenSwitch).performClick();
		// Turning the coming-call screen back on asks for confirmation. The positive button
		// confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		c.pause().stop().destroy();
		assertEquals(mConfig.TURN_ON, CallDataModel.parseItem(config + "callconfig.json").getCallScreenData().comingScreenSwitch);
		assertTrue(ringingShowsCallScreen());
	}

	private boolean ringingShowsCallScreen() {
		// Drains activities started earlier, so only those started by the broadcast below are
		// checked.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Idling the main looper lets the broadcast's receivers run before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Scans every activity started by the broadcast. It returns true if any of them is
		// CallScreenActivity.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (i.getComponent().getClassName().equals(CallScreenActivity.class.getName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void ringSwitchIsSavedAndReadBack() {
		ActivityController<RingActivity> c = Robolectric.buildActivity(RingActivity.class).setup();
		// Reads the current value from the back result before toggling, so the test works
		// whichever way it starts.
		String before = backContent(c.get(), R.id.ring_backButton);
		c.destroy();
		c = Robolectric.buildActivity(RingActivity.class).setup();
		c.get().findViewById(R.id.ringSwitch).performClick();
		c.pause().stop().destroy();
		String after = backContent(Robolectric.buildActivity(RingActivity.class).setup().get(), R.id.ring_backButton);
		// One click must flip the value, so "开" becomes "关" and the reverse.
		assertEquals(before.equals("开") ? "关" : "开", after);
	}

	@Test
	public void sensorAndSlideSettingsAreSavedAndShownInTheirSettingsRows() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		ActivityController<sensorSettingActivity> s = Robolectric.buildActivity(sensorSettingActivity.class,
				fromRow(set, R.id.relayoutSensor)).setup();
		// The hold-off row selects the option that the sensor row then shows as "拒接". The seek bar
		// is set to 80.
		s.get().findViewById(R.id.hold_off_relayout).performClick();
		((SeekBar) s.get().findViewById(R.id.seekBar)).setProgress(80);
		s.pause().stop().destroy();
		// The saved scale and the reopened seek bar must both be 80.
		assertEquals(80, SensorControlModel.parseItem(config + "sensorConfig.json").scale);
		sensorSettingActivity again = Robolectric.buildActivity(sensorSettingActivity.class,
				fromRow(set, R.id.relayoutSensor)).setup().get();
		assertEquals(80, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
		assertEquals("拒接", backToRow(set, again, R.id.sensText));

		ActivityController<SetOptTypeActivity> o = Robolectric.buildActivity(SetOptTypeActivity.class,
				fromRow(set, R.id.RelativeLayoutUD)).setup();
		assertEquals("上下滑动", backContent(o.get(), R.id.backButton));
		// Choosing left-right sliding is saved as optType 2.
		o.get().findViewById(R.id.LRTouchLayout).performClick();
		o.pause().stop().destroy();
		assertEquals(2, OptTypeModel.parseItem(config + "optTypeConfig.json").optType);
		assertEquals("左右滑动", backToRow(set, Robolectric.buildActivity(SetOptTypeActivity.class,
				fromRow(set, R.id.RelativeLayoutUD)).setup().get(), R.id.disptext));
		// The sensor row must keep its text after the slide setting changed.
		assertEquals("拒接", ((TextView) set.findViewById(R.id.sensText)).getText().toString());
	}

	/**
	 * Clicks the row and returns the intent it started for a result, so the caller can build that
	 * screen.
	 */
	private static Intent fromRow(SetActivity set, int row) {
		set.findViewById(row).performClick();
		return shadowOf(set).getNextStartedActivityForResult().intent;
	}

	/** Backs out of a screen started from a settings row; returns what the row then shows. */
	private static String backToRow(SetActivity set, Activity a, int contentId) {
		backContent(a, R.id.backButton);
		// Hands the screen's result back to SetActivity against the intent that started it, so
		// SetActivity's result handling updates the row.
		shadowOf(set).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return ((TextView) set.findViewById(contentId)).getText().toString();
	}

	private static String backContent(Activity a, int backId) {
		a.findViewById(backId).performClick();
		// Every back button is expected to finish with RESULT_OK and a "content" extra.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent().getStringExtra("content");
	}
}
