/*
 * On each broadcast it receives, reads the VMC update config JSON from external storage and, when
 * the switch is on, Wi-Fi is connected or connecting, and at least UPDATE_SPACE_DAYS approximate
 * days have passed since the stored update date, starts an update check. VmcUpdateThread reads the
 * version from the native address database, then runs VmcUpdateModel.getRequest on a background
 * thread, which signals VmcUpdateHandler. The handler posts a VmcUpdateNotification only when the
 * request succeeded and its result is "1". The context field set in onReceive is used by the later
 * steps.
 */
package com.solvano.hunter.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.gardevo.demo.NativeManager;
import com.solvano.hunter.data.VmcUpdateData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.VmcUpdateModel;
import com.solvano.hunter.utils.mConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class dateChangeReceiver extends BroadcastReceiver {
	private VmcUpdateData vmcData;
	private String fileName;
	private final int UPDATE_SPACE_DAYS = 15;
	private int year;
	private int month;
	private int day;
	private Context context = null;
	@Override
	public void onReceive(Context  context, Intent intent) {
		this.context = context;
		fileName = DataModel.getInstance().sdFilePath 
				+ mConfig.PATH_solvano_CONFIG + "vmcUpdateConfig.json";
		vmcData = VmcUpdateModel.parseItem(fileName);
		// A missing or unparsable config yields null and skips the check entirely.
		if (vmcData != null&&vmcData.vmcUpdateSwitch.equals(mConfig.TURN_ON)&&IsWifiConnection()) {
		
			// 获取当前系统的时间,并且格式化
			SimpleDateFormat yearSimple = new SimpleDateFormat("yyyy");
			String yearStr = yearSimple.format(new Date());
			SimpleDateFormat monthSimple = new SimpleDateFormat("MM");
			String monthStr = monthSimple.format(new Date());
			SimpleDateFormat daySimple = new SimpleDateFormat("dd");
			String dayStr = daySimple.format(new Date());
			//将字符串强制转化为数字
			try{
				year = Integer.parseInt(yearStr);
				month = Integer.parseInt(monthStr);
				day = Integer.parseInt(dayStr);
				// Both dates go through the same approximate conversion, so only their difference
				// matters.
				long todayDays = dateToDays(year, month, day);
				long lastUpdateDays = dateToDays(vmcData.vmcUpdateDate.getYear(), 
						vmcData.vmcUpdateDate.getMonth(), vmcData.vmcUpdateDate.getDay());
				/**
				 * 若当前时间距上次更新间距达到了UPDATE_SPACE_DAYS
				 * 则需要重新更新地址
				 */
				if ((todayDays - lastUpdateDays) >= UPDATE_SPACE_DAYS){
					VmcUpdateThread();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The native database is opened only to read its version and is closed before the network
	 * thread starts.
	 */
	private void VmcUpdateThread(){
		NativeManager nm = new NativeManager(context);
		long vmcHandle = nm.vmcOpenAddrDb();
		String vmcVersion = nm.getVmcVersion(vmcHandle);
		nm.vmcCloseAddrDb(vmcHandle);
		vmcMode = new VmcUpdateModel(vmcVersion);
		// The request runs off the calling thread; message 1 hands the result back to
		// VmcUpdateHandler.
		new Thread(){
			 public void run() {  
				 vmcMode.getRequest();
				 VmcUpdateHandler.sendEmptyMessage(1);
			 	}
		}.start();
	}
	
	private VmcUpdateModel vmcMode;
	private Handler VmcUpdateHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// vmcMode fields are read here only after getRequest has returned, because the thread
			// sends the message afterwards.
			if(vmcMode.isSucces&&vmcMode.result.equals("1")){
				VmcUpdateNotification vmcUpdateNtf = new VmcUpdateNotification(context);
				vmcUpdateNtf.setNotification();
			}
		}
	};
	
	
	/**
	 * CONNECTING also counts as Wi-Fi being available.
	 */
	private Boolean IsWifiConnection() {  // 检测网络状态
		ConnectivityManager connect = (ConnectivityManager) context
										.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo.State CS= connect.getNetworkInfo(
									ConnectivityManager.TYPE_WIFI).getState();
		if (CS == NetworkInfo.State.CONNECTED||CS == NetworkInfo.State.CONNECTING) 
		{
			return true;
		}
		return false;
	}
	//日期与时间进行天数化
	private long dateToDays(int year, int month, int day){
		// Example: month 1 day 20 gives 30 + 20 + 0 = 50 and month 2 day 4 of the same year gives
		// 60 + 4 + 1 = 65, a gap of 15, which triggers an update.
		long days = 0;
		//按一年365天，一月30天近似计算总的天数
		days = year * 365 + month * 30 + day;
		/**
		 * 加上月份数除以2，粗略修正大小月的差异
		 */
		days = days + month / 2;
		return days;
	}
}
