/*
 * BaseData node that describes one download by id, name, URL and file, with a state code that
 * starts at 2. DEND is a static, non-final suffix string.
 */
package com.solvano.hunter.data;

public class DownloadData extends BaseData{
	public int dstate = 2;
	public static String DEND = ".tmp";
	public String did;
	public String dname;
	public String durl;
	public String dfile;
	
	public  DownloadData(){
		tag ="DownloadData";
	}
	
	public void setDstate(int state){
		dstate = state;
	}
	
	public void setDid(String id){
		did = id;
	}
	
	public void setDname(String name){
		dname = name;
	}
	
	public void setDurl(String url){
		durl = url;
	}
	
	public void setDfile(String file){
		dfile = file;
	}
}
