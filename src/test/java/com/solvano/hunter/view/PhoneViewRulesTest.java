/*
 * Builds phoneView, the incoming-call overlay, directly or through PhoneLisService, and checks its
 * theme choice, refusing by slide, answering by the headset hook and the proximity switch. setUp
 * writes three theme configs that differ only in closetype, 3 for unzipped t1, 2 for made t2 and 1
 * for the current theme, plus two contacts tied to t1 and t2, so the controls a view shows tell
 * which theme it picked. Two shadows replace platform calls: getITelephony throws
 * SecurityException and endCall is counted, so the end-call checks see only the TelecomManager
 * route.
 */
package com.solvano.hunter.view;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.internal.telephony.ITelephony;
import com.android.solvano.R;
import com.solvano.contact.ContactData;
import com.solvano.hunter.android.PhoneLisService;
import com.solvano.hunter.android.PhoneReceiver;
import com.solvano.hunter.model.AnswerPhoneModel;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.mConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** Rules of the incoming-call overlay: theme choice, answer and refuse, the proximity switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PhoneViewRulesTest.EndCallShadow.class, PhoneViewRulesTest.NoHiddenLookUpShadow.class })
public class PhoneViewRulesTest {
	/** Robolectric's TelecomManager shadow ignores endCall; this one counts it. */
	@Implements(TelecomManager.class)
	public static class EndCallShadow extends ShadowTelecomManager {
		/**
		 * Static so other test classes using this shadow can read it; it outlives each test and is
		 * reset in setUp.
		 */
		public static int ended;

		@Implementation
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	/** A platform that blocks the hidden getITelephony look-up. */
	@Implements(TelephonyManager.class)
	public static class NoHiddenLookUpShadow extends ShadowTelephonyManager {
		@Implementation
		protected static ITelephony getITelephony() {
			// Throws on every call, as a platform that refuses the hidden look-up would.
			throw new SecurityException("hidden API blocked");
		}
	}

	private Application app;
	private String sd;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sd = DataModel.getMySDCard();
		DataModel.getInstance().sdFilePath = sd;
		FileUtils.makeDir(sd + mConfig.PATH_solvano_CONFIG);
		theme(mConfig.PATH_UNZIP_THEME + "t1", 3);
		theme(mConfig.PATH_MAKE_THEME + "t2", 2);
		theme("localTheme/current", 1);
		ContactData db = new ContactData(app);
		db.open();
		// The stored numbers carry a country code, separators or extra leading digits, while the
		// tests ring the bare 13800138000 and 13900139000, so a match needs the numbers normalised
		// first.
		db.createItem("甲", "jia", "+86 138-0013-8000", "t1", "1", "t1");
		db.createItem("乙", "yi", "1795113900139000", "t2", "4", "t2");
		db.closeclose();
		EndCallShadow.ended = 0;
	}

	// Writes a minimal config at the SD card root plus dir, with only opt.closetype set to tell
	// themes apart.
	private void theme(String dir, int closetype) {
		FileUtils.makeDir(sd + dir);
		FileUtils.writeFile(sd + dir + "/" + mConfig.FILE_THEME_CONFIG, "{\"id\":\"t\",\"name\":\"t\",\"opt\":{\"closetype\":" + closetype + "}}");
	}

	private List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
	}

	/** The overlay PhoneLisService shows for a ringing number. */
	private View ring(String number) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		// Starts the service directly with state 1 and the number, without the receiver, then
		// idles 100 ms and returns the newest window.
		Robolectric.buildService(PhoneLisService.class, new Intent().putExtra("state", 1).putExtra("incomingNumber", number)).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return windows().get(windows().size() - 1);
	}

	// True if any recorded broadcast has the FLAG_SCREEN_R action and "idle" as its data extra.
	private boolean sentIdle() {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (mConfig.FLAG_SCREEN_R.equals(i.getAction()) && "idle".equals(i.getStringExtra("data"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void contactThemeWinsOverTheCurrentOneAfterNormalising() {
		// 13800138000 matches the t1 contact (closetype 3): the sure-theme flag is set and aeTouch
		// exists; 13900139000 matches t2 (closetype 2) and gets the slide control; an unknown
		// number falls back to the current theme (closetype 1), clearing the flag, with no optView
		// and the button layout visible.
		phoneView plus86 = new phoneView(app, "13800138000");
		assertTrue(PhoneReceiver.thisNumHaveSureTheme);
		assertNotNull(plus86.aeTouch);
		assertNotNull(new phoneView(app, "13900139000").optView.findViewById(R.id.inCallTouchUi));
		phoneView other = new phoneView(app, "13700137000");
		assertFalse(PhoneReceiver.thisNumHaveSureTheme);
		assertNull(other.optView);
		assertEquals(View.VISIBLE, other.callView.findViewById(R.id.ButOptLayout).getVisibility());
	}

	@Test
	public void slidingLeftRefusesTheCall() {
		View call = ring("13900139000");
		View slide = call.findViewById(R.id.inCallTouchUi);
		int w = slide.getWidth();
		// Down near the right edge at w - 5, then move and up at x 5: a leftward drag across the
		// slide control, which must remove the overlay, broadcast idle and call endCall once.
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w - 5, 5, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertFalse(windows().contains(call));
		assertTrue(sentIdle());
		assertEquals(1, EndCallShadow.ended);
	}

	@Test
	public void answerButtonPressesTheHeadsetHookAndRecordsAFailedAnswer() {
		// An unknown number uses the current theme, whose button layout holds the answer button.
		View call = ring("13700137000");
		// The answer button, to which phoneView gives the id 1.
		call.findViewById(1).performClick();
		// The first recorded broadcast must be a media button intent with the headset hook key.
		Intent hook = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_BUTTON, hook.getAction());
		assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, ((KeyEvent) hook.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
		assertTrue(sentIdle());
		idleUntil(() -> !windows().contains(call));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds after the overlay leaves, with the shadow still ringing, the answer state
		// stored in answerPhone.json is false and endCall was not called.
		assertFalse(AnswerPhoneModel.parseItem(sd + mConfig.PATH_solvano_CONFIG + "answerPhone.json").getAnswerPhoneState());
		assertEquals(0, EndCallShadow.ended);
	}

	@Test
	public void coveringTheProximitySensorSwitchesToTheSlideControl() {
		// optType 2 is written before the view is built, and the proximity sensor is added first
		// so the view can register with it; the view starts without a slide control.
		FileUtils.writeFile(sd + mConfig.PATH_solvano_CONFIG + "optTypeConfig.json", "{\"optType\":2}");
		SensorManager sm = app.getSystemService(SensorManager.class);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sm).addSensor(proximity);
		phoneView v = new phoneView(app, "13700137000");
		assertNull(v.optView);
		// A proximity value of 0 hides the button layout and brings in the slide control.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {0}).build());
		assertEquals(View.INVISIBLE, v.callView.findViewById(R.id.ButOptLayout).getVisibility());
		assertNotNull(v.optView.findViewById(R.id.inCallTouchUi));
	}
}
