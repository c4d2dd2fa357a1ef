/*
 * Starts the download thread for one ModelDMData and relays its callbacks. Each status is stored
 * on the data object, and progress and end states are broadcast with the module id and part.
 * Errors also show a toast, and a pause removes the item from ModelDMMode.
 */
package com.solvano.modeldown.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solvano.hunter.utils.mConfig;

/**
 * 下载资源类
 * 启动下载线程，并通过广播通知下载进度
 *
 */
public class ModelDMFunc {

	/**
	 * 下载资源的信息，包括状态、进度等
	 */
	private ModelDMData baseData;
	/**
	 * 构造函数
	 */
	ModelDMFunc(ModelDMData baseData) {
		this.baseData = baseData;
		// The constructor starts the download itself, so creating an instance is enough to begin.
		download();
	}

	/**
	 * 启动下载线程
	 */
	public void download() {		
		
		// Each message becomes a broadcast whose scale extra is the text of msg.obj: a percentage
		// such as "25", or "error", or "finish".
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				
				//发送广播
				Intent myIntent = new Intent();
				myIntent.setAction("modelDownloadProReceiver");
				
				myIntent.putExtra("modelId",baseData.modelId);
				myIntent.putExtra("modelPart",baseData.modelPart);
				myIntent.putExtra("scale", String.valueOf(msg.obj));
	  			mConfig.solvanoContext.sendBroadcast(myIntent);	
			}
		};
		
		
		DownloadThread dt = new DownloadThread(baseData,new DownloadThread.ModelDMProCallback(){

			@Override
			public void modelDMProCallback(int downloadStatus,
					int finishstatusORmodePro) {
					// Every status is stored first, whichever branch follows.
					baseData.setDownloadStatue(downloadStatus);
					Message msg = null;
					if(downloadStatus == ModelDMConfig.DOWN_STATUE_ERROR) {
						dealErrorFunc(finishstatusORmodePro);
						
						msg = handler.obtainMessage(0,"error");
						handler.sendMessage(msg);
						
					}else if (downloadStatus == ModelDMConfig.DOWN_STATUE_WORK) {
						msg = handler.obtainMessage(0, String.valueOf(finishstatusORmodePro));
						handler.sendMessage(msg);
						
						baseData.setProessScale(finishstatusORmodePro);
					}else if(downloadStatus == ModelDMConfig.DOWN_STATUE_PAUSE){
						// Retries every 10 ms until ModelDMMode accepts the delete, blocking the
						// thread this callback runs on until then.
						while(true){
							boolean flag = ModelDMMode.getInstance().deleteDownloadItem( baseData.modelId);
							if(flag) break;
							else{
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}else if(downloadStatus == ModelDMConfig.DOWN_STATUE_FINISH){												
						msg = handler.obtainMessage(0, "finish");
						handler.sendMessage(msg);
					}	
			}
			
		});
		dt.start();
		
	}
		
	/**
	 * Returns without a toast when no context is set. STATUS_SUCCESS and unlisted codes match no
	 * case and show nothing.
	 */
	private void dealErrorFunc(int finishstatus) {
		if(mConfig.solvanoContext == null){
			return;
		}
		switch(finishstatus) {
		case ModelDMConfig.STATUS_UNKNOWN_ERROR: //未知其他错误
		{
			Toast.makeText(mConfig.solvanoContext, "下载异常，请重试！", 1000).show();
			break;
		}
		case ModelDMConfig.STATUS_HTTP_PROTOCOL_ERROR: //HTTP错误
		case ModelDMConfig.STATUS_NET_CONNECTION_ERROR: //网络连接错误
		case ModelDMConfig.STATUS_URI_INVALID://网络连接错误
		{
			Toast.makeText(mConfig.solvanoContext, "网络异常，请检查网络设置！", 1000).show();
			break;
		}
		case ModelDMConfig.STATUS_FILE_ERROR: //文件错误
		{
			Toast.makeText(mConfig.solvanoContext, "SD异常，请检查SD是否被挂起！", 1000).show();
			break;
		}
		}
	}
	
	
	
}
