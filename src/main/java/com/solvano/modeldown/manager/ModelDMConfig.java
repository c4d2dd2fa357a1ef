/*
 * Holds the shared codes. The DOWN_STATUE_* values (1 to 5) are the stages reported to the
 * progress callback. The STATUS_* values (6 to 11) record why a download ended, and ModelDMFunc
 * maps them to a user message.
 */
package com.solvano.modeldown.manager;

public class ModelDMConfig {


	//开始
	public static final int DOWN_STATUE_START = 1;
	//暂停
	public static final int DOWN_STATUE_PAUSE = 2;
	//下载中
	public static final int DOWN_STATUE_WORK = 3;
	//完成
	public static final int DOWN_STATUE_FINISH = 4;
	//错误
	public static final int DOWN_STATUE_ERROR = 5;
	
	
	
	//状态
	//成功
	public static final int STATUS_SUCCESS = 11;
	//未知错误
	public static final int STATUS_UNKNOWN_ERROR = 6;
	//URI错误(url格式有误)
	public static final int STATUS_URI_INVALID = 7;
	//HTTP协议错误，或者网络错误(SDK不支持)
	public static final int STATUS_HTTP_PROTOCOL_ERROR = 8;
	//网络连接错误，检查网络端http状态是否正常
	public static final int STATUS_NET_CONNECTION_ERROR = 9;
	//文件或者IO错误
	public static final int STATUS_FILE_ERROR = 10;
	
	
	
	/**
	 * DownloadThread uses this as its attempt limit. Its loop makes REDIRECT_MAX_COUNT + 1
	 * attempts, seven with this value.
	 */
	public static final int REDIRECT_MAX_COUNT = 6; //重定向最大次数
	public static final int HTTP_STATUS_OK = 200; //返回信息没有出错的状态码。

}
