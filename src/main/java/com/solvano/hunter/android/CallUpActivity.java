/*
 * Shows an in-call screen for the number passed in the callupnum extra, with the keyguard disabled
 * and a background taken from that contact's theme or the global theme. A worker thread looks up
 * the contact name and region, then posts to a main-thread handler that fills in the text. The
 * static wantToStopFlag controls leaving: onPause relaunches the screen unless a button, the close
 * broadcast or onDestroy has set it, and onResume clears it again. Buttons toggle the speaker,
 * open contacts, close the screen or end the call.
 */
package com.solvano.hunter.android;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.android.solvano.R;
import com.gardevo.demo.NativeManager;
import com.solvano.contact.ContactData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.BmpUtils;
import com.solvano.hunter.utils.GetPhoneNameUtils;
import com.solvano.hunter.utils.MyAudioManager;
import com.solvano.hunter.utils.mConfig;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallUpActivity extends Activity implements OnClickListener {
	private Button btn_callup_contact;
	private Button btn_callup_keybord;
	private Button btn_callup_sound;
	private Button btn_callup_calldown;
	private TextView tv_callup_name_num;
	private TextView tv_callup_address;
	private CloseCallUpActivityReceiver closeCallUpActivityReceiver;

	// 背景相关
	private AbsoluteLayout bgLayout;

	private String callupnum;
	private String callupname;
	private String callupaddress;

	private MyAudioManager myAudioManager;
	private NativeManager nm;

	private Handler handler;

	/**
	 * Guard the analytics pause and resume calls so each is reported at most once per instance,
	 * however often the screen is paused and resumed.
	 */
	private boolean flagPauseFirst;
	private boolean flagResumeFirst;

	private KeyguardManager mKeyguardManager = null;
	private KeyguardLock mKeyguardLock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callup);

		flagPauseFirst = true;
		flagResumeFirst = true;

		// 点亮屏幕
		// 实例化电源管理以及解锁对象
		mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// The lock is re-enabled in onDestroy; until then the keyguard stays disabled.
		mKeyguardLock = mKeyguardManager.newKeyguardLock("solvanoCallUpActivity");
		mKeyguardLock.disableKeyguard();

		callupnum = getIntent().getStringExtra("callupnum");
		// Created on the main thread, so messages posted by the lookup thread touch the views
		// there; the message itself carries nothing, and the fields written by the thread are read
		// instead.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// A null name or the placeholder string means no contact matched, so the raw
				// number is shown instead.
				if (callupname != null && !callupname.equals("未知")) {
					tv_callup_name_num.setText(callupname);
				} else {
					tv_callup_name_num.setText(callupnum);
				}
				tv_callup_address.setText(callupaddress);
			}
		};

        init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unless a deliberate exit set the flag, pausing starts this activity again with CLEAR_TOP
		// so it comes back to the front.
		if (!wantToStopFlag)
		{
			Intent intentSend = new Intent(CallUpActivity.this,
					CallUpActivity.class);
			intentSend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentSend);
		}


		if (flagPauseFirst) {
			flagPauseFirst = false;
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume, so a flag set before opening contacts covers only that one
		// pause.
		wantToStopFlag = false;
		if (flagResumeFirst) {
			MobclickAgent.onResume(this);
			flagResumeFirst = false;
		}
	}

	/**
	 * Empty override: the back key does nothing, so the screen can only be left through its
	 * buttons, the close broadcast or the call-state paths.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		// The flag is static and shared by all instances, so setting it here also affects
		// whichever instance pauses next, until one resumes.
		unregisterReceiver(closeCallUpActivityReceiver);
		wantToStopFlag = true;
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardManager = null;
		}
		super.onDestroy();
	}

	private void init() {

		// 背景设置
		intView();
		tv_callup_name_num = (TextView) findViewById(R.id.callup_name_num);
		tv_callup_address = (TextView) findViewById(R.id.callup_address);

		btn_callup_sound = (Button) findViewById(R.id.btn_callup_sound);
		btn_callup_keybord = (Button) findViewById(R.id.btn_callup_keybord);
		btn_callup_contact = (Button) findViewById(R.id.btn_callup_contact);
		btn_callup_calldown = (Button) findViewById(R.id.btn_callup_calldown);

		btn_callup_calldown.setOnClickListener(this);
		btn_callup_contact.setOnClickListener(this);
		btn_callup_sound.setOnClickListener(this);
		btn_callup_keybord.setOnClickListener(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("close.CallUpActivity");
		closeCallUpActivityReceiver = new CloseCallUpActivityReceiver();
		registerReceiver(closeCallUpActivityReceiver, intentFilter);
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();

				String tmpNum = callupnum;
				// With no number the handler still runs, and setText with the null fields leaves
				// both views empty.
				if (tmpNum == null) {
					handler.sendEmptyMessage(0);
					return;
				}
				// Spaces and dashes are stripped, and a leading +86 is dropped only when the
				// result is longer than 11 characters, e.g. "+86 100-0000-0000" becomes
				// "+8610000000000" (14 characters) and then "10000000000".
				tmpNum = tmpNum.replaceAll(" ", "");
				tmpNum = tmpNum.replaceAll("-", "");
				if (tmpNum.length() > 11
						&& tmpNum.substring(0, 3).equals("+86")) {
					tmpNum = tmpNum.substring(3);
				}

				callupname = GetPhoneNameUtils.getNameByPhone(tmpNum,
						CallUpActivity.this);

				nm = new NativeManager(CallUpActivity.this);
				long temp = nm.vmcOpenAddrDb();
				callupaddress = nm.vmcGetAddr(temp, tmpNum);
				// Keeps only the part before the first @ when that @ is not the first character,
				// e.g. "abc@def" becomes "abc"; an @ at index 0 leaves the string whole.
				if (callupaddress.indexOf("@") > 0)
					callupaddress = callupaddress.substring(0,
							callupaddress.indexOf("@"));
				nm.vmcCloseAddrDb(temp);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// The button's selected state doubles as the speaker state: an unselected button turns the
		// speaker on and becomes selected.
		boolean bl = v.isSelected();
		switch (v.getId()) {
		case R.id.btn_callup_sound:
			// The audio helper is created on the first speaker press and reused after that.
			if (myAudioManager == null) {
				myAudioManager = new MyAudioManager(
						getSystemService(Context.AUDIO_SERVICE), this);
			}
			if (!bl) {
				btn_callup_sound.setSelected(true);
				myAudioManager.openSpeaker();
			} else {
				btn_callup_sound.setSelected(false);
				myAudioManager.closeSpeaker();
			}
			break;
		case R.id.btn_callup_contact:
			// Set so the pause caused by opening contacts does not bring this screen back on top.
			wantToStopFlag = true;
			Intent intentContact = new Intent();
			intentContact.setAction(Intent.ACTION_VIEW);
			intentContact.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivity(intentContact);

			break;
		case R.id.btn_callup_keybord:
			wantToStopFlag = true;
			finish();
			break;
		case R.id.btn_callup_calldown:
			wantToStopFlag = true;
			endRingingCall();
			break;
		default:
			break;
		}
	}

	/**
	 * Finishes the screen, then asks TelecomManager to end the call; the reflective steps that
	 * follow can throw the checked exceptions below, each of which is only printed.
	 */
	private synchronized void endRingingCall() {
		wantToStopFlag = true;
		this.finish();
		try {
			((android.telecom.TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
			TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> c = Class
					.forName("android.telephony.TelephonyManager");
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

	private void intView() {
		bgLayout = (AbsoluteLayout) findViewById(R.id.callup_absoluteBG);
		// The contact lookup uses the raw extra, not the stripped form used by the lookup thread,
		// so a formatted number only matches a stored number that also has no spaces or dashes.
		String currentTheme = ReadContactDB(callupnum);
		intBG(currentTheme);
	}

	private void intBG(String currentTheme) {
		// Expects an image named bg inside the theme's bg folder; if it is missing or cannot be
		// decoded, the bundled default background is used.
		Bitmap drawable = BitmapFactory.decodeFile(currentTheme + "/bg/bg", null);
		if (drawable != null) {
			bgLayout.setBackgroundDrawable(BmpUtils
					.bitmapToDrawable(drawable));
		} else {
			bgLayout.setBackgroundResource(R.drawable.tbg);
		}
	}

	/**
	 * Scans every contact row for a number equal to phone once spaces and dashes are removed, and
	 * builds the path from the first match: type "4" uses the made-theme folder, any other
	 * non-null type uses the unzipped-theme folder, and a null type or no match uses the global
	 * theme. PhoneReceiver.thisNumHaveSureTheme is set true on entry and false whenever the global
	 * theme is chosen.
	 */
	private String ReadContactDB(String phone) {
		String themePath = null;
		// 初始化联系人数据库
		ContactData mDbHelper = new ContactData(this);
		// 打开数据库
		mDbHelper.open();

		PhoneReceiver.thisNumHaveSureTheme = true;
		// 搜索数据
		Cursor mCursor = mDbHelper.getAllItem();
		if (mCursor != null) {
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				String getStringNum = mCursor.getString(mCursor.getColumnIndexOrThrow("number"));
				if (getStringNum == null) {
					continue;
				}
				getStringNum = getStringNum.replaceAll(" ", "");
				getStringNum = getStringNum.replaceAll("-", "");
				if (getStringNum != null && getStringNum.equals(phone)) {
					// 通过电话号码，获取它所在的数据库联系人的标识,
					// 根据联系人标识获取联系人主题标识,根据标识获取主题数据数据
					String themeId = mCursor.getString(mCursor.getColumnIndexOrThrow("applyThemeId"));
					String themeType = mCursor.getString(mCursor.getColumnIndexOrThrow("applyThemeType"));
					if (themeType != null && themeType.equals("4")) {
						themePath = DataModel.getInstance().sdFilePath
								+ mConfig.PATH_MAKE_THEME
								+ themeId;
					} else {
						if (themeType != null) {
							themePath = DataModel.getInstance().sdFilePath
									+ mConfig.PATH_UNZIP_THEME
									+ themeId;
						} else {
							themePath = getAllApplyThemePath();
						}
					}
					break;
				}

			}

			try {
				mCursor.close();
			} catch (Exception e) {

			}

		}
		mDbHelper.closeclose();
		if (themePath == null)
			themePath = getAllApplyThemePath();
		return themePath;
	}

	//没有设置某个联系人主题时调用，设置全局主题用
	private String getAllApplyThemePath(){
		// This path sits under external storage, independent of the sdFilePath used for
		// per-contact themes.
		String themePath = Environment.getExternalStorageDirectory()
				.getPath()
				+ "/solvano/"
				+ "localTheme/" + "current";
		PhoneReceiver.thisNumHaveSureTheme = false;
		return themePath;
	}
	
	class CloseCallUpActivityReceiver extends BroadcastReceiver {

		public CloseCallUpActivityReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets the flag before finishing, so the pause that follows does not relaunch the
			// screen.
			wantToStopFlag = true;
			finish();
		}
	}

	/**
	 * Static, so its value is shared by every instance and persists between launches within the
	 * same process.
	 */
	private static boolean wantToStopFlag = false;

}
