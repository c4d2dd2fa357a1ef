package com.solvano.hunter.model;

import com.solvano.hunter.data.DownloadData;

/**
 * Queue of DownloadData entries.
 */
public class DownloadModel extends BaseModel {

	public DownloadModel() {
		tag = "DownloadModel";
	}

	public void appendDownloadList(String tid, String tname, String durl, String dfile) {
		DownloadData data = new DownloadData();
		data.setDid(tid);
		data.setDname(tname);
		data.setDurl(durl);
		data.setDfile(dfile);
		AddData(data);
	}
}
