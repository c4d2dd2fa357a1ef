/*
 * Lets the user pick a model from two grids inside a ViewFlipper: the online grid is child 0 and
 * the local grid is child 1. Online pages load on a background thread when the grid is scrolled to
 * its end, and the handler then appends the items that are not already local. Tapping a local
 * item, or an online item that is already unzipped, ends the activity with the item's tid as the
 * "mid" result. Tapping an online item that is not yet unzipped queues a download. Flings and the
 * two flag buttons switch grids, and touches go to the long-press delete helper while it is in
 * delete mode.
 */
package com.solvano.model.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.InfoDialog;
import com.solvano.modeldown.manager.ModelDMData;
import com.solvano.modeldown.manager.ModelDMMode;
import com.solvano.ui.widget.ModelDelete;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class OptModelActivity extends ModelActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private Button backButton; // 返回按钮

	private ViewFlipper vf;
	private LinearLayout localList = null; // 内容
	private GridView localGrid = null;
	private LayoutInflater inflater; // layout解析

	private LinearLayout OnlineList = null; // 内容
	private GridView OnlineGrid = null;
	private ImageView loading = null;

	private TextView titleText;

	ModelDelete modeldelete;
	
	private ImageView localFlag;

	private ImageView onlineFlag;

	private OptModelListAdapter localAdapter;
	private OptModelListAdapter OnlineAdapter;
	private List<BaseData> OnlineOptList = new ArrayList<BaseData>();

	private ModelListModel LocalOptLM;
	/**
	 * Online catalog paged through by requestData; cpage and tpage drive both the stop check and
	 * the error toasts.
	 */
	private ModelListModel onlineModel = new ModelListModel(2);
	/**
	 * Set by requestData and cleared by the handler, so only one page request is in flight at a
	 * time.
	 */
	private boolean requestFlag = false;

	 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opt_model_activity);
		inflater = LayoutInflater.from(this);
		LocalOptLM = DataModel.getInstance().getOptLM(this);
		modeldelete = new ModelDelete(this, this);
		init();
	}

	private void init() {
		backButton = (Button) findViewById(R.id.BackButton); // 返回
		vf = (ViewFlipper) findViewById(R.id.LocalOnlineVF);
		titleText = (TextView) findViewById(R.id.titleText);
		localFlag = (ImageView) findViewById(R.id.localFlag);
		onlineFlag = (ImageView) findViewById(R.id.onlineFlag);
		localFlag.setEnabled(false);
		onlineFlag.setEnabled(true);

		backButton.setOnClickListener(this);
		localFlag.setOnClickListener(this);
		onlineFlag.setOnClickListener(this);

		localList = (LinearLayout) inflater.inflate(R.layout.opt_model_grid,
				null);
		OnlineList = (LinearLayout) inflater.inflate(R.layout.opt_model_grid,
				null);

		initLocalView();
		initOnlineView();

		// Ids equal the child index, so OnlineList gets 0 and localList gets 1; showNextOp and
		// showPreOp compare these ids with the child count.
		OnlineList.setId(vf.getChildCount());
		vf.addView(OnlineList);
		localList.setId(vf.getChildCount());
		vf.addView(localList);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BackButton:
			exitSelf();
			break;
		case R.id.localFlag:
			setCurPoint(0);
			showPreOp();
			break;
		case R.id.onlineFlag:
			setCurPoint(1);
			showNextOp();
			break;
		default:
			break;
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True whenever the last item is visible. An empty grid also matches (0 + 0 == 0), which
		// starts loading the first page.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			requestData();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onBackPressed() {
		exitSelf();
	}

	protected void onDestroy() {
		if(OnlineAdapter != null){
			OnlineAdapter.mUnRegisterReceiver();
		}
		// Sets every download item's status to 2 after the online adapter's receiver is
		// unregistered.
		ModelDMMode.getInstance().setAllItemStatus(2);
		super.onDestroy();
	}

	private void FlingChangeView(GridView getClick) {
		final GestureDetector mGD = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				if (e2 == null || e1 == null)
					return false;

				// A flip needs more than 30 px of horizontal travel and a faster horizontal than
				// vertical speed. For example, dX = 40, vx = 500 and vy = 200 switches; a positive
				// vx shows the previous child.
				int align = 30;
				int dX = (int) (e2.getX() - e1.getX());
				if ((Math.abs(dX) > align)
						&& (Math.abs(velocityX) > Math.abs(velocityY)))// 切换
				{
					if (velocityX > 0) { // 向右滑动显示上一个页面
						showPreOp();
					} else { // 向左滑动显示下一个页面
						showNextOp();
					}
				}

				// Returning false leaves the gesture unconsumed.
				return false;
			}

		});
		getClick.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean onFling;
				// In delete mode the grid gets no touches, because they are consumed here.
				// Otherwise the event goes through the fling detector and is left for the grid to
				// scroll and click.
				if (modeldelete.longPressDelectMode) {
					modeldelete.delectModelTouchFunc(v, event);
					onFling = true;
				} else {
					mGD.onTouchEvent(event);
					onFling = false;
				}
				return onFling;
			}

		});
	}

	private void showNextOp() {
		// Only moves while the current child is not the last one, i.e. from id 0 to id 1.
		int mView = vf.getCurrentView().getId();
		if (mView < vf.getChildCount() - 1) {
			vf.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			vf.showNext();
			setCurPoint(1);
		}
	}

	private void showPreOp() {
		int mView = vf.getCurrentView().getId();
		if (mView > 0) {
			vf.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			vf.showPrevious();
			setCurPoint(0);
			localAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The flag for the chosen index is disabled, so pressing it again does nothing, and the other
	 * flag is enabled.
	 */
	private void setCurPoint(int num) {
		if (num == 0) {
			titleText.setText("在线接听方式");
			localFlag.setEnabled(false);
			onlineFlag.setEnabled(true);

		} else {
			titleText.setText("本地接听方式");
			localFlag.setEnabled(true);
			onlineFlag.setEnabled(false);
		}
	}

	// 添加内容
	private void initLocalView() {
		if (localList != null) {
			if (localGrid == null) {
				localGrid = (GridView) localList.findViewById(R.id.optGridView);
				FlingChangeView(localGrid);
				localGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						ModelListData opData = (ModelListData) localAdapter
								.getItem(arg2);
						if (opData != null) {
							// The adapter item's tid is sent back as the result; a null item
							// returns the same result as the back button.
							exitSelf(opData.tid);
						}
						else{
							exitSelf();
						}
					}
				});
				modeldelete.longClickDelete(localGrid);
			}
			if (localAdapter == null) {
				// Shares the model list held by DataModel, so rows removed through the adapter
				// also leave LocalOptLM.
				localAdapter = new OptModelListAdapter(this,
						LocalOptLM.getModel(), localGrid, null,this);
				localGrid.setAdapter(localAdapter);
			}
		}
	}

	private void initOnlineView() {
		if (OnlineList != null) {
			if (loading == null) {
				loading = (ImageView) OnlineList.findViewById(R.id.loading);
				StartUpAnim mar = new StartUpAnim();
				// The loading animation starts 100 ms later on the UI thread, not here.
				loading.postDelayed(mar, 100);
			}
			if (OnlineGrid == null) {
				OnlineGrid = (GridView) OnlineList.findViewById(R.id.optGridView);
				FlingChangeView(OnlineGrid);
				OnlineGrid.setOnScrollListener(this);
				OnlineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int arg2, long arg3) {
						ModelListData opData = (ModelListData) OnlineAdapter
								.getItem(arg2);
						if (opData != null) {
							String unzipPath = UrlUtils.getModelUnZipPath(opData.getPart());
							String finalUnZipPath = unzipPath+opData.tid;
							// If the folder is missing, the tap waits on the manager flag and then
							// adds a download record unless one already exists. An item that is
							// already downloading is left as it is. The redraw then shows its
							// progress bar.
							if(!FileUtils.fileIsExists(finalUnZipPath)){
								while(ModelDMMode.getInstance().getDownloadItemRuning){
									try {
										Thread.sleep(15);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								ModelDMData dmData = ModelDMMode.getInstance().getDownloadItem(opData.tid);
								if(dmData == null){
									dmData = new ModelDMData(opData.tid,opData.tname, opData.getPart(),opData.downurl,opData.iconurl);
									ModelDMMode.getInstance().addDownloadItem(dmData);
									OnlineAdapter.notifyDataSetChanged();
								}
							}
							else{
								exitSelf(opData.tid);
							}
						}
					}
				});
			}
			if (OnlineAdapter == null) {
				// The receiver is registered once, together with the adapter, and onDestroy
				// unregisters it. Any items already in onlineModel are copied in before the grid
				// is attached.
				OnlineAdapter = new OptModelListAdapter(this, OnlineOptList,OnlineGrid,null,this);
				OnlineAdapter.mRegisterReceiver();
				ModelListData t;
				for (int i = 0; i < onlineModel.Count(); i++) {
					t = (ModelListData) onlineModel.GetData(i);
					OnlineAdapter.add(t);
				}
				OnlineAdapter.notifyDataSetChanged();
				OnlineGrid.setAdapter(OnlineAdapter);
				return;
			}
		}
	}
	
	/**
	 * Created during field initialisation on the UI thread, so the loader thread's messages are
	 * handled here, where views may be touched.
	 */
	private  Handler themehandler = new Handler(){
		public void handleMessage(Message msg) {
			loading.setVisibility(View.INVISIBLE);
			if(msg.obj.toString().equals("changeUI")){
				if(onlineModel.isSucces){
					// A successful first page with no items means the catalog is empty; otherwise
					// rows are appended until the first null, skipping tids the local list already
					// has.
					if(onlineModel.Count() == 0 && onlineModel.cpage == 0){
						InfoDialog.showToast(getApplicationContext(), "内容建设中，敬请期待！");
					}
					else if(onlineModel.Count() > 0){
						ModelListData bd;
						for(int i = 0;i < onlineModel.Count();i++){
							bd = (ModelListData)onlineModel.GetData(i);
							if(bd == null){
								break;
							}
							if (LocalOptLM
									.getModelByID(bd.tid) == null){
								OnlineAdapter.add(bd);
							}
						}
						OnlineAdapter.notifyDataSetChanged();
					}
				}
				else if(onlineModel.cpage < onlineModel.tpage || onlineModel.cpage == 0){
					InfoDialog.showToast(getApplicationContext(), "获取数据失败");
				}
			}
			else if(onlineModel.cpage < onlineModel.tpage || onlineModel.cpage == 0){
				InfoDialog.showToast(getApplicationContext(), "获取数据失败");
			}
			// Cleared on every message, so the next scroll to the end can request again.
			requestFlag = false;
		}
	};
	
	private void requestData() {
		// A request is skipped while the model reports itself running or while an earlier request
		// is still unanswered.
		if(onlineModel.isRun || requestFlag){
			return;
		}

		requestFlag = true;
		loading.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				try {
					// No fetch is made once every page is loaded, e.g. cpage 3 of tpage 3. cpage 0
					// means nothing has loaded yet, so page 1 is always fetched.
					if(onlineModel.cpage >= onlineModel.tpage && onlineModel.cpage != 0){
						themehandler.removeMessages(0);
						Message mm = themehandler.obtainMessage(1, 1, 1, "noChangeUI");
						themehandler.sendMessage(mm);
					}
					else{
						onlineModel.initModelListUrl(onlineModel.cpage + 1);
						onlineModel.getRequest();
						themehandler.removeMessages(0);
						Message m = themehandler.obtainMessage(1, 1, 1, "changeUI");
						themehandler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Ends with RESULT_OK and an empty "mid" extra, the path taken by back and by taps on a null
	 * item.
	 */
	public void exitSelf() {
		Bundle bundle = new Bundle();
		bundle.putString("mid", "");

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	public void exitSelf(String mid) {
		Bundle bundle = new Bundle();
		bundle.putString("mid", mid);

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	/**
	 * Deletes the long-pressed local model. The index is checked only against the upper bound
	 * before the lookup.
	 */
	public void DeleteModel() {
		ModelListData curModelListData = null;
		if (modeldelete.curLongPressModelIndex < LocalOptLM
				.Count())
			curModelListData = (ModelListData) LocalOptLM
					.GetData(modeldelete.curLongPressModelIndex);
		// Type 0 rows rewrite the "local" list and remove the zip and unzipped folder; type 4 rows
		// rewrite the "make" list and remove the model folder and icon. Other types do nothing and
		// show no message.
		if (curModelListData != null && curModelListData.tid != null) {
			if (curModelListData.getType() == 0) {
				localAdapter.remove(curModelListData);
				localAdapter.notifyDataSetChanged();
				/* 更新列表json */

				LocalOptLM
						.writeJson(UrlUtils.getLocalList(
								DataModel.getInstance().sdFilePath
										+ mConfig.PATH_LOCAL_THEME,
								"local", 2));
				// Reloads the local list in DataModel from the rewritten JSON.
				DataModel.getInstance().resetOptLM(this);
				/* 删除zip */
				String zipfilename = UrlUtils.getModeZipFile(
						curModelListData.tid, curModelListData.getPart());
				/* 删除沙盒文件 */
				String sbpath = UrlUtils.getModelUnZipPath(curModelListData.getPart()) + curModelListData.tid;

				FileUtils.delFile(zipfilename);
				FileUtils.delFolder(sbpath);
				InfoDialog.showToast(getApplicationContext(), "此模块删除成功！");
			}else if(curModelListData.getType() == 4){
				localAdapter.remove(curModelListData);
				localAdapter.notifyDataSetChanged();
				/* 更新列表json */
				LocalOptLM.writeMakeJson(UrlUtils.getLocalList(
						DataModel.getInstance().sdFilePath+ mConfig.PATH_LOCAL_THEME, "make",
						2));
				DataModel.getInstance().resetOptLM(this);
				//删除模块文件夹
				String opModelPath = UrlUtils.getModelMakePath(2) + curModelListData.tid;
				FileUtils.delFolder(opModelPath);
				//删除icon
				String opIconPath = UrlUtils.getModelIconPath(2)+curModelListData.tid;
		    	FileUtils.delFile(opIconPath);
		    	InfoDialog.showToast(getApplicationContext(), "此模块删除成功！");
			}
		} else {
			InfoDialog.showInfoDialog(OptModelActivity.this, "该模块删除失败!");
		}
	}

	/**
	 * TimerTask implements Runnable, so postDelayed runs this on the UI thread; it starts the
	 * frame animation set as the loading view's background.
	 */
	class StartUpAnim extends TimerTask {
		

		public void run() {
			if(loading != null){
				AnimationDrawable frameAnimation = (AnimationDrawable) loading
					.getBackground();
				frameAnimation.start();
			}
		}
	}
}
