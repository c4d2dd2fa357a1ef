/*
 * Lists online ring modules in a ListView. Each row shows its name plus one control. A select
 * button appears if the module's unzipped folder exists. Otherwise a progress bar appears if
 * ModelDMMode already has a download item for it, or else a download button. Row views are tagged
 * with the module tid plus a suffix, so the progress receiver and the click handler can find them
 * with findViewWithTag. "modelDownloadProReceiver" broadcasts update progress, and "finish" or
 * "error" removes the download item and redraws the list. Item clicks, accepted only while
 * RingModelActivity.isonline is true, pass the module's ring path to the owning activity.
 */
package com.solvano.model.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.hunter.data.BaseData;
import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.data.ThemeBellData;
import com.solvano.hunter.model.ThemeBellModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.modeldown.manager.ModelDMData;
import com.solvano.modeldown.manager.ModelDMMode;

import java.util.List;

public class RingOnlineAdapter extends ArrayAdapter<BaseData> implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * Tag suffixes all start with '@'; getMidByTag cuts at the last '@' to recover the tid.
	 */
	private final String DOWNLOAD_BUT_TAG     = "@downloadBut";
	private final String SELECT_BUT_TAG       = "@SelectBut";
	private final String PROGRESS_BAR_TAG     = "@ProgressBar";
	private Context context = null;
	private ListView listview      = null;
	private ProessBarReceiver proessBarReceiver = null;
	private AdapterCallback callback;
	/**
	 * -1 means no row; the row at this position shows the pressed select icon.
	 */
	public int clickitempostion = -1;
	
	/**
	 * Takes a RingModelActivity because it serves as both the Context and the AdapterCallback; the
	 * adapter also becomes the list's item-click listener.
	 */
	public RingOnlineAdapter(RingModelActivity context,List<BaseData> imageAndTexts,ListView listview) {
		super(context, 0, imageAndTexts);
		this.listview = listview;
		this.context  = context;
		callback      = context;
		listview.setOnItemClickListener(this);
	}
	
	/**
	 * A row is enabled only when its module folder exists, so the ListView dispatches item clicks
	 * only for downloaded modules.
	 */
	@Override
	public boolean isEnabled(int position) {
		ModelListData imageAndText = (ModelListData) getItem(position);
		String unZipModelPath = UrlUtils.getModelUnZipPath(imageAndText
				.getPart());
		return FileUtils.fileIsExists(unZipModelPath + imageAndText.tid);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		// 为获得的每个listView定制view
		View rowView = convertView;
		ModleViewCache viewCache;
		// 如果没有预先定制好的convertView，那么创建它
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.ring_list_item_online, null);
			// 定制一个ViewCash来缓存List的Item
			viewCache = new ModleViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ModleViewCache) rowView.getTag();
		}
		
		ModelListData imageAndText = (ModelListData) getItem(position);
		viewCache.getIconImg();
		// 隐藏
		viewCache.getDownloadtButton().setVisibility(View.GONE);
		viewCache.getSelectButton().setVisibility(View.GONE);
		viewCache.getProgressBar().setVisibility(View.GONE);
		viewCache.getProgressBar().setProgress(0);
		viewCache.getTextView().setText(imageAndText.tname);
	
		// Tags are reassigned on every bind so findViewWithTag resolves to the row now showing
		// this tid.
		viewCache.getDownloadtButton().setTag(
				imageAndText.tid + DOWNLOAD_BUT_TAG);
		viewCache.getSelectButton().setTag(imageAndText.tid + SELECT_BUT_TAG);
		viewCache.getProgressBar().setTag(
				imageAndText.tid + PROGRESS_BAR_TAG);
		
		String unZipModelPath = UrlUtils.getModelUnZipPath(imageAndText
				.getPart());
		if (!FileUtils.fileIsExists(unZipModelPath + imageAndText.tid)) {
			// 等待下载列表的操作完成
			while (ModelDMMode.getInstance().getDownloadItemRuning == true) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
			ModelDMData baseData = ModelDMMode.getInstance().getDownloadItem(
					imageAndText.tid);
			if (baseData != null) {
				viewCache.getProgressBar().setVisibility(View.VISIBLE);
				viewCache.getProgressBar().setProgress(
						baseData.getProessScale());
			} else {
				viewCache.getDownloadtButton().setVisibility(View.VISIBLE);
				viewCache.getDownloadtButton().setOnClickListener(this);
			}
		} else {
			viewCache.getSelectButton().setVisibility(View.VISIBLE);
			if (position == clickitempostion)
				viewCache
						.getSelectButton()
						.setImageResource(R.drawable.model_select_but_press);
			else
				viewCache.getSelectButton().setImageResource(
						R.drawable.model_select_but);
		}
		return rowView;
	}

	/**
	 * Must run before mUnRegisterReceiver, which unregisters whatever proessBarReceiver holds and
	 * then clears it.
	 */
	public void mRegisterReceiver() {
		proessBarReceiver = new ProessBarReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("modelDownloadProReceiver");
		context.registerReceiver(proessBarReceiver, filter);
	}

	public void mUnRegisterReceiver() {
		context.unregisterReceiver(proessBarReceiver);
		proessBarReceiver = null;
	}

	private class ProessBarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// scale is "finish", "error", or a progress number as text.
			String modelId = intent.getStringExtra("modelId");
			String scale   = intent.getStringExtra("scale");
			if (modelId == null || scale == null) {
				return;
			}
			// Retries removal every 10 ms until deleteDownloadItem returns true; the refresh then
			// lets getView show the select or download button again.
			if (scale.equals("finish")) {
				// 重试直到下载项被移除
				while (ModelDMMode.getInstance()
						.deleteDownloadItem(modelId) == false) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				RingOnlineAdapter.this.notifyDataSetChanged();
			} else if (scale.equals("error")) {
				while (ModelDMMode.getInstance()
						.deleteDownloadItem(modelId) == false) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				RingOnlineAdapter.this.notifyDataSetChanged();
			} else {
				// The bar is found only if its row is currently displayed; otherwise the update is
				// dropped, and non-numeric text is just logged.
				ProgressBar progressBarByTag = (ProgressBar) listview
						.findViewWithTag(modelId + PROGRESS_BAR_TAG);
				if (progressBarByTag != null) {
					try {
						progressBarByTag.setProgress(Integer.parseInt(scale));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Handles only the download button: the tid comes from its tag, the progress bar replaces the
	 * button, and a ModelDMData is queued only if none exists for that tid.
	 */
	public void onClick(View v) {
		Object tagObject = v.getTag();
		if (tagObject != null) {
			String mid = getMidByTag(tagObject.toString());
			switch (v.getId()) {
			case R.id.onldownbt:
				ProgressBar proBar = (ProgressBar) listview
						.findViewWithTag(mid + PROGRESS_BAR_TAG);
				ModelListData imageAndText = getItemById(mid);
				if (proBar != null && imageAndText != null) {
					proBar.setVisibility(View.VISIBLE);
					v.setVisibility(View.GONE);
					// 等待下载列表的操作完成
					while (ModelDMMode.getInstance().getDownloadItemRuning == true) {
						try {
							Thread.sleep(15);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					ModelDMData baseData = ModelDMMode.getInstance()
							.getDownloadItem(imageAndText.tid);
					if (baseData == null) {
						ModelDMData item = new ModelDMData(imageAndText.tid,
								imageAndText.tname, imageAndText.getPart(),
								imageAndText.downurl, imageAndText.iconurl,
								imageAndText.wfIconurl);
						ModelDMMode.getInstance().addDownloadItem(item);
					}
				}
				break;
			}
		}
	}

	public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
		// 仅在联网时响应点击
		if(RingModelActivity.isonline == true)
		{
				clickitempostion = position;
				ModelListData imageAndText = (ModelListData) getItem(position);
				String unZipModelPath = UrlUtils.getModelUnZipPath(imageAndText
						.getPart());
				// The ring path joins the unzip path, tid and the configured url with no separator
				// added, e.g. "/m/" + "t1" + "/r.amr" gives "/m/t1/r.amr".
				if (FileUtils.fileIsExists(unZipModelPath + imageAndText.tid)) {
					ThemeBellData themeBellData = ThemeBellModel
							.parseItem(unZipModelPath + imageAndText.tid + "/"
									+ mConfig.FILE_THEME_CONFIG);
					if (themeBellData != null) {
						String ringUrl = unZipModelPath + imageAndText.tid
								+ themeBellData.url;
						callback.itemclick(ringUrl,imageAndText.tid);	
					}
				}
			// Runs even when the module is not downloaded, so the select icons follow the new
			// clickitempostion.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Example: "t1@downloadBut" gives "t1"; a tag without '@' makes substring throw, which is
	 * caught, and null is returned.
	 */
	private String getMidByTag(String tag) {

		String mid = null;
		if (tag == null) {
			return mid;
		}
		try {
			mid = tag.substring(0, tag.lastIndexOf("@"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mid;
	}

	private ModelListData getItemById(String mid) {
		ModelListData baseData = null;
		for (int i = 0; i < this.getCount(); i++) {
			baseData = (ModelListData) this.getItem(i);
			if (baseData != null && baseData.tid != null) {
				if (baseData.tid.equals(mid)) {
					break;
				}
			}
			// Reset on each non-matching pass, so the method returns null when no tid equals mid.
			baseData = null;
		}
		return baseData;
	}

	/**
	 * Looks up each child view once per row view and keeps it; the cache itself lives in the row's
	 * tag.
	 */
	private class ModleViewCache {

		private View baseView;
		// 图标
		private ImageView iconimg;
		// 下载
		private ImageView downloadBut;
		// 选择
		private ImageView selectBut;
		// 名称
		private TextView musicname;
		// 下载进度条
		private ProgressBar opDownProBar;

		public ModleViewCache(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getSelectButton() {
			if (selectBut == null) {
				selectBut = (ImageView) baseView.findViewById(R.id.onlimgCheck);
			}
			return selectBut;
		}

		public ImageView getDownloadtButton() {
			if (downloadBut == null) {
				downloadBut = (ImageView) baseView.findViewById(R.id.onldownbt);
			}
			return downloadBut;
		}

		public TextView getTextView() {
			if (musicname == null) {
				musicname = (TextView) baseView.findViewById(R.id.onlmusicname);
			}
			return musicname;
		}

		public ImageView getIconImg() {
			if (iconimg == null) {
				iconimg = (ImageView) baseView.findViewById(R.id.onlitemicon);
			}
			return iconimg;
		}

		public ProgressBar getProgressBar() {
			if (opDownProBar == null) {
				opDownProBar = (ProgressBar) baseView.findViewById(R.id.onlDownProBar);
			}
			return opDownProBar;
		}
	}
}
