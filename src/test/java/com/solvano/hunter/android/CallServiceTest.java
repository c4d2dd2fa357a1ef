package com.solvano.hunter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

	@Test
	public void outgoingCallBringsUpCallUpActivityAndIdleClosesIt() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(CallService.class, new Intent(app, CallService.class)).create().startCommand(0, 1);
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13800000000"), null);
		shadowOf(Looper.getMainLooper()).idle();
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Intent callUp = shadowOf(app).getNextStartedActivity();
		assertEquals(CallUpActivity.class.getName(), callUp.getComponent().getClassName());
		assertEquals("13800000000", callUp.getStringExtra("callupnum"));
		CallUpActivity screen = Robolectric.buildActivity(CallUpActivity.class, callUp).setup().get();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
