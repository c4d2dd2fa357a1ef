package com.solvano.hunter.ophone.db4o;

public class FireSmsLogObject {
	public String name;
	public String number;
	public String site;
	public String body;
	public long date;

	public FireSmsLogObject(String name, String number, String site, String body, long date) {
		this.name = name;
		this.number = number;
		this.site = site;
		this.body = body;
		this.date = date;
	}
}
