package com.solvano.hunter.utils;

/**
 * Dialog and in-call button callback. ntoast is the pressed button (99999 from the answer
 * controls), ndo the action or item index, text any entered text.
 */
public interface OnDialogClickListener {
	void doThing(int ntoast, int ndo, String text);
}
