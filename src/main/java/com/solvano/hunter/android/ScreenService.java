/*
 * Keeps the device awake and unlocked while the call screen is shown. onCreate registers
 * CommandReceiver for the screen broadcast, takes a wake lock that turns the screen on, and
 * disables the keyguard. When an "idle" or "offhook" notice arrives, dataReceiverRequest waits,
 * broadcasts the exit action and stops the service. onDestroy then releases the wake lock,
 * restores the keyguard and unregisters the receiver.
 */
package com.solvano.hunter.android;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.solvano.hunter.utils.mConfig;

public class ScreenService extends Service {

	private PowerManager pm;
	private PowerManager.WakeLock wakeLock;
	private CommandReceiver cmdReceiver;
	
	KeyguardManager mKeyguardManager = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("ScreenService", "------>Service onCreate");
		cmdReceiver = new CommandReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(mConfig.FLAG_SCREEN_R);
		registerReceiver(cmdReceiver, filter);
		
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, not just keeps it
		// on; the lock is released only in onDestroy.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP , "solvano");
		wakeLock.acquire();// 亮屏  
		
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("solvano");
		
		mKeyguardLock.disableKeyguard(); //关闭手机锁屏
	}

	
	@Override
	public void onDestroy() {
		if(wakeLock != null) wakeLock.release();
		if(mKeyguardLock != null) mKeyguardLock.reenableKeyguard();
		pm = null;
		mKeyguardManager = null;
		// Unregistering here pairs with the registration in onCreate; skipping it would leak the
		// receiver once the service is destroyed.
		unregisterReceiver(cmdReceiver);
		Log.i("ScreenService", "------>Service onDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	//通话结束后延时发送退出广播，然后停止服务
	private boolean dataRecReqIsRunning = false;
	private void dataReceiverRequest(){
		// The flag makes repeated idle and offhook notices start only one delay thread per exit.
		if(dataRecReqIsRunning == false){
			dataRecReqIsRunning = true;
			Thread dataReceiverReqThread = new Thread(){
				@Override
				public void run(){
					try {
						Thread.sleep(mConfig.CALLING_SLEEP_TIME_OF_exit);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					//发送退出广播
					Intent myIntent = new Intent();
					myIntent.setAction(mConfig.FLAG_CALL_R);
					sendBroadcast(myIntent);

					dataRecReqIsRunning = false;
					//完成以上工作，自己停止，等待下次服务启动
					stopSelf();
				}
			};
			dataReceiverReqThread.start();
		}
	}
	
	//接收通话状态变化的消息
	private class CommandReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra("data");
			if(data == null || data.equals("")){
				return;
			}else{
				//表示该数据是通知结束当前服务的
				if(data.equals("idle") || data.equals("offhook")){
					dataReceiverRequest();
				}
			}
		}
	}
}
