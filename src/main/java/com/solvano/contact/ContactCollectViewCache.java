package com.solvano.contact;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.solvano.R;

/**
 * View holder for one theme cell of the contact theme grid (contact_collect_pitem). Each child
 * view is looked up on first request and reused afterwards.
 */
public class ContactCollectViewCache {
	private View baseView;

	private ImageView imgFlag;
	private ImageView itemImg;
	private TextView txtThemeName;

	public ContactCollectViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getFlagImage() {
		if (imgFlag == null) {
			imgFlag = (ImageView) baseView.findViewById(R.id.imgFlag);
		}
		return imgFlag;
	}

	public ImageView getImageView() {
		if (itemImg == null) {
			itemImg = (ImageView) baseView.findViewById(R.id.itemImg);
		}
		return itemImg;
	}

	public TextView getTextView() {
		if (txtThemeName == null) {
			txtThemeName = (TextView) baseView.findViewById(R.id.txtThemeName);
		}
		return txtThemeName;
	}
}
