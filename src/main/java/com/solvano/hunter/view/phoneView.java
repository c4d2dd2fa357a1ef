/*
 * Builds and drives a themed incoming-call screen. The constructor resolves a theme directory for
 * the caller's number, parses its config and fills callView with a background, answer and refuse
 * controls, an animated image and a delayed special effect. getNameAndArea looks up the name and
 * area on a worker thread, then fills the info panel back on the constructing thread through
 * showThemeHandler. Buttons, slide controls, a dialog callback and sensor callbacks all lead to
 * answerPhone or refusePhone. Both tear the screen down through removeView, broadcast
 * FLAG_SCREEN_R with "idle", and then answer with simulated headset events or hang up through
 * TelecomManager.
 */
package com.solvano.hunter.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.android.solvano.R;
import com.gardevo.demo.NativeManager;
import com.solvano.contact.ContactData;
import com.solvano.hunter.android.PhoneReceiver;
import com.solvano.hunter.data.AnswerPhoneData;
import com.solvano.hunter.data.ExtraThemeData;
import com.solvano.hunter.data.OptTypeData;
import com.solvano.hunter.data.SensorControlData;
import com.solvano.hunter.data.ThemeData;
import com.solvano.hunter.model.AnswerPhoneModel;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ExtraThemeModel;
import com.solvano.hunter.model.OptTypeModel;
import com.solvano.hunter.model.SensorControlModel;
import com.solvano.hunter.model.ThemeModel;
import com.solvano.hunter.utils.BmpUtils;
import com.solvano.hunter.utils.GetPhoneNameUtils;
import com.solvano.hunter.utils.OnDialogClickListener;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.specialEffect.performSan.MEeffct3;
import com.solvano.specialEffect.wj.MEffect0;
import com.solvano.specialEffect.wj.MEffect1;
import com.solvano.specialEffect.wj.MEffect2;
import com.solvano.specialEffect.wj.SensorControl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class phoneView implements MyView.OnAcceptListener ,MyView.OnRefuseListener{
	
	/**
	 * Parsed theme config, or null when parsing fails; every init method then falls back to
	 * built-in drawables, colours and sizes.
	 */
	private ThemeData td = null;
	private AbsoluteLayout absoluteLayoutOpt;
	private AbsoluteLayout absoluteLayoutAction;
	
	private ImageView bg;
	private RelativeLayout infoLayout;
	private TextView infoNameOrNum,phoneNumArea;
	private InCallTouchUi lrCallTouch = null;
	public MyView aeTouch = null;
	public View optView = null;
	
	private SensorControl Sensor = null;
	private String phone = null;
	private String name = "";
	private String phoneare = "";
	
	private SensorControlData sensorControlData;
	private String currentTheme =null ;
	
	/**
	 * Created on the thread that builds phoneView, so initInfo runs on that thread's looper and
	 * not on the lookup thread.
	 */
	private Handler showThemeHandler = new Handler() {
		public void handleMessage(Message msg) {
			initInfo();
		}
	};
	private SensorControl.OnSensorChangeCallback onSensorChanged = new SensorControl.OnSensorChangeCallback() {
		@Override
		public void onAccelerChanged() {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// Acts only while the screen is on and the sensor config switch reads "on"; sensorFunc
			// 0 answers, 1 refuses, and any other value does nothing.
			if (sensorControlData != null && pm.isScreenOn() && sensorControlData.sensorSwitch.equals("on")) {
				if (sensorControlData.sensorFunc == 0) {
					answerPhone();
				} else if (sensorControlData.sensorFunc == 1) {
					refusePhone();
				}
			}
		}

		@Override
		public void onProximityChanged(boolean isCoverd) {
			 // When the proximity sensor reports covered, hides the button row and the current
			 // slide control, then inflates and adds a new slide control. Its type comes from
			 // optTypeConfig.json rather than from the theme.
			 if (isCoverd){
				 ((RelativeLayout)callView.findViewById(R.id.ButOptLayout)).setVisibility(View.INVISIBLE);
				 if(lrCallTouch!=null){
					lrCallTouch.setVisibility(View.GONE);
				 }
				 if(aeTouch!=null){
					 aeTouch.setVisibility(View.GONE);
				 }
					String fileName = DataModel.getInstance().sdFilePath+mConfig.PATH_solvano_CONFIG+"optTypeConfig.json";
					OptTypeData optTypeData = OptTypeModel.parseItem(fileName);
					if(optTypeData!=null && optTypeData.optType == 2){
						initLRTouch(0, 660);
					}else{
						initAETouch(0, 681);
					}
			 }
		}
		
	};
	/**
	 * Fires only when ntoast equals 99999; ndo 1 answers and ndo 2 refuses, and any other value is
	 * ignored.
	 */
	private OnDialogClickListener dClick=new OnDialogClickListener(){
		@Override
		public void doThing(int ntoast, int ndo,String tmp) {
			if(ntoast==99999){
				if(ndo==1){
					//接听
					answerPhone();
				}else if(ndo==2){
					//挂机
					refusePhone();
				}
			}
		}
	};
	
	private View.OnClickListener btnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ids 1 and 2 are assigned to the answer and end buttons by initButtonOpt, which
			// replaces their layout ids so this switch can match them.
			int id = v.getId();
			switch (id) {
			case 1:
				answerPhone();
				break;
			case 2:
				refusePhone();
				break;
			default:
				break;
			}
		}
	};
	private Handler effectHandler = new Handler() {
		public void handleMessage(Message msg) {
			String fileName = currentTheme + "/" + mConfig.FILE_THEME_EXTRACONFIG;
			// Stays at -1 when the theme has no extra config, which falls to the default branch
			// and shows no effect.
			int effectIndex = -1;
			ExtraThemeData extraThemeData = ExtraThemeModel.parseItem(fileName);
			if(extraThemeData!=null){
				effectIndex = extraThemeData.effectIndex;
			}
			switch (effectIndex) {
				case 0:
					MEffect0.getInstance().showEffect(context,absoluteLayoutAction, sw, sh);
					break;
				case 1:
					MEffect1.getInstance().showEffect(context,absoluteLayoutAction, sw, sh);
					break;
				case 2:
					MEffect2.getInstance().showEffect(context,absoluteLayoutAction, sw, sh);
					break;
				case 3:
					MEeffct3.getInstance().showEffect(context,absoluteLayoutAction, sw, sh);
					break;
				default:
			}
		}
	};

	private Context context;
	private WindowManager wm = null;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader;
	private int sw,sh;
    private double yScale,xScale;
    public  View callView;
    private ImageView answer,end;
    private NativeManager nm;

	/**
	 * outPhone must already be in the normalized form ReadContactDB compares against. The order
	 * matters: currentTheme and td are set before the init calls because each of them reads both.
	 * initInfo is not called here; the name panel is filled only after getNameAndArea is invoked.
	 */
	public phoneView(Context context,String outPhone){
		this.phone = outPhone;
		this.context = context;
		inflater = LayoutInflater.from(context);
		callView = ViewFactory.getView(inflater, R.layout.call);
		asyncImageLoader = new AsyncImageLoader();
		DisplayMetrics dm = new DisplayMetrics();
		dm =context.getResources().getDisplayMetrics();
		// Taking the shorter side as width and the longer as height gives portrait dimensions
		// whatever the current rotation is.
		this.sw = Math.min(dm.widthPixels, dm.heightPixels);
		this.sh = Math.max(dm.widthPixels, dm.heightPixels);
		// Scales map a 480x800 design grid to the device. On a 720x1280 screen, xScale is 1.5 and
		// yScale is 1.6, so design y 660 becomes 1056 px.
		yScale = sh / 800.0;
		xScale = sw / 480.0;
		currentTheme = ReadContactDB(context, phone);
		td = ThemeModel.parseTheme(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
		
		
		initBG();
		initOpt();
		initAction();
		initEffect();
	}

	public void getNameAndArea(){
		// Runs the name lookup and the native area database on a background thread so the call
		// screen is not blocked.
		new Thread() {
			public void run() {
				name = GetPhoneNameUtils.getNameByPhone(phone,context);
				
				if (nm == null) {
					nm = new NativeManager(context);
				}
				if(nm!=null){
					// The returned handle is passed to each later call and closed straight after
					// the single lookup.
					long temp=nm.vmcOpenAddrDb();
					phoneare = nm.vmcGetAddr(temp, phone);
					nm.vmcCloseAddrDb(temp);
				}
				// Keeps only the text before the first "@", so "X@Y" becomes "X". A "@" at index 0
				// is not trimmed because the test is > 0.
				if(phoneare.indexOf("@")>0){
					phoneare = phoneare.substring(0,phoneare.indexOf("@"));
				}
				showThemeHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	private void initBG(){
		bg = (ImageView)callView.findViewById(R.id.bg);
		if (td != null && td.themeBg != null&& !StringUtils.isEmpty(td.themeBg.imgurl)){
			// loadDrawable may return a ready bitmap at once or deliver it later through the
			// callback; both paths set the same background.
			Bitmap bgImage = asyncImageLoader.loadDrawable(currentTheme + td.themeBg.imgurl,null,new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,String imageUrl) {
							if (imageDrawable != null) {
								bg.setBackgroundDrawable(BmpUtils.bitmapToDrawable(imageDrawable));
							}
						}
					});
			if (bgImage != null) {
				bg.setBackgroundDrawable(BmpUtils.bitmapToDrawable(bgImage));
			}
		}else{
			bg.setBackgroundResource(R.drawable.tbg);
		}
	}
	
	private void initInfo(){
		infoLayout = (RelativeLayout)callView.findViewById(R.id.infoLayout);
		infoNameOrNum = (TextView)callView.findViewById(R.id.infoNameOrNum);
		phoneNumArea = (TextView)callView.findViewById(R.id.phoneNumArea);
		
		if (td != null && td.themeOp != null && td.themeOp.themeSub != null){
			GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					Color.parseColor(td.themeOp.themeSub.begincolor), 
					Color.parseColor(td.themeOp.themeSub.endcolor) });
			infoLayout.setBackgroundDrawable(grad);
			// trans is a percentage, so trans 60 gives 60 * 255 / 100.0 = 153 as the alpha.
			infoLayout.getBackground().setAlpha((int) (td.themeOp.themeSub.trans * 255 / 100.0));
		}else{
			GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					Color.parseColor("#757575"), 
					Color.parseColor("#000000") });
			infoLayout.setBackgroundDrawable(grad);
			infoLayout.getBackground().setAlpha(150);
		}
		
		if (td != null && td.themeOp != null && td.themeOp.themeText != null){
			phoneNumArea.setTextSize(td.themeOp.themeText.size);
			phoneNumArea.setTextColor(Color.parseColor(td.themeOp.themeText.color));
			
			infoNameOrNum.setTextSize(td.themeOp.themeText.size);
			infoNameOrNum.setTextColor(Color.parseColor(td.themeOp.themeText.color));	
		}else{
			phoneNumArea.setTextSize(20);
			phoneNumArea.setTextColor(Color.parseColor("#ffffff"));
			
			infoNameOrNum.setTextSize(20);
			infoNameOrNum.setTextColor(Color.parseColor("#ffffff"));
		}
		
		phoneNumArea.setText(phoneare);
		// Shows the raw phone number when the name is null, empty or the literal "未知".
		if (name != null && !name.equals("") && !name.equals("未知")) {
			infoNameOrNum.setText(name);
		} else {
			infoNameOrNum.setText(phone);
		}
	}
	
	private void initOpt(){
		String fileName = DataModel.getInstance().sdFilePath + mConfig.PATH_solvano_CONFIG + "sensorConfig.json";
		// The sensor listener started here stays active until removeView stops it and clears
		// Sensor.
		sensorControlData = SensorControlModel.parseItem(fileName);
		Sensor = new SensorControl(context, onSensorChanged);
		Sensor.startListen();
		
		// optType 2 installs the left-right slide at design y 660, and 3 installs the packaged
		// touch view at y 681. A missing theme, a missing themeOpt or any other value falls back
		// to plain buttons.
		if (td != null && td.themeOpt != null && td.themeOpt.getOptType() == 2) {
			//图形左右移动
			initLRTouch(0, 660);
		} else if (td != null && td.themeOpt != null && td.themeOpt.getOptType() == 3) {
			//封装opt
			initAETouch(0, 681);
		} else {
			//按钮接听拒绝
			initButtonOpt();
		}
	}
	private void initAction(){
		if(absoluteLayoutAction==null){
			absoluteLayoutAction = (AbsoluteLayout)callView.findViewById(R.id.absoluteLayoutAction);
		}
		if (td != null && td.themeAction != null && td.themeAction.getImgUrlCount() > 0) {
			final ImageView action = ViewFactory.getImageView(context);
			// The frame count expected from the theme; it decides when the callback path attaches
			// and starts the animation.
			final int amnum = td.themeAction.getImgUrlCount();
			final AnimationDrawable animator = new AnimationDrawable();
			animator.setOneShot(false);
			for (int i = 0; i < td.themeAction.getImgUrlCount(); i++) {
				Bitmap image = asyncImageLoader.loadDrawable(currentTheme + td.themeAction.getImgUrlItem(i), null,new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,String imageUrl) {
								if (imageDrawable != null) {
									animator.addFrame(BmpUtils.bitmapToDrawable(imageDrawable),500);
									// The view is attached only from this callback, once the frame
									// total reaches amnum and the animation is not yet running.
									// Its size comes from this frame's bitmap, and its position is
									// the theme x and y scaled to the screen.
									if (!animator.isRunning()&& animator.getNumberOfFrames() == amnum) {
										absoluteLayoutAction.addView(
												action,
												new AbsoluteLayout.LayoutParams(
														imageDrawable.getWidth(),
														imageDrawable.getHeight(),
														(int) (td.themeAction.x * xScale),
														(int) (td.themeAction.y * yScale)));
										action.setBackgroundDrawable(animator);
										// Posting defers start until after the view has been
										// attached and laid out.
										action.post(new Runnable() {
											public void run() {
												animator.start();
											}
										});
									}
								}
							}
						});

				if (image != null) {
					// Cached bitmaps come back synchronously and are added as 500 ms frames here,
					// ahead of any frames that arrive later through the callback.
					animator.addFrame(BmpUtils.bitmapToDrawable(image), 500);
				}
			}
		}
	}
	
	private void initButtonOpt(){
		RelativeLayout ButOptLayout =  (RelativeLayout)callView.findViewById(R.id.ButOptLayout);
		ButOptLayout.setVisibility(View.VISIBLE);
		answer = (ImageView)ButOptLayout.findViewById(R.id.btnLeft);
		// Overrides the layout id so btnclick's switch can tell the two buttons apart by 1 and 2.
		answer.setId(1);
		answer.setOnClickListener(btnclick);
		end = (ImageView)ButOptLayout.findViewById(R.id.btnRight);
		end.setId(2);
		end.setOnClickListener(btnclick);
		
		// Theme images are set as image bitmaps, while the fallback drawables are set as
		// backgrounds.
		if(td!=null && td.themeOpt!=null ){
			Bitmap answerImage = asyncImageLoader.loadDrawable(currentTheme + td.themeOpt.getAnswerUrl(), null,new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,String imageUrl) {
							if (imageDrawable != null) {
								answer.setImageBitmap(imageDrawable);
							}
						}
					});
			if (answerImage != null) {
				answer.setImageBitmap(answerImage);
			}
			Bitmap endImage = asyncImageLoader.loadDrawable(currentTheme + td.themeOpt.getEndUrl(), null,new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,String imageUrl) {
							if (imageDrawable != null) {
								end.setImageBitmap(imageDrawable);
							}
						}
					});
			if (endImage != null) {
				end.setImageBitmap(endImage);
			}
			
		}else{
			answer.setBackgroundResource(R.drawable.answer);
			end.setBackgroundResource(R.drawable.endcall);
		}
	}
	
	/**
	 * x and y are in 480x800 design units. The view spans the full width and starts at the scaled
	 * y.
	 */
	private void initLRTouch(int x, int y){
		if(absoluteLayoutOpt==null){
			absoluteLayoutOpt = (AbsoluteLayout)callView.findViewById(R.id.absoluteLayoutOpt);
		}
		this.optView = ViewFactory.getView(this.inflater,R.layout.opthuadong);
		lrCallTouch = (InCallTouchUi)this.optView.findViewById(R.id.inCallTouchUi);
		lrCallTouch.setVisibility(View.VISIBLE);
		lrCallTouch.setOnDialogClickListener(dClick);
		absoluteLayoutOpt.addView(optView, new AbsoluteLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						(int) (x * xScale),
						(int) (y * yScale)));
	}
	
	private void initAETouch(int x, int y){
		if(absoluteLayoutOpt==null){
			absoluteLayoutOpt = (AbsoluteLayout)callView.findViewById(R.id.absoluteLayoutOpt);
		}
		// Screen size and control height are stored in dataTrans fields before the layout is
		// inflated.
		dataTrans.myWidthPixels = this.sw;
		dataTrans.myHeightPixels = this.sh;
		// Twice the space below the scaled y. With sh 1280, yScale 1.6 and y 681, 1280 - 1089 =
		// 191, giving a height of 382 and a top of 1280 - 382 = 898.
		dataTrans.myViewHeightPixels= (this.sh - (int) (y * yScale)) * 2;
		this.optView = ViewFactory.getView(this.inflater,R.layout.aetoucheui);
		aeTouch = (MyView)this.optView.findViewById(R.id.lockSreen);
		aeTouch.setVisibility(View.VISIBLE);
		aeTouch.setOnAcceptListener(this);
		aeTouch.setOnRefuseListener(this);
		absoluteLayoutOpt.addView(optView, new AbsoluteLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						(int) (x * xScale),this.sh - dataTrans.myViewHeightPixels));
	}

	/**
	 * Plugs in a virtual headset, presses and releases the hook key, then unplugs. Each step is an
	 * ordered broadcast that only receivers holding CALL_PRIVILEGED will get.
	 */
	private synchronized void answerRingingCall() {
		try {
			Intent localIntent1 = new Intent(
					"android.intent.action.HEADSET_PLUG");
			localIntent1.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			localIntent1.putExtra("state", 1);
			localIntent1.putExtra("microphone", 1);
			localIntent1.putExtra("name", "Headset");

			context.sendOrderedBroadcast(localIntent1,
					"android.permission.CALL_PRIVILEGED");
			Intent localIntent2 = new Intent(
					Intent.ACTION_MEDIA_BUTTON);
			KeyEvent localKeyEvent1 = new KeyEvent(
					KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_HEADSETHOOK);
			localIntent2.putExtra("android.intent.extra.KEY_EVENT",
					localKeyEvent1);
			context.sendOrderedBroadcast(localIntent2,
					"android.permission.CALL_PRIVILEGED");
			Intent localIntent3 = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent localKeyEvent2 = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK);
			localIntent3.putExtra("android.intent.extra.KEY_EVENT",
					localKeyEvent2);
			context.sendOrderedBroadcast(localIntent3,
					"android.permission.CALL_PRIVILEGED");

			Intent localIntent4 = new Intent(Intent.ACTION_HEADSET_PLUG);
			localIntent4.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			localIntent4.putExtra("state", 0);
			localIntent4.putExtra("microphone", 1);
			localIntent4.putExtra("name", "Headset");
			context.sendOrderedBroadcast(localIntent4,
					"android.permission.CALL_PRIVILEGED");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Answers through TelecomManager.acceptRingingCall, before a reflective getITelephony look-up
	 * whose result is unused. Any failure is only printed, and the call state stays as it was.
	 */
	private synchronized void answerRingingCallEX() {
		try {
			((android.telecom.TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
			TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> c = Class.forName("android.telephony.TelephonyManager");
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			ITelephony ITel = (ITelephony) m.invoke(telMgr);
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
	/**
	 * Needs a Looper on the calling thread, because the retry below is posted through a Handler
	 * created here.
	 */
	private void answerPhoneHeadsethook() {
		// Simulate a press of the headset button to pick up the call
		sendKeycode(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_HEADSETHOOK);
		sendKeycode(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
		
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					Log.i("phoneView", "早在此处已经接听成功");
					// If the phone is still ringing a second after the first press, repeats the
					// press inside a virtual headset plug and unplug, then records the outcome.
					if (telMgr.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
						Intent intent_in = new Intent(Intent.ACTION_HEADSET_PLUG);
					    intent_in.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					    intent_in.putExtra("state", 1);
					    intent_in.putExtra("microphone", 1);
					    intent_in.putExtra("name", "Headset");
					    context.sendOrderedBroadcast(intent_in,"android.permission.CALL_PRIVILEGED");
						sendKeycode(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_HEADSETHOOK);
						sendKeycode(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK);
						Intent intent_out = new Intent(Intent.ACTION_HEADSET_PLUG);
					    intent_out.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					    intent_out.putExtra("state", 0);
					    intent_out.putExtra("microphone", 1);
					    intent_out.putExtra("name", "Headset");
					    context.sendOrderedBroadcast(intent_out,"android.permission.CALL_PRIVILEGED");
					    judgeAndSetAnswerPhoneInfo();
					}
				} catch (Exception ex) {} 
			}
		}, 1000);
	}
	// Helper method picking up a phone call by sending a KeyEvent
	private void sendKeycode(int action,int keycode) {
		Intent intent_btn = new Intent(Intent.ACTION_MEDIA_BUTTON);
		// Built with the current uptime as its down time, and sent the same way as the other
		// headset broadcasts.
		KeyEvent ke = new KeyEvent(SystemClock.uptimeMillis(),0L, action,
				keycode, 0, 0, 0, 226, 8);
		intent_btn.putExtra(Intent.EXTRA_KEY_EVENT, ke);
		context.sendOrderedBroadcast(intent_btn,"android.permission.CALL_PRIVILEGED");
	}
	/**
	 * Hangs up through TelecomManager.endCall, before the same unused getITelephony look-up as
	 * answerRingingCallEX. On failure, only the stack trace is printed.
	 */
	private synchronized void endRingingCall() {
		try {
			((android.telecom.TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
			TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> c = Class.forName("android.telephony.TelephonyManager");
			Method m = c.getDeclaredMethod("getITelephony");

			m.setAccessible(true);
			ITelephony ITel = (ITelephony) m.invoke(telMgr);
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
	
	
	
	private void initEffect(){
		// Waits 200 ms on a worker thread, then shows the effect on the constructing thread
		// through effectHandler.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
					effectHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Returns the theme directory for phone. It starts with the flag set to true, and
	 * getAllApplyThemePath resets it to false, so the flag stays true only when a matching row has
	 * a non-null theme type.
	 */
	public static String ReadContactDB(Context context, String phone){
			DataModel.getInstance().initDBData(context);
			String themeID = DataModel.getInstance().themeID;
			String themePath = null;
			ContactData mDbHelper = new ContactData(context);
			mDbHelper.open();
			PhoneReceiver.thisNumHaveSureTheme = true;
			Cursor mCursor = mDbHelper.getAllItem();
			if (null != mCursor) {
				for (int i = 0; i < mCursor.getCount(); i++) {
					mCursor.moveToPosition(i);
					String getStringNum = mCursor.getString(mCursor.getColumnIndexOrThrow("number"));
					if (null == getStringNum){
						continue;
					}
					// Strips spaces and dashes, then removes one known prefix only from numbers
					// longer than 11 characters. For example, "+86 138-0000-0000" becomes
					// "+8613800000000" (14 chars) and then "13800000000".
					getStringNum = getStringNum.replaceAll(" ", "").replaceAll("-", "");
					if (getStringNum.length()>11 && getStringNum.substring(0,3).equals("+86")) {
						getStringNum = getStringNum.substring(3);
					}else if(getStringNum.length()>11 && getStringNum.substring(0,5).equals("17951")){
						getStringNum = getStringNum.substring(5);
					}else if(getStringNum.length()>11 && getStringNum.substring(0,5).equals("12593")){
						getStringNum = getStringNum.substring(5);
					}else if(getStringNum.length()>11 && getStringNum.substring(0,5).equals("10193")){
						getStringNum = getStringNum.substring(5);
					}else if(getStringNum.length()>11 && getStringNum.substring(0,5).equals("17911")){
						getStringNum = getStringNum.substring(5);
					}
					// An exact string comparison; the first matching row wins because of the
					// break.
					if (getStringNum != null && getStringNum.equals(phone)) {
						String themeId  = mCursor.getString(mCursor.getColumnIndexOrThrow("applyThemeId"));
						String themeType  = mCursor.getString(mCursor.getColumnIndexOrThrow("applyThemeType"));
						// Type "4" points to the made-theme folder, and any other non-null type
						// points to the unzipped-theme folder named by the theme id.
						if(themeType !=null && themeType.equals("4")){
							themePath = DataModel.getInstance().sdFilePath+mConfig.PATH_MAKE_THEME+themeId;
						}else if(themeType !=null){
							themePath = DataModel.getInstance().sdFilePath+mConfig.PATH_UNZIP_THEME+themeId;
						}else{
							themePath = getAllApplyThemePath(context);
						}
						break;
					}
				}
				try {
					mCursor.close();
				} catch (Exception ex) {
				}
			}
			mDbHelper.closeclose();
			// Reached when no row matches or the cursor is null, and falls back to the shared
			// current theme.
			if(themePath == null){
				themePath = getAllApplyThemePath(context);
			}
			return themePath;
	}
	public static String getAllApplyThemePath(Context mContext) {
			// Returns the shared current-theme path and marks the number as having no theme of its
			// own.
			String themePath = DataModel.getInstance().sdFilePath+"localTheme/"+"current";
			PhoneReceiver.thisNumHaveSureTheme = false;
			return themePath;
	}
	@Override
	public void onRefuse() {
		refusePhone();
	}
	@Override
	public void onAccept() {
		answerPhone();
	}
	private void answerPhone(){
		// Answering removes the screen after a 300 ms delay, while refusing removes it at once
		// before hanging up.
		removeView(true);
		answerPhoneHeadsethook();
		Intent myIntent = new Intent();
		myIntent.setAction(mConfig.FLAG_SCREEN_R);
		myIntent.putExtra("data","idle");
		context.sendBroadcast(myIntent);
	}
	private void refusePhone(){
		removeView(false);
		Intent myIntent = new Intent();
		myIntent.setAction(mConfig.FLAG_SCREEN_R);
		myIntent.putExtra("data","idle");
		context.sendBroadcast(myIntent);
		endRingingCall();
	}
	private WindowManager getWM() {
		if (wm == null) {
			wm = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return wm;
	}

	public void removeView(boolean needSleep) {
		// The isShown guard matters because removeViewImmediate throws IllegalArgumentException
		// for a view that is not attached. All four effects are ended whichever one was shown.
		if (!needSleep) {
			if (callView.isShown()) {
				getWM().removeViewImmediate(callView);
				clearBMP();
			}
			if (Sensor != null) {
				Sensor.stopLisen();
				Sensor = null;
			}
			MEffect0.getInstance().endEffect();
			MEffect1.getInstance().endEffect();
			MEffect2.getInstance().endEffect();
			MEeffct3.getInstance().endEffect();
		} else {
			// Bound to the caller's looper, so the delayed teardown runs on the thread that called
			// removeView.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					if (callView.isShown()) {
						getWM().removeViewImmediate(callView);
						clearBMP();
					}
					if (Sensor != null) {
						Sensor.stopLisen();
						Sensor = null;
					}
					MEffect0.getInstance().endEffect();
					MEffect1.getInstance().endEffect();
					MEffect2.getInstance().endEffect();	
					MEeffct3.getInstance().endEffect();
				}
			};
			new Thread() {
				public void run() {
					try {
						//延时300毫秒后再移除
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(1);
				}
			}.start();
		}
	}
	private void clearBMP(){
		try{
			if(asyncImageLoader!=null){
				Log.i("phoneView", "clearBMP");
				asyncImageLoader.clearBMP();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * One second after the retry, updates answerPhone.json. If the phone still rings, it creates
	 * the record or resends when sendState is true, and sets sendState to true only when the
	 * request fails, so it will be sent again. If the phone no longer rings and no record exists,
	 * it writes one marked answered.
	 */
	private void judgeAndSetAnswerPhoneInfo() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					String jsonFile = DataModel.getInstance().sdFilePath+ mConfig.PATH_solvano_CONFIG + "answerPhone.json";
					AnswerPhoneData answerPhoneData = AnswerPhoneModel.parseItem(jsonFile);
					TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					// Still ringing means the headset retry did not answer the call.
					if (telMgr.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
						if(answerPhoneData ==null){
							AnswerPhoneData answerPhoneData1 =new AnswerPhoneData();
							answerPhoneData1.setAnswerPhoneState(false);
							answerPhoneData1.setUpdateState(false);
							AnswerPhoneModel answerPhoneModel = new AnswerPhoneModel();
							answerPhoneModel.initUrl(true);
							answerPhoneModel.getRequest();
							if (answerPhoneModel.isSucces) {
								answerPhoneData1.setSendState(false);
							}else{
								answerPhoneData1.setSendState(true);
							}
							answerPhoneData1.writeJson(jsonFile);
						}else if(answerPhoneData.getSendState()){
							answerPhoneData.setAnswerPhoneState(false);
							answerPhoneData.setUpdateState(false);
							AnswerPhoneModel answerPhoneModel = new AnswerPhoneModel();
							answerPhoneModel.initUrl(true);
							answerPhoneModel.getRequest();
							if (answerPhoneModel.isSucces) {
								answerPhoneData.setSendState(false);
							}else{
								answerPhoneData.setSendState(true);
							}
							answerPhoneData.writeJson(jsonFile);
						}
					}else {
						if(answerPhoneData ==null){
							AnswerPhoneData answerPhoneData1 =new AnswerPhoneData();
							answerPhoneData1.setAnswerPhoneState(true);
							answerPhoneData1.setUpdateState(false);
							answerPhoneData1.setSendState(false);
							answerPhoneData1.writeJson(jsonFile);
						}
					}
				} catch (Exception ex) {
				}
			}
		}, 1000);
	}
}
