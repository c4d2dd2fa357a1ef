/*
 * Shows the live microphone level in a progress bar and closes on an "endrecord" broadcast.
 * "displayvolume" broadcasts set the bar from their "volueme" extra and mark that input has
 * arrived. A timer starts 1.5 s after creation and ticks every second: without any volume
 * broadcast yet it finishes the activity, and on every tick it writes volumenum to the bar.
 */
package com.solvano.model.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

import com.android.solvano.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends Activity {
	private final  Timer timer = new Timer ();
	public ProgressBar pressbar;
	private TimerTask task;
	private FinishReceiver finishReceiver;
	private volumeReceiver volumereceiver;
	public int volumenum;
	/**
	 * Set in onCreate so the timer task can reach the UI thread through it.
	 */
	public static Context recontext;//获取当前上下文;
	/**
	 * Becomes true on the first volume broadcast and is never reset.
	 */
	boolean brecive=false;
	
	private class FinishReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			
		}
		
	}
	private class volumeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				Bundle bv = intent.getExtras();
				if(bv != null){
					volumenum = bv.getInt("volueme");
					pressbar.setProgress(volumenum);
					Log.i("音量大小", "MIC 音量  volumenum ： "+volumenum);
					// Zeroing here means the next timer tick drops the bar to 0 unless another
					// broadcast arrives first.
					volumenum = 0;
					brecive = true;//有录音
				}
			}			
		}
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recordactivity);
				
		// 获取当前Activity的context
		pressbar = (ProgressBar) findViewById(R.id.reprogressBar);
		recontext = RecordActivity.this;
		
		
		finishReceiver = new FinishReceiver();
		IntentFilter LayoutFilter = new IntentFilter();
		LayoutFilter.addAction("endrecord");
		registerReceiver(finishReceiver, LayoutFilter);
		
		volumereceiver = new volumeReceiver();
		IntentFilter volumerFilter = new IntentFilter();
		volumerFilter.addAction("displayvolume");
		registerReceiver(volumereceiver, volumerFilter);
		//1.5s后开始执行定时器里面的任务，之后每秒一次
		task = new TimerTask(){
			public void run() {
				// Runs on the timer thread; finish() does not stop the UI update posted below.
				if(!brecive){//没有收到音量信息 立即返回录音界面
					finish();
				}
				((Activity) recontext).runOnUiThread(new Runnable() {  
	                 
                    public void run() {
						
						pressbar.setProgress(volumenum);	
						volumenum = 0;
                    }  
                });
					
			}	
		};
		// Waits 1500 ms before the first tick, then repeats every 1000 ms.
		timer.schedule(task,1500,1000);//开始任务
		
	}
	protected void onResume() {
		super.onResume();
	
	}
	
	@Override
	protected void onDestroy() {
		// Both receivers are unregistered and the timer cancelled, so no further ticks are
		// scheduled after destruction.
		unregisterReceiver(finishReceiver);
		unregisterReceiver(volumereceiver);
		timer.cancel();
		super.onDestroy();
	}
}
