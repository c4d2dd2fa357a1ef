/*
 * Shows online themes as a paged grid under a category gallery, fetching each page on a worker
 * thread and posting the result back to the main thread. The static handler receives a category
 * index, maps it to a theme type and sort order, clears the grid and model, and starts a fresh
 * fetch. requestData, themehandler and requestGeneration together make sure only one fetch per
 * generation is applied and stale results are dropped. A click or long press on a cell flips it in
 * 3D to a back face with download state. Two broadcast receivers react to finished downloads and
 * to a software update notice, whose banner is hidden by a timer.
 */
package com.solvano.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.solvano.R;
import com.solvano.hunter.android.DownloadService;
import com.solvano.hunter.android.ImageAndTextListAdapter;
import com.solvano.hunter.data.BaseData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ThemeListModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.InfoDialog;
import com.solvano.theme.previewAndEdit.MyAnimation;
import com.solvano.theme.previewAndEdit.previewAndEditActivity;
import com.solvano.themedown.manager.DMBaseData;
import com.solvano.themedown.manager.DMDataMode;
import com.solvano.ui.adapter.GalleryBaseAdapter;
import com.solvano.ui.listener.CategoryOnItemSelectedListener;
import com.solvano.ui.util.Rotate3dAnimation;
import com.solvano.ui.widget.typeGallery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ThemeActivity extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Reassigned on every onCreate. Message arg1 values 0 to 7 pick the type and sort. Any other
	 * value keeps the current type and sort but still clears the grid and refetches.
	 */
	public static Handler handler;

	public typeGallery gy_category;
	private GalleryBaseAdapter typeGalleryAdapter;

	private RelativeLayout GalleryLayout;
	private RelativeLayout GalleryLayoutHandle;
	private int GalleryLayoutHeight;

	private LayoutInflater inflater;
	private RelativeLayout content;

	private View onlineList = null;
	private GridView onlineGrid = null;

	private ImageView loading2 = null;

	private ImageView themeIconBg;
	private ImageView themeDownLoadBut;
	private TextView themeDownLoadCount;
	private TextView themeSize;

	/**
	 * Backing list handed to the adapter when it is created in initOnlineView.
	 */
	private List<BaseData> online = new ArrayList<BaseData>();
	private ThemeListModel onlineModel = new ThemeListModel();

	private ImageAndTextListAdapter adapter;

	private int sortIndex = 1;
	/**
	 * While themeType is 0 (the default, and cases 2 and 3 of handler), onScroll never asks for
	 * more pages, so only the first page is shown.
	 */
	private int themeType = 0;

	/**
	 * The grid cell currently showing its back face, or null. At most one cell is flipped, because
	 * every new flip first turns this one back.
	 */
	private View rotationView = null;

	/**
	 * Top of the grid's first visible child when the current flip started. onScroll measures drift
	 * from this value to decide when to flip the cell back.
	 */
	private double longItemFristGirdPosition = 0;

	/**
	 * True from the start of a fetch until themehandler applies its result. Together with
	 * onlineModel.isRun it keeps requestData to one fetch at a time.
	 */
	private boolean requestFlag = false;

	/**
	 * Bumped on each category switch and copied into arg1 of every result message. Example: a
	 * fetch tagged 2 is in flight when the user switches, so the generation becomes 3; its result
	 * then arrives with arg1 2 and is ignored, so old-category items never reach the cleared grid.
	 */
	private int requestGeneration = 0;

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler themehandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 != requestGeneration) {
				return;
			}
			loading2.setVisibility(View.INVISIBLE);
			// The loading image is hidden for every current result. msg.obj tells a fetch ("changeUI")
			// apart from a skipped one.
			if (msg.obj.toString().equals("changeUI")) {
				if (onlineModel.isSucces) {
					// Worked cases: success with 0 items on page 0 gives the "under construction"
					// toast. Success with items appends them all. Success with 0 items on a later
					// page gives the last-page toast.
					if (onlineModel.Count() == 0 && onlineModel.cpage == 0) {
						InfoDialog.showToast(getApplicationContext(), "内容建设中，敬请期待！");
					} else if (onlineModel.Count() > 0) {
						// Each fetched item is marked type 3 before it is added. The loop stops at
						// the first null entry.
						for (int i = 0; i < onlineModel.Count(); i++) {
							ThemeListData bd = (ThemeListData) onlineModel
									.GetData(i);
							if (bd == null) {
								break;
							}
							bd.setType(3);
							adapter.add(bd);
						}
						adapter.notifyDataSetChanged();
					} else {
						InfoDialog.showToast(getApplicationContext(), "已经是最后一页");
					}
				} else {
					// On failure, being at or past the total page count (and not on page 0) is
					// reported as the last page. Anything else is reported as a fetch error.
					if (onlineModel.cpage >= onlineModel.tpage
							&& onlineModel.cpage != 0) {
						InfoDialog.showToast(getApplicationContext(), "已经是最后一页");
					} else {
						InfoDialog.showToast(getApplicationContext(), "获取数据失败");
					}
				}
			} else {
				if (onlineModel.cpage >= onlineModel.tpage
						&& onlineModel.cpage != 0) {
					InfoDialog.showToast(getApplicationContext(), "已经是最后一页");
				} else {
					InfoDialog.showToast(getApplicationContext(), "获取数据失败");
				}
			}
			// Reached only for current-generation messages. For stale ones the flag was already
			// reset by the category switch.
			requestFlag = false;
		}
	};

	private boolean isShowing = true;
	private RelativeLayout softUpdateInfoLayout = null;
	private SoftUpdateInfoReceiver softUpdateInfoReceiver;

	private Timer timer = null;
	/**
	 * Hides the update banner on the UI thread, then cancels the timer. Because of this, the 3000
	 * ms repeat set in startTimer never fires after the first run at 4500 ms.
	 */
	private TimerTask task = new TimerTask() {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (softUpdateInfoLayout != null) {
						MyAnimation.startAnimationsOut_three(
								softUpdateInfoLayout, 450);
					}
				}
			});
			colseTimer();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ui_theme);

		// Both receivers are unregistered in onDestroy. The update receiver only accepts
		// broadcasts from senders holding mConfig.SOFT_UPDATE_PERMISSION.
		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(mConfig.UPDATA_ICON_IMGFLAG);
		registerReceiver(dataReceiver, filter);

		softUpdateInfoReceiver = new SoftUpdateInfoReceiver();
		IntentFilter softFilter = new IntentFilter();
		softFilter.addAction("LoginService.softUpdateInfo");
		registerReceiver(softUpdateInfoReceiver, softFilter, mConfig.SOFT_UPDATE_PERMISSION, null);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 0:
					themeType = 1;
					sortIndex = 0;
					break;
				case 1:
					themeType = 2;
					sortIndex = 0;
					break;
				case 2:
					themeType = 0;
					sortIndex = 0;
					break;
				case 3:
					themeType = 0;
					sortIndex = 1;
					break;
				case 4:
					themeType = 3;
					sortIndex = 0;
					break;
				case 5:
					themeType = 10;
					sortIndex = 0;
					break;
				case 6:
					themeType = 9;
					sortIndex = 0;
					break;
				case 7:
					themeType = 11;
					sortIndex = 0;
					break;
				}
				// The flipped cell belongs to the old list, so it is forgotten before the adapter
				// is emptied. A new model is created, the generation is bumped and requestFlag is
				// cleared, so requestData can start page 1 even if an old fetch is still running.
				rotationView = null;
				adapter.clear();
				adapter.notifyDataSetChanged();
				onlineModel = new ThemeListModel();
				onlineModel.resetData();
				requestGeneration++;
				requestFlag = false;
				requestData();
			}
		};
		initOnline();
	}

	@Override
	protected void onResume() {
		// Any flipped cell is switched back to its front face directly, without animation. The
		// banner timer restarts if the banner is still visible.
		adapter.notifyDataSetChanged();
		if (rotationView != null) {
			LinearLayout linearLayout = (LinearLayout) rotationView;
			FrameLayout frameLayout1 = (FrameLayout) linearLayout
					.getChildAt(0);
			FrameLayout frameLayout2 = (FrameLayout) linearLayout
					.getChildAt(1);
			frameLayout1.setVisibility(View.VISIBLE);
			frameLayout2.setVisibility(View.GONE);
			rotationView = null;
		}
		MobclickAgent.onResume(this);
		isShowing = true;
		startTimer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		System.gc();
		isShowing = false;
		super.onPause();
	}

	// 初始化在线平台
	private void initOnline() {

		GalleryLayout = (RelativeLayout) this
				.findViewById(R.id.GalleryLayout);
		GalleryLayoutHeight = GalleryLayout.getLayoutParams().height;
		GalleryLayoutHandle = (RelativeLayout) this
				.findViewById(R.id.GalleryLayoutHandle);
		gy_category = (typeGallery) this.findViewById(R.id.gy_category);
		typeGalleryAdapter = new GalleryBaseAdapter(this);
		gy_category.setAdapter(typeGalleryAdapter);
		gy_category.setOnItemSelectedListener(new CategoryOnItemSelectedListener(
				this));
		gy_category.setSelection(10258);
		requestView();
	}

	/**
	 * Inflates the grid layout, wires it up through initOnlineView, and replaces whatever
	 * tabcontent already holds.
	 */
	private void requestView() {
		inflater = LayoutInflater.from(this);
		content = (RelativeLayout) this.findViewById(R.id.tabcontent);
		onlineList = inflater.inflate(R.layout.new_ui_themegrid, null);
		initOnlineView();
		if (content.getChildCount() > 0) {
			content.removeAllViews();
		}
		content.addView(onlineList);
	}

	// 初始化列表
	private void initOnlineView() {
		// Each part is created only while its field is null, so repeated calls do not register
		// listeners twice. The new adapter is seeded with items the model already holds, each
		// marked type 3 like fetched ones.
		if (onlineList != null) {
			// Looked up once. The frame animation starts 100 ms later.
			if (loading2 == null) {
				loading2 = (ImageView) onlineList.findViewById(R.id.loading2);
				StartUpAnim startUpAnim = new StartUpAnim();
				loading2.postDelayed(startUpAnim, 100);
			}
			if (onlineGrid == null) {
				onlineGrid = (GridView) onlineList
						.findViewById(R.id.onlineGridView);
				onlineGrid.setOnScrollListener(this);
				onlineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clicking the flipped cell flips it back. Clicking another cell while one
						// is flipped flips that one back and opens the preview. Otherwise the
						// cell's icon cache is cleared, event "nd1" is logged and the preview
						// opens. The index and adapter go into DataModel before the preview
						// starts.
						if (view == rotationView) {
							themeItemRotation(0, 90, rotationView);
						} else {
							if (rotationView != null) {
								themeItemRotation(0, 90, rotationView);
								BaseData bd = adapter
										.getItem(position);
								DataModel.getInstance().setIndexAndAdapter(
										position, adapter);
								if (bd != null) {
									Intent intent = new Intent(
											ThemeActivity.this,
											previewAndEditActivity.class);
									startActivity(intent);
								}
							} else {
								BaseData bd = adapter
										.getItem(position);
								DataModel.getInstance().setIndexAndAdapter(
										position, adapter);
								if (bd != null) {
									if (adapter != null) {
										adapter.clearOneIconCache(position);
									}
									MobclickAgent.onEvent(ThemeActivity.this,
											"nd1");
									Intent intent = new Intent(
											ThemeActivity.this,
											previewAndEditActivity.class);
									startActivity(intent);
								}
							}
						}
					}
				});
				onlineGrid
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Stores the index in DataModel first, because themeItemRotation
								// reads tempIndex to fill the back face. Any other flipped cell is
								// turned back before the pressed one flips. Returning true
								// consumes the press, so no click follows.
								BaseData bd = adapter
										.getItem(position);
								DataModel.getInstance().setIndexAndAdapter(
										position, adapter);
								if (bd != null) {
									if (rotationView != null) {
										themeItemRotation(0, 90, rotationView);
									}
									themeItemRotation(0, 90, view);
								}
								return true;
							}
						});
			}
			if (adapter == null) {
				adapter = new ImageAndTextListAdapter(this, online, onlineGrid);
				for (int i = 0; i < onlineModel.Count(); i++) {
					ThemeListData t = (ThemeListData) onlineModel.GetData(i);
					t.setType(3);
					adapter.add(t);
				}
				adapter.notifyDataSetChanged();
				onlineGrid.setAdapter(adapter);
			}
		}
	}

	/**
	 * The model and generation are captured, so the worker keeps using the model it started with
	 * even if a category switch replaces onlineModel. Example: cpage 2 and tpage 5 fetches page 3;
	 * cpage 5 and tpage 5 fetches nothing and posts "noChangeUI". Page 0 is always fetched because
	 * of the cpage != 0 test.
	 */
	private void requestData() {
		if (onlineModel.isRun || requestFlag) {
			return;
		}
		requestFlag = true;
		loading2.setVisibility(View.VISIBLE);
		final ThemeListModel model = onlineModel;
		final int generation = requestGeneration;
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					if (model.cpage >= model.tpage
							&& model.cpage != 0) {
						themehandler.removeMessages(0);
						// what is 1, arg1 carries the generation checked by themehandler, and obj
						// tells a fetch apart from a skipped one.
						Message mm = themehandler.obtainMessage(1, generation, 1,
								"noChangeUI");
						themehandler.sendMessage(mm);
					} else {
						model.initListUrl(themeType + "",
								model.cpage + 1, 0, sortIndex);
						model.getRequest();
						themehandler.removeMessages(0);
						Message m = themehandler.obtainMessage(1, generation, 1,
								"changeUI");
						themehandler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 网格的滚动监听
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires on every scroll callback while the last item is visible. requestData's guards keep
		// this to one fetch at a time.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& themeType != 0) {
			requestData();
		}
		// Flips the open cell back once the first visible row has moved more than a third of a
		// cell height. Example: height 300 and recorded top -20; a top of -130 differs by 110,
		// which is more than 100, so the cell turns back.
		if (rotationView != null) {
			if (adapter.getCount() == 0) {// 如果获取不到元素则不继续
				return;
			}
			View v = onlineGrid.getChildAt(0);
			if (v != null) {
				int top = v.getTop();
				if (Math.abs(top - longItemFristGirdPosition) > v.getHeight()
						/ (double) 3) {
					themeItemRotation(0, 90, rotationView);
				}
			}
		}
	}

	// 网格的滚动监听
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Each cell is a LinearLayout whose child 0 is the front face and child 1 the back face. This
	 * turns the cell 0 to 90 degrees in 300 ms around the front face's center, swaps the faces,
	 * then turns it from -90 to 0 degrees over 800 ms. rotationView is updated at the start from
	 * the face that is visible now.
	 */
	private void themeItemRotation(final float start, final float end,
			final View view) {
		final LinearLayout linearLayout = (LinearLayout) view;
		final FrameLayout frameLayout1 = (FrameLayout) linearLayout
				.getChildAt(0);
		final FrameLayout frameLayout2 = (FrameLayout) linearLayout
				.getChildAt(1);
		final float centerX = frameLayout1.getWidth() / 2.0f;
		final float centerY = frameLayout1.getHeight() / 2.0f;
		if (frameLayout1.getVisibility() == View.VISIBLE) {
			rotationView = view;
			View v = onlineGrid.getChildAt(0);
			longItemFristGirdPosition = v == null ? 0 : v.getTop();
		} else {
			rotationView = null;
		}
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX,
				centerY, 200, true);
		rotation.setDuration(300);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Posted so the face swap and the second half of the turn run after the current
				// animation pass has ended.
				linearLayout.post(new Runnable() {
					@Override
					public void run() {
						if (frameLayout1.getVisibility() == View.VISIBLE) {
							frameLayout1.setVisibility(View.GONE);
							frameLayout2.setVisibility(View.VISIBLE);
							themeIconBg = (ImageView) linearLayout
									.findViewById(R.id.themeIconBg);
							themeDownLoadBut = (ImageView) linearLayout
									.findViewById(R.id.themeDownLoadBut);
							themeDownLoadCount = (TextView) linearLayout
									.findViewById(R.id.themeDownLoadCount);
							themeSize = (TextView) linearLayout
									.findViewById(R.id.themeSize);
							// 设置图片
							ThemeListData tld = null;
							// The back face shows the item at DataModel.tempIndex, set by the
							// click handlers. It is checked against the adapter count in case the
							// list shrank.
							if (DataModel.getInstance().tempIndex < adapter
									.getCount()) {
								tld = (ThemeListData) adapter
										.getItem(DataModel.getInstance().tempIndex);
							}
							if (tld != null) {
								// The .info file is present once a theme is already downloaded;
								// its back face gets the white style and no click action.
								// Otherwise this polls every 15 ms on the UI thread until the
								// download manager's busy flag clears, then looks up an entry for
								// the theme's URL.
								if (!FileUtils
										.fileIsExists(UrlUtils.getThemeFile(tld.tid)
												+ ".info")) {
									while (DMDataMode.getInstance().getDownloadItemRuning) {
										try {
											Thread.sleep(15);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									DMBaseData item = DMDataMode
											.getInstance()
											.getDownloadItem(
													UrlUtils.getThemeDownloadUrl(
															tld.tid, tld.part));
									// An entry already queued gets the white/pressed style and a
									// click that does nothing. Without an entry, the face is black
									// and a click restyles it and queues the download.
									if (item != null) {
										themeIconBg
										.setImageResource(R.drawable.theme_icon_bg_white);
								themeDownLoadBut
										.setImageResource(R.drawable.new_ui_theme_down_press);
								themeDownLoadCount.setTextColor(Color
										.rgb(0, 0, 0));
								themeSize.setTextColor(Color.rgb(0, 0, 0));
								themeDownLoadBut.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								});
									} else {
										themeIconBg
										.setImageResource(R.drawable.theme_icon_bg_black);
								themeDownLoadBut
										.setImageResource(R.drawable.new_ui_theme_down_bg);
								themeDownLoadCount.setTextColor(Color
										.rgb(255, 255, 255));
								themeSize.setTextColor(Color.rgb(255, 255, 255));
								themeDownLoadBut.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										themeIconBg
										.setImageResource(R.drawable.theme_icon_bg_white);
								themeDownLoadBut
										.setImageResource(R.drawable.new_ui_theme_down_press);
								themeDownLoadCount.setTextColor(Color
										.rgb(0, 0, 0));
								themeSize.setTextColor(Color.rgb(0, 0, 0));
								// The item is read again by tempIndex when the click happens.
								if (DataModel.getInstance().tempIndex < adapter
										.getCount()) {
									ThemeListData tld = (ThemeListData) adapter
											.getItem(DataModel.getInstance().tempIndex);
									if (tld != null) {
										downloadTheme(tld);
									}
								}
									}
								});
									}
								} else {
									themeIconBg
											.setImageResource(R.drawable.theme_icon_bg_white);
									themeDownLoadBut
											.setImageResource(R.drawable.new_ui_theme_down_press);
									themeDownLoadCount.setTextColor(Color.rgb(
											0, 0, 0));
									themeSize.setTextColor(Color.rgb(0, 0, 0));
								}
							}
						} else {
							frameLayout1.setVisibility(View.VISIBLE);
							frameLayout2.setVisibility(View.GONE);
						}
						Rotate3dAnimation rotatiomAnimation = new Rotate3dAnimation(
								-90, 0, centerX, centerY, 200, false);
						rotatiomAnimation.setDuration(800);
						rotatiomAnimation
								.setInterpolator(new DecelerateInterpolator());
						linearLayout.startAnimation(rotatiomAnimation);
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		linearLayout.startAnimation(rotation);
	}

	@Override
	public void onBackPressed() {
		// Back goes to isExitAppDialog.showSureDialog instead of the default finish.
		isExitAppDialog.showSureDialog(this);
	}

	@Override
	protected void onDestroy() {
		Log.i("hello", "onDestroy");
		// Cancelling the timer here stops the banner task from running after the activity is gone.
		unregisterReceiver(dataReceiver);
		unregisterReceiver(softUpdateInfoReceiver);
		colseTimer();
		super.onDestroy();
	}

	/**
	 * Used as a plain Runnable through postDelayed, so it runs on the UI thread. It casts
	 * loading2's background to AnimationDrawable and starts it.
	 */
	class StartUpAnim extends TimerTask {
		@Override
		public void run() {
			AnimationDrawable frameAnimation = (AnimationDrawable) loading2
					.getBackground();
			frameAnimation.start();
		}
	};

	/**
	 * A null tid shows a failure dialog. An existing .info file means nothing is queued. Otherwise
	 * it waits for the busy flag, then adds an entry only when none exists for that URL, so
	 * repeated clicks do not queue duplicates.
	 */
	private void downloadTheme(ThemeListData tld) {
		if (tld.tid == null) {
			InfoDialog.showInfoDialog(this, "下载失败!");
		} else {
			if (!FileUtils.fileIsExists(UrlUtils.getThemeFile(tld.tid) + ".info")) {
				while (DMDataMode.getInstance().getDownloadItemRuning) {
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				DMBaseData item = DMDataMode.getInstance().getDownloadItem(
						UrlUtils.getThemeDownloadUrl(tld.tid, tld.part));
				if (item == null) {
					DMBaseData tempItem = new DMBaseData(tld.tname,
							UrlUtils.getThemeDownloadUrl(tld.tid, tld.part),
							UrlUtils.getThemeFile(tld.tid), tld);
					DMDataMode.getInstance().addDownloadItem(tempItem);
				}
			}
		}
	}

	private DataReceiver dataReceiver;

	/**
	 * On the UPDATA_ICON_IMGFLAG broadcast, turns any flipped cell back without animation, shows
	 * the download-complete toast and refreshes the grid.
	 */
	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (rotationView != null) {
				LinearLayout linearLayout = (LinearLayout) rotationView;
				FrameLayout frameLayout1 = (FrameLayout) linearLayout
						.getChildAt(0);
				FrameLayout frameLayout2 = (FrameLayout) linearLayout
						.getChildAt(1);
				frameLayout1.setVisibility(View.VISIBLE);
				frameLayout2.setVisibility(View.GONE);
				rotationView = null;
			}
			Toast.makeText(ThemeActivity.this.getApplicationContext(),
					"下载完成", Toast.LENGTH_LONG).show();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Ignores a null intent. Otherwise it shows the banner with the "newInfo" text and sets a
	 * click that starts DownloadService with the "softDownUrl" address and sdFilePath +
	 * "solvano.apk" as target. Each broadcast replaces the previous click action. The hide timer
	 * starts only while the activity is in the foreground.
	 */
	private class SoftUpdateInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String newInfo = intent.getStringExtra("newInfo");
				softUpdateInfoLayout = (RelativeLayout) findViewById(R.id.softUpdateInfoLayout);
				MyAnimation.startAnimationsIn_three(softUpdateInfoLayout, 300);
				TextView newSoftInfoText = (TextView) findViewById(R.id.newSoftInfoText);
				newSoftInfoText.setText(newInfo);
				final Intent down = new Intent(ThemeActivity.this, DownloadService.class)
						.putExtra("durl", intent.getStringExtra("softDownUrl"))
						.putExtra("dfile", DataModel.getInstance().sdFilePath + "solvano.apk");
				softUpdateInfoLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startService(down);
					}
				});
				if (isShowing) {
					startTimer();
				}
			}
		}
	}

	/**
	 * Runs only when no timer exists and the banner is visible. A fresh wrapper task is scheduled
	 * each time, because java.util.Timer rejects scheduling the same TimerTask twice; the wrapper
	 * then calls the shared task.
	 */
	private void startTimer() {
		if (timer == null && softUpdateInfoLayout != null
				&& softUpdateInfoLayout.getVisibility() == View.VISIBLE) {
			timer = new Timer();
			try {
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						task.run();
					}
				}, 4500, 3000);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Safe to call repeatedly. It runs both from the timer thread inside task and from the UI
	 * thread, and setting timer to null lets startTimer create a new timer later.
	 */
	private void colseTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
