/*
 * Lets the user turn a sensor feature on or off, choose between two modes (hold-on 0, hold-off 1)
 * and set a 0–100 sensitivity, all kept in one SensorControlData object loaded from
 * sensorConfig.json under the SD config path. onCreate binds the views and registers the seek bar
 * listener before initView runs, so the first setProgress can already reach onProgressChanged. The
 * switch button, the two mode rows and the seek bar all edit that same object and redraw the
 * images through changeViewByOn or changeViewByOff. onDestroy writes the object back to the file,
 * and exitSelf returns a short label for the current state to the caller.
 */
package com.solvano.hunter.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.android.solvano.R;
import com.solvano.hunter.data.SensorControlData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.SensorControlModel;
import com.solvano.hunter.utils.mConfig;

public class sensorSettingActivity extends Activity implements SeekBar.OnSeekBarChangeListener{
	private ImageButton sensorSwitch;
	private RelativeLayout hold_on_relayout;
	private RelativeLayout hold_off_relayout;
	private ImageView hold_on_image;
	private ImageView hold_off_image;
	private SeekBar mSeekBars;
	private ImageView seekBarScale;
	private SensorControlData sensorControlData;
	private String fileName;
	/**
	 * Mode codes stored in sensorFunc; exitSelf compares against the literal 0, which matches
	 * SENSOR_FOR_HOLD_ON.
	 */
	private final int SENSOR_FOR_HOLD_ON = 0;
	private final int SENSOR_FOR_HOLD_OFF = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensor_setting);
		
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitSelf();	
			}
		});
		
		// The same path is read in initView and written back in onDestroy.
		this.fileName = DataModel.getInstance().sdFilePath + mConfig.PATH_solvano_CONFIG +
				"sensorConfig.json";
		
		sensorSwitch = (ImageButton) this.findViewById(R.id.sensorSwitch);
		hold_on_relayout = (RelativeLayout) this.findViewById(R.id.hold_on_relayout);
		hold_off_relayout = (RelativeLayout) this.findViewById(R.id.hold_off_relayout);
		hold_on_image = (ImageView) this.findViewById(R.id.hold_on_image);
		hold_off_image = (ImageView) this.findViewById(R.id.hold_off_image);
		mSeekBars = (SeekBar)findViewById(R.id.seekBar);
        seekBarScale = (ImageView)findViewById(R.id.seekBarScale);
        
        // Registered before initView so that restoring the saved scale with setProgress runs
        // onProgressChanged and draws the matching scale image.
        mSeekBars.setOnSeekBarChangeListener(this);
		initView();
		registerViewLister();
	}
	
	private void initView(){
		// A null result means no usable saved config, and the else branch then builds the
		// defaults.
		sensorControlData = SensorControlModel.parseItem(fileName);
		if(sensorControlData != null){
			if(sensorControlData.sensorSwitch.equals("on")){
				sensorSwitch.setBackgroundResource(R.drawable.sensor_on);
				changeViewByOn();
			}else{
				sensorSwitch.setBackgroundResource(R.drawable.sensor_off);
				changeViewByOff();
			}
			// Progress equals the stored scale, so onProgressChanged only redraws the scale image
			// and does not flip the switch.
			mSeekBars.setProgress(sensorControlData.scale);
		}else{
			sensorSwitch.setBackgroundResource(R.drawable.sensor_off);
	    	hold_on_image.setImageResource(R.drawable.pich_on_unusel);
	    	hold_off_image.setImageResource(R.drawable.pich_off);
	        // sensorControlData is still null here, so the listener skips its body, which is why
	        // the scale image is set by hand just below; 50 falls in the 26–50 range drawn with
	        // sens_two.
	        mSeekBars.setProgress(50);
	        seekBarScale.setVisibility(View.VISIBLE);
	        seekBarScale.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sens_two));
	        sensorControlData = new SensorControlData();
	        sensorControlData.setSensorSwitch("off");
	    	sensorControlData.setSensorFunc(SENSOR_FOR_HOLD_ON);
	    	sensorControlData.setScale(50);
		}
	}
	
	private void registerViewLister(){
		// Toggles between on and off while keeping the chosen mode, so only the images change.
		sensorSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(sensorControlData != null){
					if(sensorControlData.sensorSwitch.equals("on")){
						sensorSwitch.setBackgroundResource(R.drawable.sensor_off);
						sensorControlData.setSensorSwitch("off");
						changeViewByOff();
					}else{
						sensorSwitch.setBackgroundResource(R.drawable.sensor_on);
						sensorControlData.setSensorSwitch("on");
						changeViewByOn();
					}
				}
			}
		});
		
		// When the mode is already hold-on nothing happens, even with the switch off; when it
		// differs, the mode is set and, if the switch was off, the switch is turned on too.
		hold_on_relayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(sensorControlData != null){
					if(sensorControlData.sensorSwitch.equals("on")){
						if(sensorControlData.sensorFunc != SENSOR_FOR_HOLD_ON){
							hold_on_image.setImageResource(R.drawable.pich_on);
				        	hold_off_image.setImageResource(R.drawable.pich_off);
				        	sensorControlData.setSensorFunc(SENSOR_FOR_HOLD_ON);
						}
					}else{
						if(sensorControlData.sensorFunc != SENSOR_FOR_HOLD_ON){
							hold_on_image.setImageResource(R.drawable.pich_on);
				        	hold_off_image.setImageResource(R.drawable.pich_off);
				        	sensorControlData.setSensorFunc(SENSOR_FOR_HOLD_ON);
				        	sensorSwitch.setBackgroundResource(R.drawable.sensor_on);
							sensorControlData.setSensorSwitch("on");
						}
					}
				}
			}
		});
		
		// Same rules as the hold-on row, for mode 1.
		hold_off_relayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(sensorControlData != null){
					if(sensorControlData.sensorSwitch.equals("on")){
						if(sensorControlData.sensorFunc != SENSOR_FOR_HOLD_OFF){
							hold_on_image.setImageResource(R.drawable.pich_off);
				        	hold_off_image.setImageResource(R.drawable.pich_on);
				        	sensorControlData.setSensorFunc(SENSOR_FOR_HOLD_OFF);
						}
					}else{
						if(sensorControlData.sensorFunc != SENSOR_FOR_HOLD_OFF){
							hold_on_image.setImageResource(R.drawable.pich_off);
				        	hold_off_image.setImageResource(R.drawable.pich_on);
				        	sensorControlData.setSensorFunc(SENSOR_FOR_HOLD_OFF);
				        	sensorSwitch.setBackgroundResource(R.drawable.sensor_on);
							sensorControlData.setSensorSwitch("on");
						}
					}
				}
			}
		});
	}
	
	/**
	 * The active mode gets pich_on and the other gets pich_off.
	 */
	private void changeViewByOn(){
		if(sensorControlData.sensorFunc == SENSOR_FOR_HOLD_ON){
			hold_on_image.setImageResource(R.drawable.pich_on);
        	hold_off_image.setImageResource(R.drawable.pich_off);
		}else{
			hold_on_image.setImageResource(R.drawable.pich_off);
        	hold_off_image.setImageResource(R.drawable.pich_on);
		}
	}
	
	/**
	 * While off, the selected mode shows pich_on_unusel and the other stays pich_off, so the
	 * choice stays visible but marked as unused.
	 */
	private void changeViewByOff(){
		if(sensorControlData.sensorFunc == SENSOR_FOR_HOLD_ON){
			hold_on_image.setImageResource(R.drawable.pich_on_unusel);
        	hold_off_image.setImageResource(R.drawable.pich_off);
		}else{
			hold_on_image.setImageResource(R.drawable.pich_off);
        	hold_off_image.setImageResource(R.drawable.pich_on_unusel);
		}
	}

	/**
	 * Picks the scale image by range: 0 hides it, 1–25 sens_one, 26–50 sens_two, 51–75 sens_three,
	 * 76–99 sens_four, anything else sens_five; for example 60 shows sens_three.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(sensorControlData != null){
			if(progress == 0){
	            seekBarScale.setVisibility(View.INVISIBLE);
	        }else if(progress>0&&progress<=25){
	            seekBarScale.setVisibility(View.VISIBLE);
	            seekBarScale.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sens_one));

	        }else if(25<progress&&progress<=50){
	            seekBarScale.setVisibility(View.VISIBLE);
	            seekBarScale.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sens_two));
	        }else if(50<progress&&progress<=75){
	            seekBarScale.setVisibility(View.VISIBLE);
	            seekBarScale.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sens_three));
	        }else if(75<progress&&progress<100){
	            seekBarScale.setVisibility(View.VISIBLE);
	            seekBarScale.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sens_four));
	        }else{
	            seekBarScale.setVisibility(View.VISIBLE);
	            seekBarScale.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sens_five));
	        }
			// Only a real change of scale updates the data and the switch: 0 switches off, any
			// other value switches on, so dragging from 0 to 10 turns the sensor on with the
			// current mode shown active.
			if(progress != sensorControlData.scale){
				sensorControlData.setScale(progress);
				if(progress == 0){
					sensorSwitch.setBackgroundResource(R.drawable.sensor_off);
					sensorControlData.setSensorSwitch("off");
					changeViewByOff();
				}else{
					sensorSwitch.setBackgroundResource(R.drawable.sensor_on);
					sensorControlData.setSensorSwitch("on");
					changeViewByOn();
				}
			}
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
    protected void onDestroy() {
		// sensorControlData is non-null here because initView assigns it in both branches.
		sensorControlData.writeJson(fileName);
        super.onDestroy();
    }
	
	@Override
    public void onBackPressed() {
		exitSelf();
    }
	
	/**
	 * One label when off; when on, one for mode 0 and another for any other mode. Returned as the
	 * content extra with RESULT_OK before finishing, both from the back button and from the system
	 * back key.
	 */
	public void exitSelf(){
		String content = "关";
		if(sensorControlData.sensorSwitch.equals("on")){
			if(sensorControlData.sensorFunc == 0){
				content = "接听";
			}else{
				content = "拒接";
			}
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("content",  content);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		sensorSettingActivity.this.setResult(Activity.RESULT_OK, mIntent);
		sensorSettingActivity.this.finish();
	}

}
