/*
 * Holds one theme's download record: the source URL, the local file path, the list data, a
 * progress percent, a start flag and a status that uses the DOWN_STATUE constants. initValue
 * resets these values and builds a DMDownFuncLeader, whose constructor starts the transfer, so
 * calling initValue begins a download.
 */
package com.solvano.themedown.manager;

import com.solvano.hunter.data.ThemeListData;

public class DMBaseData {
	public static int DOWN_STATUE_START=1;
	public static int DOWN_STATUE_PAUSE=2;
	public static int DOWN_STATUE_CONTINUE=3;
	public static int DOWN_STATUE_DELETE=4;
	public static int DOWN_STATUE_FINISH=5;
	
	public ThemeListData tld;
	public String themeURL = null;//主题网络地址
	public String dfile = null;//主题下载到本地存放地址
	public String themeName = null;
	private int proessScale = 0;
	private boolean StartDownloadFlag=false;//是否开始下载的标示
	private DMDownFuncLeader downLoadclass = null;
	/**
	 * The downloader reads this between chunks, and setting it to DOWN_STATUE_PAUSE ends the copy
	 * loop.
	 */
	private int downloadStatue = 0;
	
	public DMBaseData(String themeName,String themeURL,String dfile, ThemeListData tld){
		this.themeURL = themeURL;
		this.dfile = dfile;
		this.themeName = themeName;
		this.tld = tld;
	}
	
	public void initValue(){
		StartDownloadFlag = false;
		proessScale = 0;
		downloadStatue = DOWN_STATUE_START;
		downLoadclass = null;
		downLoadclass = new DMDownFuncLeader(themeURL,dfile);
	}
	
	public void setStartDownloadFlag(boolean flag){
		StartDownloadFlag = flag;
	}
	
	public boolean getStartDownloadFlag(){
		return StartDownloadFlag;
	}
	
	public void setProessScale(int scale){
		proessScale = scale;
	}
	
	public int getProessScale(){
		return proessScale;
	}
	
	public void setDownloadStatue(int statue){
		downloadStatue = statue;
	}
	
	public int getDownloadStatue(){
		return downloadStatue;
	}
	
	public DMDownFuncLeader getDownLoadclass(){
		return downLoadclass;
	}
}
