/*
 * Lets the user switch call-ringtone playback on or off and keeps the choice in callconfig.json
 * under the solvano config path. onCreate loads that file; when parseItem returns null it builds
 * defaults, with ringing off for five listed manufacturers, on for all others, and all three
 * call-screen switches on. Clicks only change the in-memory CallData; onDestroy writes it back,
 * and leaving returns RESULT_OK with an on/off label.
 */
package com.solvano.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.android.solvano.R;
import com.solvano.hunter.data.CallData;
import com.solvano.hunter.data.CallRingData;
import com.solvano.hunter.data.CallScreenData;
import com.solvano.hunter.model.CallDataModel;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.mConfig;

public class RingActivity extends Activity{
	
	private ImageButton backButton, ringSwitch;
	private String fileName;
	private CallData callData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ui_ring);
		backButton = (ImageButton) findViewById(R.id.ring_backButton);
		ringSwitch =(ImageButton) findViewById(R.id.ringSwitch);
		
		fileName = DataModel.getInstance().sdFilePath+mConfig.PATH_solvano_CONFIG+"callconfig.json";
		callData = CallDataModel.parseItem(fileName);
		// The defaults reach the file only in onDestroy, so the next launch reads them back
		// instead of rebuilding them.
		if (callData==null) {
			CallRingData callRingData = new CallRingData();
			// Exact, case-sensitive comparison with Build.MANUFACTURER; any other spelling gets
			// ringing on.
			if(Build.MANUFACTURER.equals("Motorola")
					|| Build.MANUFACTURER.equals("Sony Ericsson")
					|| Build.MANUFACTURER.equals("HTC")
					|| Build.MANUFACTURER.equals("samsung")
					|| Build.MANUFACTURER.equals("Xiaomi"))
			{
				callRingData.setPlayRingSwitch(mConfig.TURN_OFF);
				ringSwitch.setBackgroundResource(R.drawable.sensor_off);
			}else {
				callRingData.setPlayRingSwitch(mConfig.TURN_ON);
				ringSwitch.setBackgroundResource(R.drawable.sensor_on);
			}

			CallScreenData callScreenData = new CallScreenData();
			callScreenData.setCallScreenSwitch(mConfig.TURN_ON);
			callScreenData.setComingScreenSwitch(mConfig.TURN_ON);
			callScreenData.setOutgoingScreenSwitch(mConfig.TURN_ON);
			
			callData = new CallData();
			callData.setCallRingData(callRingData);
			callData.setCallScreenData(callScreenData);
			
		}else {
			if (callData.getCallRingData().playRingSwitch.equals(mConfig.TURN_ON)) {
				ringSwitch.setBackgroundResource(R.drawable.sensor_on);
			}else {
				ringSwitch.setBackgroundResource(R.drawable.sensor_off);
			}
		}
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitSelf();
				
			}
		});
		ringSwitch.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Flips the ring switch and its icon together so the button always shows the
				// stored state.
				if (callData.getCallRingData().playRingSwitch.equals(mConfig.TURN_ON)) {
					callData.getCallRingData().playRingSwitch = mConfig.TURN_OFF;
					ringSwitch.setBackgroundResource(R.drawable.sensor_off);
				}else {
					callData.getCallRingData().playRingSwitch = mConfig.TURN_ON;
					ringSwitch.setBackgroundResource(R.drawable.sensor_on);
				}
			}
		});
		
		
		
	}

	@Override
	protected void onDestroy() {
		 // Saves on every destroy, including unchanged or freshly built defaults.
		 callData.writeJson(fileName);
		 super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
		exitSelf();
	}
	
	public void exitSelf(){
		String content;
		
		// The "content" extra is "开" when ringing is on and "关" otherwise.
		if (callData.getCallRingData().playRingSwitch.equals(mConfig.TURN_ON)) {
			content = "开";
		} else {
			content = "关";
		}
		
		Bundle bundle = new Bundle();		
        bundle.putString("content", content); 
             
		Intent mIntent = new Intent();  
        mIntent.putExtras(bundle);  		
		setResult(RESULT_OK, mIntent); 
		finish();  
	}
}
