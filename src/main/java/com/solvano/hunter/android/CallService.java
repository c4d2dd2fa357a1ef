package com.solvano.hunter.android;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.solvano.hunter.data.CallData;
import com.solvano.hunter.data.CallScreenData;
import com.solvano.hunter.model.CallDataModel;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.phoneView;

/**
 * Follows the call state: OFFHOOK from idle (a call going out) brings up CallUpActivity, OFFHOOK from
 * ringing (a call answered) callingActivity with the caller's theme, each while callconfig.json's switches
 * allow; IDLE closes both.
 */
public class CallService extends Service {
	private String callupnum;
	private String comingnum;
	private int lastState = TelephonyManager.CALL_STATE_IDLE;
	private BroadcastReceiver outgoingReceiver;
	private PhoneStateListener callStateListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		outgoingReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				callupnum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			}
		};
		registerReceiver(outgoingReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
		callStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					comingnum = incomingNumber;
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK && lastState != state) {
					showCallScreen(lastState == TelephonyManager.CALL_STATE_IDLE);
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					callupnum = null;
					comingnum = null;
					sendBroadcast(new Intent("close.CallUpActivity"));
					sendBroadcast(new Intent("close.callingActivity"));
				}
				lastState = state;
			}
		};
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(outgoingReceiver);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	private void showCallScreen(boolean outgoing) {
		CallData callData = CallDataModel.parseItem(DataModel.getInstance().sdFilePath
				+ mConfig.PATH_solvano_CONFIG + "callconfig.json");
		CallScreenData s = callData == null ? null : callData.getCallScreenData();
		if (s == null || s.callScreenSwitch.equals(mConfig.TURN_ON)
				&& (outgoing ? s.outgoingScreenSwitch : s.comingScreenSwitch).equals(mConfig.TURN_ON)) {
			Intent intent = outgoing ? new Intent(this, CallUpActivity.class).putExtra("callupnum", callupnum)
					: new Intent(this, callingActivity.class).putExtra("ThemePath", phoneView.ReadContactDB(this, comingnum));
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
