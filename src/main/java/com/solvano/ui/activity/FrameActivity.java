/*
 * Shows the incoming- and outgoing-call screen toggles, loads their state from callconfig.json
 * under the SD-card config path, lets the user flip them, and writes the whole CallData back when
 * the activity is destroyed. onCreate either parses the stored file or builds defaults. onClick
 * changes the shared callData and the button backgrounds together so the two stay in step, and
 * changeViewByOn paints the stored state. showSureDialog delays turning the incoming switch on
 * until the user confirms. Nothing is saved before onDestroy.
 */
package com.solvano.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.android.solvano.R;
import com.solvano.hunter.data.AnswerPhoneData;
import com.solvano.hunter.data.CallData;
import com.solvano.hunter.data.CallRingData;
import com.solvano.hunter.data.CallScreenData;
import com.solvano.hunter.model.AnswerPhoneModel;
import com.solvano.hunter.model.CallDataModel;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.mConfig;
import com.solvano.ui.widget.CustomDialog;

public class FrameActivity extends Activity implements View.OnClickListener {
	private ImageButton backButton;
    private ImageButton ComingScreenSwitch;
    private ImageButton OutgoingScreenSwitch;

	/**
	 * Full path of the settings file, built once in onCreate and reused by onDestroy so that
	 * reading and writing target the same file.
	 */
	private String fileName;
	/**
	 * Settings being edited; onClick and the dialog change it only in memory and onDestroy
	 * persists it, so it must be non-null once onCreate has finished.
	 */
	private CallData callData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ui_callscreen);

		backButton = (ImageButton) findViewById(R.id.frame_backButton);
		backButton.setOnClickListener(this);
        
        ComingScreenSwitch = (ImageButton) findViewById(R.id.ComingScreenSwitch);
        ComingScreenSwitch.setOnClickListener(this);
        OutgoingScreenSwitch = (ImageButton) findViewById(R.id.OutgoingScreenSwitch);
        OutgoingScreenSwitch.setOnClickListener(this);

		fileName = new StringBuilder(
				String.valueOf(DataModel.getInstance().sdFilePath)).append(
				mConfig.PATH_solvano_CONFIG).append("callconfig.json")
				.toString();
		callData = CallDataModel.parseItem(fileName);
		if (callData == null) {// 若文件不存在或者有错，则创建新的callData
			// Defaults: ring playback is off for a fixed set of manufacturers and on for every
			// other one, and every call-screen switch is on.
			CallRingData callRingData = new CallRingData();
			// 默认的铃声开关
			if (Build.MANUFACTURER.equals("Motorola")
					|| Build.MANUFACTURER.equals("Sony Ericsson")
					|| Build.MANUFACTURER.equals("HTC")
					|| Build.MANUFACTURER.equals("samsung")
					|| Build.MANUFACTURER.equals("Xiaomi")) {
				callRingData.setPlayRingSwitch(mConfig.TURN_OFF);
			} else {
				callRingData.setPlayRingSwitch(mConfig.TURN_ON);
			}

			CallScreenData callScreenData = new CallScreenData();
			callScreenData.setCallScreenSwitch(mConfig.TURN_ON);
			callScreenData.setComingScreenSwitch(mConfig.TURN_ON);
			callScreenData.setOutgoingScreenSwitch(mConfig.TURN_ON);
            
            // The buttons are painted here directly because changeViewByOn only runs on the branch
            // that loaded a stored file.
            ComingScreenSwitch.setBackgroundResource(R.drawable.sensor_on);
            OutgoingScreenSwitch.setBackgroundResource(R.drawable.sensor_on);

			callData = new CallData();
			callData.setCallRingData(callRingData);
			callData.setCallScreenData(callScreenData);
		} else {// 若文件存在，则判断来电页面开关
			changeViewByOn();
		}

	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 返回事件
		case R.id.frame_backButton:
			finish();
			break;
        case R.id.ComingScreenSwitch:
            // Taps do nothing unless the master call-screen switch is on; the defaults turn it on,
            // but a stored file may have it off.
            if (callData.getCallScreenData().callScreenSwitch.equals(mConfig.TURN_ON)) {
                if (callData.getCallScreenData().comingScreenSwitch.equals(mConfig.TURN_ON)) {// 由开变关
                    callData.getCallScreenData().comingScreenSwitch = mConfig.TURN_OFF;
                    ComingScreenSwitch
                            .setBackgroundResource(R.drawable.sensor_off);
                } else {// 由关变开
                    // Before turning incoming on, read answerPhone.json; if it exists and reports
                    // that the device cannot answer automatically, ask the user first instead of
                    // switching.
                    String jsonFile = new StringBuilder(
                            String.valueOf(DataModel.getInstance().sdFilePath))
                            .append(mConfig.PATH_solvano_CONFIG)
                            .append("answerPhone.json").toString();
                    AnswerPhoneData answerPhoneData = AnswerPhoneModel
                            .parseItem(jsonFile);
                    // A missing or unreadable file (null) turns the switch on immediately.
                    if (answerPhoneData != null
    						&& !answerPhoneData.getAnswerPhoneState()) {
                        // The dialog does not block, so the switch stays off here and only its
                        // positive button turns it on.
                        showSureDialog(this);
                    } else {
                        callData.getCallScreenData().comingScreenSwitch = mConfig.TURN_ON;
                        ComingScreenSwitch
                                .setBackgroundResource(R.drawable.sensor_on);
                    }
                }
    		} 
            break;
            case R.id.OutgoingScreenSwitch:
            // Outgoing toggles with no extra check, but still only while the master switch is on.
            if (callData.getCallScreenData().callScreenSwitch.equals(mConfig.TURN_ON)) {
                if (callData.getCallScreenData().outgoingScreenSwitch.equals(mConfig.TURN_ON)) {// 由开变关
                    callData.getCallScreenData().outgoingScreenSwitch = mConfig.TURN_OFF;
                    OutgoingScreenSwitch
                            .setBackgroundResource(R.drawable.sensor_off);
                } else {// 由关变开
                    callData.getCallScreenData().outgoingScreenSwitch = mConfig.TURN_ON;
                    OutgoingScreenSwitch
                            .setBackgroundResource(R.drawable.sensor_on);
                }
            }
			break;
		default:
			break;
		}
	}

	/**
	 * Paints both buttons from the loaded values; each value is compared to TURN_ON, so any other
	 * stored value shows as off.
	 */
	private void changeViewByOn() {
		if (callData.getCallScreenData().comingScreenSwitch
				.equals(mConfig.TURN_ON)) {
			ComingScreenSwitch.setBackgroundResource(R.drawable.sensor_on);
		} else {
			ComingScreenSwitch.setBackgroundResource(R.drawable.sensor_off);
		}
        if (callData.getCallScreenData().outgoingScreenSwitch
				.equals(mConfig.TURN_ON)) {
			OutgoingScreenSwitch.setBackgroundResource(R.drawable.sensor_on);
		} else {
			OutgoingScreenSwitch.setBackgroundResource(R.drawable.sensor_off);
		}
	}

	@Override
	protected void onDestroy() {
		// Saves before super.onDestroy; every change made on this screen reaches the file only
		// here.
		callData.writeJson(fileName);
		super.onDestroy();
	}

	/**
	 * Builds a cancelable confirmation; choosing no or cancelling leaves comingScreenSwitch off,
	 * while yes sets it on and updates the button, the same as the direct branch in onClick.
	 */
	private void showSureDialog(Context context) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				context);
		customBuilder.setTitle("设置提醒");
		customBuilder
				.setMessage("您的机型可能会有来电需接听两次的情况，是否仍然开启？");
		customBuilder.setCancelable(true);
		customBuilder.setNegativeButton("否",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		customBuilder.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callData.getCallScreenData().comingScreenSwitch = mConfig.TURN_ON;
						ComingScreenSwitch
								.setBackgroundResource(R.drawable.sensor_on);
					}
				});
		CustomDialog mDialog = customBuilder.create();
		// Shown only if create returned a dialog that is not already visible.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}

	}
}
