/*
 * Launches TelephoneStartActivity whenever a broadcast it is registered for arrives.
 */
package com.solvano.hunter.ophone.system.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HippoStartupIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mBootIntent = new Intent(context, TelephoneStartActivity.class);
		// Starting an activity from a receiver's context requires the new-task flag.
		mBootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mBootIntent);
	}

}
