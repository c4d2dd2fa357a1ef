package com.solvano.hunter.ophone.db4o;

public class WhiteListObject {
	public String name;
	public String number;

	public WhiteListObject(String name, String number) {
		this.name = name;
		this.number = number;
	}
}
