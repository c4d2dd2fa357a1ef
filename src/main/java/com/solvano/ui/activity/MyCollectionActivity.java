/*
 * Shows the user's collected themes in one grid and the download manager's items in another, and
 * lets the user open a theme for preview, start making a theme, or drag a theme onto a wastebin to
 * delete it. onCreate builds both grids, registers two broadcast receivers and sets
 * DMConfig.DMActivityFlag; onDestroy undoes all three. A long-press stores the pressed index in
 * DataModel and snapshots the cell into a floating window. The grid's touch listener then moves
 * that window, and an upward drop near the screen top calls DeleteTheme, which removes the entry
 * from the adapter, rewrites the saved list and deletes the theme's files.
 */
package com.solvano.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.contact.ContactMode;
import com.solvano.hunter.android.ImageAndTextListAdapter;
import com.solvano.hunter.data.BaseData;
import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.data.ThemeData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ModelListModel;
import com.solvano.hunter.model.ThemeListModel;
import com.solvano.hunter.model.ThemeModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.InfoDialog;
import com.solvano.model.activity.BgModelActivity;
import com.solvano.theme.previewAndEdit.previewAndEditActivity;
import com.solvano.themedown.manager.DMConfig;
import com.solvano.themedown.manager.DMDataMode;
import com.solvano.ui.adapter.themeDMGalleryAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressWarnings("deprecation")
public class MyCollectionActivity extends Activity {
	/**
	 * Wastebin area, made visible by the long-press and set invisible again when the drag ends.
	 */
	RelativeLayout VirtualLayout;
	/**
	 * Reused layout params of the floating snapshot: startDarg fills size, flags and start
	 * position, and drawView then changes only x, y and alpha.
	 */
	WindowManager.LayoutParams params;
	WindowManager manager;
	/**
	 * Floating ImageView that startDarg adds to the window manager and ACTION_UP or ACTION_CANCEL
	 * removes again.
	 */
	ImageView bitmapimage,gridWastebinView;
	View view;
	/**
	 * True from the long-press until the first ACTION_MOVE, which uses it to capture the finger
	 * offsets once; drawView clears it.
	 */
	boolean isLong;
	/**
	 * pointX/pointY are the finger's offset inside the pressed cell, coordX/coordY the grid's
	 * screen origin (raw minus local coordinates); drawView combines them so the snapshot keeps
	 * the same spot under the finger.
	 */
	protected int pointX,pointY,coordX,coordY;
	/**
	 * Grid-local Y of the first move after the long-press; a drop counts as a delete only if the
	 * finger ends more than 20 px above it.
	 */
	private int downY;
	/**
	 * Screen position of the long-pressed cell, filled by getLocationOnScreen and used as the
	 * snapshot's starting position.
	 */
	int []numXY = null;
	private RelativeLayout applyToAllBut, applyToOneBut;
	private RelativeLayout makethemeLayout;
	/**
	 * Screen Y of the snapshot's top edge after the last move; a value below 40 is the delete
	 * zone.
	 */
	private int rowY;
	private DataReceiver dataReceiver;

	private RelativeLayout content;
	private GridView localGrid = null;
	private LayoutInflater inflater;
	private View localList = null;
	private ImageAndTextListAdapter localAdapter;
	private GridView dm_GridView;
	private themeDMGalleryAdapter dmGalleryAdapter;
	private RelativeLayout categoryLayout;
	private TextView mZhuTiTextView;
	
