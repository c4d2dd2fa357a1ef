/*
 * Describes one module download and carries its live state. The module fields feed the request and
 * the module list. The status and progress fields are written by ModelDMFunc's callback, and
 * DownloadThread reads the status to detect a pause.
 */
package com.solvano.modeldown.manager;

/**
 * 单个下载资源
 *
 */
public class ModelDMData {
	//模块数据
	public String modelId;
	public String modelName;
	public int modelPart;//1表示背景，2表示灵感，3表示风格，4表示情境
	public String modelURL;
	public String iconURL;
	public String wficonURL;

	public ModelDMData(String tid, String tname, int modelPart,
			String murl, String iconurl) {
		super();
		this.modelId = tid;
		this.modelName = tname;
		this.modelPart = modelPart;
		this.modelURL = murl;
		this.iconURL = iconurl;
	}

	public ModelDMData(String tid, String tname, int modelPart,
			String murl, String iconurl, String wficonurl) {
		super();
		this.modelId = tid;
		this.modelName = tname;
		this.modelPart = modelPart;
		this.modelURL = murl;
		this.iconURL = iconurl;
		this.wficonURL = wficonurl;
	}

	//下载信息
	private int proessScale;
	/**
	 * Starts at 0, which matches no DOWN_STATUE_* value, until initValue sets START.
	 */
	private int downloadStatue = 0;//下载状态，取值见ModelDMConfig.DOWN_STATUE_*
	
	private ModelDMFunc downLoadclass;
	
	/**
	 * Creating the ModelDMFunc starts the download thread at once, so each call begins a new
	 * download for this item. ModelDMMode.addDownloadItem makes this call.
	 */
	public void initValue() {
		proessScale = 0;
		downloadStatue = ModelDMConfig.DOWN_STATUE_START;
		downLoadclass = null;
		downLoadclass = new ModelDMFunc(this);
	}
	
	//------------------------------------------------------------
	/**
	 * 设置下载进度
	 * @param tstatue
	 */
	public void setProessScale(int tstatue) {
		this.proessScale = tstatue;
	}
	
	public int getProessScale() {
		return this.proessScale;
	}
	
	/**
	 * 设置下载状态
	 * @param tstatue
	 */
	public void setDownloadStatue(int tstatue) {		
		this.downloadStatue = tstatue;
	}
	
	/**
	 * 获取下载状态
	 * @return
	 */
	public int getDownloadStatue() {
		return this.downloadStatue;
	}
	
	//------------------------------------------------------------
	/**
	 * 获取下载类实例
	 * @return
	 */
	public ModelDMFunc getDownLoadclass() {
		return downLoadclass;
	}
}
