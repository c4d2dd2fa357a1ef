/*
 * A settings screen for an update switch and a manual update check, with links to a query screen
 * and a feedback form. Its state is a VmcUpdateData loaded from a JSON file at creation, changed
 * in memory by the switch, and written back only in onDestroy. A manual check reads the local
 * version through NativeManager and fetches on a worker thread. A main-thread Handler then
 * broadcasts a download request or shows a toast. Leaving the screen returns the switch state to
 * the caller.
 */
package com.solvano.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.android.solvano.R;
import com.gardevo.demo.NativeManager;
import com.solvano.hunter.data.DateData;
import com.solvano.hunter.data.VmcUpdateData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.VmcUpdateModel;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.InfoDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class vmcUpdateActivity extends Activity {
	private ImageButton vmcUpdateSwitch;
	private RelativeLayout ManualUpdate, ReferNum,NumRegionQuery;
	/**
	 * Stops a second check from starting while one is running; it is set on click and cleared only
	 * by the handler once the reply is processed.
	 */
	private boolean isManualUpdateRuning = false;
	private VmcUpdateData vmcData;
	private String fileName;
	private VmcUpdateModel vmcMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vmc_update_activity);

		ImageButton backButton = (ImageButton) this
				.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitSelf();
			}
		});

		vmcUpdateSwitch = (ImageButton) this.findViewById(R.id.ibtnSwitch);
		ManualUpdate = (RelativeLayout) this.findViewById(R.id.ManualUpdate);
		ReferNum = (RelativeLayout) this.findViewById(R.id.ReferNum);
		NumRegionQuery=(RelativeLayout) this.findViewById(R.id.NumRegionQuery);
	
		vmcUpdateSwitch.setOnClickListener(btnclick);
		ManualUpdate.setOnClickListener(btnclick);
		ReferNum.setOnClickListener(btnclick);
		NumRegionQuery.setOnClickListener(btnclick);
		
		
		// initView reads this file and onDestroy writes it, so both must use this same path.
		fileName = DataModel.getInstance().sdFilePath
				+ mConfig.PATH_solvano_CONFIG + "vmcUpdateConfig.json";
		initView();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * If parsing gives null, the switch defaults to on with an all-zero update date; onDestroy
	 * later persists this default.
	 */
	private void initView() {
		vmcData = VmcUpdateModel.parseItem(fileName);
		if (vmcData != null) {
			if (vmcData.vmcUpdateSwitch.equals(mConfig.TURN_ON)) {
				vmcUpdateSwitch.setBackgroundResource(R.drawable.sensor_on);
			} else {
				vmcUpdateSwitch.setBackgroundResource(R.drawable.sensor_off);
			}
		} else {
			vmcUpdateSwitch.setBackgroundResource(R.drawable.sensor_on);
			vmcData = new VmcUpdateData();
			vmcData.setSwitch(mConfig.TURN_ON);
			DateData vmcUpdateDate = new DateData();
			vmcUpdateDate.setDate(0, 0, 0);
			vmcData.setUpdateDate(vmcUpdateDate);
		}
	}

	private View.OnClickListener btnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the in-memory value and the icon change here; nothing reaches disk until
			// onDestroy.
			case R.id.ibtnSwitch:
				if (vmcData != null) {
					if (vmcData.vmcUpdateSwitch.equals(mConfig.TURN_ON)) {
						vmcUpdateSwitch
								.setBackgroundResource(R.drawable.sensor_off);
						vmcData.setSwitch(mConfig.TURN_OFF);
					} else {
						vmcUpdateSwitch
								.setBackgroundResource(R.drawable.sensor_on);
						vmcData.setSwitch(mConfig.TURN_ON);
					}
				}
				break;

			case R.id.ManualUpdate:
				if (!isManualUpdateRuning) {
					isManualUpdateRuning = true;
					VmcUpdateThread();
				}
				break;
				
			case R.id.NumRegionQuery:
				Intent nRQIntent = new Intent();
				nRQIntent.setClass(vmcUpdateActivity.this, NumRegionQueryActivity.class);   
				startActivity(nRQIntent);
				break;

			case R.id.ReferNum:
				referNumFunc();
				break;
			}
		}

	};

	/**
	 * Opens the native address database only long enough to read its version, and closes the
	 * handle before the network work starts.
	 */
	private void VmcUpdateThread() {
		NativeManager nm = new NativeManager(getApplicationContext());
		long vmcHandle = nm.vmcOpenAddrDb();
		final String vmcVersion = nm.getVmcVersion(vmcHandle);
		nm.vmcCloseAddrDb(vmcHandle);

		vmcMode = new VmcUpdateModel(vmcVersion);
		// getRequest runs off the main thread, and message 1 is sent once it returns, whether or
		// not it succeeded.
		Thread mThread = new Thread() {
			@Override
			public void run() {
				vmcMode.getRequest();
				VmcUpdateHandler.sendEmptyMessage(1);
			}
		};
		mThread.start();
	}

	/**
	 * Created in a field initializer without a Looper argument, so it is bound to the thread that
	 * builds the activity and can show toasts. It ignores the message contents and reads the
	 * vmcMode fields instead.
	 */
	private Handler VmcUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (vmcMode.isSucces) {
				// On result "1", the broadcast carries the download URL, the message and a tmp.vmc
				// target path in the app files dir. Any other result shows the already-latest
				// toast.
				if (vmcMode.result.equals("1")) { // result == 1
					Intent myIntent = new Intent();
					myIntent.setAction("com.solvano.vmc.updateReceiver");
					myIntent.putExtra("durl", vmcMode.downurl);
					myIntent.putExtra("msg", vmcMode.msg);
					myIntent.putExtra("dfile", getFilesDir().getPath()
							+ File.separator + "tmp.vmc");
					sendBroadcast(myIntent);
				} else {
					InfoDialog
							.showToast(getApplicationContext(), "您的归属地已经是最新版本！");
				}
			} else {// 电信错误
				InfoDialog.showToast(getApplicationContext(),
						"网络连接超时，请重试！");
			}
			isManualUpdateRuning = false;
		}
	};

	/**
	 * Opens the feedback SDK and registers a listener. On submit it copies the QQ field into the
	 * contact map, and on reset it restores that field from the map. Both callbacks set the same
	 * hint on the content field.
	 */
	private void referNumFunc() {
		UMFeedbackService.setGoBackButtonVisible();
		UMFeedbackService.openUmengFeedbackSDK(this);
		FeedBackListener listener = new FeedBackListener() {

			@Override
			public void onSubmitFB(Activity activity) {
				EditText qqText = (EditText) activity
						.findViewById(R.id.feedback_qq);
				Map<String, String> contactMap = new HashMap<String, String>();
				contactMap.put("qq", qqText.getText().toString());
				UMFeedbackService.setContactMap(contactMap);

				EditText umfbText = (EditText) activity
						.findViewById(R.id.umeng_fb_content);
				umfbText.setHint("请输入归属地未知或错误的号码：");

			}

			@Override
			public void onResetFB(Activity activity, Map contactMap,
					Map remarkMap) {
				EditText qqText = (EditText) activity
						.findViewById(R.id.feedback_qq);
				if (contactMap != null)
					qqText.setText(String.valueOf(contactMap.get("qq")));

				EditText umfbText = (EditText) activity
						.findViewById(R.id.umeng_fb_content);
				umfbText.setHint("请输入归属地未知或错误的号码：");
			}

		};
		UMFeedbackService.setFeedBackListener(listener);
	}

	/**
	 * vmcData is non-null here because initView either parses it or builds a default.
	 */
	@Override
	protected void onDestroy() {
		vmcData.writeJson(fileName);
		super.onDestroy();
	}

	public void onBackPressed() {
		exitSelf();
	}

	/**
	 * Returns "开" when the switch is on and "关" otherwise, under the content key with RESULT_OK.
	 * It serves both the back button and the system back key.
	 */
	public void exitSelf() {
		String content;
		if (vmcData.vmcUpdateSwitch.equals(mConfig.TURN_ON)) {
			content = "开";
		} else {
			content = "关";
		}
		Bundle bundle = new Bundle();
		bundle.putString("content", content);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		this.setResult(RESULT_OK, mIntent);
		finish();
	}

}
