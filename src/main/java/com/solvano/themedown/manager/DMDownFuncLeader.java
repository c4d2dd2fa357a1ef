/*
 * Starts one theme download through ThemeDownLoader and turns its status callbacks into actions.
 * Progress is stored on the matching DMBaseData and, while DMConfig.DMActivityFlag is set,
 * broadcast to the list view. A finished file is checked against the reported size, added to the
 * local theme list and marked with a .info file. Outside the activity it is then dropped from
 * DMDataMode. A network error restarts the download.
 */
package com.solvano.themedown.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.mConfig;

public class DMDownFuncLeader {
	private ThemeDownLoader themeDownLoad;
	private String downloadUrl = null;
	private String dfile=null;
	private DMBaseData baseData=null;
	
	/**
	 * Waits in 15 ms steps while another lookup holds getDownloadItemRuning, then binds the record
	 * for this URL and starts downloading at once.
	 */
	DMDownFuncLeader(String downurl,String imgFile) {
		downloadUrl = downurl;
		dfile = imgFile;
		
		while(DMDataMode.getInstance().getDownloadItemRuning){
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		baseData = DMDataMode.getInstance().getDownloadItem(downurl);
		download();
	}
	
	public void download(){
		// Created on the calling thread, so handleMessage and the broadcast run on that thread's
		// Looper. msg.obj is a percent string or one of "error", "pause" or "finish".
		final Handler handler = new Handler(){
			public void handleMessage(Message msg){
				Intent myIntent=new Intent();
		        myIntent.setAction("downLoadListViewAdapter");
		        myIntent.putExtra("themeURL", downloadUrl);
		        myIntent.putExtra("scale", String.valueOf(msg.obj));
		        mConfig.solvanoContext.sendBroadcast(myIntent);
			}
		};
		themeDownLoad = null;
		themeDownLoad = new ThemeDownLoader();
		themeDownLoad.DownLoader(downloadUrl,dfile,baseData,new ThemeDownLoader.DMProessBarCallback() {
			@Override
			public void dmChangeProessBar(int statue,int scale,long fileTotalSize) {
				Message message;
				// statue: 0 error, 1 working, 2 ok, 3 pause, 4 network error
				if(statue == 0){
					if(!DMConfig.DMActivityFlag){
						while(DMDataMode.getInstance().getDownloadItemRuning){
							try {
								Thread.sleep(15);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						DMBaseData baseData = DMDataMode.getInstance().getDownloadItem(downloadUrl);
						if(baseData != null){
							baseData.setStartDownloadFlag(true);
						}
					}else{
						Log.i("DMDownFuncLeader","发送消息，让listview去处理");
						message=handler.obtainMessage(0, "error");
						handler.sendMessage(message);
					}
				}else if(statue == 1){
					if(DMConfig.DMActivityFlag){
						message=handler.obtainMessage(0, String.valueOf(scale));
						handler.sendMessage(message);
					}
					baseData.setProessScale(scale);
				}else if(statue == 2){
					// The download counts as complete only when the local length equals the total
					// reported size; otherwise nothing is done.
					long len = FileUtils.getFileSize(dfile);
					if(len == fileTotalSize){
						
						// Adds the theme only if its id is not yet listed. It then saves the local
						// list and reloads the make, local and default lists so the model includes
						// the new file.
						ThemeListData temp = DataModel.getInstance().tlm.getThemeByID(baseData.tld.tid);
						if(temp==null){
							DataModel.getInstance().tlm.AddData(baseData.tld,0);
							DataModel.getInstance().tlm.writeJson(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME , "local", baseData.tld.part));
							DataModel.getInstance().tlm.ClearData();
							DataModel.getInstance().tlm.readMake(DataModel.getInstance().sdFilePath + mConfig.PATH_MAKE_THEME , "make", 0);
							DataModel.getInstance().tlm.readLocal(DataModel.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME , "local", 0);
							DataModel.getInstance().tlm.readDefault(mConfig.solvanoContext, 0);
						}
						
						FileUtils.writeFile(dfile+".info", "1");
						if(DMConfig.DMActivityFlag){
							message=handler.obtainMessage(0, String.valueOf(100));
							handler.sendMessage(message);
							try {
								// The pause gives the 100 update time to arrive before "finish".
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							message=handler.obtainMessage(0,"finish");
							handler.sendMessage(message);
						}else{
							Intent myIntent=new Intent();
					        myIntent.setAction(mConfig.UPDATA_ICON_IMGFLAG);
					        myIntent.putExtra("download", "ok");
					        mConfig.solvanoContext.sendBroadcast(myIntent);
					        while(!DMDataMode.getInstance().deleteDownloadItem(downloadUrl)){
					        	try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
					        }
						}
					}
				}else if(statue == 3){
					if(DMConfig.DMActivityFlag){
						message=handler.obtainMessage(0, "pause");
						handler.sendMessage(message);
					}
				}else if(statue == 4){
					// Builds a fresh ThemeDownLoader, whose request resumes from the bytes already
					// on disk.
					download();
				}
			}
		});
	}
}
