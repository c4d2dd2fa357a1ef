/*
 * Keeps the shared state for a screen helper: a layout inflater and an AbsoluteLayout given
 * through setParm, a screen size that defaults to 480 by 800, a click listener and touch
 * positions. setParm must run before initView, and getView finds nothing until initView has
 * inflated a root.
 */
package com.solvano.hunter.view;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.solvano.hunter.utils.OnDialogClickListener;

public class BaseView {
	public String tag = "BaseView";
	public int firstX = 0, firstY = 0;// 相对于屏幕左边的位置
	public int lastX = 0, lastY = 0;// 触屏位置
	public LayoutInflater inflater;
	public AbsoluteLayout absolute;
	public View view;
	public int screenWidth = 480;
	public int screenHeight = 800;
	public int scrollHeight = 80;
	public OnDialogClickListener onClick = null;

	public void setMyScreenSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	public void setFirstXY(int x, int y) {
		firstX = x;
		firstY = y;
	}

	public void setOnDialogClickListener(OnDialogClickListener click) {
		onClick = click;
	}

	public void setParm(LayoutInflater i, AbsoluteLayout a) {
		inflater = i;
		absolute = a;
	}

	/**
	 * Uses the inflater from setParm, so it fails before that call. Each call replaces the root
	 * view that getView searches.
	 */
	public View initView(int resID) {
		view = inflater.inflate(resID, null);
		return view;
	}

	public View getView(int resID) {
		if (view != null) {
			return view.findViewById(resID);
		} else
			return null;
	}

	/**
	 * Only ACTION_DOWN records lastX and lastY, in raw screen coordinates. Every event is reported
	 * as handled.
	 */
	public boolean onMyTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		}
		return true;
	}


}
