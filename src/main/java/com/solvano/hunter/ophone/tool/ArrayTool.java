/*
 * Returns the index of the first element that equals value, or -1 when none matches.
 */
package com.solvano.hunter.ophone.tool;

public class ArrayTool {

	public int getCollectionSite( CharSequence[] coll, CharSequence value) {
		int itemSite=0;
		for (CharSequence buf : coll) {
			if(buf.equals(value))
				return itemSite;
			itemSite++;
		}
		return -1;
	}
	
}
