/*
 * Looks up a phone number in an address database reached through NativeManager. Each call opens a
 * handle, queries the number, reshapes the result and then closes the handle.
 */
package com.solvano.hunter.ophone.tool;

import android.content.Context;

import com.gardevo.demo.NativeManager;

public class SiteQueryTool {
	
	public String querySite_All(Context ctx,String number)
	{
		NativeManager mNativeManager = new NativeManager(ctx);		
		   
        long hd = mNativeManager.vmcOpenAddrDb();
        String sSite= mNativeManager.vmcGetAddr(hd, number);
        // A result of the form "X@Y" is split at the last @ and rejoined with a space as "X Y"; a
        // result with no @ is returned unchanged.
        if (sSite.contains("@")) {
			String strSite=sSite.substring(0, sSite.lastIndexOf("@"));
			String strType=sSite.substring(sSite.lastIndexOf("@")+1, sSite.length());
			sSite = strSite + " " + strType;
		}  
        mNativeManager.vmcCloseAddrDb(hd);
        
		return sSite;
		
	}
	
	public String querySite_Addre(Context ctx,String number)
	{
		NativeManager mNativeManager = new NativeManager(ctx);		
		   
        long hd = mNativeManager.vmcOpenAddrDb();
        String sSite= mNativeManager.vmcGetAddr(hd, number);	  	
		String strSite = "";
		
		
		// Keeps only the text before the last @; an empty result, or one without any @, gives "".
		if (!sSite.equals("")) {
			if (sSite.contains("@")) {
				strSite=sSite.substring(0, sSite.lastIndexOf("@"));
			} 	
		}
		
		mNativeManager.vmcCloseAddrDb(hd);    	
        
		return strSite;
 }
	
}
