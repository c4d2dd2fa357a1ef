/*
 * Debounces tab selection in a gallery. Each selection stores the position in the adapter. A
 * background thread then polls the shared static selected tab, sleeping one second between reads,
 * until two reads agree. It posts that position, reduced modulo the category image count, to the
 * theme activity's static handler and exits.
 */
package com.solvano.ui.listener;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.solvano.ui.activity.ThemeActivity;
import com.solvano.ui.adapter.GalleryBaseAdapter;

public class CategoryOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	private Context mContext;
	private CheckThread checkThread;

	public CategoryOnItemSelectedListener(Context context) {
		mContext = context;
	}

	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {

		GalleryBaseAdapter myGalleryAdapter = (GalleryBaseAdapter) adapterView
				.getAdapter();
		myGalleryAdapter.setmSelectedTab(position);

		// Keeps at most one checker alive per listener. A finished thread is replaced, so a new
		// selection after a report starts another wait.
		if (checkThread == null || !checkThread.isAlive()) {
			checkThread = new CheckThread();
			checkThread.start();
		}
	}

	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	// Waits until the selected tab stays unchanged for one second, then notifies the activity
	class CheckThread extends Thread {

		private boolean running = true;
		private long position_sel;

		public void run() {

			while (running) {
				try {
					position_sel = GalleryBaseAdapter.mSelectedTab
							% GalleryBaseAdapter.img_category.length;
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (position_sel == GalleryBaseAdapter.mSelectedTab
						% GalleryBaseAdapter.img_category.length) {

					Message message = new Message();
					message.arg1 = (int) position_sel;
					ThemeActivity.handler.sendMessage(message);
					running = false;
				}
			}

		}
	}

}
