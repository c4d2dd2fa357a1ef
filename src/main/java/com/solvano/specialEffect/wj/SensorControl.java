/*
 * Watches the proximity sensor and the accelerometer and forwards their events to a callback. The
 * constructor derives an acceleration threshold from a JSON config. startListen registers both
 * sensors and starts a 500 ms window. Proximity readings reach the callback only while isFirstTime
 * holds, which ends at the first covered reading or when the window closes. A reading above the
 * threshold on any axis fires onAccelerChanged, unless the sensor is covered.
 */
package com.solvano.specialEffect.wj;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.solvano.hunter.data.SensorControlData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.SensorControlModel;
import com.solvano.hunter.utils.mConfig;

/****
 * 传感器检测类（接近传感器遮挡检测，加速度变化）
 * 
 */
public class SensorControl implements SensorEventListener {

	// =============================

	public interface OnSensorChangeCallback {

		/** 接近传感器遮挡状态改变 */
		public void onProximityChanged(boolean isCovered);
		
		
		/** 加速度改变 */
		public void onAccelerChanged();


	}

	// =============================

	// 加速度传感器改变的大小
	private static final int SHAKE_LEVEL_1 = 5;
	private static final int SHAKE_LEVEL_2 = 15;
	private static final int SHAKE_LEVEL_3 = 25;
	private static final int SHAKE_LEVEL_4 = 50;

	private SensorManager mSensorManager = null; // 传感器方法
	private OnSensorChangeCallback callback = null; // 回调方法
	private Context context = null;
	private boolean isListen = false;

	private SensorControlData sensorControlData;
	
	private double SensorScale;
	
	private boolean isCoverd;
	
	private boolean isFirstTime;


	public SensorControl(Context context, OnSensorChangeCallback callback) {
		this.callback = callback;
		this.context = context;
		String fileName = DataModel.getInstance().sdFilePath
				+ mConfig.PATH_solvano_CONFIG + "sensorConfig.json";
		sensorControlData = SensorControlModel.parseItem(fileName);
		if(sensorControlData != null){
		// With d = 100 - scale, the threshold rises piecewise and the pieces meet at their ends: d
		// from 0 to 50 gives 5 to 15, up to 70 gives 15 to 25, and up to 100 gives 25 to 50. For
		// example, scale 40 gives 15 + 0.5*10 = 20. If d is above 100, no branch runs and
		// SensorScale stays 0.0.
		if(100- sensorControlData.scale<=50){
		  SensorScale = (double)SHAKE_LEVEL_1 + 0.2*(double)(100- sensorControlData.scale);
	    }
	     else if(100- sensorControlData.scale<=70){
	      SensorScale =(double)SHAKE_LEVEL_2 +0.5 *(100- sensorControlData.scale -50);
	    }else if(100- sensorControlData.scale<=100){
		  SensorScale=(double)SHAKE_LEVEL_3 +( 1/1.2)*(100- sensorControlData.scale-70);
	    }
		}
	  else {
		  // Without a parsed config the threshold is 25, the same value that d = 70 gives.
		  SensorScale = SHAKE_LEVEL_3;
	    }
		isCoverd = false;
		isFirstTime = true;
	}

	/** 开始监听传感器 */
	public void startListen() {
		if (isListen == false) {
		
			mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_FASTEST);
			mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	
			isListen = true;

			startOptChangeTimer();
		}
	}

	/** 结束监听传感器 */
	public void stopLisen() {
		if (isListen) {
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(this);
			}
			isListen = false;
		}
	}



	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		switch (sensorType) {
		case Sensor.TYPE_PROXIMITY://接近传感器
			// A distance of exactly 0 counts as covered; any other value counts as uncovered.
			if (values[0] == 0) {// 被遮挡
				isCoverd = true;

			} else {// 未遮挡，正常状态
				isCoverd = false;
				
			}
            // Each reading in the first window is reported, and the first covered one is reported
            // and then ends reporting. isFirstTime is set true only in the constructor, so after
            // stopLisen and startListen proximity readings are not reported again.
            if(isFirstTime){
            	if(isCoverd){
            		isFirstTime = false;
            	}
            	callback.onProximityChanged(isCoverd);
            }
			break;
		case Sensor.TYPE_ACCELEROMETER: // 加速度检查
			if (!isCoverd) {
				if (Math.abs(values[0]) > SensorScale
						|| Math.abs(values[1]) > SensorScale
						|| Math.abs(values[2]) > SensorScale) {
					callback.onAccelerChanged();
				}
			}
			break;
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	
	
	private void startOptChangeTimer() {
		// The Handler binds to the Looper of the thread that calls startListen, so the timer's
		// message clears isFirstTime on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				isFirstTime = false;
			}
		};
		Thread optChangeTimer = new Thread() {
			public void run() {
				try {
					Thread.sleep(500); // 等待500毫秒
					handler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		};
		optChangeTimer.start();
	}

}
