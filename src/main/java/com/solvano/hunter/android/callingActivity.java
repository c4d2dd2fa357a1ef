/*
 * Shows a full-screen in-call screen with a running call timer, a themed background and four
 * buttons, and keeps itself in front until the user leaves on purpose. onCreate disables the
 * keyguard, registers the close receiver, reads an optional theme path, starts a repeating alarm
 * whose broadcasts drive a Handler that redraws the elapsed time, and wakes the screen for eight
 * seconds. The static wantToStopFlag is shared by the buttons, onBackPressed, CloseReceiver and
 * onPause; while it is false, onPause relaunches this activity. onDestroy releases the keyguard
 * lock, the wake lock, both receivers and the alarm.
 */
package com.solvano.hunter.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.hunter.utils.BmpUtils;
import com.solvano.hunter.utils.MyAudioManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class callingActivity extends Activity implements View.OnClickListener{
	private TextView tv_call_time;
	private Button btn_sound;
	private Button btn_keybord;
	private Button btn_contact;
	private Button btn_calldown;
	private AbsoluteLayout bgLayout;
	/**
	 * Null or empty means intBG falls back to the default theme folder on external storage.
	 */
	private String currentThemePath=null;
	
	private CloseReceiver closeReceiver;
	 private Handler handler;
	/**
	 * Whole seconds elapsed since startTime, recomputed on every timer tick.
	 */
	public long i=0;
	
	private MyAudioManager myAudioManager;
	/**
	 * Static, so it is shared by every instance; true lets the screen leave the foreground without
	 * onPause relaunching it, and onResume resets it to false.
	 */
	public static boolean wantToStopFlag = false;
	private PowerManager.WakeLock wakeLock = null;
 	private PowerManager pm = null;
 	/**
 	 * True from onCreate until onDestroy; static so other classes can check whether the screen
 	 * exists.
 	 */
 	public static boolean isCreate=false;
 	
    /**
     * These two flags limit the MobclickAgent pause and resume reports to the first pause and the
     * first resume.
     */
    private boolean flagPauseFirst;
    private boolean flagResumeFirst;
	
    private AlarmReceiver alarmReceiver = null;
    /**
     * Null once the alarm is cancelled; the handler checks it to stop rescheduling its one-second
     * tick.
     */
    private  PendingIntent pi = null;
    private  AlarmManager am = null;
    /**
     * Taken from elapsedRealtime, so changes to the wall clock do not affect the shown duration.
     */
    private long startTime;
    
    private KeyguardManager mKeyguardManager = null;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calling);
		
		isCreate=true;
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		
		mKeyguardLock = mKeyguardManager.newKeyguardLock("solvanoCalling");
		
		// Lets the screen show without unlocking; onDestroy re-enables the keyguard.
		mKeyguardLock.disableKeyguard();
		
		//注册关闭当前CallingActivity的广播接收器
		closeReceiver=new CloseReceiver();
		IntentFilter ctfilter = new IntentFilter();
		ctfilter.addAction("close.callingActivity");
		registerReceiver(closeReceiver,ctfilter);
		
		flagPauseFirst=true;
		flagResumeFirst=true;
		
		Bundle extras=getIntent().getExtras();
		
		if (extras != null)
		{
			currentThemePath=extras.getString("ThemePath");
		}
		
		// callTime registers the alarm before init creates the handler; this works because the
		// first alarm fires two seconds later and its receiver runs on the main thread after
		// onCreate returns.
		callTime();
		
		init();
		
		lightScreenThread();
	}
	
	public  void callTime(){
		
		
			IntentFilter filter1 = new IntentFilter();
			filter1.addAction("ELITOR_CLOCK");
			
			alarmReceiver = new AlarmReceiver();
			//用来注册广播接收器
			registerReceiver(alarmReceiver, filter1);

			//intent1会传给它的广播接收器
			Intent intent1 = new Intent("ELITOR_CLOCK");
			pi = PendingIntent.getBroadcast(this, 0, intent1, 0);
		
			//2秒后开始，每秒发送一次广播
			am = (AlarmManager)getSystemService(ALARM_SERVICE);
			// The timer starts 2 seconds after creation and shows the seconds since startTime.
			startTime = SystemClock.elapsedRealtime();
			// The trigger uses wall-clock time for RTC_WAKEUP, while the shown duration comes from
			// elapsedRealtime.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+2000,1000, pi);
		
		
	}
	
	
	public void init(){
		
		intBG();
		

		tv_call_time=(TextView) findViewById(R.id.call_time);
		btn_sound=(Button) findViewById(R.id.btn_sound);
		btn_keybord=(Button) findViewById(R.id.btn_keybord);
		btn_contact=(Button) findViewById(R.id.btn_contact);
		btn_calldown=(Button) findViewById(R.id.btn_calldown);
		
		btn_sound.setOnClickListener(this);
		btn_keybord.setOnClickListener(this);
		btn_contact.setOnClickListener(this);
		btn_calldown.setOnClickListener(this);
		
		// Created on the main thread, so handleMessage may update tv_call_time directly.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Repeating alarms may come late or only once a minute, so i is read from the clock,
				// and the time is redrawn every second while the alarm is set.
				i = (SystemClock.elapsedRealtime() - startTime) / 1000;
				Log.e("time","i:"+i);
				String call_time =convert(i);
				tv_call_time.setText(""+call_time);
				if (pi != null) {
					// Removing pending ticks first keeps at most one queued, so alarm-sent and
					// self-sent messages do not pile up; once pi is null the chain ends after the
					// current tick.
					removeMessages(0);
					sendEmptyMessageDelayed(0, 1000);
				}
			}
		};
		
	}
	
	
	
	private void intBG(){
		bgLayout=(AbsoluteLayout) findViewById(R.id.absoluteBG);
		
		Bitmap bitmap=null;
		
		// Both branches read the same relative file, bg/bg, under the chosen theme folder.
		if (currentThemePath==null||currentThemePath.equals("")) {
			//主题的缺省路径
			currentThemePath=Environment.getExternalStorageDirectory().getPath()+"/solvano/"+"localTheme/"+"/current";
			bitmap =BitmapFactory.decodeFile(currentThemePath+"/bg/bg", null);
		}else {
			bitmap =BitmapFactory.decodeFile(currentThemePath+"/bg/bg", null);
		}
		
		// decodeFile yields null when the file is missing or not an image, so the built-in tbg
		// drawable is used.
		if (bitmap == null) {
			//设置默认的资源
			bgLayout.setBackgroundResource(R.drawable.tbg);
		}else {
			bgLayout.setBackgroundDrawable(BmpUtils.bitmapToDrawable(bitmap));
		}
	}
	
	@Override
	public void onClick(View v) {
		// The button's selected state remembers whether the speaker is on, so each tap flips it.
		boolean bl = v.isSelected();
		switch (v.getId()) {
		case R.id.btn_sound:
			// Created lazily on the first speaker tap and reused afterwards.
			if(myAudioManager==null){
				myAudioManager=new MyAudioManager(getSystemService(Context.AUDIO_SERVICE),this);
			}
			
			if (!bl) {
				btn_sound.setSelected(true);
				//打开扬声器
				myAudioManager.openSpeaker();
			}else {
				btn_sound.setSelected(false);
				//关闭扬声器
				myAudioManager.closeSpeaker();
			}
			break;
			

		case R.id.btn_contact:
			// Set before leaving so the onPause caused by the contacts screen does not bring this
			// screen back.
			wantToStopFlag = true;
			Intent intentContact=new Intent();
			intentContact.setAction(Intent.ACTION_VIEW);
			intentContact.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivity(intentContact);
			
			break;
		
		case R.id.btn_keybord:
			
			wantToStopFlag = true;
			// Finishes with the flag set so onPause does not relaunch the screen.
			finish();
			
			break;
			
		case R.id.btn_calldown:
			endRingingCall();
			break;
			

		default:
			break;
		}
	}
	
	//wake up the screen and keep it on for 8 seconds
	private void lightScreenThread(){
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The dim screen lock with ACQUIRE_CAUSES_WAKEUP turns the screen on at dim brightness.
		wakeLock=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,"solvanoCalling");
		wakeLock.acquire();
		
		new Thread(){
			public void run() {
				try {
					sleep(1000 * 8);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// onDestroy may already have released and cleared the lock, so it is released only
				// when still set.
				if (wakeLock != null){
					wakeLock.release();
					wakeLock = null;
					pm = null;
				}
			};
		}.start();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the foreground re-arms the relaunch in onPause.
		wantToStopFlag = false;
		if(flagResumeFirst){
			MobclickAgent.onResume(this);
			flagResumeFirst=false;
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		if(flagPauseFirst){
			flagPauseFirst=false;
			MobclickAgent.onPause(this);
		}
		// Unless a button, Back or the close broadcast set the flag, leaving the screen (for
		// example via Home) starts it again with CLEAR_TOP, bringing it back to the front.
		if (!wantToStopFlag) {
			Intent intentSend = new Intent(this, callingActivity.class);
			intentSend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentSend);
			Log.e("tag", ""+wantToStopFlag);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Set before going home so the resulting onPause does not relaunch this screen.
		wantToStopFlag = true;
		
		//相当于Home键
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		
		// Fields are nulled after cleanup so onDestroy does not unregister or cancel a second
		// time.
		if (alarmReceiver != null)
		{
			unregisterReceiver(alarmReceiver);
			alarmReceiver = null;
		}

		if (am != null && pi !=null )
		{
			am.cancel(pi);          //不再执行pi代表的延迟动作
			am = null;
			pi = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		isCreate = false;
		try
		{
			// Failures are swallowed so the remaining cleanup still runs.
			if (mKeyguardLock != null) {
				mKeyguardLock.reenableKeyguard();
				mKeyguardManager = null;
			}
			
		}
		catch (Exception e)
		{
			
		}
		
		try{	
			if(wakeLock!=null){
				wakeLock.release();
				wakeLock=null;
				pm=null;
			}
		}catch (Exception e) {
		}
		
		// Registered unconditionally in onCreate, so it is unregistered unconditionally here.
		unregisterReceiver(closeReceiver);
		
		if (alarmReceiver != null)
		{
			unregisterReceiver(alarmReceiver);
			alarmReceiver = null;
		}

		if (am != null && pi !=null )
		{
			am.cancel(pi);          //不再执行pi代表的延迟动作
			am = null;
			pi = null;
		}
		super.onDestroy();
	}
	
	
	public class AlarmReceiver extends BroadcastReceiver {
	 
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs once per alarm; the handler sets i and redraws the timer text.
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Formats seconds as HH:MM:SS with zero padding. Example: 3725 gives s = 5, l = 62, d = 2, h =
	 * 1, so "01:02:05"; hours are not capped, so 360000 gives "100:00:00".
	 */
	public String convert(long second){
		StringBuffer sBuffer = new StringBuffer();
		long s = second%60;
		long l = second/60;
		long d = l%60;
		long h = l/60;
		if(h<10){
			sBuffer.append("0"+h+":");
		}else{
			sBuffer.append(h+":");
		}
		if(d<10){
			sBuffer.append("0"+d+":");
		}else{
			sBuffer.append(d+":");
		}
		if(s<10){
			sBuffer.append("0"+s);
		}else{
			sBuffer.append(s);
		}
		return sBuffer.toString();
	}
	
	/** 
	 * 挂断当前通话
	 */  
	private synchronized void endRingingCall()
	{
		// The flag is set before finish so the onPause that follows does not relaunch the screen,
		// and the hang-up runs after that.
		wantToStopFlag = true;
		finish();
		// Hangs up through TelecomManager.endCall, before a reflective getITelephony look-up whose
		// result is unused, so a failed look-up cannot skip it; any failure is only logged.
		try {  
			((android.telecom.TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();  
			TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
			Class<?> c = Class.forName("android.telephony.TelephonyManager");     
			Method m = c.getDeclaredMethod("getITelephony");  
			m.setAccessible(true);  
			com.android.internal.telephony.ITelephony ITel = (com.android.internal.telephony.ITelephony)m.invoke(telMgr);  
		} catch (SecurityException e) {  
			e.printStackTrace();  
		} catch (NoSuchMethodException e) {  
			e.printStackTrace();  
		} catch (IllegalArgumentException e) {  
			e.printStackTrace();  
		} catch (IllegalAccessException e) {  
			e.printStackTrace();  
		} catch (InvocationTargetException e) {  
			e.printStackTrace();  
		} catch (ClassNotFoundException e) {  
			e.printStackTrace();  
		}  
	}  
	
	//注册的关闭callingActivity的广播
	private class CloseReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Setting the flag first stops onPause from relaunching the screen that finish closes.
			wantToStopFlag = true;
			finish();
		}
		
	}
}
