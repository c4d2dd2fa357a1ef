/*
 * Wraps one inflated theme cell so its children can be fetched repeatedly. Each getter searches
 * baseView by id only while its field is still null, and later calls return the same view object.
 */
package com.solvano.hunter.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.solvano.R;

/**
 * View holder for one theme grid cell (pitem). Each child view is looked up on first request and
 * reused afterwards.
 */
public class ViewCache {
	/**
	 * Root of the cell; every lookup searches only below it, so ids from another layout return
	 * null.
	 */
	private View baseView;

	private ImageView imgFlag;
	private ImageView itemImage;
	private TextView txtThemeName;
	private TextView themeDownLoadCount;
	private TextView themeSize;

	public ViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getFlagImage() {
		// A null result, for an id missing from the layout, is not remembered, and the search runs
		// again on the next call.
		if (imgFlag == null) {
			imgFlag = (ImageView) baseView.findViewById(R.id.imgFlag);
		}
		return imgFlag;
	}

	public ImageView getImageView() {
		if (itemImage == null) {
			itemImage = (ImageView) baseView.findViewById(R.id.itemImage);
		}
		return itemImage;
	}

	public TextView getTextView() {
		if (txtThemeName == null) {
			txtThemeName = (TextView) baseView.findViewById(R.id.txtThemeName);
		}
		return txtThemeName;
	}

	public TextView getDownLoadCountView() {
		if (themeDownLoadCount == null) {
			themeDownLoadCount = (TextView) baseView.findViewById(R.id.themeDownLoadCount);
		}
		return themeDownLoadCount;
	}

	public TextView getThemeSizeView() {
		if (themeSize == null) {
			themeSize = (TextView) baseView.findViewById(R.id.themeSize);
		}
		return themeSize;
	}
}
