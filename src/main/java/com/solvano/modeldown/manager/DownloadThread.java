/*
 * Downloads one module's zip on a background thread, resumes from the bytes already on disk, then
 * unzips the zip and adds the module to the matching module list. run() makes up to seven attempts
 * and keeps the reason for the latest failure in finalStatus. Each attempt requests data from the
 * current file size, appends it to the file and reports progress through mySendMessage. The
 * handler turns the shared currentFileSize and totalFileSize into a percentage and calls the
 * ModelDMProCallback given at construction. A pause set on the ModelDMData stops the copy after
 * the current chunk, and the thread then reports PAUSE and ends.
 */
package com.solvano.modeldown.manager;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ModelListModel;
import com.solvano.hunter.utils.CustomerHttpClient;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.MyZipUtils;
import com.solvano.hunter.utils.SDCardLog;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.Utils;
import com.solvano.hunter.utils.mConfig;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 下载线程
 */
public class DownloadThread extends Thread {
	private ModelDMData baseData;
	private long currentFileSize = 0L;
	private long totalFileSize;
	//状态
	int finalStatus = ModelDMConfig.STATUS_SUCCESS;
	//日志
	SDCardLog sdlog = SDCardLog.getInstance();
	
	/**
	 * 下载进度条
	 */
	public interface ModelDMProCallback {
		/**
		 * 模块下载状态、进度
		 * @param downloadStatus	模块下载状态
		 * @param finishstatusORmodePro	出错时为错误状态，否则为下载进度
		 */
		public void modelDMProCallback(int downloadStatus, int finishstatusORmodePro);
	}
	private ModelDMProCallback changeProessBarCallback;
	
	/**
	 * The callback is only called from the handler, never directly from run().
	 */
	public DownloadThread(ModelDMData data, ModelDMProCallback modelProCallback) {
		baseData = data;
		changeProessBarCallback = modelProCallback;
	}

