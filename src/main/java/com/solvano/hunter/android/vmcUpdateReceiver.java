/*
 * Handles a broadcast that offers an update, carrying a download URL, a file name and a message in
 * the durl, dfile and msg extras. The static mConfig.VMC_UPDATEING flag lets only one prompt run
 * at a time, and later broadcasts just show a toast while it is set. The prompt is a full-screen
 * overlay showing the local version, read through NativeManager, next to the offered one.
 * Confirming hands durl and dfile to PhoneService, and cancelling clears the flag.
 */
package com.solvano.hunter.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.solvano.R;
import com.gardevo.demo.NativeManager;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.InfoDialog;

public class vmcUpdateReceiver extends BroadcastReceiver {

	/**
	 * Copied from the intent in onReceive and read later by the OK button's listener.
	 */
	private String durl;
	private String dfile;
	private String msg;
	
	public void onReceive(final Context context, Intent intent) {
		if(!mConfig.VMC_UPDATEING)
		{
			// Set before the dialog is shown; only the cancel button clears it.
			mConfig.VMC_UPDATEING = true;
			durl = intent.getStringExtra("durl");
			dfile = intent.getStringExtra("dfile");
			msg = intent.getStringExtra("msg");
			showUpdateAlert(context);
		}else{
			InfoDialog.showToast(context, "正在升级归属地...");
		}
	}

	private void showUpdateAlert(final Context context){
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final View dlg = LayoutInflater.from(context).inflate(R.layout.vmc_update_dialog, null);
		
		NativeManager nm = new NativeManager(context);
		// The handle is opened only to read the version string and is closed right away.
		long vmcHandle = nm.vmcOpenAddrDb(); 
		String vmcVersion = nm.getVmcVersion(vmcHandle);
		nm.vmcCloseAddrDb(vmcHandle);
		
		TextView localVmcData = (TextView)dlg.findViewById(R.id.localVmcData);
		localVmcData.setText("当前版本"+vmcVersion);
		TextView upDateMsg = (TextView)dlg.findViewById(R.id.upDateMsg);
		upDateMsg.setText("可用版本"+msg);
		Button ok = (Button) dlg.findViewById(R.id.positiveButton);
		ok.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent service = new Intent(context, PhoneService.class);
				service.putExtra("durl", durl);
				service.putExtra("dfile", dfile);
				context.startService(service);
				// Removes the overlay but leaves VMC_UPDATEING set, so later broadcasts keep
				// getting the toast.
				if(dlg != null&& dlg.isShown()) 
					wm.removeView(dlg); 
			}
		});
		Button cancel = (Button) dlg.findViewById(R.id.negativeButton);
		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if(dlg != null&& dlg.isShown()) 
				{
					wm.removeView(dlg); 
					mConfig.VMC_UPDATEING = false;
				}
			}
		});
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// A system alert window can be added from a receiver context that has no activity; it
		// draws above other apps and fills the screen.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.flags =  WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		params.format = PixelFormat.TRANSLUCENT;

		wm.addView(dlg, params);
	}

}
