/*
 * A single registry of DMBaseData download records, created on first use, which looks records up
 * and removes them by theme URL under the instance lock.
 */
package com.solvano.themedown.manager;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DMDataMode {
	public List<DMBaseData> downloadItem = new ArrayList<DMBaseData>();
	private static  DMDataMode instance = null;
	private boolean deleteDownloadItemRuning = false;
	public boolean getDownloadItemRuning = false;
	
	public static DMDataMode getInstance(){
		if(instance == null){
			instance = new DMDataMode();
		}
		return instance;
	}
	
	/**
	 * The record is added before initValue so that the DMDownFuncLeader it builds can find it by
	 * URL. initValue runs outside the lock because that lookup takes the same lock.
	 */
	public void addDownloadItem(DMBaseData data){
		synchronized (this) {
			downloadItem.add(data);
		}
		data.initValue();
	}
	
	/**
	 * Deletes run one at a time; callers retry until this returns true.
	 */
	public synchronized boolean deleteDownloadItem(String url){
		if(!deleteDownloadItemRuning){
			deleteDownloadItemRuning = true;
			// Removes every record with this URL; i-- keeps the record that shifts into slot i
			// from being skipped.
			for(int i=0;i<downloadItem.size();i++){
				if(downloadItem.get(i).themeURL.equals(url)){
					downloadItem.remove(i);
					i--;
					Log.i("DMDataMode", "删除成功"+url);
				}
			}
			deleteDownloadItemRuning = false;
		}else{
			return false;
		}
		return true;
	}
	
	public synchronized DMBaseData getDownloadItem(String url){
		getDownloadItemRuning = true;
		for(int i=0;i<downloadItem.size();i++){
			if(downloadItem.get(i).themeURL.equals(url)){
				getDownloadItemRuning = false;
				return downloadItem.get(i);
			}
		}
		getDownloadItemRuning = false;
		return null;
	}
}
