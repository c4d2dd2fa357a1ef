/*
 * Posts and removes the app-wide notice that a newer location database is available. Tapping it
 * opens LoginActiviy. Both methods use the same fixed ID, so a repeated setNotification replaces
 * the existing notice, and cancleNotification removes it whether or not it is showing.
 */
package com.solvano.hunter.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.solvano.R;

public class VmcUpdateNotification {

	private Context context;
	private NotificationManager mNotificationManager;
	//发全局通知
	private final int auto_vmc_update_NF_ID = 13675;
	
	public VmcUpdateNotification(Context context){
		this.context = context;
		
		mNotificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void cancleNotification(){
		mNotificationManager.cancel(auto_vmc_update_NF_ID);
	}
	
	public void setNotification(){
		Intent intent = new Intent();
	    intent.setClass(context, LoginActiviy.class);
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
	    
	    String title = this.context.getString(R.string.app_name);
	    String content = this.context.getString(R.string.app_name) + "归属地库已经升级，请更新!";
	    // The icon and the ticker text are set here; setLatestEventInfo below supplies the title,
	    // the text and the tap action.
	    Notification notification = new Notification(R.drawable.sun, content, System.currentTimeMillis());
	    notification.setLatestEventInfo(context, title, content, contentIntent);
	    notification.defaults = Notification.DEFAULT_ALL;
	    mNotificationManager.notify(auto_vmc_update_NF_ID, notification);
	}
}
