/*
 * Runs the settings tab: onCreate routes every id in SettingMenuModle.ids to the single onClick,
 * which starts a screen, opens the feedback page or builds a small dialog whose buttons also lead
 * back into onClick. Four rows start their screen for a result, and onActivityResult uses the
 * request code as an index into CONTENT to pick the TextView to update. The dialog field joins the
 * two halves: showMenuDialog stores the dialog it shows, and the dialog-button cases dismiss it
 * before opening the next screen.
 */
package com.solvano.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.contact.ContactActivity;
import com.solvano.hunter.android.ContentWebActivity;
import com.solvano.hunter.android.sensorSettingActivity;
import com.solvano.hunter.model.SettingMenuModle;
import com.umeng.fb.UMFeedbackService;

/**
 * Tab 3: the settings menu. Ringing, sensor, answer-slide and number-location rows show the "content" their screen returns.
 */
public class SetActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_RING = 1;
	private static final int REQUEST_VMC = 2;
	private static final int REQUEST_SENSOR = 3;
	private static final int REQUEST_OPT = 4;
	/**
	 * Indexed by request code: 1 → mRingingContent, 2 → mVmcUpdateContent, 3 → sensText, 4 →
	 * disptext. Slot 0 is filler so the codes can index directly, and a new result row needs its
	 * code and its slot added together.
	 */
	private static final int[] CONTENT = { 0, R.id.mRingingContent, R.id.mVmcUpdateContent, R.id.sensText, R.id.disptext };

	/**
	 * Holds the last dialog built by showMenuDialog and is replaced on each call, so the
	 * dialog-button cases dismiss the most recent one.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ui_set);
		SettingMenuModle menu = SettingMenuModle.getInstance();
		for (int id : menu.ids) {
			findViewById(id).setOnClickListener(this);
		}
		// The badge follows the stored flag; tapping share saves the info and hides the badge for
		// this screen.
		findViewById(R.id.NewImage).setVisibility(menu.getNewFuncFlag() ? View.VISIBLE : View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mFrame:
			startActivity(new Intent(this, FrameActivity.class));
			break;
		case R.id.mRingingOptimize:
			startActivityForResult(new Intent(this, RingActivity.class), REQUEST_RING);
			break;
		case R.id.mVmcUpdate:
			startActivityForResult(new Intent(this, vmcUpdateActivity.class), REQUEST_VMC);
			break;
		case R.id.relayoutSensor:
			startActivityForResult(new Intent(this, sensorSettingActivity.class), REQUEST_SENSOR);
			break;
		case R.id.RelativeLayoutUD:
			startActivityForResult(new Intent(this, SetOptTypeActivity.class), REQUEST_OPT);
			break;
		case R.id.mShare:
			SettingMenuModle.getInstance().saveNewFuncInfo();
			findViewById(R.id.NewImage).setVisibility(View.GONE);
			showMenuDialog(R.layout.share_dialogs, R.id.msgShareButton, R.id.otherShare);
			break;
		case R.id.mSuggest:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case R.id.mAboutLiuDing:
			showMenuDialog(R.layout.new_ui_about, R.id.textHelp);
			break;
		// These three ids get their listener in showMenuDialog, so dialog here is the one holding
		// the button, and it is closed before the next screen opens.
		case R.id.msgShareButton:
			dialog.dismiss();
			// An smsto: URI with no recipient opens a compose screen with the share text
			// pre-filled through sms_body.
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", shareText()));
			break;
		case R.id.otherShare:
			dialog.dismiss();
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, shareText()), getString(R.string.btn_recommend)));
			break;
		case R.id.textHelp:
			dialog.dismiss();
			startActivity(new Intent(this, ContentWebActivity.class).putExtra("type", "help"));
			break;
		}
	}

	/**
	 * Has the (View) signature that a layout onClick attribute needs; nothing in this class calls
	 * it.
	 */
	public void openContactTheme(View v) {
		startActivity(new Intent(this, ContactActivity.class));
	}

	/**
	 * Every listed button gets this activity as its listener, so its clicks land in the onClick
	 * switch.
	 */
	private void showMenuDialog(int layout, int... buttonIds) {
		dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(layout);
		for (int id : buttonIds) {
			dialog.findViewById(id).setOnClickListener(this);
		}
		dialog.show();
	}

	private String shareText() {
		return "推荐你用" + getString(R.string.app_name) + "，给来电和去电换上喜欢的主题界面！";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or data-less results leave the row unchanged; a missing "content" extra
		// reaches setText as null and shows as empty.
		if (resultCode == RESULT_OK && data != null) {
			((TextView) findViewById(CONTENT[requestCode])).setText(data.getStringExtra("content"));
		}
	}

	@Override
	public void onBackPressed() {
		isExitAppDialog.showSureDialog(this);
	}
}
