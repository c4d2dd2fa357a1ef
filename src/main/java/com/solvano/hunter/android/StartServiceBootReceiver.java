/*
 * Starts the app's CallService whenever this receiver gets a broadcast, tagging the start with
 * "BootStart" and keeping the intent inside this package.
 */
package com.solvano.hunter.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartServiceBootReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent myIntent = new Intent();
    	myIntent.putExtra("type", "BootStart");
    	myIntent.setAction("com.solvano.hunter.android.CallService");
    	myIntent.setPackage(context.getPackageName());
    	context.startService(myIntent);
	}

}