	Rect rect = new Rect();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.new_ui_mycollection);	
		
		categoryLayout = (RelativeLayout) findViewById(R.id.gridviewlayout);
		dm_GridView = (GridView) findViewById(R.id.dm_GridView);
		// The download grid is backed by DMDataMode's shared downloadItem list, so broadcasts
		// about that list only need to refresh visibility.
		dmGalleryAdapter = new themeDMGalleryAdapter(this,DMDataMode.getInstance().downloadItem);
		dm_GridView.setAdapter(dmGalleryAdapter);
		// Must run before onResume, which dereferences localAdapter and mZhuTiTextView created
		// here.
		requestView();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("downLoadListViewAdapter");
		// proessBarReceiver is a static field of the adapter class; onDestroy unregisters the same
		// instance.
		registerReceiver(themeDMGalleryAdapter.proessBarReceiver, filter);
		
		//标示主题下载管理器activity属于打开的状态。只有存在实例了才把DMActivityFlag置为true
		DMConfig.DMActivityFlag = true;
		
		dataReceiver = new DataReceiver();
		IntentFilter LayoutFilter = new IntentFilter();
		LayoutFilter.addAction("changeDmGalleryAdapter");
		// DataReceiver shows or hides the download section whenever "changeDmGalleryAdapter" is
		// broadcast.
		registerReceiver(dataReceiver, LayoutFilter);
		
		makethemeLayout = (RelativeLayout) findViewById(R.id.makethemeLayout);
		initmakelayout();
		findViewById(R.id.makeLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyCollectionActivity.this, MakeThemeActivity.class));
			}
		});
	}

	private void initmakelayout() {
		findViewById(R.id.makeLayout).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long-pressing the make button reveals the chooser instead of opening
				// MakeThemeActivity; onResume hides it again.
				makethemeLayout.setVisibility(View.VISIBLE);
				return true;
			}
		});

		applyToOneBut = (RelativeLayout) findViewById(R.id.applyToOneBut);
		applyToOneBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both choices open BgModelActivity and differ only in the iscartoon extra (false
				// here, true for applyToAllBut); each then hides the chooser.
				Intent intent = new Intent(MyCollectionActivity.this, BgModelActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("iscartoon", false);
				intent.putExtras(bundle);
				startActivity(intent);
				makethemeLayout.setVisibility(View.GONE);
			}
		});
		applyToAllBut = (RelativeLayout) findViewById(R.id.applyToAllBut);
		applyToAllBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCollectionActivity.this, BgModelActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("iscartoon", true);
				intent.putExtras(bundle);
				startActivity(intent);
				makethemeLayout.setVisibility(View.GONE);
			}
		});

	}
	
	@Override
	protected void onResume() {
		// Refreshes the local adapter on every return, so changes made in preview or edit screens
		// show up in the grid.
		localAdapter.updateCTypeUpdateTid();
		localAdapter.notifyDataSetChanged();
		dmGalleryAdapter.notifyDataSetChanged();
		// Same visibility rule as DataReceiver: the download section is hidden while it has no
		// items.
		if(dmGalleryAdapter.getCount() == 0){
			categoryLayout.setVisibility(View.GONE);			
		}else{
			categoryLayout.setVisibility(View.VISIBLE);
		}
		mZhuTiTextView.setText("你已收藏" +localAdapter.getCount() + "个主题，当前有" +localAdapter.getCount() +"个主题可以应用");
		makethemeLayout.setVisibility(View.GONE);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		System.gc();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/*
	 * 获取视图
	 */
	private void requestView() {
		mZhuTiTextView = (TextView) findViewById(R.id.mZhuTiTextView);
		mZhuTiTextView.setTextColor(getResources().getColor(R.color.black));
		mZhuTiTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyCollectionActivity.this, SetShowSequenceActivity.class));
			}
		});
		inflater = LayoutInflater.from(MyCollectionActivity.this);

		// 添加本地主题内容
		content = (RelativeLayout) findViewById(R.id.collectiontabcontent);
		// The combined theme list is cached in the DataModel singleton, so disk is read only while
		// tlm is null: made themes first, then local ones, then presets.
		if (DataModel.getInstance().tlm == null) {
			ThemeListModel localModel = new ThemeListModel();
			localModel.ClearData();
			localModel.readMake(DataModel.getInstance().sdFilePath + mConfig.PATH_MAKE_THEME,
					"make", 0);
			localModel.readLocal(DataModel.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME,
					"local", 0);
			// 并将预置添加进去
			localModel.readDefault(this, 0);
			DataModel.getInstance().setTlm(localModel);
		}
		// A fresh grid layout replaces anything already inside the content container.
		localList = inflater.inflate(R.layout.new_ui_collectiongrid, null);
		initLocalView();
		if (content.getChildCount() > 0) {
			content.removeAllViews();
		}
		content.addView(localList);
	}
	
	/*
	 * 初始化本地主题视图
	 */
	private void initLocalView() {

		if (localList != null) {
			// Listeners, including the drag-to-delete setup, are attached only on the first call;
			// the adapter is likewise created once, over the cached tlm model.
			if (localGrid == null) {
				localGrid = (GridView) localList.findViewById(R.id.localGridView);
				localGrid.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

						BaseData bd = localAdapter.getItem(arg2);
						// previewAndEditActivity is started without extras, so the index and
						// adapter stored in DataModel here are how it finds the chosen theme.
						DataModel.getInstance().setIndexAndAdapter(arg2, localAdapter);
						if (bd != null) {
							if (localAdapter != null) {
								// Drops the cached icon for this position before leaving the grid.
								localAdapter.clearOneIconCache(arg2);
							}
							MobclickAgent.onEvent(MyCollectionActivity.this, "nd2");
							Intent intent = new Intent(MyCollectionActivity.this, previewAndEditActivity.class);
							startActivity(intent);					
						}
					}
				});
				longClickDelete();
			}
			if (localAdapter == null) {
				localAdapter = new ImageAndTextListAdapter(MyCollectionActivity.this, DataModel.getInstance().tlm.getModel(),
						localGrid);
				localGrid.setAdapter(localAdapter);
			}
		}
	}

	/*
	 * 长按删除
	 */
	private void longClickDelete() {
		
		// Runs once, from the first initLocalView, so the window manager, params and numXY are
		// shared by every later drag.
		manager = getWindowManager(); 	
		params = new WindowManager.LayoutParams(); 
		numXY = new int[2];    
		VirtualLayout = (RelativeLayout) findViewById(R.id.VirtualLayout);
		gridWastebinView = (ImageView) findViewById(R.id.gridWastebinView);
		localGrid.setOnTouchListener(new OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				// bitmapimage is non-null only between a long-press and the following ACTION_UP
				// or ACTION_CANCEL, so all other touches pass through untouched.
				if(bitmapimage == null)return false;
				switch(action){
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					int Y = (int)event.getY();
					int X = (int)event.getX();		
					// First move after the long-press. Example: grid at raw Y 200, cell top at
					// 100, finger at local Y 130 gives pointY 30, coordY 200 and downY 130.
					if(isLong){
						pointX = X - view.getLeft();					
						pointY = Y - view.getTop();					
						coordX = (int)(event.getRawX() - X);					
						coordY = (int)(event.getRawY() - Y);					
						downY = (int)event.getY();				
					}
					drawView(X,Y);
					// Continuing the example, a move to local Y -180 gives rowY -180-30+200 = -10,
					// under 40, and downY minus Y = 310, over 20, so the wastebin shows red and
					// open.
					if(rowY<40 && downY-event.getY()>20){
						VirtualLayout.setVisibility(View.VISIBLE);
						gridWastebinView.setBackgroundDrawable(getResources().getDrawable(R.drawable.wastebin_bg_red));
						gridWastebinView.setImageResource(R.drawable.wastebin_open);
					} else {
						gridWastebinView.setBackgroundDrawable(getResources().getDrawable(R.drawable.wastebin_bg_gray));
						gridWastebinView.setImageResource(R.drawable.wastebin_close);
					}
					break;
	
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:	
					isLong = false;
					// Both branches remove the overlay window and null bitmapimage, ending the
					// drag; a cancelled drag deletes nothing. DeleteTheme reads the index stored
					// by the long-press, not the drop position.
					if(action == MotionEvent.ACTION_UP && rowY<40 && downY-event.getY()>20){	
						manager.removeViewImmediate(bitmapimage);	
						DeleteTheme();
						downY = 0;
						view.setVisibility(View.VISIBLE);	
						VirtualLayout.setVisibility(View.INVISIBLE);
						bitmapimage = null;
					}else{
						bitmapimage.setVisibility(View.GONE);
						view.setVisibility(View.VISIBLE);	
					    manager.removeViewImmediate(bitmapimage); 
						VirtualLayout.setVisibility(View.INVISIBLE);
						bitmapimage = null;
					}
					break;

				default:
					break;
				}
				// Returning false leaves every event to the GridView as well, which still has to
				// detect clicks and long-presses.
				return false;
			}		
		});
		
		localGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// DeleteTheme later reads this stored index.
				DataModel.getInstance().setIndexAndAdapter(arg2, localAdapter);				
				VirtualLayout.setVisibility(View.VISIBLE);			
				gridWastebinView.setBackgroundDrawable(getResources().getDrawable(R.drawable.wastebin_bg_gray));
				gridWastebinView.setImageResource(R.drawable.wastebin_close);
				isLong = true;
				view = arg1;
				// The screen position is read before the snapshot so startDarg can place it
				// exactly over the cell.
				view.getLocationOnScreen(numXY);	
				view.destroyDrawingCache();   // 清除mImage缓存，不然每次得到的bitmap一样
				view.setDrawingCacheEnabled(true);
				// Copies the drawing cache so the floating image keeps its own bitmap.
				Bitmap map = Bitmap.createBitmap(view.getDrawingCache());
				startDarg(map); 
				return true;
			}
		});
			
	}
	
	//移动图层
	protected void drawView( int x,int y) { 
        // With the example values, a move to local Y 110 sets params.y = 110-30+200 = 280, keeping
        // the finger 30 px below the snapshot's top.
        if(bitmapimage != null){//如果有图层 
        	isLong = false;	
        	params.x =  x-pointX+coordX;//设置x坐标 
        	params.y =  y-pointY+coordY;//设置y坐标 
        	params.alpha = 0.6f; 
        	//更新图层
            manager.updateViewLayout(bitmapimage, params);       
            // The original cell stays hidden while its copy moves; the ACTION_UP/ACTION_CANCEL
            // branches make it visible again.
            view.setVisibility(View.INVISIBLE);		           
            rowY = params.y;
        } 
    } 	
	
	//开始拖动图层
	protected void startDarg(Bitmap map) { 		
	    params.x = numXY[0];	         //设置x坐标
	    params.y = numXY[1];	         //设置y坐标
	    params.gravity = Gravity.LEFT | Gravity.TOP;      //调整悬浮窗口至左上角
        //图层宽和高
	    params.height = WindowManager.LayoutParams.WRAP_CONTENT;    
	    params.width = WindowManager.LayoutParams.WRAP_CONTENT;       
	    //图层不接收触摸，拖动事件仍由网格处理
	    params.flags = 
        				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
        				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
        				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;  
        params.windowAnimations = 0; 
        //初始化图层
        ImageView v = new ImageView(this);
        //设置背景颜色为透明
        v.setBackgroundColor(0); 
        //设置图片
        v.setImageBitmap(map);
        //显示到图层
        manager.addView(v, params); 
    	// Assigned last: once bitmapimage is non-null, the grid's touch listener starts acting on
    	// events.
    	bitmapimage = v;	
	}
	
	private void DeleteTheme() {

		// The stored index is checked against the current count, since the list can have shrunk
		// since the long-press.
		if (localAdapter != null && DataModel.getInstance().tempIndex < localAdapter.getCount()) {
			ThemeListData tld = (ThemeListData) localAdapter.getItem(DataModel.getInstance().tempIndex);
			if (tld.tid == null) {
					InfoDialog.showInfoDialog(MyCollectionActivity.this, "该主题删除失败!");
			} 
			else if (DataModel.getInstance().themeID.equals(tld.tid)) {
				InfoDialog.showToast(getApplicationContext(), "此主题正在被使用中，不可被删除！");
			} else if (ContactMode.findItemById(getApplicationContext(), tld.tid)) {
				InfoDialog.showToast(getApplicationContext(), "此主题正在被使用中，不可被删除！");
			} else {
				// Type 0 themes are handled with the local-theme list and the unzipped theme
				// folder; type 4 with the made-theme paths.
				if (tld.type == 0 && DataModel.getInstance().tlm != null) {
					localAdapter.remove(tld);
					localAdapter.notifyDataSetChanged();

					ModelListModel LocalBgLM = DataModel.getInstance().getBgLM(this);
					List<BaseData> datalist = LocalBgLM.getModel();
					String currentTheme = DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME
							+ tld.tid;
					// The theme's config is parsed to learn its background id, so the matching
					// background entry can also be dropped from the background list.
					ThemeData td = ThemeModel.parseTheme(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
					for(int i = 0;i<datalist.size();i++){
						BaseData basedata = datalist.get(i);
						ModelListData Modeldata = (ModelListData) basedata;
						// If the config has no background, every entry is skipped and the
						// background list stays untouched.
						if(td==null || td.themeBg ==null)continue;
						
						// Only the first match is removed; the break right after remove(i) keeps
						// the loop from running on with shifted indexes.
						if(Modeldata.tid.equals(td.themeBg.id)){
							datalist.remove(i);
							ModelListModel bgLM = DataModel.getInstance().getBgLM(this);
							bgLM.writeJson(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME
													, "local", 1));
							DataModel.getInstance().resetBgLM(this);
							break;
						}
					}	
					
					// Rewriting the list after the removal keeps the deleted theme from being
					// loaded again on the next read.
					DataModel.getInstance().tlm.writeJson(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath
							+ mConfig.PATH_LOCAL_THEME, "local", 0));
					FileUtils.delFile(UrlUtils.getThemeFile(tld.tid));
					FileUtils.delFile(UrlUtils.getThemeFile(tld.tid) + ".info");
					
					String themeConfigFilePath = DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME
							+ tld.tid;
					FileUtils.delFolder(themeConfigFilePath);// 删除themeID文件夹
					// Local theme icons are keyed by tname, while made-theme icons are deleted by
					// tid.
					FileUtils.delFile(DataModel.getInstance().sdFilePath+mConfig.PATH_THEME_ICON + "/" + tld.tname);// 删除图标
					mZhuTiTextView.setText("你已收藏" +localAdapter.getCount() + "个主题，当前有" +localAdapter.getCount() +"个主题可以应用");
					InfoDialog.showToast(getApplicationContext(), "此主题删除成功！");

				} else if (tld.type == 4 && DataModel.getInstance().tlm != null) {
					localAdapter.remove(tld);
					localAdapter.notifyDataSetChanged();
					DataModel.getInstance().tlm.writeMakeThemeJson(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath
							+ mConfig.PATH_MAKE_THEME, "make", 0));
					FileUtils.delFolder(DataModel.getInstance().sdFilePath+ mConfig.PATH_MAKE_THEME+tld.tid);
					FileUtils.delFile(DataModel.getInstance().sdFilePath+mConfig.PATH_THEME_ICON + "/" + tld.tid);// 删除图标
		
					mZhuTiTextView.setText("你已收藏" +localAdapter.getCount() + "个主题，当前有" +localAdapter.getCount() +"个主题可以应用");
					InfoDialog.showToast(getApplicationContext(), "此主题删除成功！");	
					
				}else {
					// Any type other than 0 or 4 is refused.
					InfoDialog.showToast(getApplicationContext(), "此主题不能被删除！");	
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
	
		// Back does not finish this activity directly; it hands off to
		// isExitAppDialog.showSureDialog.
		isExitAppDialog.showSureDialog(this);
	}
	

	private class DataReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Shares onResume's visibility rule for the download section.
			if(dmGalleryAdapter.getCount() == 0){
				categoryLayout.setVisibility(View.GONE);			
			}else{
				categoryLayout.setVisibility(View.VISIBLE);
			}
		}	
	}
	
	@Override
	protected void onDestroy() {
		// Undoes each registration and the flag set in onCreate.
		unregisterReceiver(themeDMGalleryAdapter.proessBarReceiver);
		unregisterReceiver(dataReceiver);
		DMConfig.DMActivityFlag = false;
		super.onDestroy();
	}
}
