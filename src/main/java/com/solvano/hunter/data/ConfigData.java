/*
 * BaseData node that carries software and phone update flags with their URLs, an info text and a
 * vmcMsg string. Each value has a plain setter and is read from its public field. The flags start
 * at 0 and the strings at null.
 */
package com.solvano.hunter.data;

public class ConfigData extends BaseData{
	public int softUpdate = 0;
	public String softUpdateUrl = null;
	public String info = null;
	public int phoneUpdate = 0;
	public String phoneUpdateUrl = null;
	public String vmcMsg = null;
	
	public ConfigData(){
		tag = "ConfigData";
	}
	
	public void setSoftUpdate(int update){
		softUpdate = update;
	}
	
	public void setSoftUpdateUrl(String url){
		softUpdateUrl = url;
	}
	
	public void setInfo(String info){
		this.info = info;
	}
	
	public void setPhoneUpdate(int update){
		phoneUpdate = update;
	}
	
	public void setPhoneUpdateUrl(String url){
		phoneUpdateUrl = url;
	}
	
	public void setVmcMsg(String msg){
		vmcMsg = msg;
	}
}
