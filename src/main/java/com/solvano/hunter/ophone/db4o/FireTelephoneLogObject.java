package com.solvano.hunter.ophone.db4o;

public class FireTelephoneLogObject {
	public String name;
	public String number;
	public String site;
	public long date;

	public FireTelephoneLogObject(String name, String number, String site, long date) {
		this.name = name;
		this.number = number;
		this.site = site;
		this.date = date;
	}
}
