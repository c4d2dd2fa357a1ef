/*
 * Tests CallService, which watches the call state itself: each test sets the TelephonyManager
 * shadow's state and idles the main looper so the listeners run, then builds the screen
 * CallService asked for from the started-activity queue. The class-level shadows make the hidden
 * getITelephony look-up throw and count TelecomManager.endCall calls, which the hang-up tests
 * read. Theme backgrounds are written as PNGs of a chosen width, so the width of the bitmap behind
 * a screen tells which theme folder it came from. The speaker button is checked through
 * AudioManager and the call timer through an alarm fired by hand.
 */
package com.solvano.hunter.android;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.contact.ContactThemeTest;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.PhoneViewRulesTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** CallService brings up the themed outgoing and in-call screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PhoneViewRulesTest.EndCallShadow.class, PhoneViewRulesTest.NoHiddenLookUpShadow.class })
public class CallScreensTest {
	private Application app;
	private TelephonyManager tm;
	// Kept so a test can destroy this instance and make another one.
	private ServiceController<CallService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		tm = app.getSystemService(TelephonyManager.class);
		DataModel.getInstance().sdFilePath = DataModel.getMySDCard();
		// The counter is static and outlives each test, so it is reset before CallService starts.
		PhoneViewRulesTest.EndCallShadow.ended = 0;
		// A "BootStart" intent, as the boot receiver sends, starts the service that watches call
		// state for the test.
		service = Robolectric.buildService(CallService.class, new Intent().putExtra("type", "BootStart")).create().startCommand(0, 1);
	}

	// No broadcast here, only the shadow's state and a looper idle; the service's own listener
	// reacts to the change.
	private void callState(int state, String number) {
		shadowOf(tm).setCallState(state, number);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A theme folder's background, a picture this many pixels wide. */
	private static void background(String theme, int width) throws Exception {
		// The file lands at the SD card root plus theme plus "/bg/bg", where theme is a folder
		// such as "localTheme/current" or PATH_UNZIP_THEME plus an id; the height is fixed at 8
		// and the width marks the theme, for example 8 for the current theme and 6 for default2.
		File bg = new File(DataModel.getMySDCard() + theme + "/bg/bg");
		bg.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(bg)) {
			Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void outgoingScreenShowsThemeAndPlaceAndHangsUp() throws Exception {
		background("localTheme/current", 8);
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13800138000"));
		shadowOf(Looper.getMainLooper()).idle();
		// Off-hook with no ringing before it is an outgoing call, for which CallService opens
		// CallUpActivity.
		callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		Intent up = shadowOf(app).getNextStartedActivity();
		assertEquals(CallUpActivity.class.getName(), up.getComponent().getClassName());
		CallUpActivity a = Robolectric.buildActivity(CallUpActivity.class, up).setup().get();
		// A width of 8 shows the screen used the current theme's background.
		assertEquals(8, ((BitmapDrawable) a.findViewById(R.id.callup_absoluteBG).getBackground()).getBitmap().getWidth());
		TextView place = a.findViewById(R.id.callup_address);
		idleUntil(() -> "北京".equals(place.getText().toString()));
		a.findViewById(R.id.btn_callup_sound).performClick();
		assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
		// The hang-up button must finish the screen and call endCall once through TelecomManager.
		a.findViewById(R.id.btn_callup_calldown).performClick();
		assertTrue(a.isFinishing());
		assertEquals(1, PhoneViewRulesTest.EndCallShadow.ended);
	}

	@Test
	public void answeredCallShowsTheTimerUntilIdle() throws Exception {
		callState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		// Ringing then off-hook is an answered call, for which CallService opens callingActivity
		// instead.
		callState(TelephonyManager.CALL_STATE_OFFHOOK, "13800138000");
		Intent in = shadowOf(app).getNextStartedActivity();
		assertEquals(callingActivity.class.getName(), in.getComponent().getClassName());
		callingActivity a = Robolectric.buildActivity(callingActivity.class, in).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds pass, then the scheduled alarm's PendingIntent is sent by hand because the
		// alarm shadow never fires it; after idling the timer reads 00:00:02 in hours, minutes and
		// seconds.
		shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:00:02", ((TextView) a.findViewById(R.id.call_time)).getText().toString());
		// The platform may send the next alarm only a minute later; the time goes on by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// About 62 seconds in, only the first seven characters are compared, so any reading from
		// 00:01:00 to 00:01:09 passes.
		assertEquals("00:01:0", ((TextView) a.findViewById(R.id.call_time)).getText().subSequence(0, 7));
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		// The idle state finishes the in-call screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void inCallHangUpEndsTheCall() {
		callState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		callState(TelephonyManager.CALL_STATE_OFFHOOK, "13800138000");
		callingActivity a = Robolectric.buildActivity(callingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		a.findViewById(R.id.btn_calldown).performClick();
		assertTrue(a.isFinishing());
		assertEquals(1, PhoneViewRulesTest.EndCallShadow.ended);
	}

	@Test
	public void aServiceMadeAgainAfterDestroyOpensOneScreenACall() {
		// After the first instance is destroyed and a new one started with no intent, one call
		// must open exactly one callingActivity: a second queued intent would mean two instances
		// reacted.
		service.destroy();
		Robolectric.buildService(CallService.class).create().startCommand(0, 1);
		callState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		callState(TelephonyManager.CALL_STATE_OFFHOOK, "13800138000");
		assertEquals(callingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anAnsweredCallShowsTheCallersThemeAndAStrangersTheGeneralOne() throws Exception {
		// The contacts fixture holds 13912345678 with theme default2 (background 6 wide) while the
		// current theme is 8 wide; the loop answers the contact and then a stranger and expects 6
		// and then 8.
		new ContactThemeTest().setUp();
		ContactThemeTest.holdContact(2, "李四", "13912345678", "default2");
		background("localTheme/current", 8);
		background(mConfig.PATH_UNZIP_THEME + "default2", 6);
		for (String[] call : new String[][] { { "13912345678", "6" }, { "13800138000", "8" } }) {
			callState(TelephonyManager.CALL_STATE_RINGING, call[0]);
			// The off-hook number is empty, so the theme choice rests on the number seen while
			// ringing.
			callState(TelephonyManager.CALL_STATE_OFFHOOK, "");
			callingActivity a = Robolectric.buildActivity(callingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
			assertEquals(call[1], "" + ((BitmapDrawable) a.findViewById(R.id.absoluteBG).getBackground()).getBitmap().getWidth());
			// Each call ends in idle so the next ringing starts a fresh call.
			callState(TelephonyManager.CALL_STATE_IDLE, null);
		}
	}
}
