/*
 * Base node of a tree of data objects. Each node keeps a child list, created on the first AddData,
 * and a link to its parent, which AddData sets when a child is attached. Subclasses overwrite tag
 * to name their own type.
 */
package com.solvano.hunter.data;

import java.util.ArrayList;
import java.util.List;

public class BaseData {
	public String tag = "BaseData";
	private List<BaseData> basedata = null;
	private BaseData fatherData = null;
	
	public void setTag(String tag){
		this.tag = tag;
	}
	
	public int Count(){
		return basedata==null?0:basedata.size(); 
	}
	
	public void AddData(BaseData bdata){
		if(basedata==null){
			basedata = new ArrayList<BaseData>();
		}
		bdata.setFatherData(this);
		basedata.add(bdata);
	}
	
	/**
	 * Only the upper bound is checked, so with three children index 3 gives null. The index must
	 * not be negative.
	 */
	public BaseData GetData(int index){
		return Count()>0&&Count()>index?basedata.get(index):null;
	}
	
	public void ClearData(){
		if(basedata!=null){
			basedata.clear();
		}
	}
	
	public void setFatherData(BaseData dt){
		fatherData = dt;
	}
	
	public BaseData getFData(){
		return fatherData;
	}
}
