/*
 * Downloads a phone-location data package in the background and installs it as solvano.vmc in the
 * app's files directory. The first start reads the URL and temporary file name from the intent
 * extras and shows an ongoing progress notification. A worker thread then runs getRequest and
 * copyInputToFile. The result is posted to vmcDownhandler, which replaces the progress
 * notification with a success or failure one. On success it records today's date in
 * vmcUpdateConfig.json, and in every case it clears mConfig.VMC_UPDATEING and stops the service.
 */
package com.solvano.hunter.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.android.solvano.R;
import com.solvano.hunter.data.VmcUpdateData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.VmcUpdateModel;
import com.solvano.hunter.utils.CustomerHttpClient;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.Utils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.InfoDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class PhoneService extends Service {
	
	/**
	 * ID of the ongoing progress notification; onDestroy cancels it as well, so it never outlives
	 * the service.
	 */
	private final int NF_ID = 1211;
	
	private NotificationManager nm;
	private Notification nf;
	
	private String VmcFilePath;
	private String downloadurl = null;
	private String downloadfile = null;
	private HttpGet httpget = null;
	private HttpClient client;

	private boolean isFirstTimeRunStart;
	private static final int HTTP_STATUS_OK = 200;
	
	/**
	 * Fixed ID for the result notification. Cancelling and re-posting under it keeps only one
	 * success or failure notice visible.
	 */
	private int index = 1110;
	/**
	 * Platform API level, used to decide whether a content PendingIntent is attached; it stays 0
	 * if parsing fails.
	 */
	private int version_index = 0;
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		isFirstTimeRunStart = true;
		VmcFilePath = getFilesDir().getPath() + File.separator + "solvano.vmc";
		try {
			version_index = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Only the first start of a service instance does anything; later starts are ignored until
		// stopSelf ends this instance.
		if(isFirstTimeRunStart){
			isFirstTimeRunStart = false;
		}else{
			return;
		}
		
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			downloadurl = bundle.getString("durl");
			downloadfile = bundle.getString("dfile");
		}
		
		// Both extras are required. Without them no download starts and the service keeps running
		// until something else stops it.
		if (!StringUtils.isEmpty(downloadurl) && !StringUtils.isEmpty(downloadfile)) {
			startDownload();
		}
	}
	
	
	private void startDownload() {
		
		InfoDialog.showToast(getApplicationContext(),"手机归属地更新中...");
		
		nf = new Notification(android.R.drawable.stat_sys_download, "正在下载手机归属地数据更新包！", System.currentTimeMillis());
		nf.flags = Notification.FLAG_ONGOING_EVENT;
		nf.contentView = new RemoteViews(getPackageName(), R.layout.notification);
		nf.contentView.setTextViewText(R.id.title, "正在下载手机归属地数据更新包！");
		nf.contentView.setImageViewResource(R.id.listicon, android.R.drawable.stat_sys_download);
		if (version_index <= 10) {
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, null, 0);
			nf.contentIntent = contentIntent;
		}
			
		nm.notify(NF_ID, nf);
		
		// The network and file work runs off the main thread; only the 1 or -1 result crosses
		// back, through vmcDownhandler.
		Thread updateThread = new Thread() {
			@Override
			public void run() {	
				if(getRequest()){
					mSendMessage(vmcDownhandler, 1);//下载成功
				}else{
					mSendMessage(vmcDownhandler, -1);//下载失败
				}
			}	
		};
		updateThread.start();
	}
	
	/**
	 * Returns true only when the response is HTTP 200, the request was not aborted and
	 * copyInputToFile succeeded; any exception counts as failure.
	 */
	private boolean getRequest(){
		
		boolean flag = true;
		if(StringUtils.isEmpty(downloadurl)){
			return false;
		}
		
		if(httpget != null){
			httpget = null;
		}
		
		StringUtils.str_replace(downloadurl, "//", "/");
		httpget = new HttpGet(downloadurl);
		try{	
		    httpget.addHeader("Accept","text/html, */*");
		    httpget.addHeader("Accept-Encoding", "identity");
		    httpget.addHeader("User-Agent","Mozilla/3.0 (compatible; Indy Library)");
			client = CustomerHttpClient.getHttpClient();
			
			HttpResponse response = client.execute(httpget);
			StatusLine status = response.getStatusLine();
			if (status.getStatusCode() == HTTP_STATUS_OK) {
				if(httpget.isAborted()){
					flag = false;
				}else{
					flag = copyInputToFile(response.getEntity().getContent());
				}
			}else{
				flag = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Streams the body into downloadfile in 10 KB chunks and then renames it over VmcFilePath. The
	 * old file is deleted first, and if the delete or the rename fails, false is returned. An
	 * empty body (the first read returns -1) also counts as failure.
	 */
	private boolean copyInputToFile(InputStream in) {
		boolean flag = true;
		BufferedInputStream bins = null;
		FileOutputStream fos = null;
		try {
			byte[] temp = new byte[10240];
			bins = new BufferedInputStream(in);
			// The file is opened in append mode, so any bytes already in downloadfile stay in
			// front of the new content.
			fos = new FileOutputStream(downloadfile, true);
			int bytesRead = bins.read(temp, 0, temp.length);
			if(bytesRead == -1)
				flag = false;
			
			while (bytesRead != -1) {
				fos.write(temp, 0, bytesRead);
                fos.flush();
                bytesRead = bins.read(temp, 0, temp.length);
			}
		}catch (Exception e) {
			flag = false;
			e.printStackTrace();
		} finally {
			// All three streams are closed before the rename, on success and on failure alike.
			Utils.closeQuietly(fos);
			Utils.closeQuietly(bins);
			Utils.closeQuietly(in);
		}
		
		if(!flag){
			return false;
		}
		
		boolean homefilemod=false;
		boolean ressultfile=false;
		// A missing old file counts as deleted, so a first install goes straight to the rename.
		if(!FileUtils.fileIsExists(VmcFilePath)){
			homefilemod = true;
		}else{
			homefilemod = FileUtils.delFile(VmcFilePath);
		}
		
		if(homefilemod){
			ressultfile = FileUtils.renameFile(downloadfile,VmcFilePath);	
		}else{
			return false;
		}
		
		if(!ressultfile){
			flag = false;
		}
		return flag;
	}
	
	/**
	 * The Handler is created while the service is constructed, so handleMessage runs on that
	 * thread rather than on the download thread. State 1 means success and -1 failure; a missing
	 * state reads as 0 and only falls through to the cleanup.
	 */
	private Handler vmcDownhandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		Bundle data = msg.getData();
    		int state = data.getInt("state");
    		switch(state){
    		case 1://下载完成
    			nm.cancel(NF_ID);
    			nm.cancel(index);
    			
    			Notification tempnf = new Notification(android.R.drawable.stat_sys_download_done, "手机归属地数据包下载完成！", System.currentTimeMillis());
    			tempnf.flags = Notification.FLAG_AUTO_CANCEL;
    			tempnf.defaults = Notification.DEFAULT_ALL;
    			if(version_index <= 10){
    				PendingIntent contentIntent = PendingIntent.getActivity(PhoneService.this, 0, null, 0);
    				tempnf.setLatestEventInfo(PhoneService.this, "手机归属地数据包下载完成！", "手机归属地数据包下载完成！", contentIntent);
    			}else{
    				tempnf.setLatestEventInfo(PhoneService.this, "手机归属地数据包下载完成！", "手机归属地数据包下载完成！", null);
    			}
    			nm.notify(index, tempnf);
    			
    			InfoDialog.showToast(getApplicationContext(),"归属地更新完成！");
    			
    			// 添加对最后更新日期的修改
    			String fileName = DataModel.getInstance().sdFilePath + mConfig.PATH_solvano_CONFIG + "vmcUpdateConfig.json";
    			VmcUpdateData vmcData = VmcUpdateModel.parseItem(fileName);
    			if(vmcData != null && vmcData.vmcUpdateDate != null){
    				// Year, month and day are formatted one by one and parsed back to ints; for
    				// example, a month formatted as "07" becomes 7 before setDate.
    				SimpleDateFormat yearSimple = new SimpleDateFormat("yyyy");
    				String yearStr = yearSimple.format(new Date());
    				SimpleDateFormat monthSimple = new SimpleDateFormat("MM");
    				String monthStr = monthSimple.format(new Date());
    				SimpleDateFormat daySimple = new SimpleDateFormat("dd");
    				String dayStr = daySimple.format(new Date());
    				
    				int year = 0,month = 0,day = 0;
    				try{
	    				year = Integer.parseInt(yearStr);
	    				month = Integer.parseInt(monthStr);
	    				day= Integer.parseInt(dayStr);
	    				vmcData.vmcUpdateDate.setDate(year, month, day);
	    				vmcData.writeJson(fileName);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    			break;
    		case -1://下载失败
    			nm.cancel(NF_ID);
    			nm.cancel(index);
    			
    			Notification notify = new Notification(android.R.drawable.stat_sys_download_done, "手机归属地数据包下载失败！", System.currentTimeMillis());
    			notify.flags = Notification.FLAG_AUTO_CANCEL;
    			notify.defaults = Notification.DEFAULT_ALL;
    			if(version_index <= 10){
    				PendingIntent contentIntent = PendingIntent.getActivity(PhoneService.this, 0, null, 0);
    				notify.setLatestEventInfo(PhoneService.this, "手机归属地数据包下载失败！", "手机归属地数据包下载失败！", contentIntent);
    			}else{
    				notify.setLatestEventInfo(PhoneService.this, "手机归属地数据包下载失败！", "手机归属地数据包下载失败！", null);
    			}
    			nm.notify(index, notify);
    			break;
    		default:
    			break;
    		}
    		
    		// Runs for every state, so the update flag is cleared and the service stops whether
    		// the download succeeded or failed.
    		mConfig.VMC_UPDATEING = false;
    		stopSelf();
    	}
    };
	
    //向Handler发送下载状态消息
    private void mSendMessage(Handler mHandler,int state){
    	// The state is stored under "state", the key handleMessage reads.
    	Bundle data = new Bundle();
	    data.putInt("state", state);
	    Message m = new Message();
	    m.setData(data);
	    mHandler.sendMessage(m);
    }
    
	@Override
	public void onDestroy() {
		nm.cancel(NF_ID);
		super.onDestroy();
	}
}
