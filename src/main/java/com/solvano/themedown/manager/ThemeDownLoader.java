/*
 * Downloads one URL into a local file on a background thread, appending to any bytes the file
 * already holds, and reports the result through a DMProessBarCallback. The thread runs getRequest,
 * which may stream the body through copyInputToFile. Each chunk and the final outcome are posted
 * as status codes to a Handler, which calls the callback with a percent. The download thread
 * writes currentFileSize, totalFileSize and duringDownloadError, and the Handler reads them.
 */
package com.solvano.themedown.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvano.hunter.utils.CustomerHttpClient;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ThemeDownLoader {
	/**
	 * These status codes are the callback's first argument, and DMDownFuncLeader branches on the
	 * same values.
	 */
	private final int DOWNLOAD_ERROR=0;
	private final int DOWNLOAD_WORK=1;
	private final int DOWNLOAD_OK=2;
	private final int DOWNLOAD_PAUSE=3;
	private final int DOWNLOAD_NETERROR=4;
	
	public  String MULTIPART_FORM_DATA = "multipart/form-data";
	private String url=null;
	private String dfile=null;
	
	private HttpClient client;
	private HttpGet httpget=null;
	
	private boolean duringDownloadError;

	private DMProessBarCallback changeProessBarCallback;
	
	private long totalFileSize;//文件总长度
	private long currentFileSize = 0;//当前下载的长度
	private DMBaseData baseData = null;
	
	public static final int HTTP_STATUS_OK = 200;
	
	/**
	 * Returns at once, and the outcome arrives later through the callback. A pause status on
	 * baseData takes priority over both success and network error. A copy exception without a
	 * pause yields DOWNLOAD_NETERROR, so the caller can retry.
	 */
	public void DownLoader(String downloadURL,String downloadFile,DMBaseData baseData1,DMProessBarCallback proessBarCallback) {
		url=downloadURL;
		dfile=downloadFile;
		baseData = baseData1;
		changeProessBarCallback=proessBarCallback;
		Thread downloadThread=new Thread(){
			@Override
			public void run() {
						
				if(getRequest()){
					if(baseData.getDownloadStatue() != DMBaseData.DOWN_STATUE_PAUSE && duringDownloadError == false){
						mySendMessage(DOWNLOAD_OK);
						Log.i("ThemeDownLoader", "SendMessage(DOWNLOAD_OK)");
					}else if(baseData.getDownloadStatue() != DMBaseData.DOWN_STATUE_PAUSE && duringDownloadError == true){
						mySendMessage(DOWNLOAD_NETERROR);
						Log.i("ThemeDownLoader", "SendMessage(DOWNLOAD_NETERROR)");
					}else if(baseData.getDownloadStatue() == DMBaseData.DOWN_STATUE_PAUSE){
						mySendMessage(DOWNLOAD_PAUSE);
						Log.i("ThemeDownLoader", "SendMessage(DOWNLOAD_PAUSE)");
					}
					
				}else {
					mySendMessage(DOWNLOAD_ERROR);
					Log.i("ThemeDownLoader", "SendMessage(DOWNLOAD_ERROR)");
				}
			}
		};
		downloadThread.start();
	}
	
	/**
	 * Returns true when the body was copied or nothing was left to fetch. It returns false for an
	 * empty URL, an unknown content length, an aborted request or an exception before copying.
	 * Only a 200 status copies data; any other status with a known length still returns true.
	 */
	private boolean getRequest(){
		boolean result=false;
		if(!StringUtils.isEmpty(url)){
			duringDownloadError = false;
			
			if(httpget != null){
				httpget = null;
			}
			StringUtils.str_replace(url, "//", "/");
			httpget=new HttpGet(url);
			try {
				httpget.addHeader("Accept","text/html, */*");
				httpget.addHeader("Accept-Encoding","identity");
				httpget.addHeader("User-Agent","Mozilla/3.0 (compatible; Indy Library)");
				// The current file length is sent in the Range header and added to the response
				// length, so totalFileSize is the full file size. With 4000 bytes on disk and 6000
				// bytes returned, it becomes 10000.
				currentFileSize = FileUtils.getFileSize(dfile);
				httpget.addHeader("Range", "" + currentFileSize);
				client = CustomerHttpClient.getHttpClient();
				client.getParams().setIntParameter("http.socket.timeout", 1000);
				client.getParams().setIntParameter("http.connection.timeout", 3000);
				HttpResponse response=client.execute(httpget);
				totalFileSize = response.getEntity().getContentLength();
				if(totalFileSize >= 0){
					totalFileSize += currentFileSize;
					// The two are equal only when the response body is empty.
					if(currentFileSize == totalFileSize){
						result = true;//已经下载完成
					}else{
						StatusLine status=response.getStatusLine();
						int result2=status.getStatusCode();
						if(result2 == HTTP_STATUS_OK){
							if(httpget.isAborted()){
								return false;
							}
			        		copyInputToFile(response.getEntity().getContent());
			        	}
						result = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

    private void copyInputToFile(InputStream in){
  		InputStream is=in;
  		FileOutputStream fos=null;
  		BufferedInputStream bis=null;
  		try{
  			byte[] buf=new byte[10240];
  			int len;
              bis=new BufferedInputStream(is);
              // Append mode places resumed data after the bytes already saved.
              fos=new FileOutputStream(dfile, true);
              len=bis.read(buf, 0, buf.length);

              while (len!=-1){
                  fos.write(buf, 0, len);
                  fos.flush();
                  currentFileSize += len;
                  // A pause ends the loop and keeps the data written so far on disk.
                  if(baseData.getDownloadStatue() == DMBaseData.DOWN_STATUE_PAUSE){
                		  break;
                  }
                  len=bis.read(buf,0,buf.length);
                  mySendMessage(DOWNLOAD_WORK);
              }

          }catch (Exception ex) {
  			Log.i("ThemeDownLoader", "cuo wu 2");
  			// This makes run() report DOWNLOAD_NETERROR instead of DOWNLOAD_OK.
  			duringDownloadError = true;
  			ex.printStackTrace();
          }
  		finally {  		
  			// Each stream is closed on its own thread, so this method returns without waiting for
  			// the closes.
  			closeIn(in);
  			closeFos(fos);
  			closeBis(bis);
          }
  	}
    
    private void mySendMessage(int what){
    	Message m=new Message();
		m.what=what;
		handler.sendMessage(m);
    }

	/**
	 * The Handler is built with the object, so it is bound to the creating thread's Looper and the
	 * callback runs there. With a totalFileSize of 10000 and 2500 bytes done, the callback
	 * receives 25; a zero or negative total gives 0.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(totalFileSize <= 0){
				changeProessBarCallback.dmChangeProessBar(msg.what,0,0);	
			}
			else{
				changeProessBarCallback.dmChangeProessBar(msg.what,(int)(currentFileSize*100/totalFileSize),totalFileSize);
			}
		}
	};
	
	private void closeIn(final InputStream in){
    	if(in != null){
	    	Thread threadIN=new Thread(){
	    		public void run() {
	    			InputStream close=in;
	    			try {
						close.close();
					} catch (Exception e) {
					}
				}
	    	};
	    	threadIN.start();
		}
	}
	
	private void closeFos(final OutputStream out){
    	if(out != null){
	    	Thread threadIN=new Thread(){
	    		public void run() {
	    			OutputStream close=out;
					try {
						close.close();
					} catch (Exception e) {
					}
				}
	    	};
	    	threadIN.start();
		}
	}
	
	private void closeBis(final InputStream bis){
    	if(bis != null){
	    	Thread threadIN=new Thread(){
	    		public void run() {
	    			InputStream close=bis;
	    			try {
						close.close();
					} catch (Exception e) {
					}
				}
	    	};
	    	threadIN.start();
		}
	}
	
	public interface DMProessBarCallback {
		public void dmChangeProessBar(int statue,int scale,long fileTotalSize);
	}
	
}
