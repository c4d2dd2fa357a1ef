/*
 * Reacts to a broadcast by loading the answer-phone settings from a JSON file in the app's config
 * folder, adjusting them, and then either saving them at once or first showing a full-screen
 * overlay whose buttons save them. The parsed data and its path are kept in fields because the
 * overlay's click handlers run later and must write the same object back to the same file. The
 * confirm button also clears the show-dialog flag, so later broadcasts skip the overlay and only
 * save.
 */
package com.solvano.hunter.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.android.solvano.R;
import com.solvano.hunter.data.AnswerPhoneData;
import com.solvano.hunter.model.AnswerPhoneModel;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.mConfig;

public class AnswerPhoneErrorDialog extends BroadcastReceiver {

	AnswerPhoneData answerPhoneData = null;

	String jsonFile = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		jsonFile = DataModel.getInstance().sdFilePath
				+ mConfig.PATH_solvano_CONFIG
				+ "answerPhone.json";
		answerPhoneData = AnswerPhoneModel.parseItem(jsonFile);
		//如果本地没有此文件，则初始化然后传给下面判断
		if (answerPhoneData == null) {
			answerPhoneData = new AnswerPhoneData();
			answerPhoneData.setAnswerPhoneState(false);
			answerPhoneData.setUpdateState(true);
			answerPhoneData.setSendState(true);
		} else if (answerPhoneData.getUpdateState()) {
			// When the update flag is set, the answer-phone feature is switched off before the
			// data is shown or saved.
			answerPhoneData.setAnswerPhoneState(false);
		}
		if(answerPhoneData.getShowDialogState()){
			//弹出对话框
			showAlert(context);
		}else{
			// Without the overlay the adjusted data is written back immediately, so the defaults
			// or the cleared answer-phone state reach the file.
			answerPhoneData.writeJson(jsonFile);
		}
	}

	private void showAlert(Context context) {
		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = LayoutInflater.from(context);
		final View dlg = inflater.inflate(R.layout.answer_phone_error_dialog, null);
		ImageView cance = (ImageView)dlg.findViewById(R.id.canceButton);
		cance.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing keeps the show-dialog flag as loaded, so the overlay appears again on
				// the next broadcast.
				answerPhoneData.writeJson(jsonFile);
				//先判断view是否不是空,如果不是空,则判断是否被add到了window manager
				if (dlg != null && dlg.isShown()) {
					//如果是,则从window manager 移除它	
						wm.removeView(dlg);
				}
			}
		});
		
		Button Iknow = (Button)dlg.findViewById(R.id.sureButton);
		Iknow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				answerPhoneData.setShowDialogState(false);
				answerPhoneData.writeJson(jsonFile);
				//先判断view是否不是空,如果不是空,则判断是否被add到了window manager
				if (dlg != null && dlg.isShown()) {
					//如果是,则从window manager 移除它	
						wm.removeView(dlg);
				}
				
			}
		});
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// 设置自定义view为系统的alter类型的view
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// 设置自定义view以外的画面的处理方式
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
 		// 设置自定义view的大小
		params.width = -1;
		params.height = -1;
		// 设置自定义view的透明度
		params.format = PixelFormat.TRANSLUCENT;

		// The system alert type lets the overlay sit above other apps' windows; it stays until one
		// of the two buttons removes it.
		wm.addView(dlg, params);
	}
}
