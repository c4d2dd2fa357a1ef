/*
 * Single-method interface through which an item click passes its id and icon.
 */
package com.solvano.model.activity;

public abstract interface AdapterCallback {
	public abstract void itemclick(String mod_id,String mod_icon);
}
