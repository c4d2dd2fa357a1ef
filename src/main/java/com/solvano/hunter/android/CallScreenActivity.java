/*
 * Shows a call screen that closes itself if the phone is idle or off-hook when it is created, or
 * when a broadcast with the configured call action arrives. The receiver is registered in onCreate
 * and unregistered in onDestroy, so it exists exactly as long as the activity does.
 */
package com.solvano.hunter.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.android.solvano.R;
import com.solvano.hunter.utils.mConfig;

public class CallScreenActivity extends Activity {

	DataReceiver dataReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calltest);

		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(mConfig.FLAG_CALL_R);
		registerReceiver(dataReceiver, filter);

		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Only the ringing state keeps the screen open; both other states finish it at once.
		if (telMgr.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			exitSelf();
		} else if (telMgr.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
			exitSelf();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(dataReceiver);
		super.onDestroy();
	}
	

	private void exitSelf() {
        finish();
	}
	
	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			exitSelf();
		}
		
	}

}
