/*
 * Keeps the shared list of active downloads behind a single instance created on first use. Adding
 * an item also starts its download. The delete, lookup and status methods are synchronized on the
 * instance.
 */
package com.solvano.modeldown.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于处理下载模块详细内容的逻辑模块
 *
 */
public class ModelDMMode{

	private static ModelDMMode instance = null;
	public List<ModelDMData> downloadItem;

	public boolean getDownloadItemRuning = false;
	
	private boolean deleteDownloadItemRuning = false;
	

	public static ModelDMMode getInstance() {
		if (instance == null) {
			instance = new ModelDMMode();
		}

		return instance;
	}

	/**
	 * 构造函数
	 */
	public ModelDMMode() {
		downloadItem = new ArrayList<ModelDMData>();		
	}

	public void addDownloadItem(ModelDMData baseData) {
		synchronized (this) {
			downloadItem.add(baseData);
		}
		// initValue runs outside the lock and starts the download thread.
		baseData.initValue();
	}

	/**
	 * Removes every item with the given id. The i-- makes the loop check the same index again
	 * after a removal, so for ids [a,b,b], deleting b gives [a].
	 */
	public synchronized boolean deleteDownloadItem(String id) {
		// Deletes run one at a time; ModelDMFunc retries until this
		// returns true.
		if(!deleteDownloadItemRuning){
			deleteDownloadItemRuning = true;
				for(int i = 0; i<downloadItem.size(); i++) {
					if(downloadItem.get(i).modelId.equals(id)) {
						downloadItem.remove(i);
						i--;
					}
				}
				deleteDownloadItemRuning = false;

			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns the first item with a matching id, or null when none matches.
	 */
	public synchronized ModelDMData getDownloadItem(String id) {

		getDownloadItemRuning = true;

			for(int i = 0; i<downloadItem.size(); i++) {
				if(downloadItem.get(i).modelId.equals(id)) {
					getDownloadItemRuning = false;
					return downloadItem.get(i);

				}

			}
		getDownloadItemRuning = false;
		return null;
	}

	/**
	 * Setting PAUSE here makes each running thread stop after its current chunk.
	 */
	public synchronized void setAllItemStatus(int status) {
		for(int i = 0; i<downloadItem.size(); i++) {
			downloadItem.get(i).setDownloadStatue(status);
		}
	}

}
