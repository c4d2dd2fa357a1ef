/*
 * Shows a cancelable yes/no exit confirmation built with CustomDialog.Builder, with the app name
 * taken from resources in the message. The negative button only dismisses. The positive button
 * dismisses, sets the shared DataModel isExit flag and finishes the given context, so callers must
 * pass an Activity or the cast throws ClassCastException.
 */
package com.solvano.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.android.solvano.R;
import com.solvano.hunter.model.DataModel;
import com.solvano.ui.widget.CustomDialog;

public class isExitAppDialog {

	public static void showSureDialog(final Context context) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		CustomDialog mDialog;

		customBuilder
				.setTitle("退  出");
		customBuilder.setMessage("是否退出" + context.getString(R.string.app_name) + "?");
		customBuilder.setCancelable(true);
		customBuilder.setNegativeButton("否",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		customBuilder.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DataModel.getInstance().isExit = true;
						((Activity) context).finish();
					}
				});
		mDialog = customBuilder.create();

		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

}
