/*
 * Shows a ViewFlipper with two pages: a three-column waterfall of local background images and a
 * grid of online backgrounds fetched page by page. The waterfall starts from the stored background
 * model list. Tapping the load text scans DCIM on a worker thread for images at least
 * screen-sized, then loadhandler swaps image_ModelData and rebuilds the waterfall. Each FlowView
 * loads its image and posts its height to Flowhandler, which places it in the shortest column and
 * records column heights in pin_mark. The scroll listener uses those heights to recycle or reload
 * views around the viewport and to add pages at the bottom, while curstate gates the scan and the
 * back key.
 */
package com.solvano.model.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.solvano.R;
import com.solvano.hunter.data.BaseData;
import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ModelListModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.LoadImageFile;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.Utils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.InfoDialog;
import com.solvano.theme.previewAndEdit.MyAnimation;
import com.solvano.ui.widget.FlowTag;
import com.solvano.ui.widget.FlowView;
import com.solvano.ui.widget.LazyScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TimerTask;

/**
 * Implements AbsListView.OnScrollListener for the online GridView only; the waterfall uses the
 * separate lazyscrolllistener.
 */
public class BgModelActivity extends Activity implements AbsListView.OnScrollListener {
	private LayoutInflater inflater;
	private ViewFlipper vf;
	private ImageView localFlag, onlineFlag;
	private TextView titleText;
	private ImageView cancelload,loading;
	private ProgressBar probar;
	private ProgressDialog progress;
	private TextView loadText,loadtextview;
	private RelativeLayout makephoto;
	private LinearLayout localList, OnlineList;
	/**
	 * Page positions in the ViewFlipper, passed to setCurPoint; they match the order InitLayout
	 * adds the local view (id 0) and then the online view (id 1).
	 */
	private final int	localbg = 0, onlinebg = 1;
	private GridView OnlineGrid = null;
	private List<BaseData> OnlineOpList = new ArrayList<BaseData>();
	private BgOnlineAdapter OnlineAdapter;
	private ModelListModel onlineModel = new ModelListModel(1);
	private Button Photobuttom;
	private ArrayList<LinearLayout> waterfall_items;
	/**
	 * column_count sets both the number of waterfall columns and item_width (screen width / 3, so
	 * a 720 px screen gives 240 px columns); page_count is how many items one AddItemToContainer
	 * call adds.
	 */
	private int column_count = 3, page_count = 15;
	/**
	 * Index of the last page requested; onBottom pre-increments it and resetwaterfall sets it back
	 * to 0.
	 */
	private int current_page = 0;
	/**
	 * Running count of items added, starting at 1 for the first; it becomes the FlowView id and
	 * drives its row index.
	 */
	private int loaded_count = 0;
	private DisplayMetrics metric;
	private int item_width,scroll_height;
	private Display display;
	/**
	 * Per-column child indices: lineIndex is the newest child added (-1 when empty), bottomIndex
	 * the lowest child currently loaded, topIndex the highest child not yet recycled.
	 */
	private int[] lineIndex,bottomIndex,topIndex;
	/**
	 * pin_mark[k] maps child index in column k to the column's cumulative height after that child,
	 * i.e. the child's bottom edge in pixels, which the scroll listener compares against the
	 * scroll offset.
	 */
	private HashMap<Integer, Integer>[] pin_mark = null;
	/**
	 * Running height of each column, used to pick the shortest column for the next image.
	 */
	private int[] column_height;
	private HashMap<Integer, FlowView> iviews;
	private HashMap<Integer, String> pins;
	private LinearLayout waterfall_container;
	private Handler Flowhandler;
	private List<ModelListData> image_ModelData;
	private ModelListModel LocalBgLM;
	private Context context;
	private ArrayList<String> photopic;
	/**
	 * Becomes true once a gallery scan finds photos; after that the load panel is no longer
	 * offered by the down fling or by switching back to the local page.
	 */
	private boolean bloadphotoover = false;
	
	public enum ActivityState
	{
		FREE,
		SCANNING,
		DETECT,
		LOADING
	}
	/**
	 * FREE allows a new scan and lets BACK finish the activity; SCANNING and LOADING are set while
	 * the worker threads run.
	 */
	private ActivityState curstate = ActivityState.FREE;
	private final int MSG_SCANN_OVER = 0x101;
	private final int MSG_NO_PHOTO	 = 0x102;
	private final int MSG_LOAD_OVER  = 0x103;
	
