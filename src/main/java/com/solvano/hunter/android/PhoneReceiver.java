/*
 * Turns phone-call broadcasts into call-screen actions. onReceive records an outgoing number if
 * there is one, captures the current call state and registers a fresh myPhoneStateListener, after
 * unregistering the previous one. That listener acts once per broadcast. It reads the call-screen
 * switches from callconfig.json, then launches or closes the call screen, reports the state to
 * PhoneLisService and may advance the theme. The static fields carry state between receiver
 * instances, so a ringing number or a pending outgoing call is still known when a later broadcast
 * handles the idle or offhook state.
 */
package com.solvano.hunter.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.solvano.hunter.data.CallData;
import com.solvano.hunter.data.CallScreenData;
import com.solvano.hunter.model.CallDataModel;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.ThemeOrder;
import com.solvano.hunter.utils.mConfig;

/**
 * A new receiver instance handles each broadcast, so only the static fields outlive a single
 * onReceive; context and currentState belong to the instance whose listener is running.
 */
public class PhoneReceiver extends BroadcastReceiver {
	private Context context = null;
	private int currentState;
	/**
	 * Armed in onReceive and cleared by the first matching callback, so one broadcast leads to at
	 * most one handled state change.
	 */
	private boolean isOnReceiveRunned = false;
	
	/**
	 * Set by an outgoing-call broadcast and consumed on the next offhook, so that offhook counts
	 * as dialing out rather than answering, and idle is ignored while it is set.
	 */
	public static boolean needShowCallUpAct = false;
	public static boolean thisNumHaveSureTheme = false;//判断当前呼叫的号码有没有确定下发哪个主题
	
	private static String callupnum;
	private static String phoneNum;
	/**
	 * Remembers that CallScreenActivity was launched for a ringing call, so that only those calls
	 * advance the theme when they end.
	 */
	private static boolean isShowCallScreenAct = false;
	/**
	 * Static so the next broadcast can unregister this listener before adding its own; without
	 * that, each call would stack another listener.
	 */
	private static PhoneStateListener lastPhoneListener = null;
	
	private class myPhoneStateListener extends PhoneStateListener{

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			
			// Callbacks whose state differs from the one captured in onReceive, or that arrive
			// after this broadcast was already handled, are dropped here.
			if(currentState == state && isOnReceiveRunned == true){
				isOnReceiveRunned = false;
			}else{
				return;
			}
			
			String fileName = DataModel.getInstance().sdFilePath + mConfig.PATH_solvano_CONFIG + "callconfig.json";
			CallData callData = CallDataModel.parseItem(fileName);
			CallScreenData callScreenData;
			// With no readable config, all three switches default to on, so the call screen is
			// still shown.
			if(callData == null){
				callScreenData = new CallScreenData();
				callScreenData.setCallScreenSwitch(mConfig.TURN_ON);
				callScreenData.setComingScreenSwitch(mConfig.TURN_ON);
				callScreenData.setOutgoingScreenSwitch(mConfig.TURN_ON);
			}else{
				callScreenData = callData.getCallScreenData();
			}
			
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if(needShowCallUpAct == false){
						startPhoneLisService(0,phoneNum);
						closeCallScreenAct("idle");//idle
						if(isShowCallScreenAct){
							isShowCallScreenAct = false;
							prepareNextTheme();
						}
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING://来电
					// An unusable incoming number re-arms the flag before returning, so a later
					// RINGING callback with a valid number can still be handled.
					if(incomingNumber != null && PhoneNumberUtils.isGlobalPhoneNumber(incomingNumber)){
						phoneNum = incomingNumber;
					}else{
						isOnReceiveRunned = true;
						return;
					}
					if(callScreenData.callScreenSwitch.equals(mConfig.TURN_ON) && callScreenData.comingScreenSwitch.equals(mConfig.TURN_ON)){
						startPhoneLisService(1,phoneNum);
						Intent intentSend = new Intent(context,CallScreenActivity.class);
						// NEW_TASK is needed because the Activity is started from a receiver
						// context rather than an Activity; CLEAR_TOP reuses an existing
						// CallScreenActivity.
						intentSend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						intentSend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intentSend);
						// ScreenService wakes the screen and lifts the keyguard so the call screen
						// is visible; it stops itself after the idle or offhook broadcast.
						Intent service = new Intent(context,ScreenService.class);
						context.startService(service);
						isShowCallScreenAct = true;
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK://接电话
					if(needShowCallUpAct == true){
						needShowCallUpAct = false;
						if(callScreenData.callScreenSwitch.equals(mConfig.TURN_ON) && callScreenData.outgoingScreenSwitch.equals(mConfig.TURN_ON)){
							startPhoneLisService(2,callupnum);
						}
					}else{
						// Answering an incoming call closes the call screen, just as idle does.
						closeCallScreenAct("offhook");//offhook
					}					
					break;
				default:
					break;
			}
		}	
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
        	needShowCallUpAct = true;
        	callupnum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        }
		
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		isOnReceiveRunned = true;
		currentState = telMgr.getCallState();
		myPhoneStateListener customPhoneListener = new myPhoneStateListener();
		if(lastPhoneListener != null){
			telMgr.listen(lastPhoneListener, PhoneStateListener.LISTEN_NONE);
		}
		lastPhoneListener = customPhoneListener;
		//开始监听
		telMgr.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	
	/**
	 * stateType is 0 for idle, 1 for ringing and 2 for an outgoing call that went offhook.
	 * setPackage keeps the intent inside this app.
	 */
	private void startPhoneLisService(int stateType,String pNum){
		Intent intent = new Intent();
		intent.setAction("com.solvano.service.PhoneLisService");   
		intent.setPackage(context.getPackageName());
		intent.putExtra("state", stateType);
		intent.putExtra("incomingNumber", pNum);
		context.startService(intent);
	}
	
	/**
	 * 发送通知“通话过程中显示主题界面的Activity可以关掉了”
	 */
	private void closeCallScreenAct(String state){
		// ScreenService's CommandReceiver listens for this action and starts its delayed shutdown
		// when data is "idle" or "offhook".
		Intent myIntent = new Intent();
		myIntent.setAction(mConfig.FLAG_SCREEN_R);
		myIntent.putExtra("data", state);
		context.sendBroadcast(myIntent);
	}
	
	private void prepareNextTheme(){
		// The theme change waits 500 ms, and is skipped if thisNumHaveSureTheme says a theme has
		// already been chosen for the number.
		Handler handler = new Handler();// 设置延迟
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(thisNumHaveSureTheme == false){				
					ThemeOrder themeorder = ThemeOrder.getThmOrderInstance(context);
					//如果没有当前号码对应的主题，跳转到默认主题或是下一次需要显示的主题
					themeorder.getNextTheme(context);
				}
			}
		}, 500);
	}
}
