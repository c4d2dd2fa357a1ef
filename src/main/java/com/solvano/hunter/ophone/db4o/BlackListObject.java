package com.solvano.hunter.ophone.db4o;

public class BlackListObject {
	public String name;
	public String number;

	public BlackListObject(String name, String number) {
		this.name = name;
		this.number = number;
	}
}