	/**
	 * Minimum travel in pixels for a fling to count, used by both gesture detectors.
	 */
	private final int MAJOR_MOVE = 30;//number of pixel that decide to slide

	/**
	 * Watches the makephoto area: a mostly vertical downward fling shows the hidden load panel,
	 * but only until gallery photos have been loaded.
	 */
	GestureDetector TitleGD = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			if((null != e2) && (null != e1))
			{
				int dY = (int) (e2.getY() - e1.getY());
				if(Math.abs(dY) > MAJOR_MOVE && ((Math.abs(velocityY)  > Math.abs(velocityX)) ))
				{
						// 向下滑动
					if(velocityY > 0 &&  !bloadphotoover)
						{
								RelativeLayout rellayout = (RelativeLayout)findViewById(R.id.loadlayout);
								if(rellayout.getVisibility() != View.VISIBLE)
								{
					         	    MyAnimation.startAnimationsIn_four(rellayout, 200);
								}
						}
				}
			}
			// Returns false so the fling never consumes the touch event.
			return false;
		}
	});
	
	 /**
	  * Runs on the main thread and receives the results of the gallery scan and of building the
	  * gallery list.
	  */
	 private Handler loadhandler = new Handler()
	 {
		 public void handleMessage(Message msg)
		 {
			 switch(msg.what)
			 {
			 	case MSG_SCANN_OVER:
			 		// Marks photos as found, hides the load panel and moves to LOADING before
			 		// building the list on another worker thread.
			 		bloadphotoover = true;
			 		MyAnimation.startAnimationsOut_four((RelativeLayout)findViewById(R.id.loadlayout), 200);
			 		curstate = ActivityState.LOADING;
			 		Thread loadThemeImageThread = new Thread(){

						@Override
						public void run() {
							loadGalleryImage();
						}
			        };
			        loadThemeImageThread.start();
					break;
			 	case MSG_NO_PHOTO:
			 		// Nothing qualified, so the state returns to FREE and the user can tap to scan
			 		// again.
			 		curstate = ActivityState.FREE;
			 		loadText.setText("手机相册无图片");
			 		MyAnimation.startAnimationsOut_four((RelativeLayout)findViewById(R.id.loadlayout), 2000);
			 		break;
			 	case MSG_LOAD_OVER:
			 		// The gallery list is ready; resetwaterfall throws away the current columns
			 		// and fills them from the new image_ModelData.
			 		curstate = ActivityState.FREE;
			 		if(null!= progress)
					{
						progress.dismiss();
					}
			 		resetwaterfall();
					break;
			 	default:
			 		break;
			 }
		 }
	 };

	/**
	 * 加载的个数计数
	 *
	 */
	 class ImageLoadCount
	 {
		 /**
		  * Counts FlowViews whose image has not yet been placed: addimage per AddImage and
		  * loadoverimage per Flowhandler placement, never going below zero; AddItemToContainer
		  * adds no page until it reaches zero.
		  */
		 private int i;
		 
		 public void addimage()
		 {
			 i++;
		 }
		 
		 public void loadoverimage()
		 {
			 if(i > 0)
			 {
				 i--;
			 }
		 }
		 
		 public boolean isFullOver()
		 {
			 return (i<=0);
		 }
	 }
	 
	private ImageLoadCount imageloadcount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bgmodelactivity);
		
		display = getWindowManager().getDefaultDisplay();
		// Column width in pixels, also given to each FlowTag so images are scaled to one column.
		item_width = display.getWidth()/column_count;
		
	    metric = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metric);
	    // FlowView.metric is static, so every FlowView shares this activity's display metrics.
	    FlowView.metric = metric;
	    context = this;
	    iviews = new HashMap<Integer, FlowView>();
	    pins = new HashMap<Integer, String>();
		
		// topIndex is left at its default of 0, while lineIndex and bottomIndex start at -1 for an
		// empty column.
		pin_mark = new HashMap[column_count];
		column_height = new int[column_count];
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];
	    for(int i = 0; i < column_count; i++){
	    	lineIndex[i] = -1;
	    	bottomIndex[i] = -1;
	    	pin_mark[i] = new HashMap<Integer, Integer>();
	    }
	    imageloadcount = new ImageLoadCount();
		InitLayout();
		
		// Fills the waterfall's first page from the stored background model before any gallery
		// scan.
		loadThemeImage();
	}
	
	private void InitLayout() {
		inflater = LayoutInflater.from(this);
		vf = (ViewFlipper) findViewById(R.id.LocalOnlineBG);
		localFlag = (ImageView) findViewById(R.id.bglocalFlag);
		onlineFlag = (ImageView) findViewById(R.id.bgonlineFlag);
		// The disabled flag marks the page being shown; local is shown first.
		localFlag.setEnabled(false);
		onlineFlag.setEnabled(true);
		titleText = (TextView) findViewById(R.id.bgtitle);
		
		cancelload =(ImageView) findViewById(R.id.cancelload);
		cancelload.setOnClickListener(new View.OnClickListener() 
		{
			   public void onClick(View v) 
			   {
				   // Only hides the panel; a scan already running keeps going.
				   MyAnimation.startAnimationsOut_four((RelativeLayout)findViewById(R.id.loadlayout), 200);
			   }
		});
		
		loadText = (TextView) findViewById(R.id.loadtext);
		loadText.setOnClickListener(new View.OnClickListener() 
		{
			   public void onClick(View v) 
			   {
				    	// Ignores taps while a scan or list build is running, so only one scan
				    	// thread exists at a time.
				    	if(curstate != ActivityState.FREE)
				    		return;
				    	probar=(ProgressBar)findViewById(R.id.progressBar);
				    	loadText.setText("载入图片中请稍等");
				    	String sddir = Utils.getSDCardPath();
				    	// Scans everything under the DCIM folder on the SD card path.
				    	final String photo = sddir + File.separator +"DCIM";
						cancelload.setImageResource(R.drawable.pack_up);
						loadtextview = (TextView)findViewById(R.id.loadnum);
						// If the folder is missing, a toast is shown and curstate stays FREE.
						if(FileUtils.fileIsExists(photo))
						{
							curstate = ActivityState.SCANNING;
				        	Thread loadThemeImageThread = new Thread(){

								@Override
								public void run() {
									// curstate is set to SCANNING before this thread starts.
									// MSG_NO_PHOTO sets it back to FREE, MSG_SCANN_OVER moves it to LOADING.
									photopic = getsdphoto(photo);
									if(photopic.size() < 1)
										loadhandler.sendEmptyMessage(MSG_NO_PHOTO);
									else
										loadhandler.sendEmptyMessage(MSG_SCANN_OVER);
								}
					        };
					        loadThemeImageThread.start();
						}
						else
						{
							Toast.makeText(context,"找不到相册，请检查手机", Toast.LENGTH_SHORT).show();
						}
			   }
		});
		
		Photobuttom = (Button)findViewById(R.id.photobuttom);
		Photobuttom.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent(BgModelActivity.this, SelectPicPopupWindow.class);	
	     		
	     		Bundle bundle = new Bundle();
	   			// Passes the iscartoon extra this activity was started with on to the picture
	   			// picker.
	   			boolean iscartoon=BgModelActivity.this.getIntent().getBooleanExtra("iscartoon", false);
	   			bundle.putBoolean("iscartoon", iscartoon);
	     		intent.putExtras(bundle);
	     		
				startActivity(intent);
			}
		});
		makephoto = (RelativeLayout)findViewById(R.id.makephoto);
		// Being long-clickable makes the view take the touch stream, so TitleGD keeps receiving
		// the move and up events it needs to detect a fling even though onTouch returns false.
		makephoto.setLongClickable(true);
		makephoto.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				TitleGD.onTouchEvent(event);
				return false;
			}
		});
		
		localList = (LinearLayout) inflater.inflate(R.layout.bg_model_waterfall, null);
		OnlineList = (LinearLayout) inflater.inflate(R.layout.op_model_grid, null);
		
		initLocalView();
		// Each page's id is its child index, which showNextOp and showPreOp read to know the
		// current position.
		localList.setId(vf.getChildCount());
		vf.addView(localList);
		
		initOnlineView();
		OnlineList.setId(vf.getChildCount());
		vf.addView(OnlineList);
	} 
	
	/**
	 * 添加手势操作
	 * @param getClick
	 */
	private void FlingChangeView(View getClick) {
		// Routes the view's touches through mGD and returns false so the view's own scrolling
		// still gets them.
		getClick.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mGD.onTouchEvent(event);
				return false;
			}
		});
	}

	/**
	 * 手势判断监听键
	 */
	GestureDetector mGD = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			if((null != e2) && (null != e1))
			{
				int dX = (int) (e2.getX() - e1.getX());
				// Needs more than 30 px of horizontal travel and a mostly horizontal velocity; a
				// right fling goes to the previous page, a left fling to the next.
				if(Math.abs(dX) > MAJOR_MOVE && ((Math.abs(velocityX)  > Math.abs(velocityY))))
				{
					// 向右边滑动
					if(velocityX > 0 )
					{
						showPreOp();
					}else{
						showNextOp();
					}
				}
			}
			return false;
		}
	});
	
	/**
	 * 初始化本地瀑布流
	 */
	private void initLocalView()	{
		waterfall_scroll = (LazyScrollView)localList.findViewById(R.id.waterfall_scroll);
		waterfall_scroll.setGestureDetector(mGD);
		waterfall_scroll.getView();
		waterfall_scroll.setOnScrollListener(lazyscrolllistener);

		waterfall_container = (LinearLayout)localList.findViewById(R.id.waterfall_container);
		
		// Receives what=1 messages from FlowViews whose image has loaded, with the view in obj and
		// its height in arg2.
		Flowhandler = new Handler()
		{
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
			}
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					FlowView v = (FlowView)msg.obj;
					int h = msg.arg2;
					String f = v.getFlowTag().getModelData().wfIconurl;
					// Drops views whose data is no longer in the current list, such as late
					// results from views created before resetwaterfall swapped the list.
					if(!image_ModelData.contains(v.getFlowTag().getModelData()))
						break;
					// Example: heights {300, 120, 200} pick column 1; a view of height 150 then
					// makes that column 270.
					int columnIndex = GetMinValue(column_height);
					v.setColumnIndex(columnIndex);
					column_height[columnIndex] = column_height[columnIndex] + h;
					
					pins.put(v.getId(), f);
					iviews.put(v.getId(), v);
					LinearLayout localLinearLayout = waterfall_items.get(columnIndex);
					localLinearLayout.addView(v);
					// The new child's index is lineIndex and its bottom edge is the updated column
					// height; bottomIndex moves to it because a newly placed view is loaded.
					lineIndex[columnIndex]++;
					pin_mark[columnIndex].put(lineIndex[columnIndex], column_height[columnIndex]);
					bottomIndex[columnIndex] = lineIndex[columnIndex];
					imageloadcount.loadoverimage();
					break;
				}
			}
			
			@Override
			public boolean sendMessageAtTime(Message msg,
					long uptimeMillis) {
				return super.sendMessageAtTime(msg, uptimeMillis);
			}

		};
		
		// Builds one vertical LinearLayout per column, item_width wide with 2 px padding, inside
		// the waterfall container.
		waterfall_items = new ArrayList<LinearLayout>();
		for(int i = 0; i < column_count; i++)
		{
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width,LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(2, 2, 2, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}
	}
	 /**
	   * 控制是否滚动到底部了，加载瀑布流数据
	   * @param pageindex
	   * @param pagecount
	   */
	  private void AddItemToContainer(int pageindex, int pagecount){
		  if(imageloadcount.isFullOver())	//等所有的图片都加载完了，主要是读取SD卡的图片加载高清图或者同步加载式的flowview加载下一页
		  {
			LoadImageFile.longpiccount = 0;
		    // Example: page 1 with 15 per page covers list indices 15 to 29, cut short by the list
		    // size or by the 10000 cap.
		    int currentIndex = pageindex * pagecount;
			int imagecount = 10000;
			int Itemsize = image_ModelData.size();
		    for(int i =currentIndex ; i < (pageindex + 1) * pagecount && i < imagecount && i < Itemsize; i++)
		    {
		    	loaded_count = loaded_count + 1;
		    	// Row index is ceil(loaded_count / 3), so ids 1 to 3 are row 1 and ids 4 to 6 are
		    	// row 2.
		    	AddImage(image_ModelData.get(i), (int)Math.ceil((double)loaded_count/column_count), loaded_count);
		    	imageloadcount.addimage();
		    }
		  }
		
	}
	  /**
	   * 创建一个flowview的view
	   * @param ModelData
	   * @param rowIndex
	   * @param id
	   */
	private void AddImage(ModelListData ModelData, int rowIndex, int id){
		final FlowView item = new FlowView(context);
		item.setRowIndex(rowIndex);
		item.setId(id);
		item.setViewHandler(Flowhandler);
		FlowTag param = new FlowTag();
		param.setFlowId(id);
		param.setModelData(ModelData);
		param.setItemWidth(item_width);
		item.setFlowTag(param);
		item.LoadImage();
	}
	
	/**
	 * 获取数组最小值
	 * @param imagelines
	 * @return
	 */
	private int GetMinValue(int[] imagelines) {
		// Returns the first index holding the smallest value, so ties go to the lower column and
		// all-zero heights give column 0.
		int m = 0;
		int length = imagelines.length;
		for(int i = 0; i < length; i++){
			if(imagelines[i] < imagelines[m]){
				m = i;
			}
		}
		return m;
	}
	
	/**
	 * 加载完后初始化
	 */
	private void resetwaterfall()
	{
		 // Empties every column and resets the per-column indices and heights to the state set in
		 // onCreate, then loads page 0 of the current list.
		 for(int i = 0; i < column_count; i++){
		    	lineIndex[i] = -1;
		    	bottomIndex[i] = -1;
		    	topIndex[i] = 0;
		    	column_height[i] = 0;
		    	iviews.clear();
		    	pins.clear();
		    	pin_mark[i].clear();
		    	waterfall_items.get(i).removeAllViews();
		    }
	     current_page = 0;
	     loaded_count = 0;
	     // A fresh counter is needed so views still loading from the old list do not block the
	     // first new page.
	     imageloadcount = new ImageLoadCount();
	     AddItemToContainer(current_page, page_count);
	}
	
	private LazyScrollView waterfall_scroll;
	/**
	 * 滑动监听
	 */
	LazyScrollView.OnScrollListener lazyscrolllistener = new LazyScrollView.OnScrollListener(){

		public void onAutoScroll(int l, int t, int oldl, int oldt) {
			// Viewport height, the unit for the load window: children are kept loaded from two
			// heights above the scroll offset to three heights below it.
			scroll_height = waterfall_scroll.getMeasuredHeight();
			// t not greater than oldt means scrolling up (or no movement).
			if(t <= oldt)
			{
				for(int k = 0; k < column_count; k++)
			    {
				    	LinearLayout localLinearLayout = waterfall_items.get(k);
				    	HashMap<Integer, Integer> hasmap = pin_mark[k];
				    	// An empty column ends the whole callback, so later columns are not
				    	// checked either.
				    	if(hasmap.isEmpty())
				    		return;
				    	// Recycles the lowest loaded child once its bottom edge is more than three
				    	// viewport heights below the top; with an 800 px viewport at t = 1000 that
				    	// is past 3400 px. At most one child per column moves per event.
				    	if(hasmap.get(bottomIndex[k]) > t + 3 * scroll_height)
				    	{	
				    	    ((FlowView)localLinearLayout.getChildAt(bottomIndex[k])).recycle();
				    	    bottomIndex[k]--;
				    	}
				    	
				    	// Reloads the child just above topIndex when its bottom edge comes within
				    	// two viewport heights above the offset, clamped at child 0.
				    	if(hasmap.get(Math.max(topIndex[k] - 1, 0)) >= t - 2 * scroll_height)
				    	{
				    		((FlowView)localLinearLayout.getChildAt(Math.max(topIndex[k] - 1, 0))).Reload();
							topIndex[k] = Math.max(topIndex[k] - 1, 0);
				    	}
			    }
			}
			else
			{
				// Scrolling down does nothing until the offset passes two viewport heights.
				if(t > 2 * scroll_height)
				{
			    for(int k = 0; k < column_count; k++)
			    {
				    	LinearLayout localLinearLayout = waterfall_items.get(k);
				    	if(pin_mark[k].isEmpty())
				    		return;
				    	// Reloads the next child below bottomIndex, capped at lineIndex, once its
				    	// bottom edge is within three viewport heights below the offset.
				    	if(pin_mark[k].get(Math.min(bottomIndex[k]+1, lineIndex[k])) <= t + 3 * scroll_height)
				    	{
							((FlowView)waterfall_items.get(k).getChildAt(Math.min(bottomIndex[k] + 1, lineIndex[k]))).Reload();
							bottomIndex[k] = Math.min(bottomIndex[k] + 1, lineIndex[k]);
				    	}
						
						// Recycles the top child once its bottom edge is more than two viewport
						// heights above the offset, then moves topIndex down past it.
						if(pin_mark[k].get(topIndex[k]) < t - 2 * scroll_height)
						{
							int i = topIndex[k];
							topIndex[k]++;
							((FlowView)localLinearLayout.getChildAt(i)).recycle();
						}
				  }
				}
			}
		}
		public void onBottom() {
			// The page number advances only when AddItemToContainer will accept the call.
			if(imageloadcount.isFullOver())
				AddItemToContainer(++current_page, page_count);
		}
		public void onTop() {
			Log.d("LazyScroll", "Scroll to top");
		}
		public void onScroll() {
		}
    };
	
	/**
	 * Each part is built only if still null, so the view, listeners, receiver and adapter are set
	 * up once.
	 */
	private void initOnlineView() {
		if (OnlineList != null)
		{
			if (loading == null)
			{
				loading = (ImageView) OnlineList.findViewById(R.id.loading);
				StartUpAnim mar = new StartUpAnim();
				// Starts the loading frame animation through a delayed post rather than directly
				// during setup.
				loading.postDelayed(mar, 100);
			}
			if (OnlineGrid == null)
			{
				OnlineGrid = (GridView) OnlineList.findViewById(R.id.localGridView);
				FlingChangeView(OnlineGrid);
				OnlineGrid.setOnScrollListener(this);
			}
			if (OnlineAdapter == null)
			{
				OnlineAdapter = new BgOnlineAdapter(this, OnlineOpList,OnlineGrid,this);
				// The adapter's receiver is unregistered in onDestroy.
				OnlineAdapter.mRegisterReceiver();
				// Seeds the grid with whatever onlineModel already holds before any request.
				for( int i = 0;i<onlineModel.Count();i++ )
				{
					ModelListData t = (ModelListData)onlineModel.GetData(i);
					OnlineAdapter.add(t);
				}
				OnlineAdapter.notifyDataSetChanged();// 刷新
				OnlineGrid.setAdapter(OnlineAdapter);
			}
		}
	}
	
	private boolean requestFlag = false;
	
	/**
	 * Handles the worker's result: obj is "changeUI" after a request or "noChangeUI" when no pages
	 * remain; both paths hide the loading image and clear requestFlag.
	 */
	private Handler olbgmodelhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			loading.setVisibility(View.INVISIBLE);
			if((msg.obj.toString()).equals("changeUI"))
			{
				if(onlineModel.isSucces)
				{
					// An empty first page shows a toast saying the content is not ready yet.
					if (onlineModel.Count() == 0 && onlineModel.cpage == 0)
					{
						InfoDialog.showToast(getApplicationContext(), "内容建设中，敬请期待！");
					} else if(onlineModel.Count() > 0)
					{
						// Adds items until the first null, skipping any whose tid is already in
						// the local background model.
						for (int i = 0; i < onlineModel.Count(); i++)
						{
							ModelListData bd = (ModelListData) onlineModel
									.GetData(i);
							// 判断是否已经存在了,不存在才加入（去重）
							if (bd == null)
								break;
								if(LocalBgLM.getModelByID(bd.tid) == null)
								OnlineAdapter.add(bd);
						}
						OnlineAdapter.notifyDataSetChanged();
					}
				}else {
					// The failure toast appears only while pages remain or before any page was
					// fetched, so reaching the end of the list shows none.
					if (onlineModel.cpage < onlineModel.tpage|| onlineModel.cpage == 0)
					InfoDialog.showToast(
							getApplicationContext(), "获取数据失败");
				}
			}else{
				if(onlineModel.cpage < onlineModel.tpage|| onlineModel.cpage == 0)
				InfoDialog.showToast(
						getApplicationContext(), "获取数据失败");
			}
			// Clearing the flag lets the next scroll to the grid's end start another request.
			requestFlag = false;
		}
	};
	
	private void requestData() {
		// Only one request runs at a time: it returns if the model is busy or a request is already
		// pending.
		if (onlineModel.isRun|| requestFlag)
		return;
		requestFlag = true;
		loading.setVisibility(View.VISIBLE);
		Thread startThread = new Thread() {
			public void run() {
				try {
					// With all pages fetched, it skips the network and posts "noChangeUI" so the
					// handler hides the loading image and resets the flag.
					if(onlineModel.cpage >= onlineModel.tpage && onlineModel.cpage != 0)
					{
						olbgmodelhandler.removeMessages(0);
						Message mm = olbgmodelhandler.obtainMessage(1, 1, 1,"noChangeUI");
						olbgmodelhandler.sendMessage(mm);
					}else
					{
						// Fetches page cpage + 1 synchronously on this worker thread, then posts
						// the result to the main thread.
						onlineModel.initModelListUrl(onlineModel.cpage+1);
						onlineModel.getRequest();
						olbgmodelhandler.removeMessages(0);
						Message m = olbgmodelhandler.obtainMessage(1, 1, 1,"changeUI");
						olbgmodelhandler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		startThread.start();
	}
	
	/**
	 * 切换到下一页，并更新标题
	 */
	private void showNextOp() {
		// Reads the current page from the id set in InitLayout; with two pages only index 0 can
		// move forward.
		int index = vf.getCurrentView().getId();
		if (index < vf.getChildCount() - 1) {
			vf.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			vf.showNext();
			// localbg + 1 equals onlinebg.
			setCurPoint(localbg + 1);
		}
	}
	
	/**
	 * 切换到上一页，并更新标题
	 */
	private void showPreOp() {
		int index = vf.getCurrentView().getId();
		if (index > 0) {
			vf.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			vf.showPrevious();
			setCurPoint(localbg);
		}
	}

	@SuppressWarnings("deprecation")
	private void setCurPoint(int index) {
		RelativeLayout rellayout = (RelativeLayout)findViewById(R.id.loadlayout);
		switch (index) {
		case localbg:
			titleText.setText("本地背景");
			localFlag.setEnabled(false);
			onlineFlag.setEnabled(true);
			// On the local page the load panel is shown again only if gallery photos were never
			// loaded.
			if(!bloadphotoover)
			rellayout.setVisibility(RelativeLayout.VISIBLE);
			break;
		case onlinebg:
			titleText.setText("在线背景");
			localFlag.setEnabled(true);
			onlineFlag.setEnabled(false);
			rellayout.setVisibility(RelativeLayout.GONE);
			break;
		}
	}
	
	private void loadThemeImage()	{
		ArrayList<ModelListData> urlss = new ArrayList<ModelListData>();
		// Keeps the stored background model in LocalBgLM, which the online handler also uses to
		// skip duplicate tids.
		LocalBgLM = DataModel.getInstance().getBgLM(this);
		List<BaseData> datalist = LocalBgLM.getModel();	
		
		for(BaseData basedata : datalist)
		{
			ModelListData Modeldata = (ModelListData)basedata;
			urlss.add(Modeldata);
		}
		image_ModelData = urlss;
		AddItemToContainer(current_page, page_count);
	}
	
	/**
	 * 把图片生成moderlistdata格式
	 */
	private synchronized void loadGalleryImage()	{
		ArrayList<ModelListData> urlss = new ArrayList<ModelListData>();
		for( String picfile : photopic )
		{
			ModelListData mdllist = new ModelListData();
			mdllist.tid = null; //临时
			mdllist.wfIconurl = picfile;
			urlss.add(mdllist);
		}
		image_ModelData = urlss;
		loadhandler.sendEmptyMessage(MSG_LOAD_OVER);
	}
	
	private void updataUi(final String infostr,final int progress) {
		
		// getsdphoto runs on a worker thread, so the label and progress bar are updated through
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			
			public void run() {
				if(loadtextview != null)
				{
					loadtextview.setText(infostr);
				}
				if( probar != null)
					probar.setProgress(progress);
			}
		});
		
	}
	
	/**
	 * 获取相册中不小于屏幕尺寸的图片路径，用队列遍历目录
	 * @param SDdir
	 * @return
	 */
	public ArrayList<String> getsdphoto(String SDdir)		{
		// Walks the tree breadth-first with a queue of directory paths instead of recursion.
		ArrayList<String> picarray = new ArrayList<String>();
		int allfilenum = 0;
		Queue<String> queue = new LinkedList<String>();
		queue.offer(SDdir);
		while(!queue.isEmpty())
		{
			String dirstr = queue.poll();
			File dirfile = new File(dirstr);
			if(dirfile == null)
				continue;
			String[] toplist = dirfile.list();
			if(toplist == null)
				continue;
			// allfilenum starts with every entry seen and drops each one that is not a kept image,
			// so the total shrinks toward the final count; 3 kept out of 10 remaining shows "3/10"
			// and 30.
			allfilenum += toplist.length;
			for(String filestr : toplist)
			{
				File file = new File(dirstr + File.separator + filestr);
				if(!file.exists())
				{
					allfilenum--;
					continue;
				}
				
				if(file.isDirectory())
				{
					allfilenum--;
					// Queues directories whose name has no dot or a dot after the first character,
					// so names starting with a dot are skipped.
					if(filestr.indexOf('.') <= -1
							|| filestr.indexOf('.') >= 1)
					{
						queue.offer(dirstr + File.separator + filestr);
					}
					continue;
				}
				
				
				// Case-sensitive match of ".png" or ".jpg" anywhere after the first character of
				// the name.
				if(filestr.indexOf(".png") > 0 || filestr.indexOf(".jpg") > 0)
				{
					String picfile = dirstr + File.separator + filestr;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Reads only the image size without decoding the pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(picfile, opts);
					float bmpwidth = opts.outWidth;
					float bmpheight = opts.outHeight;

					// Keeps images that cover the screen in either orientation. On 720x1280, a
					// 1280x720 image fails the first test but passes the swapped one and is kept;
					// a 600x2000 image fails both and is dropped.
					if ((bmpwidth < metric.widthPixels)
							|| (bmpheight < metric.heightPixels)) {

						if ((((int) bmpwidth) < metric.heightPixels)
								|| (((int) bmpheight) < metric.widthPixels)) {
							allfilenum--;
							continue;
						}
					}
					
					picarray.add(picfile);
					float piccount = picarray.size();
					String numtextstr = ((int)piccount) + "/" + allfilenum;
					float progressnum = piccount / allfilenum;
					updataUi(numtextstr,(int)(100 * progressnum));
				}else{
					allfilenum--;
				}
			}
		}
		return picarray;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		// Fires while the last grid item is visible, possibly many times per scroll; requestData's
		// guards keep this to one request at a time.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			requestData();
		}
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{}
	
	class StartUpAnim extends TimerTask{
		/**
		 * Starts the loading image's background frame animation, which requires that background to
		 * be an AnimationDrawable.
		 */
		public void run() {
			if (loading != null) {
				AnimationDrawable frameAnimation = (AnimationDrawable) loading
						.getBackground();
				frameAnimation.start();
			}
		}

	}
	
	protected void onDestroy() {
		// Unregisters the adapter's receiver, then writes the background model as JSON to the
		// local theme path before the activity is destroyed.
		if (OnlineAdapter != null)
			OnlineAdapter.mUnRegisterReceiver();
		// 保存本地数据
		ModelListModel bgLM = DataModel.getInstance().getBgLM(context);
		bgLM.writeJson((UrlUtils.getLocalList(DataModel.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME, "local",1)));
		super.onDestroy();
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// BACK closes the activity only in FREE state, so back is ignored while a scan or load is
		// running.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(curstate == ActivityState.FREE)
				finish();
			return ret;
		}else
			ret = super.onKeyUp(keyCode, event);
		return ret;
	}
}
