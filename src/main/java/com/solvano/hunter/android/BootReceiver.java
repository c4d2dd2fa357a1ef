/*
 * Starts the app's phone-listening service on any broadcast it receives, addressing the service by
 * action name within this package only.
 */
package com.solvano.hunter.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver   {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intentIDLE = new Intent();
		intentIDLE.setAction("com.solvano.service.PhoneLisService");
		intentIDLE.setPackage(context.getPackageName());
		context.startService(intentIDLE);
	}

	

}
