/*
 * Drives the app's call and boot broadcast receivers through Robolectric, which records the
 * services and activities a receiver starts but does not run them. Each test sends a platform
 * broadcast, takes the started intent from the shadow application's queue and builds that
 * component by hand with the same intent, so what the receiver put in the intent is what the
 * component sees. Phone state is set on the TelephonyManager shadow and in the broadcast extras
 * alike, so receiver and services read the same call. Overlays are read back from the window
 * manager shadow, and asynchronous text or removal is waited for with idleUntil.
 */
package com.solvano.hunter.android;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.ophone.system.start.TelephoneStartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

/** The incoming-call overlay, the outgoing call's place and the boot start, started by the broadcasts the host sends. */
@RunWith(RobolectricTestRunner.class)
public class CallEventsTest {
	/**
	 * Both are fetched again before each test from the fresh Robolectric application.
	 */
	private Application app;
	private TelephonyManager tm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		tm = app.getSystemService(TelephonyManager.class);
		// Code that builds paths from sdFilePath then uses the test's SD card folder.
		DataModel.getInstance().sdFilePath = DataModel.getMySDCard();
	}

	/**
	 * Sets the shadow's call state before broadcasting the same state, then idles the main looper
	 * so the receiver's onReceive runs and queues its service start before the caller reads
	 * getNextStartedService; a null number leaves EXTRA_INCOMING_NUMBER null.
	 */
	private void phoneState(int state, String extra, String number) {
		shadowOf(tm).setCallState(state, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extra).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The views now added to the WindowManager; a removed view drops out of this list, which is
	 * how the tests see an overlay taken down.
	 */
	private List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
	}

	@Test
	public void ringingShowsTheOverlayUntilIdle() throws Exception {
		phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13800138000");
		// The ringing broadcast made the receiver start PhoneLisService; building it from that
		// very intent and running startCommand once adds the first overlay.
		ServiceController<PhoneLisService> lis = Robolectric.buildService(PhoneLisService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The ringing state may come twice for one call: the second overlay takes the first one's place.
		View first = overlays().get(0);
		// Runs the same intent a second time as a repeated ringing state for one call.
		lis.startCommand(0, 1);
		assertFalse(overlays().contains(first));
		// Activity and service queues are separate: the receiver also started CallScreenActivity
		// and, after PhoneLisService, ScreenService.
		ActivityController<CallScreenActivity> screen = Robolectric.buildActivity(CallScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		Robolectric.buildService(ScreenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		final View call = overlays().get(0);
		// The place text arrives asynchronously, so the test polls for the expected place of
		// 13800138000; the name field holds the number itself and the button layout is shown.
		idleUntil(() -> "北京".equals(((TextView) call.findViewById(R.id.phoneNumArea)).getText().toString()));
		assertEquals("13800138000", ((TextView) call.findViewById(R.id.infoNameOrNum)).getText().toString());
		assertEquals(View.VISIBLE, call.findViewById(R.id.ButOptLayout).getVisibility());

		phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
		// Going idle makes the receiver start PhoneLisService again; withIntent feeds that idle
		// intent to the same service instance with start id 2, and this must remove the overlay.
		lis.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertFalse(overlays().contains(call));
		final CallScreenActivity a = screen.get();
		// The call screen finishes itself after the idle state, possibly after further looper
		// work, so the test polls isFinishing.
		idleUntil(a::isFinishing);
	}

	@Test
	public void outgoingCallShowsThePlaceThenFades() throws Exception {
		// The dialled number comes first in the outgoing-call broadcast; the later off-hook state
		// makes the receiver start PhoneLisService with a state extra of 2, checked before the
		// service runs.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
		shadowOf(Looper.getMainLooper()).idle();
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(2, service.getIntExtra("state", 0));
		Robolectric.buildService(PhoneLisService.class, service).create().startCommand(0, 1);
		// The overlay shows up after asynchronous work, carries the place text for the dialled
		// number, and later leaves by itself, which the last poll waits for.
		idleUntil(() -> !overlays().isEmpty());
		assertEquals("中国移动客服", ((TextView) overlays().get(0).findViewById(R.id.phoneNumArea)).getText().toString());
		idleUntil(() -> overlays().isEmpty());
	}

	@Test
	public void bootStartsTheServicesAndWritesTheDataFiles() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver starts two services in an order the test does not fix; the one with a
		// "type" extra is taken as the call service.
		Intent first = shadowOf(app).getNextStartedService(), second = shadowOf(app).getNextStartedService();
		Intent call = first.hasExtra("type") ? first : second, lis = first.hasExtra("type") ? second : first;
		assertEquals("BootStart", call.getStringExtra("type"));
		// Resolving through the package manager checks each intent reaches the named service
		// class, whether the intent names it directly or not.
		assertEquals("com.solvano.hunter.android.CallService", app.getPackageManager().resolveService(call, 0).serviceInfo.name);
		assertEquals(PhoneLisService.class.getName(), app.getPackageManager().resolveService(lis, 0).serviceInfo.name);
		// The boot start activity must finish itself during setup, and boot must have written a
		// non-empty meiping.vmc into the files folder.
		TelephoneStartActivity start = Robolectric.buildActivity(TelephoneStartActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertTrue(start.isFinishing());
		assertTrue(new File(app.getFilesDir().getPath() + "/meiping.vmc").length() > 0);
	}
}
