package com.solvano.hunter.data;

public class ThemeTypeData extends BaseData {
	public String tid;
	public String tname;

	public ThemeTypeData() {
		tag = "ThemeTypeData";
	}

	public void setTid(String data) {
		tid = data;
	}

	public void setTname(String data) {
		tname = data;
	}
}
