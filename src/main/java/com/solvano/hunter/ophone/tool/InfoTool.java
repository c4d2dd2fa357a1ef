/*
 * Reads device and SIM identifiers through TelephonyManager and packs them into one "IMEI:IMSI"
 * string, using "0" for any part that is unavailable. It also offers a static check on the SDK
 * level. The Context given to the constructor is kept only to reach the telephony service.
 */
package com.solvano.hunter.ophone.tool;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class InfoTool {
	private Context context;
	public InfoTool(Context context) {
		this.context = context;
	}
	public static boolean isSdk23()
	{
		// Build.VERSION.SDK is a string, so it is parsed to an int first; the result is true for
		// any level above 8.
		return  new Integer (Build.VERSION.SDK).intValue() > 8;	
	}
	public String getInfoNumber()
	{
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returned unchanged when the SIM is neither ready nor absent, for example when it is
		// locked or not yet loaded.
		String returnStr = "0:0";
		if(telMgr.getSimState() ==TelephonyManager.SIM_STATE_READY)
		{
			String strIMEI = telMgr.getDeviceId();      // 获取手机的 IMEI 号码。GSM情况下及其它
			if (strIMEI == null) strIMEI = "0";
			Log.v("***IMEI***", strIMEI);
			// Keeps only the last 15 characters, so a 16-character id loses its first character
			// and a shorter id is left as is.
			if (strIMEI.length()>15){
				strIMEI = strIMEI.substring(strIMEI.length() - 15, strIMEI.length());
			}
			Log.v("***IMEI_Change***", strIMEI);
				
			String strIMSI = telMgr.getSubscriberId();  // 获取SIM卡 的IMSI 号码。GSM情况下及其它
			if (strIMSI == null) strIMSI = "0";
			Log.v("***IMSI***", strIMSI);
			if (strIMSI.length()>15){
				strIMSI = strIMSI.substring(strIMSI.length() - 15, strIMSI.length());
			}
			Log.v("***IMSI_Change***", strIMSI);
				
			returnStr = strIMEI+":"+strIMSI;
		}
		else if(telMgr.getSimState() ==TelephonyManager.SIM_STATE_ABSENT)
		{
			String strIMEI = telMgr.getDeviceId();      // 获取手机的 IMEI 号码。GSM情况下及其它
			if (strIMEI == null) strIMEI = "0";
			Log.v("***IMEI***", strIMEI);
			if (strIMEI.length()>15){
				strIMEI = strIMEI.substring(strIMEI.length() - 15, strIMEI.length());
			}
			Log.v("***IMEI_Change***", strIMEI);		
			// With no SIM there is no subscriber id, so the IMSI half is fixed to 0.
			returnStr = strIMEI+":0";	
		}
		
		return returnStr;
		
	}
	
}
