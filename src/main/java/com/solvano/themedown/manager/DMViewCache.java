/*
 * Caches the three child views of one download list row. Each view is looked up with findViewById
 * on its first request and reused afterwards, so repeated binds of the same row skip the view
 * search.
 */
package com.solvano.themedown.manager;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.solvano.R;

public class DMViewCache {
	private View baseView;
	
	private ImageView theme_dm_bg;
	private ProgressBar pb_progressBar;
	private ImageView controlButton;

	public DMViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getThemeBg() {
		if (theme_dm_bg == null) {
			theme_dm_bg = (ImageView) baseView.findViewById(R.id.theme_dm_bg);
		}
		return theme_dm_bg;
	}
	
	public ProgressBar getProgressBar() {
		if (pb_progressBar == null) {
			pb_progressBar = (ProgressBar) baseView.findViewById(R.id.progressBar);
		}
		return pb_progressBar;
	}
	
	public ImageView getControlButton() {
		if (controlButton == null) {
			controlButton = (ImageView) baseView.findViewById(R.id.controlButton);
		}
		return controlButton;
	}
}
