/*
 * Keeps a single append stream to solvano.log under the external storage root, opened once when
 * getInstance first builds the shared instance. Log appends numbered entries, reSetLog writes a
 * blank line and restarts numbering at 0, and closelog closes the stream.
 */
package com.solvano.hunter.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends to solvano.log at the external storage root. If storage is not mounted or the file can't
 * be opened, outstream stays null and every write is skipped.
 */
public class SDCardLog {

	private FileOutputStream outstream;
	private static SDCardLog sdlog;
	/**
	 * Entry number; Log advances it even when no stream is open, so numbering also counts skipped
	 * entries.
	 */
	private int logsn;
	private String Logfile="";
	private SDCardLog()
	{
		if(this.isSDCardReady())
		{
			Logfile=getSDCardPath()+File.separator+"solvano.log";
			File fl=new File(Logfile);
			if(!fl.exists())
			{
				try {
					fl.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				outstream=new FileOutputStream(fl,true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	public static  SDCardLog getInstance(){
		if(sdlog==null)
		{
			sdlog=new SDCardLog();
		}
		return sdlog;
	}
	public void Log(String loginfostr){
		if(outstream!=null)
		{
			// With logsn 3 and text "x" this writes a newline, " sn : 3", the fixed label and "x";
			// there is no trailing newline, so the next entry's leading newline ends this one.
			String logstr="\n"+" sn : "+this.logsn+"    日志信息 : "+loginfostr;
			try {
				// getBytes uses the platform default charset.
				outstream.write(logstr.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		this.logsn++;
	}
	public void reSetLog(){
		String logstr="\n";
		if(outstream!=null)
		{
			try {
				outstream.write(logstr.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.logsn=0;
	}
	public void closelog(){
		if(outstream==null)
			return;
		try {
			outstream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	static boolean isSDCardReady()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * @Title getSDCardPath()
	 * @Purpose 获取SD卡位置
	 * @return	SD卡位置路径字符串
	 */
	static String getSDCardPath()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}
}
