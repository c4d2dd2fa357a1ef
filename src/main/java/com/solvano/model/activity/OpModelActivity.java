/*
 * Builds a two-page picker in a ViewFlipper. The online page fills from paged server requests that
 * run on a background thread and end in listHandler, which drops models already present locally.
 * The local page is filled from the op list in DataModel. Tapping a local item, or an online item
 * that is already unzipped, returns its tid; other online items are queued for download.
 * requestFlag and onlineModel are shared between the request thread and the handler.
 */
package com.solvano.model.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.solvano.R;
import com.solvano.hunter.data.BaseData;
import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ModelListModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.view.InfoDialog;
import com.solvano.modeldown.manager.ModelDMData;
import com.solvano.modeldown.manager.ModelDMMode;

import java.util.ArrayList;

/**
 * 投机(来电信息)模块选择：第0页在线列表，第1页本地列表，所选模块tid以"mid"返回
 */
public class OpModelActivity extends ModelActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private ViewFlipper vf;
	private TextView titleText;
	private ImageView localFlag;
	private ImageView onlineFlag;
	private ImageView loading;
	private OpModelListAdapter localAdapter;
	private OpModelListAdapter onlineAdapter;
	private ModelListModel localOpLM;
	/**
	 * Part 3 is the same number used below for the unzip path and for the download items.
	 */
	private ModelListModel onlineModel = new ModelListModel(3);
	/**
	 * Set in requestData and cleared in listHandler, so scroll events never start a second request
	 * while one is running.
	 */
	private boolean requestFlag = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.op_model_activity);
		// Loaded before either grid, because it feeds the local adapter and also filters the
		// online results.
		localOpLM = DataModel.getInstance().getOpLM(this);
		findViewById(R.id.BackButton).setOnClickListener(this);
		vf = (ViewFlipper) findViewById(R.id.LocalOnlineVF);
		titleText = (TextView) findViewById(R.id.titleText);
		localFlag = (ImageView) findViewById(R.id.localFlag);
		onlineFlag = (ImageView) findViewById(R.id.onlineFlag);
		localFlag.setOnClickListener(this);
		onlineFlag.setOnClickListener(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout onlineList = (LinearLayout) inflater.inflate(R.layout.op_model_grid, null);
		LinearLayout localList = (LinearLayout) inflater.inflate(R.layout.op_model_grid, null);
		// The local page never loads from the network, so its spinner is hidden, and the loading
		// field refers only to the online page's spinner.
		localList.findViewById(R.id.loading).setVisibility(View.GONE);
		loading = (ImageView) onlineList.findViewById(R.id.loading);

		GridView localGrid = (GridView) localList.findViewById(R.id.localGridView);
		localAdapter = new OpModelListAdapter(this, localOpLM.getModel(), localGrid, this);
		localGrid.setAdapter(localAdapter);
		localGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				exitSelf(((ModelListData) localAdapter.getItem(position)).tid);
			}
		});

		GridView onlineGrid = (GridView) onlineList.findViewById(R.id.localGridView);
		onlineAdapter = new OpModelListAdapter(this, new ArrayList<BaseData>(), onlineGrid, this);
		// Only the online adapter registers a receiver; onDestroy unregisters it, and the two
		// calls must stay paired.
		onlineAdapter.mRegisterReceiver();
		onlineGrid.setAdapter(onlineAdapter);
		onlineGrid.setOnScrollListener(this);
		onlineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ModelListData opData = (ModelListData) onlineAdapter.getItem(position);
				// 已解压的直接选用，否则加入下载
				if (FileUtils.fileIsExists(UrlUtils.getModelUnZipPath(3) + opData.tid)) {
					exitSelf(opData.tid);
				} else if (ModelDMMode.getInstance().getDownloadItem(opData.tid) == null) {
					ModelDMMode.getInstance().addDownloadItem(new ModelDMData(opData.tid,
							opData.tname, 3, opData.downurl, opData.iconurl));
					onlineAdapter.notifyDataSetChanged();
				}
			}
		});

		// 页序号作为id
		onlineList.setId(vf.getChildCount());
		// Each id is taken from the child count before its add, so the online page gets id 0 and
		// the local page gets id 1. showPage relies on this to compare the current view's id with
		// the page number.
		vf.addView(onlineList);
		localList.setId(vf.getChildCount());
		vf.addView(localList);
		// Page 0 is the first child added, so the title and flags match what the flipper shows at
		// start. The first online page is then requested.
		setCurPoint(0);
		requestData();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BackButton:
			exitSelf("");
			break;
		case R.id.localFlag:
			showPage(1);
			break;
		case R.id.onlineFlag:
			showPage(0);
			break;
		default:
			break;
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last item is visible: with 12 items, 6 of them showing from item 6, 6+6
		// == 12. The guards in requestData stop repeated calls.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
			requestData();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onBackPressed() {
		exitSelf("");
	}

	protected void onDestroy() {
		onlineAdapter.mUnRegisterReceiver();
		super.onDestroy();
	}

	private void showPage(int page) {
		if (vf.getCurrentView().getId() != page) {
			vf.setInAnimation(AnimationUtils.loadAnimation(this, page == 1 ? R.anim.push_left_in : R.anim.push_right_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this, page == 1 ? R.anim.push_left_out : R.anim.push_right_out));
			vf.setDisplayedChild(page);
			localAdapter.notifyDataSetChanged();
			setCurPoint(page);
		}
	}

	private void setCurPoint(int page) {
		titleText.setText(page == 0 ? "在线来电信息" : "本地来电信息");
		// The flag of the page already shown is disabled, so only the other page can be chosen.
		onlineFlag.setEnabled(page != 0);
		localFlag.setEnabled(page == 0);
	}

	private Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The handler is created on the main thread, so views are touched only here, after the
			// background thread has filled onlineModel.
			loading.setVisibility(View.INVISIBLE);
			if (!onlineModel.isSucces) {
				InfoDialog.showToast(getApplicationContext(), "获取数据失败");
			} else if (onlineModel.Count() == 0 && onlineModel.cpage == 0) {
				InfoDialog.showToast(getApplicationContext(), "内容建设中，敬请期待！");
			} else {
				// 本地已有的模块不在在线列表中出现
				for (int i = 0; i < onlineModel.Count(); i++) {
					ModelListData bd = (ModelListData) onlineModel.GetData(i);
					if (localOpLM.getModelByID(bd.tid) == null) {
						onlineAdapter.add(bd);
					}
				}
			}
			// Cleared on failure as well, so the next scroll to the bottom retries.
			requestFlag = false;
		}
	};

	private void requestData() {
		// With cpage 3 and tpage 3 nothing is requested. A cpage of 0 means nothing has loaded
		// yet, so the first request always goes out, even when tpage is also 0.
		if (requestFlag || (onlineModel.cpage >= onlineModel.tpage && onlineModel.cpage != 0)) {
			return;
		}
		requestFlag = true;
		loading.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// The network request and the parsing run off the main thread; the empty message
				// hands the result to listHandler.
				onlineModel.initModelListUrl(onlineModel.cpage + 1);
				onlineModel.getRequest();
				listHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Back gives an empty mid with RESULT_OK as well, so the caller must treat "" as no choice.
	 */
	public void exitSelf(String mid) {
		Intent mIntent = new Intent();
		mIntent.putExtra("mid", mid);
		setResult(RESULT_OK, mIntent);
		finish();
	}
}
