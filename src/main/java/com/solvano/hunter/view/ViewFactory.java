/*
 * Static builders that create text views, edit texts, image views and buttons in code with a given
 * text, size or colour. getView inflates a layout resource without a parent and returns null if
 * inflation throws.
 */
package com.solvano.hunter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewFactory {
	public static TextView getTextView(Context contex, String text, int size,int color) {
		TextView tv = new TextView(contex);
		tv.setText(text);
		tv.setTextColor(color);
		// The int size goes to setTextSize(float), which Android reads as scaled pixels.
		tv.setTextSize(size);
		return tv;
	}
	public static EditText getEditText(Context contex, String text, int size) {
		EditText et = new EditText(contex);
		et.setText(text);
		et.setTextSize(size);
		return et;
	}
	public static ImageView getImageView(Context contex) {
		ImageView et = new ImageView(contex);
		// LinearLayout parameters with both sizes set to wrap content.
		et.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return et;
	}
	public static Button getButton(Context contex, String text, int size) {
		Button btn = new Button(contex);
		btn.setText(text);
		btn.setTextSize(size);
		return btn;
	}

	
	/**
	 * Any exception during inflation is swallowed, so callers get null instead of an error.
	 */
	public static View getView( LayoutInflater inflater,int resid) {
		View  tempView  = null;
		try {
			tempView = inflater.inflate(resid, null);
		} catch (Exception e) {
			
		}
		return tempView;
		 
	}
}
