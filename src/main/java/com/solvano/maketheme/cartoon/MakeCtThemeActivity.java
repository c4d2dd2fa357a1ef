/*
 * Lets the user put the chosen head picture on one of four body pictures, then turns the combined
 * picture into a new theme. onCreate scales the head from a 480x800 design to the screen and picks
 * a random body from a set chosen by the application's sex flag. The left and right buttons and
 * horizontal flings cycle through the bodies. The confirm button checks external storage and asks
 * for a name. A worker thread then builds the theme folder, writes the composed JPEG and updates
 * the theme lists, and reports 1 or 0 to thandler. saveMakeThemeRunning blocks a second save until
 * thandler clears it.
 */
package com.solvano.maketheme.cartoon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.solvano.R;
import com.solvano.hunter.data.ThemeData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ThemeListModel;
import com.solvano.hunter.model.ThemeModel;
import com.solvano.hunter.utils.BmpUtils;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.MyZipUtils;
import com.solvano.hunter.utils.ThemeTools;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.Utils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.ViewFactory;
import com.solvano.theme.previewAndEdit.previewAndEditActivity;
import com.solvano.ui.widget.EditThemeNameDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class MakeCtThemeActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener {

	/**
	 * Four drawable ids of body pictures, filled in onCreate from the sex flag; curBobyIndex
	 * indexes it and stays within 0..3.
	 */
	private int [] bobyIds;
	
	private final int NEW_THEME_INDEX = 0;	//列表位置:插入在最前
	private DisplayMetrics metric;
	private AbsoluteLayout bgLayout;
	private ImageView photoframeImg;
	/**
	 * Ratio of the screen to a 480x800 design. For example, a 720x1280 screen gives 1.5 and 1.6.
	 * The 247x388 head then becomes 370x620, and its 115,122 offset becomes 172,195.
	 */
	private double xScale;
	private double yScale;
	private int curBobyIndex;
	private Button btn_left;
	private Button btn_right;
	private Bitmap headBitmap;
	private int curHeadId;
	private ImageButton sureButton;
	/**
	 * Head size in 480x800 design units; onCreate multiplies it by xScale and yScale.
	 */
	private final int headBitmapW = 247;
	private final int headBitmapH = 388;
	private ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_ct_theme_activity);
		detector=new GestureDetector(this);
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		xScale = metric.widthPixels/480d;
		yScale = metric.heightPixels/800d;
		bgLayout = (AbsoluteLayout)findViewById(R.id.bgLayout);
		
		btn_left = (Button)findViewById(R.id.btn_left);
		btn_right = (Button)findViewById(R.id.btn_right);
		sureButton = (ImageButton)findViewById(R.id.sureButton);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		
		photoframeImg = (ImageView)findViewById(R.id.photoframeImg);

		
		// nextInt(4) yields 0..3, one slot per entry of either four-id array.
		curBobyIndex = new Random().nextInt(4);
		boolean bsex = ((MyApplication)this.getApplication()).getSex();
		if(bsex)
			bobyIds = new int[]{R.drawable.a3, R.drawable.a4, R.drawable.a5, R.drawable.a6};
		else
			bobyIds = new int[]{R.drawable.a7, R.drawable.a8, R.drawable.a9, R.drawable.a10};
		photoframeImg.setBackgroundResource(bobyIds[curBobyIndex]);
		
		// Relies on a head resource id stored in MyApplication before this activity starts; its
		// default there is -1.
		curHeadId = ((MyApplication)this.getApplication()).getCurHeadId();
		Bitmap tmpHead = BitmapFactory.decodeResource(getResources(), curHeadId);
		// Kept as a field because CreatNewPhoto draws this same scaled head again when saving.
		headBitmap = Bitmap.createScaledBitmap(tmpHead, (int)(headBitmapW*xScale),(int)(headBitmapH*yScale), false);
		ImageView bg = ViewFactory.getImageView(getApplicationContext());
		bg.setImageBitmap(headBitmap);	
		// The head sits at design point 115,122 scaled to the screen, the same offset
		// CreatNewPhoto uses, so the saved image matches what is shown.
		bgLayout.addView(bg,  new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				(int)(115*xScale),
				(int)(122*yScale)
		));
		
		BmpUtils.recycleBmp(tmpHead);
		
		
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		System.gc();
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sureButton:
			savePhoto();
			break;
		case R.id.btn_left:
			showPre();
			break;
		case R.id.btn_right:
			showNext();
			break;
		}
	}
	
	/**
	 * 检查SD卡后弹窗输入主题名并保存
	 */
	private void savePhoto()
	{
		// The theme is written under the SD-card path, so nothing is asked for when storage is not
		// mounted.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Toast.makeText(MakeCtThemeActivity.this, "SD卡不存在!无法保存相片", Toast.LENGTH_LONG).show();
		}
		else
		{
			MobclickAgent.onEvent(this, "nd22");
			//弹窗定义主题名称
			buildDialogThemeName(MakeCtThemeActivity.this);
		}
	}
	
	/**
	 * 弹出对话框设定主题名
	 * @param context
	 */
	private void buildDialogThemeName(Context context)
	{
		final EditThemeNameDialog.Builder themeNameBuilder = new EditThemeNameDialog.Builder(context);
		themeNameBuilder.setTitle("主题名称");
		final DateFormat dataFormat = new DateFormat();
		// The pattern yields 14 digits with a 1-24 hour. The full string becomes the theme id and
		// folder name, and part of it becomes the default display name.
		final String curTime = DateFormat.format("yyyyMMddkkmmss", Calendar.getInstance(Locale.CHINA)).toString();
		if(curTime.length() > 6)
		{
			// The last 7 of the 14 characters are the last digit of the day followed by kkmmss.
			final String themeName = curTime.subSequence(curTime.length()-7, curTime.length()).toString();
			themeNameBuilder.setDefName(themeName);
		}
		else
		{
			themeNameBuilder.setDefName(curTime);
		}
		themeNameBuilder.setCancelable(true);
		themeNameBuilder.setPositiveButton(
				"确定",
				new android.content.DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// The typed name only labels the theme; the folder always uses curTime,
						// captured when the dialog was built. An empty name leaves the dialog open
						// and shows a toast.
						final String themeName = themeNameBuilder.getEditString();
						if(themeName != null && !themeName.equals(""))
						{
							saveMakeThemeThread(curTime, themeName);
							//退出dialog
							if(dialog != null)
							{
								dialog.dismiss();
							}
							MobclickAgent.onEvent(MakeCtThemeActivity.this, "nd23");
						}
						else 
						{
							Toast.makeText(context, "主题名不能为空，请输入主题名！", 2000).show();
						}
					}
				});
		//+ 返回dialog对象
		EditThemeNameDialog mDialog = themeNameBuilder.create();
		if(mDialog != null && !mDialog.isShowing())
		{
			mDialog.show();
		}
	}
	
	/**
	 * Set and cleared only on the UI thread, in saveMakeThemeThread and thandler, so taps during a
	 * save start no second worker.
	 */
	private boolean saveMakeThemeRunning = false;
	
	/**
	 * 开线程执行主题生成,存储,响应等操作,以免界面卡死
	 * @param themeName
	 */
	private void saveMakeThemeThread(final String themeId, final String themeName)
	{
		/**
		 * show dialog
		 */
		if(!saveMakeThemeRunning)
		{
			saveMakeThemeRunning = true;
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("保存主题");
			progressDialog.setMessage("正在保存主题......");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//圆形进度
			// Not cancellable, so the spinner stays until thandler dismisses it after the worker
			// finishes.
			progressDialog.setCancelable(false);//无法取消
			progressDialog.show();//show
			new Thread(){
				@Override
				public void run() {
					// Runs off the main thread, so the result goes to thandler as message 1 for
					// success or 0 for failure instead of touching views here.
					final boolean result = saveMakeThemeFunc(themeId, themeName);
					if(result)
					{
						thandler.sendEmptyMessage(1);
					}
					else 
					{
						thandler.sendEmptyMessage(0);
					}
				}
			}.start();
		}
	}
	
	/**
	 * 执行主题保存等操作
	 * @param themeName
	 */
	private boolean saveMakeThemeFunc(String themeId, String themeName)
	{
		// Every step below runs only if the earlier ones succeeded; any failure sets isTrue to
		// false, and later steps are skipped.
		boolean isTrue = true;
		String toPath = DataModel.getInstance().sdFilePath + mConfig.PATH_MAKE_THEME;
		
		//身体图缩放到屏幕大小
		Bitmap tmpBobyBitmap = BitmapFactory.decodeResource(MakeCtThemeActivity.this.getResources(), bobyIds[curBobyIndex]);
		// The body is stretched to the full screen in pixels and becomes the bottom layer of the
		// theme background.
		Bitmap bobyBitmap = Bitmap.createScaledBitmap(tmpBobyBitmap, metric.widthPixels, metric.heightPixels, false);
		BmpUtils.recycleBmp(tmpBobyBitmap);
		
		Bitmap themeInfoBg = CreatNewPhoto(bobyBitmap);
		
		if(themeInfoBg == null)
		{
			isTrue = false;
			BmpUtils.recycleBmp(bobyBitmap);
		}
		else
		{
			//从默认主题包解压出新主题目录
			InputStream fs = null;
			try {
				// The template package is copied from assets to the SD folder only once; later
				// saves unzip the existing copy.
				if(!FileUtils.fileIsExists(toPath + "default1.solvano.theme"))
				{
					AssetManager am = getAssets();
					fs = am.open("default1.solvano.theme");
					FileUtils.copyInputToFile(fs, toPath + "default1.solvano.theme");
				}
				// Unzipping into toPath plus themeId creates the new theme's folder as a copy of
				// the template.
				MyZipUtils.UnZipFolder(toPath + "default1.solvano.theme", toPath + themeId);
			} catch (Exception e) {
				isTrue = false;
				e.printStackTrace();
			}finally{
				Utils.closeQuietly(fs);
			}
			
			if(!isTrue)
			{
				
			}
			else
			{
				// Clears the template's background files, then saves the composed picture as bg/bg
				// in JPEG format at quality 100.
				FileUtils.delAllFile(toPath + themeId + "/bg/");
				File file = new File(toPath + themeId + "/bg/bg");
				BufferedOutputStream buffer = null;
				try {
					buffer = new BufferedOutputStream(new FileOutputStream(file));
					themeInfoBg.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
					buffer.flush();
				} catch (Exception e) {
					isTrue = false;
					e.printStackTrace();
				}finally{
					// Both bitmaps are recycled in finally, so they are freed whether or not the
					// write succeeded.
					BmpUtils.recycleBmp(bobyBitmap);
					BmpUtils.recycleBmp(themeInfoBg);
					Utils.closeQuietly(buffer);
				}
				
				///有出错返回.不执行后续操作
				if(!isTrue)
				{
					
				}
				else
				{
					//解析新主题的配置并写入id和名称
					ThemeData td = ThemeModel.parseTheme(toPath + themeId + "/config.json");
					// A config.json that cannot be parsed counts as a failed save.
					if(td != null)
					{
						// Replaces the template's id and name with the timestamp id and the typed
						// name, writing back to the same config.json.
						td.id = themeId;
						td.name = themeName;
						td.writeJson(toPath + themeId + "/config.json");
						
						ThemeListData MTld= new ThemeListData();
						MTld.type = 4;
						MTld.tid = themeId;
						MTld.tname = themeName;
						// With no theme list loaded yet, one is built from the make, local and
						// default themes, so the new entry joins a complete list.
						if(DataModel.getInstance().tlm == null)
						{
							ThemeListModel localModel = new ThemeListModel();
							localModel.ClearData();
							localModel.readMake(DataModel.getInstance().sdFilePath + mConfig.PATH_MAKE_THEME, "make", 0);
							localModel.readLocal(DataModel.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME, "local", 0);
							localModel.readDefault(MakeCtThemeActivity.this, 0);
							DataModel.getInstance().setTlm(localModel);
						}
						// Inserted at position 0, so the new theme comes first in the list.
						DataModel.getInstance().tlm.AddData(MTld, 0);
						
						// Rewrites the stored list of made themes after the new folder exists.
						DataModel.getInstance().tlm.writeMakeThemeJson(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath + mConfig.PATH_MAKE_THEME, "make", 0));
						DataModel.getInstance().addOptModel(MakeCtThemeActivity.this, MTld);
						DataModel.getInstance().addOpModel(MakeCtThemeActivity.this, MTld);
						
						saveThemeIcon(MTld);
						
					}
					else
					{
						isTrue = false;
					}
				}
			}
		}
		if(!isTrue)
		{
			return false;
		}
		else 
		{
			return true;
		}
	}
	
	private void saveThemeIcon(ThemeListData tld)
	{
		ThemeTools.makeThemeIcon(tld, MakeCtThemeActivity.this);
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key release is returned as false and not passed to super.onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
	
    /**
     * Builds a new screen-sized ARGB bitmap: the body goes at 0,0, then the head at the same
     * scaled offset used for the on-screen preview.
     */
    private Bitmap CreatNewPhoto(Bitmap bobyBitmap) {
        Bitmap bgBitmap = Bitmap.createBitmap(
        		metric.widthPixels, 
        		 metric.heightPixels, 
        		Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bgBitmap);

        canvas.drawBitmap(bobyBitmap, 0, 0, null);
        canvas.drawBitmap(headBitmap, (int)(115*xScale), (int)(122*yScale), null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bgBitmap;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is passed to the gesture detector, so onFling can see horizontal swipes.
        detector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

	private GestureDetector detector;
	@Override
	public boolean onDown(MotionEvent e) {
		
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		 boolean result=false;
		 // Start x minus end x decides the direction against a fixed 70-pixel threshold. For
		 // example, 300 to 200 gives 100 and shows the next body; 200 to 300 gives -100 and shows
		 // the previous one.
		 if(e1.getX()-e2.getX()>70)
		 {
			 result=true;
			 showNext();
		 }else if(e1.getX()-e2.getX()<-70)
		 {
			 result=true;
			 showPre();
		 }
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}
	
	private void showNext()
	{
		// Wraps from the last index to 0; for example, 3 becomes 0.
		if(curBobyIndex == bobyIds.length - 1)
		{
			curBobyIndex = 0;
			photoframeImg.setBackgroundResource(bobyIds[curBobyIndex]);
		}
		else 
		{
			photoframeImg.setBackgroundResource(bobyIds[curBobyIndex + 1]);
			curBobyIndex++;
		}
		
	}
	
	private void showPre()
	{
		// Wraps from 0 to the last index, 3.
		if(curBobyIndex == 0)
		{
			photoframeImg.setBackgroundResource(bobyIds[bobyIds.length-1]);
			curBobyIndex = bobyIds.length-1;
		}
		else 
		{
			photoframeImg.setBackgroundResource(bobyIds[curBobyIndex - 1]);
			curBobyIndex--;
		}
	}
	
	/**
	 * Created during field setup on the main thread, so handleMessage runs on the UI thread and
	 * can dismiss dialogs and start activities.
	 */
	private Handler thandler = new Handler(){

		public void handleMessage(Message msg) {
			try {
				//+ 保存dialog销毁
				if(progressDialog != null)
				{
					//close dialog
					progressDialog.dismiss();
				}
				
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}finally{
				// Runs in finally, so the save flag is cleared and the result shown even if
				// dismissing the dialog throws.
				if(msg.what == 0)
				{
					saveMakeThemeRunning = false;
					Toast.makeText(MakeCtThemeActivity.this, "主题保存失败", Toast.LENGTH_LONG).show();
				}
				else if(msg.what == 1)
				{
					saveMakeThemeRunning = false;
					Toast.makeText(MakeCtThemeActivity.this, "主题保存成功", Toast.LENGTH_LONG).show();
					// Index 0 matches the position where the new theme was inserted, before the
					// preview screen opens.
					DataModel.getInstance().setIndexAndAdapter(0, null);
					
					Intent intent = new Intent(MakeCtThemeActivity.this, previewAndEditActivity.class);
					startActivity(intent);
				}
			}
		}
		
	};
}
