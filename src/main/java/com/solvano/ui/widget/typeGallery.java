package com.solvano.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The category strip of the theme tab (new_ui_theme, gy_category). */
@SuppressWarnings("deprecation")
public class typeGallery extends Gallery {

	public typeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