	@Override
	public void run() {
		
		// A null client, like an empty URL below, sets an error status. The attempt loop is then
		// skipped and only ERROR is reported.
		HttpClient HttpCli = CustomerHttpClient.getHttpClient();
		
		if(HttpCli == null) {
			finalStatus = ModelDMConfig.STATUS_UNKNOWN_ERROR;
		}		
		
		//检查模块url是否为空
		if(StringUtils.isEmpty(baseData.modelURL)){
			finalStatus = ModelDMConfig.STATUS_UNKNOWN_ERROR;
		}
		
		//连接网络
		if(finalStatus == ModelDMConfig.STATUS_SUCCESS) {
			
			StringUtils.str_replace(baseData.modelURL,"//","/");
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND); //降低该线程的优先级
			
			// Counts attempts. It is incremented before each try, so with REDIRECT_MAX_COUNT of 6
			// it takes the values 1 through 7, seven attempts in all.
			int iRedirect = 0;
			//失败时重新尝试下载
			while (iRedirect <= ModelDMConfig.REDIRECT_MAX_COUNT) {
				iRedirect += 1;
				
				// An invalid URL makes the constructor throw. The finally block then moves on to
				// the next attempt and keeps STATUS_URI_INVALID as the failure reason.
				HttpGet HttpReq = null;
				try{
					HttpReq = new HttpGet(baseData.modelURL);
				}catch(IllegalArgumentException e){
					finalStatus = ModelDMConfig.STATUS_URI_INVALID;
				}finally {
					if(null == HttpReq){
						continue;
					}
				}
				
				HttpReq.addHeader("Accept", "text/html, */*");
				HttpReq.addHeader("Accept-Encoding", "identity");
				HttpReq.addHeader("User-Agent", "Mozilla/3.0 (compatible; Indy Library)"); 
				
				
				String dfile = UrlUtils.getModeZipFile(baseData.modelId,baseData.modelPart);
				sdlog.Log("开始下载 : "+dfile);
				// The resume point is the size of the partial zip on disk. It is read again on
				// each attempt, so bytes written by an earlier attempt are not requested again.
				currentFileSize = FileUtils.getFileSize(dfile);
				HttpReq.addHeader("Range", ""+currentFileSize); //断点续传，从已下载的长度开始请求

				HttpResponse HttpResp = null;
				try{
					HttpResp = HttpCli.execute(HttpReq);
				}catch (ClientProtocolException e) { //协议错误
					finalStatus = ModelDMConfig.STATUS_HTTP_PROTOCOL_ERROR;
					HttpReq.abort();
				}catch (IOException e) { //IO错误
					finalStatus = ModelDMConfig.STATUS_NET_CONNECTION_ERROR;
					HttpReq.abort();
				}finally {
					// Either catch leaves HttpResp null, so the attempt ends here with the status
					// that was just set.
					if(null == HttpResp){
						continue;
					}
				}

				int statusCode = HttpResp.getStatusLine().getStatusCode();
				// Only an exact 200 counts as success. Any other code, 206 included, ends the
				// attempt as a connection error.
				if(  statusCode != ModelDMConfig.HTTP_STATUS_OK){ //网络错误，判断网络连接成功与否.
					finalStatus = ModelDMConfig.STATUS_NET_CONNECTION_ERROR;
					HttpReq.abort();
					continue;
				}else if(HttpResp.getEntity().getContentLength() < 0){ //内容长度未知
					finalStatus = ModelDMConfig.STATUS_NET_CONNECTION_ERROR;
					HttpReq.abort();
					continue;
				}else { //获取成功，开始下载文件
					
					// The response covers only the remaining bytes, so the total is that length
					// plus what is already on disk. For example, 4000 bytes saved and a reported
					// length of 6000 give a total of 10000.
					totalFileSize = HttpResp.getEntity().getContentLength();
					totalFileSize += currentFileSize;
					
					// Returns without sending any message, so the callback hears nothing in this
					// case.
					if(currentFileSize == totalFileSize){ //没有剩余内容，说明这个下载已经完成
						return;
					}
		
					FileOutputStream fos = null;			//文件流。以文件为终端的字节流，用于写文件。
		        	InputStream in = null;					//输入流，提供从连接读取的输入流，并对其进行读取。
		        	BufferedInputStream bufIn = null;		//带缓冲的输入流
		        	
		        	try {
		        		in = HttpResp.getEntity().getContent();						//in获取到返回信息
		        	} catch (IllegalStateException e) {
		        		HttpReq.abort();
		        		finalStatus = ModelDMConfig.STATUS_NET_CONNECTION_ERROR;
		        	} catch (IOException e) {
		        		HttpReq.abort();
		        		finalStatus = ModelDMConfig.STATUS_NET_CONNECTION_ERROR;
		        	} finally {
		        		if(null == in)
		        			continue;
		        	}
		        	
		        	try {
		        		byte[] buf = new byte[10240];								//缓存，存储读取的文件，每次读取一次就自动填充缓存，一直到文件尾部。
		        		bufIn = new BufferedInputStream(in);
		        		// Append mode keeps the bytes from earlier attempts, which matches the
		        		// resume offset sent in the request.
		        		fos = new FileOutputStream( dfile, true);					//以追加方式打开文件dfile
		        		int bytesRead = bufIn.read( buf, 0, buf.length);			//读取第一块数据
		        		while ( bytesRead != -1) {
		        			fos.write(buf, 0, bytesRead);							//写入读取到的数据
		        			fos.flush();											//将字节缓冲区的数据刷新到文件夹中。

		        			// Counts the bytes written, so the handler's percentage follows the
		        			// file as it grows.
		        			currentFileSize += bytesRead;
			        		//暂停
			        		if(baseData.getDownloadStatue() == ModelDMConfig.DOWN_STATUE_PAUSE){
			        			// Pause is checked after each chunk is written, so at most one
			        			// more 10240-byte chunk is saved once the pause is set.
			        			break;
			        		}
			        		// Each pass reads the next chunk and then sends a WORK message with
			        		// the current progress.
			        		bytesRead = bufIn.read( buf, 0, buf.length);
			        		//发送消息
			        		mySendMessage(ModelDMConfig.DOWN_STATUE_WORK);
			        		
		        		}

		        		//保存数据
		        		if(FileUtils.getFileSize(dfile) == totalFileSize){
		        			//下载完成
		        			sdlog.Log("文件下载完成，开始解压。");
		        			// Completion is judged by the size on disk, not by the counter. The
		        			// counter is then set to the total, so the last progress message shows
		        			// 100.
		        			currentFileSize = totalFileSize;
			        		mySendMessage(ModelDMConfig.DOWN_STATUE_WORK);
		        			// Only a successful unzip adds the module and reports FINISH, after
		        			// which the thread ends.
		        			if(getUnzipModel()){
		        				//加入模块列表，并显示到面板中
		        				addModel();
				        		//通知主页面刷新视图
				        		mySendMessage(ModelDMConfig.DOWN_STATUE_FINISH);
		        				sdlog.Log("解压成功，并加入模块列表。");
		        				return;
		        			}else{
		        				//解压失败
		        				boolean bdelfile = FileUtils.delFile(dfile);
		        				sdlog.Log("解压失败，文件 : "+dfile+"     删除情况 : "+bdelfile);
		        				// After the zip is deleted the loop goes on to the next attempt,
		        				// which reads the file size again for its resume point.
		        				finalStatus = ModelDMConfig.STATUS_HTTP_PROTOCOL_ERROR;
		        			}
		        		}else{
		        			// A size short of the total with no pause set falls through, and the
		        			// loop makes another attempt from the new file size.
		        			if(baseData.getDownloadStatue() == ModelDMConfig.DOWN_STATUE_PAUSE){
		        				mySendMessage(ModelDMConfig.DOWN_STATUE_PAUSE);
		        				return; //暂停
		        			}
		        		}
		        		
					} catch (FileNotFoundException e) {
						// A file that cannot be opened is a file error. Any other failure during
						// the copy counts as a connection error.
						finalStatus = ModelDMConfig.STATUS_FILE_ERROR;
						sdlog.Log(e.toString());
						e.printStackTrace();
					} catch (Exception e) {
						finalStatus = ModelDMConfig.STATUS_NET_CONNECTION_ERROR;
						sdlog.Log(e.toString());
						e.printStackTrace();
					}finally {
						// Runs on every path out of the copy, the returns above included, so the
						// streams are closed before the next attempt or the thread's exit.
						Utils.closeQuietly(bufIn);
						Utils.closeQuietly(fos);
						Utils.closeQuietly(in);
						
						sdlog.Log("本次下载结束。");
						sdlog.reSetLog();
					}
				}
			}
			//多次尝试仍未完成
			mySendMessage(ModelDMConfig.DOWN_STATUE_ERROR);
		}else{
			//失败
			mySendMessage(ModelDMConfig.DOWN_STATUE_ERROR);
		}
		
	}


	/**
	 * 根据模块所属类别，将模块添加到对应模块列表
	 */
	private void addModel() {
		// modelPart values outside 1 to 4 match no case, so nothing is added.
		switch(baseData.modelPart){
		case 1://背景
			addBgModel();
			break;
		case 2://灵感
			addOptModel();
			break;
		case 3://风格
			addOpModel();
			break;
		case 4://情境
			addRingModel();
			break;
		}
	}
	
	/**
	 * 添加背景模块
	 */
	public void addBgModel(){
		// Adds the module only when its id is not already in the background list and appends it at
		// the end. Unlike the other three lists, it also copies wficonURL.
		ModelListModel bgLM = DataModel.getInstance().getBgLM(mConfig.solvanoContext);
		ModelListData temp = bgLM.getModelByID(baseData.modelId);
		if(temp == null) {
			ModelListData mld = new ModelListData();
			mld.tid = baseData.modelId;
			mld.tname = baseData.modelName;
			mld.iconurl = baseData.iconURL;
			mld.downurl = baseData.modelURL;
			mld.wfIconurl = baseData.wficonURL;
			mld.setPart(baseData.modelPart);
			mld.setType(0);//表示已下载过的
			bgLM.AddData(mld, bgLM.Count());
		}
	}

	/**
	 * 添加风格模块
	 */
	public void addOpModel(){
		// Works like addBgModel, but for the style list and without wficonURL.
		ModelListModel opLM = DataModel.getInstance().getOpLM(mConfig.solvanoContext);
		ModelListData temp = opLM.getModelByID(baseData.modelId);
		if(temp == null) {
			ModelListData mld = new ModelListData();
			mld.tid = baseData.modelId;
			mld.tname = baseData.modelName;
			mld.iconurl = baseData.iconURL;
			mld.downurl = baseData.modelURL;
			mld.setPart(baseData.modelPart);
			mld.setType(0);//表示已下载过的
			opLM.AddData(mld, opLM.Count());
		}
	}

	/**
	 * 添加灵感模块
	 */
	public void addOptModel(){
		ModelListModel optLM = DataModel.getInstance().getOptLM(mConfig.solvanoContext);
		ModelListData temp = optLM.getModelByID(baseData.modelId);
		if(temp == null) {
			ModelListData mld = new ModelListData();
			mld.tid = baseData.modelId;
			mld.tname = baseData.modelName;
			mld.iconurl = baseData.iconURL;
			mld.downurl = baseData.modelURL;
			mld.setPart(baseData.modelPart);
			mld.setType(0);//表示已下载过的
			optLM.AddData(mld, optLM.Count());
		}
	}

	/**
	 * 添加情境模块
	 */
	public void addRingModel(){
		ModelListModel ringLM = DataModel.getInstance().getRingLM(mConfig.solvanoContext);
		ModelListData temp = ringLM.getModelByID(baseData.modelId);
		if(temp == null) {
			ModelListData mld = new ModelListData();
			mld.tid = baseData.modelId;
			mld.tname = baseData.modelName;
			mld.iconurl = baseData.iconURL;
			mld.downurl = baseData.modelURL;
			mld.setPart(baseData.modelPart);
			mld.setType(0);//表示已下载过的
			ringLM.AddData(mld, ringLM.Count());
		}
	}
		
	/**
	 * 解压模块
	 * @return
	 */
	public boolean getUnzipModel(){
		boolean bret = true;

		// Builds the zip path the same way as run(), so it names the file just downloaded. The zip
		// is extracted into the part's folder plus the module id.
		String zipFile = UrlUtils.getModeZipFile(baseData.modelId,baseData.modelPart);
		
		String unZipFile = UrlUtils.getModelUnZipPath(baseData.modelPart)+baseData.modelId;
		
		try {
			MyZipUtils.UnZipFolder(zipFile, unZipFile);
		} catch (Exception e) {
			// Any exception from extraction gives false, which makes run() delete the zip.
			bret = false;
			e.printStackTrace();
		}

		return bret;
	}
	
	
	/**
	 * 发送系统消息
	 *
	 */
	private void mySendMessage(int tstatue){
		// Only the status travels in the message. The handler reads progress and finalStatus from
		// the fields when it handles it.
		Message m = new Message();
		m.what = tstatue;
		handler.sendMessage(m);
	}
	
	/**
	 * Built with the thread object, so the handler is bound to the looper of the thread that
	 * constructs DownloadThread. The callback runs there, not on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message m) {
			// For ERROR, the second argument is the failure reason held in finalStatus. For every
			// other status it is a percentage.
			if( m.what == ModelDMConfig.DOWN_STATUE_ERROR) {
				changeProessBarCallback.modelDMProCallback(m.what, finalStatus);
			}else{
				if(totalFileSize <= 0){
					changeProessBarCallback.modelDMProCallback(m.what, 0);
				}else{
					// Integer percentage: 5120 of 20480 bytes gives 512000/20480 = 25. The product
					// is computed as a long, so large files do not overflow before the division.
					changeProessBarCallback.modelDMProCallback(m.what, (int)(currentFileSize*100/totalFileSize));
				}
			}
		}
	};
	
}
