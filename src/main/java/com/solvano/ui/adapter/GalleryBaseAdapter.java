/*
 * Feeds a gallery of category labels that repeats without end. The count is Integer.MAX_VALUE and
 * each position maps to a label by modulo, so position 9 with eight labels shows index 1, cartoon.
 */
package com.solvano.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.solvano.R;

public class GalleryBaseAdapter extends BaseAdapter {
	/**
	 * Static, so every adapter instance shares one selected tab; setmSelectedTab only stores the
	 * value.
	 */
	public static int mSelectedTab;
	private Context mContext;
	public static final int[] img_category = { R.string.emotion,
			R.string.cartoon, R.string.new_str, R.string.hot, R.string.girl,
			R.string.movie, R.string.machine, R.string.other };

	public GalleryBaseAdapter(Context c) {
		mContext = c;
	}

	public void setmSelectedTab(int mTab) {
		if (mTab != mSelectedTab) {
			mSelectedTab = mTab;
		}
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout mFrameLayout;
		// The context must be an Activity to supply the inflater. A recycled view is reused as the
		// same FrameLayout, and only its label is replaced.
		if (convertView == null) {
			mFrameLayout = (FrameLayout) ((Activity) mContext)
					.getLayoutInflater().inflate(R.layout.gallery_item, null);
		} else {
			mFrameLayout = (FrameLayout) convertView;
		}

		TextView textView = (TextView) mFrameLayout
				.findViewById(R.id.textView);
		textView.setText(img_category[position % img_category.length]);

		return mFrameLayout;
	}

}
