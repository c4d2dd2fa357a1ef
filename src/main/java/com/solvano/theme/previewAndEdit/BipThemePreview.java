/*
 * Builds and drives a live preview of a call-screen theme. It inflates a layout into the given
 * AbsoluteLayout and reads the theme config from the theme's directory on storage. It then shows
 * the theme's background, frame animation, answer control and a special effect that starts after a
 * short delay. Caller-info panels are stacked in a ViewFlipper, and opInfoList keeps one entry per
 * panel, indexed by the panel's view id. Flinging pages through the panels and appends new ones
 * from the op model list when needed. A single curEditType gates every interaction: taps open
 * seek-bar editors or the local answer-control grid, and Save/Cancel dispatch on that type to
 * write the JSON configs or restore the stored look.
 */
package com.solvano.theme.previewAndEdit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.solvano.R;
import com.solvano.hunter.android.deciveInfo;
import com.solvano.hunter.data.ExtraThemeData;
import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.data.ThemeData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.data.ThemeOpData;
import com.solvano.hunter.data.ThemeOptData;
import com.solvano.hunter.data.ThemeSubData;
import com.solvano.hunter.data.ThemeTextData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ExtraThemeModel;
import com.solvano.hunter.model.ModelListModel;
import com.solvano.hunter.model.ThemeModel;
import com.solvano.hunter.model.ThemeOpModel;
import com.solvano.hunter.model.ThemeOptModel;
import com.solvano.hunter.utils.BmpUtils;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.ThemeOrder;
import com.solvano.hunter.utils.ThemeTools;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.Utils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.AsyncImageLoader;
import com.solvano.hunter.view.ViewFactory;
import com.solvano.model.activity.OpModelActivity;
import com.solvano.model.activity.OptModelActivity;
import com.solvano.model.activity.OptModelListAdapter;
import com.solvano.specialEffect.performSan.MEeffct3;
import com.solvano.specialEffect.wj.MEffect0;
import com.solvano.specialEffect.wj.MEffect1;
import com.solvano.specialEffect.wj.MEffect2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 透明皮肤的预览与编辑类
 * 预览主题背景、投机、接听方式和动画特效，
 * 并可实时编辑投机的颜色、透明度以及字体颜色和大小
 */
public class BipThemePreview implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	//投机文字大小范围定义
	private final int TEXT_SIZE_MIN = 15;
	/**
	 * The 15-unit span between the two limits maps seek-bar progress 0–100 onto a text size, both
	 * when the text editor opens and while its size bar is dragged.
	 */
	private final int TEXT_SIZE_MAX = 30;
	
	/**
	 * Parsed from the theme directory's config file. It stays null when parsing fails, and the
	 * background, panel and answer-control setup then fall back or do nothing.
	 */
	private ThemeData td = null;//目前皮肤设置值
	/**
	 * Used here only to call HideUpDownLayout before an editor or the local grid is shown, and
	 * after a fling.
	 */
	private previewAndEditActivity FatherClass;//父控件
	private LayoutInflater inflater;//控件生成类
	/**
	 * Stays null when inflation fails; the constructor then returns before any other field is set,
	 * so callers should check it first.
	 */
	public RelativeLayout mainLayout = null;//预览图主图层
	private Context context = null;//上下文
	/**
	 * Its type (4 selects the make directory) and tid choose the theme directory; tid is also
	 * compared with DataModel's themeID to detect the applied theme.
	 */
	private ThemeListData tld = null;//主题信息
	
	private ImageView bg;//图片背景图
	private AbsoluteLayout absoluteLayout;//绝对布局
	/**
	 * Each child is one caller-info panel whose view id equals its index at insertion; that id is
	 * the key into opInfoList.
	 */
	private ViewFlipper opVF;

	//投机设置界面
	private RelativeLayout opSubSetLayout;//投机效果
	private SeekBar SubColorSeekBar;//投机颜色
	/**
	 * Decoded lazily from op_color_bg and shared by both color bars and getInitProessValue; its
	 * middle pixel row is the palette that progress positions sample.
	 */
	private Bitmap subColorSeekBarBg;
	private SeekBar SubTransSeekBar;//投机透明度
	/**
	 * Pending edits: null (or -1 for the ints) means "not changed", saveOpChange applies only the
	 * set ones, and initRecordData puts all five back to these sentinels.
	 */
	private String opSubBeginColor = null;//新的开始颜色值
	private String opSubEndColor = null;//新的结束颜色值
	private int opSubTrans = -1;//新的透明度
	
	//投机字体颜色设置
	private RelativeLayout opTextSetLayout;//投机字体颜色和大小修改
	private SeekBar TextColorSeekBar;//投机颜色
	private SeekBar TextSizeSeekBar;//投机字体大小
	/**
	 * Pending text edits, with the same null/-1 meaning as the sub fields above.
	 */
	private String opTextColor = null;//新的字体颜色值
	private int opTextSize = -1;//新的字体大小值
	
	//预览用的示例来电信息
	private String phone = "13000000000";
	/**
	 * initInfo shows this name when it is non-empty, otherwise the number.
	 */
	private String name = "小芳";
	private String phoneare = "广东深圳";
	
	//初始化保存设置
	private RelativeLayout saveOrNotLayout;//编辑保存或取消
	private ImageView CanceBut;//编辑取消按钮
	private ImageView SaveBut;//编辑保存按钮
	
	//投机切换更多固件
	private RelativeLayout RightMoreBut;//右更多
	private RelativeLayout LeftMoreBut;//左更多
	
	//分辨率
	private int sw;//窗口宽
	private int sh;//窗口高
	private double yScale;/*高分比*/
	private double xScale;
	
	//其他
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Parallel to opVF's children: entry i describes the panel whose view id is i. Created lazily
	 * on the first add.
	 */
	private List<opInfoClass> opInfoList;//投机层信息
	
	//目前在哪个主题路径
	private String currentTheme = null;
	//投机的列表位置
	private int curOpListIndex = 0;
	
	//底部本地投机列表
	private RelativeLayout LocalOptLayout = null;
	/**
	 * The grid shows LocalOptLM, a copy of the DataModel answer-control list with a "more"
	 * sentinel inserted at position 0.
	 */
	private GridView localGrid = null;
	private OptModelListAdapter localAdapter = null;
	private ModelListModel LocalOptLM = null;
	
	//编辑类型
	private final int EDIT_TYPE_NONE = 0;//无编辑
	/**
	 * curEditType holds one of these values. Only EDIT_TYPE_NONE lets a new edit start, a fling
	 * switch panels, or the more buttons open the op list.
	 */
	private final int EDIT_TYPE_OPT = 1;//编辑投机
	private final int EDIT_TYPE_OP_SUB = 2;//编辑投机颜色透明度
	private final int EDIT_TYPE_OP_TEXT = 3;//编辑投机字体大小颜色
	private final int EDIT_TYPE_OP_CHANGE = 4;//投机转换
	private final int EDIT_TYPE_SPECIAL_EFFECT = 5;//皮肤的动画特效
	//编辑状态
	private int curEditType = EDIT_TYPE_NONE;
	
	/*
	 * 投机列表信息类
	 * 包含内容有：themeOpData主题投及图层资料
	 * opListData本位置对应的列表信息，可以为空
	 */
	class opInfoClass{
		/**
		 * opPath is the directory the layer's config came from: the theme directory for the
		 * theme's own op, or an op model directory. opListData stays null for the theme's own op,
		 * and saveOpChange takes that as "edit the theme config in place".
		 */
		public String opPath;
		public ThemeOpData themeOpData;
		public ModelListData opListData;
		
		public opInfoClass(String opPath, ThemeOpData themeOpData, ModelListData opListData){
			this.opPath = opPath;
			this.themeOpData = themeOpData;
			this.opListData = opListData;
		}
	}
	
	/**
	 * The steps run in this order: inflate and attach the layout, wire the seek bars and buttons,
	 * build the local grid, compute scales, resolve the theme path, parse the config, create the
	 * image loader, and only then build the views, which need all of the above.
	 */
	public BipThemePreview(Context context, AbsoluteLayout bgLayout, int decivewidth, int deciveHeight, int sd, ThemeListData tld, previewAndEditActivity FatherClass){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.tld = tld;
		this.FatherClass = FatherClass;
		
		// When inflation throws, nothing else is initialised and the object is left holding only
		// the context fields and a null mainLayout.
		try{
			mainLayout = (RelativeLayout)inflater.inflate(R.layout.bip_preview_theme_show, null);
		}catch(Exception e){
			mainLayout = null;
			return;
		}
		// Attached full-size at (0,0) so the preview covers the whole background layout.
		bgLayout.addView(mainLayout, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0));
		
		bg = (ImageView)mainLayout.findViewById(R.id.bg);
		absoluteLayout = (AbsoluteLayout)mainLayout.findViewById(R.id.absoluteLayout);
		
		//投机区域
		opVF = (ViewFlipper)mainLayout.findViewById(R.id.opViewFlipper);
		//投机效果修改
		opSubSetLayout = (RelativeLayout)mainLayout.findViewById(R.id.opSubSetLayout);
		SubColorSeekBar = (SeekBar)mainLayout.findViewById(R.id.SubColorSeekBar);
		SubTransSeekBar = (SeekBar)mainLayout.findViewById(R.id.SubTransSeekBar);
		SubColorSeekBar.setOnSeekBarChangeListener(this);
		SubTransSeekBar.setOnSeekBarChangeListener(this);
		//投机字体颜色修改
		opTextSetLayout = (RelativeLayout)mainLayout.findViewById(R.id.opTextSetLayout);
		TextColorSeekBar = (SeekBar)mainLayout.findViewById(R.id.TextColorSeekBar);
		TextSizeSeekBar = (SeekBar)mainLayout.findViewById(R.id.TextSizeSeekBar);
		TextColorSeekBar.setOnSeekBarChangeListener(this);
		TextSizeSeekBar.setOnSeekBarChangeListener(this);
		//投机效果修改保存取消
		saveOrNotLayout = (RelativeLayout)mainLayout.findViewById(R.id.saveOrNotLayout);
		CanceBut = (ImageView)mainLayout.findViewById(R.id.CanceBut);
		SaveBut = (ImageView)mainLayout.findViewById(R.id.SaveBut);
		CanceBut.setOnClickListener(this);
		SaveBut.setOnClickListener(this);
		//切换投机的左右更多按钮
		RightMoreBut = (RelativeLayout)mainLayout.findViewById(R.id.RightMoreBut);
		LeftMoreBut = (RelativeLayout)mainLayout.findViewById(R.id.LeftMoreBut);
		RightMoreBut.setOnClickListener(this);
		LeftMoreBut.setOnClickListener(this);
		
		initOptLocalView();//底部本地投机列表
		
		this.sw = decivewidth;
		this.sh = deciveHeight;
		// Theme coordinates are in a 480x800 reference frame; on a 720x1280 screen xScale is 1.5
		// and yScale 1.6, so an action at x=100 is placed at 150.
		yScale = sh/800d;
		xScale = sw/480d;
		//当前主题路径
		if(tld.type == 4){
			// A theme of type 4 is read from the make directory and every other type from the
			// unzip directory. The path has no trailing slash, and image URLs from the config are
			// appended to it directly with no separator added.
			currentTheme = DataModel.getInstance().sdFilePath + mConfig.PATH_MAKE_THEME + this.tld.tid;
		}else{
			currentTheme = DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME + this.tld.tid;
		}
		td = ThemeModel.parseTheme(currentTheme + "/"+ mConfig.FILE_THEME_CONFIG);//必须在判断type后面
		
		//图片多线程加载，需要在initView之前构造此变量
		asyncImageLoader = new AsyncImageLoader();
		
		initView();
	}
	
	/**
	 * Re-resolves the theme path and re-parses td, for example after the config was rewritten
	 * elsewhere. It does not rebuild any view, so the panels keep their current look.
	 */
	public void updateThemeDate(){
		if(tld != null){
			//当前主题路径
			if(tld.type == 4){
				currentTheme = DataModel.getInstance().sdFilePath + mConfig.PATH_MAKE_THEME + this.tld.tid;
			}else{
				currentTheme = DataModel.getInstance().sdFilePath + mConfig.PATH_UNZIP_THEME + this.tld.tid;
			}
			td = ThemeModel.parseTheme(currentTheme + "/"+ mConfig.FILE_THEME_CONFIG);//必须在判断type后面
		}
	}
	
	/**
	 * Order: background, the first caller panel, the answer control, the frame animation, and last
	 * the delayed effect.
	 */
	private void initView(){
		initBG();
		
		//初始化投机列表
		showNextOp();
		
		// Without a parsed config the answer area keeps whatever the layout defines.
		if(td != null){
			initOpt(td.themeOpt, currentTheme);
		}
		
		initAction();
		
		initEffect();
	}
	
	//初始化背景
	private void initBG(){
		// Both the loader's return value and its callback set the background, so the image appears
		// whether the loader answers at once or later.
		if(td != null && td.themeBg != null && !StringUtils.isEmpty(td.themeBg.imgurl)){
			Bitmap bgImage = asyncImageLoader.loadDrawable(currentTheme + td.themeBg.imgurl, null, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if(imageDrawable != null){
						bg.setBackgroundDrawable(BmpUtils.bitmapToDrawable(imageDrawable));
					}
				}
			});
			if(bgImage != null){
				bg.setBackgroundDrawable(BmpUtils.bitmapToDrawable(bgImage));
			}
		}else{
			// Built-in background used when there is no config or no background URL.
			bg.setBackgroundResource(R.drawable.tbg);
		}
	}
	
	//生成一张投机图层
	private void initViewFlipper(ThemeOpData themeOp, String filePath, ModelListData opListData){
		// Inflates one panel, fills it, gives it an id, adds it to the flipper and records its
		// info. If inflation fails, neither the flipper nor opInfoList changes, so the two stay
		// aligned.
		RelativeLayout opLayout = null;
		try{
			opLayout = (RelativeLayout)inflater.inflate(R.layout.bip_preview_op_view, null);
		}catch(Exception e){
			return;
		}
		//设置投机界面
		initInfo(opLayout, themeOp);
		//add到ViewFlipper
		//以序号作为id
		opLayout.setId(opVF.getChildCount());
		opVF.addView(opLayout);
		
		//保存投机对应的下载路径对象与层对象
		addOpInfoToList(filePath, themeOp, opListData);
	}

	//初始化投機显示内容
	private void initInfo(RelativeLayout opLayout, ThemeOpData themeOp){
		//设置投機透明
		//需要修改可以修改此图层单独调节
		TextView infoNameOrNum = (TextView)opLayout.findViewById(R.id.infoNameOrNum);			
		TextView phoneNumArea = (TextView)opLayout.findViewById(R.id.phoneNumArea);
		RelativeLayout infoLayout = (RelativeLayout)opLayout.findViewById(R.id.infoLayout);
		
		// Gradient runs top to bottom from begincolor to endcolor. trans is a percent turned into
		// 0–255 alpha; for example trans 60 gives (60*255)/100.0 = 153. Without sub data the panel
		// gets a grey-to-black gradient at alpha 150.
		GradientDrawable grad = null;
		if(themeOp.themeSub != null){
			grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor(themeOp.themeSub.begincolor), Color.parseColor(themeOp.themeSub.endcolor) });
			infoLayout.setBackgroundDrawable(grad);
			infoLayout.getBackground().setAlpha((int)((themeOp.themeSub.trans*255)/100.0));
		}else{
			grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#757575"), Color.parseColor("#000000") });
			infoLayout.setBackgroundDrawable(grad);
			infoLayout.getBackground().setAlpha(150);
		}
		
		// Without text data both lines fall back to size 20 in white.
		if(themeOp.themeText != null){
			//设置投机字体颜色
			phoneNumArea.setTextSize(themeOp.themeText.size);
			phoneNumArea.setTextColor(Color.parseColor(themeOp.themeText.color));
			infoNameOrNum.setTextSize(themeOp.themeText.size);
			infoNameOrNum.setTextColor(Color.parseColor(themeOp.themeText.color));
		}else{
			//设置投机字体颜色
			phoneNumArea.setTextSize(20);
			phoneNumArea.setTextColor(Color.parseColor("#ffffff"));
			infoNameOrNum.setTextSize(20);
			infoNameOrNum.setTextColor(Color.parseColor("#ffffff"));
		}
		//设置示例来电信息
		phoneNumArea.setText(phoneare);
		if(name != null && !name.equals("")){
			infoNameOrNum.setText(name);
		}else{
			infoNameOrNum.setText(phone);
		}
		//点击信息层改颜色透明度、划动切换投机，点击名字改字体
		FlingChangeOpModel(infoLayout);
		setTextColorAndSize(infoNameOrNum, themeOp);
	}
	
	//初始化投機数据
	private void initOpt(ThemeOptData optData, String optPath){
		// optType 2 and 3 each show a built-in slide image; any other type, or a null optData,
		// uses the two-button layout.
		if(optData != null && optData.getOptType() == 2){
			initLRTouch();
		}else if(optData != null && optData.getOptType() == 3){
			initAETouch();
		}else{
			initButtonOpt(optData, optPath);
		}
	}
	
	//初始化（主题）活动
	private void initAction(){
		// Builds a looping AnimationDrawable with 500 ms per frame. A frame is added either from
		// the loader's return value or from its callback. The view is attached and the animation
		// started only inside the callback, once the frame count reaches the number of URLs and
		// the animation is not yet running.
		if(td != null && td.themeAction != null && td.themeAction.getImgUrlCount() > 0){
			//图片多线程加载，需要在asyncImageLoader之后
			final ImageView action = ViewFactory.getImageView(context);//必须在循环外，否则会重复绘出图片
			final int amnum = td.themeAction.getImgUrlCount();
			final AnimationDrawable animator = new AnimationDrawable();
			animator.setOneShot(false);
			for(int i = 0; i < td.themeAction.getImgUrlCount(); i++){
				Bitmap image = asyncImageLoader.loadDrawable(currentTheme + td.themeAction.getImgUrlItem(i), null, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if(imageDrawable != null){
							animator.addFrame(BmpUtils.bitmapToDrawable(imageDrawable), 500);
							//判断队列长度
							if(!animator.isRunning() && animator.getNumberOfFrames() == amnum){
								absoluteLayout.addView(action, new AbsoluteLayout.LayoutParams(
										imageDrawable.getWidth(),
										imageDrawable.getHeight(),
										(int)(td.themeAction.x*xScale),
										(int)(td.themeAction.y*yScale)
										));
								action.setBackgroundDrawable(animator);
								animator.start();//调用在addFrame之后
							}
						}
					}
				});
				if(image != null){
					animator.addFrame(BmpUtils.bitmapToDrawable(image), 500);
				}
			}
		}
	}
	
	/**
	 * Created on the constructing thread, so handleMessage and the effects run there. It re-reads
	 * the extra config each time. effectIndex 0–3 picks one effect, and a missing file or any
	 * other index shows none.
	 */
	private Handler effectHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int effectIndex = -1;
			String fileName = currentTheme + "/" + mConfig.FILE_THEME_EXTRACONFIG;
			ExtraThemeData extraThemeData = ExtraThemeModel.parseItem(fileName);
			if(extraThemeData != null){
				effectIndex = extraThemeData.effectIndex;
			}
			switch(effectIndex){
			case 0:
				MEffect0.getInstance().showEffect(context, absoluteLayout, sw, sh);
				break;
			case 1:
				MEffect1.getInstance().showEffect(context, absoluteLayout, sw, sh);
				break;
			case 2:
				MEffect2.getInstance().showEffect(context, absoluteLayout, sw, sh);
				break;
			case 3:
				MEeffct3.getInstance().showEffect(context, absoluteLayout, sw, sh);
				break;
			}
		}
		
	};
	
	/**
	 * A worker thread waits 200 ms and then posts to effectHandler, so the effect starts on the
	 * handler's thread after the rest of the preview has been built.
	 */
	private void initEffect(){
		new Thread(){

			@Override
			public void run() {
				try{
					Thread.sleep(200);
					effectHandler.sendEmptyMessage(1);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}.start();
	}
	
	//初始化按钮投機
	private void initButtonOpt(ThemeOptData optData, String optPath){
		// Shows the two-button layout and hides the slide image; the whole button area opens the
		// local grid. With a null optData only visibility and the listener change, so the buttons
		// keep the layout's images. changeOpt also calls this for previews.
		RelativeLayout ButOptLayout = (RelativeLayout)mainLayout.findViewById(R.id.ButOptLayout);
		ButOptLayout.setVisibility(View.VISIBLE);
		ButOptLayout.setOnClickListener(btnclick);
		ImageView SlideOptImage = (ImageView)mainLayout.findViewById(R.id.SlideOptImage);
		SlideOptImage.setVisibility(View.GONE);
		
		final ImageView answer = (ImageView)ButOptLayout.findViewById(R.id.btnLeft);
		final ImageView end = (ImageView)ButOptLayout.findViewById(R.id.btnRight);
		if(optData != null){
			Bitmap answerImage = asyncImageLoader.loadDrawable(optPath + optData.getAnswerUrl(), null, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if(imageDrawable != null){
						answer.setImageBitmap(imageDrawable);
					}
				}
			});
			if(answerImage != null){
				answer.setImageBitmap(answerImage);
			}
			
			Bitmap endImage = asyncImageLoader.loadDrawable(optPath + optData.getEndUrl(), null, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if(imageDrawable != null){
						end.setImageBitmap(imageDrawable);
					}
				}
			});
			if(endImage != null){
				end.setImageBitmap(endImage);
			}
		}
	}
	
	//初始化左右投机
	private void initLRTouch(){
		// Hides the two-button layout and shows the built-in slide image for optType 2; tapping it
		// opens the local grid like the buttons do.
		RelativeLayout ButOptLayout = (RelativeLayout)mainLayout.findViewById(R.id.ButOptLayout);
		ButOptLayout.setVisibility(View.GONE);
		
		ImageView SlideOptImage = (ImageView)mainLayout.findViewById(R.id.SlideOptImage);
		SlideOptImage.setVisibility(View.VISIBLE);
		SlideOptImage.setBackgroundResource(R.drawable.def_opt_lr_image);
		SlideOptImage.setOnClickListener(btnclick);
	}
	
	//初始化AE的投纪
	private void initAETouch(){
		// Same as initLRTouch but with the built-in image for optType 3.
		RelativeLayout ButOptLayout = (RelativeLayout)mainLayout.findViewById(R.id.ButOptLayout);
		ButOptLayout.setVisibility(View.GONE);
		
		ImageView SlideOptImage = (ImageView)mainLayout.findViewById(R.id.SlideOptImage);
		SlideOptImage.setVisibility(View.VISIBLE);
		SlideOptImage.setBackgroundResource(R.drawable.def_opt_ae_image);
		SlideOptImage.setOnClickListener(btnclick);
	}
	
	//使得图层对应的信息层可以切换投机
	private void FlingChangeOpModel(final RelativeLayout infoLayout){
		// The detector gets every touch on the panel. A confirmed single tap (not part of a double
		// tap) opens the color/transparency editor when idle and the current layer has sub data. A
		// fling switches panels.
		final GestureDetector mGD = new GestureDetector(context, 
			new GestureDetector.SimpleOnGestureListener() {
				
			    @Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// Reads the layer for the panel currently shown, not for the panel this
					// listener was built on.
					if(curEditType == EDIT_TYPE_NONE){
						int index = opVF.getCurrentView().getId();
						opInfoClass opInfo = getOpInfoItem(index);
						if(opInfo != null && opInfo.themeOpData != null && opInfo.themeOpData.themeSub != null){
							opTextSetLayout.setVisibility(View.GONE);
							
							if(opSubSetLayout.getVisibility() == View.VISIBLE){
								//已在修改投机属性
								return true;
							}else{
								// The editor is already visible when the bars are primed below, so
								// any setProgress that changes a value reaches onProgressChanged.
								// That repaints the panel and records pending values from the
								// sampled position.
								opSubSetLayout.setVisibility(View.VISIBLE);
								FatherClass.HideUpDownLayout();//显示前隐藏订制界面
								
								SubTransSeekBar.setProgress(opInfo.themeOpData.themeSub.trans);
								if(subColorSeekBarBg == null){
									subColorSeekBarBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.op_color_bg);
								}
								
								// Primes the color bar at the palette pixel closest to the stored
								// begincolor.
								SubColorSeekBar.setProgress(getInitProessValue(opInfo.themeOpData.themeSub.begincolor, subColorSeekBarBg));
								
								// Transparency bar background fades from the begin color at alpha
								// 00 to the same color at alpha ff; for example "#3366cc" gives
								// "#003366cc" and "#ff3366cc", the 9-character form
								// getTransSeekBarBg needs.
								String transBeginColor = "#00" + opInfo.themeOpData.themeSub.begincolor.substring(1);
								String transEndColor = "#ff" + opInfo.themeOpData.themeSub.begincolor.substring(1);
								Bitmap transSeekBg = getTransSeekBarBg(transBeginColor, transEndColor);
								if(transSeekBg != null){
									SubTransSeekBar.setBackgroundDrawable(new BitmapDrawable(transSeekBg));
								}
								
								curEditType = EDIT_TYPE_OP_SUB;
								
								saveOrNotLayout.setVisibility(View.VISIBLE);
								
								return super.onSingleTapConfirmed(e);
							}
						}
					}
					return false;
				}	
				
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// curEditType 0 is EDIT_TYPE_NONE. A drag from x=100 to x=60 with velocityX
					// -800 and velocityY 200 has |dx| 40 > 30 and is mostly horizontal; the
					// negative velocity means leftward, so it shows the next panel.
					if(e2 != null && e1 != null && curEditType == 0){//当编辑时不能切换
						int line = 30; 
						
						float x = e2.getX() - e1.getX(); 
						int dx = (int)x; 
						float absVX = Math.abs(velocityX); 
						if(Math.abs(dx) > line && absVX > Math.abs(velocityY)){ 
							if(velocityX > 0){// "→" 
								showPreOp();
							}else{// "←" 
								showNextOp();
							}
							
							FatherClass.HideUpDownLayout();
						}
					}
					return false;
				}
			});
		infoLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the panel's own click and long-click handling still receive the
				// events.
				mGD.onTouchEvent(event);
				return false;
			}
		});
	}
	
	//到下一张投机，点击右更多按钮和划动都会调用此函数
	private void showNextOp(){
		// Without a theme op id no panel is ever built. curOpListIndex is the next op-list
		// position to try when appending and is reset to 0 when the flipper is empty.
		if(td == null || td.themeOp == null || td.themeOp.opId == null){
			return;
		}
		// First panel: the theme's op id is looked up in the op list. If found, its config is
		// parsed from the make or unzip directory by type; if not, the theme's own op data is used
		// with the theme directory.
		if(opVF.getChildCount() == 0){//还没有投机就先生成default的
			curOpListIndex = 0;
			ModelListModel opLM = DataModel.getInstance().getOpLM(context);
			ModelListData opListData = opLM.getModelByID(td.themeOp.opId);
			if(opListData != null){
				String opPath = null;
				if(opListData.getType() == 4){
					opPath = DataModel.getInstance().sdFilePath + mConfig.PATH_OP_MODEL + mConfig.MODEL_MAKE + opListData.tid;
				}else{
					opPath = DataModel.getInstance().sdFilePath + mConfig.PATH_OP_MODEL + mConfig.MODEL_UNZIP + opListData.tid;//解压路径
				}
				ThemeOpData themeOpData = ThemeOpModel.parseItem(opPath + "/" + mConfig.FILE_THEME_CONFIG);
				if(themeOpData != null){
					initViewFlipper(themeOpData, opPath, opListData);
				}
			}else{
				// The layer's data is td.themeOp itself and its list info is null, which marks it
				// as the theme's own op.
				initViewFlipper(td.themeOp, currentTheme, null);
			}
		}else{
			int index = opVF.getCurrentView().getId();
			
			// Before the last panel the flipper only moves forward; on the last panel a new one is
			// appended from the op list.
			if(index < opVF.getChildCount()-1){//不是最后一层时
				//仅仅切换
				opVF.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
				opVF.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
				opVF.showNext();
				// Resets the newly shown panel to its stored values and closes the editors. When
				// the layer has sub data it also clears pending edits.
				canceOpChange();
			}else if(index == opVF.getChildCount()-1){//当到最后一层要添加新的一层
				ModelListModel opLM = DataModel.getInstance().getOpLM(context);
				// When this entry is null or has no tid, the last else branch runs and shows the
				// right "more" hint instead of adding a panel.
				ModelListData opListData = (ModelListData)opLM.GetData(curOpListIndex);
				if(opListData != null && opListData.tid != null && !opListData.tid.equals(td.themeOp.opId)){
					String opPath = null;
					if(opListData.getType() == 4){
						opPath = DataModel.getInstance().sdFilePath + mConfig.PATH_OP_MODEL + mConfig.MODEL_MAKE + opListData.tid;
					}else{
						opPath = DataModel.getInstance().sdFilePath + mConfig.PATH_OP_MODEL + mConfig.MODEL_UNZIP + opListData.tid;//解压路径
					}
					ThemeOpData themeOpData = ThemeOpModel.parseItem(opPath + "/" + mConfig.FILE_THEME_CONFIG);
					if(themeOpData != null){
						// Advancing the index means the next append tries the following list
						// entry.
						curOpListIndex++;
						initViewFlipper(themeOpData, opPath, opListData);
						//仅切换
						opVF.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
						opVF.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
						opVF.showNext();
						canceOpChange();
					}else{
						// This op's config cannot be parsed, so it is skipped.
						curOpListIndex++;
						showNextOp();
					}
				}else{
					// Each recursive call advances curOpListIndex by one. The search therefore
					// ends when a panel is added or the list runs out.
					if(opListData != null && opListData.tid != null && opListData.tid.equals(td.themeOp.opId)){
						//跳过当前主题正在使用的投机
						curOpListIndex++;
						showNextOp();
					}else{
						// Hint: half alpha, slide in now and out after 2000 ms, each animation
						// lasting 500 ms.
						RightMoreBut.getBackground().setAlpha(125);
						MyAnimation.AnimationsRightIn(RightMoreBut, 500, 0);
						MyAnimation.AnimationsRightOut(RightMoreBut, 500, 2000);
					}
				}
			}
		}
	}
	
	/**
	 * Panel id 0 is the first, so going back there shows the left "more" hint instead of flipping.
	 */
	private void showPreOp(){
		
		int index = opVF.getCurrentView().getId();
		
		if(index > 0){//当为第一层时不能往上翻页
			opVF.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
			opVF.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
			opVF.showPrevious();
			
			canceOpChange();
		}else{
			LeftMoreBut.getBackground().setAlpha(125);
			MyAnimation.AnimationsLeftIn(LeftMoreBut, 500, 0);
			MyAnimation.AnimationsLeftOut(LeftMoreBut, 500, 2000);
		}
	}
	
	//设置投机长按进入色彩修改    未调用
	private void setSubColorAndAlpha(RelativeLayout infoLayout, ThemeOpData themeOp){
		// Long-click version of the tap editor. It is registered only if the layer had sub data
		// when built, and it consumes the long-click when it opens the editor.
		if(themeOp.themeSub != null){
			//设置投机颜色
			infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if(curEditType == EDIT_TYPE_NONE){
						int index = opVF.getCurrentView().getId();
						opInfoClass opInfo = getOpInfoItem(index);
						if(opInfo != null && opInfo.themeOpData != null && opInfo.themeOpData.themeSub != null){
							opTextSetLayout.setVisibility(View.GONE);
							
							if(opSubSetLayout.getVisibility() == View.VISIBLE){
								//已在修改投机属性
								return true;
							}else{
								opSubSetLayout.setVisibility(View.VISIBLE);
								FatherClass.HideUpDownLayout();//显示前隐藏订制界面
								
								SubTransSeekBar.setProgress(opInfo.themeOpData.themeSub.trans);//自己置初始值
								if(subColorSeekBarBg == null){
									subColorSeekBarBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.op_color_bg);
								}
								SubColorSeekBar.setProgress(getInitProessValue(opInfo.themeOpData.themeSub.begincolor, subColorSeekBarBg));
								
								String transBeginColor = "#00" + opInfo.themeOpData.themeSub.begincolor.substring(1);
								String transEndColor = "#ff" + opInfo.themeOpData.themeSub.begincolor.substring(1);
								Bitmap transSeekBg = getTransSeekBarBg(transBeginColor, transEndColor);
								if(transSeekBg != null){
									SubTransSeekBar.setBackgroundDrawable(new BitmapDrawable(transSeekBg));
								}
								
								curEditType = EDIT_TYPE_OP_SUB;
								
								saveOrNotLayout.setVisibility(View.VISIBLE);
								
								return true;
							}
						}
					}
					return false;
				}

			});

		}
	}
	
	//设置投机字体颜色大小
	private void setTextColorAndSize(TextView infoLayout, ThemeOpData themeOp){
		// Clicking the name line opens the text editor when idle and when the current layer has
		// both sub and text data. It is registered only if the building layer had sub data.
		if(themeOp.themeSub != null){
			//设置投机颜色
			infoLayout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(curEditType == EDIT_TYPE_NONE){
						int index = opVF.getCurrentView().getId();
						opInfoClass opInfo = getOpInfoItem(index);
						if(opInfo != null && opInfo.themeOpData != null && opInfo.themeOpData.themeSub != null && opInfo.themeOpData.themeText != null){
							opSubSetLayout.setVisibility(View.GONE);
							
							if(opTextSetLayout.getVisibility() == View.VISIBLE){
								//已在修改投机属性
							}else{
								opTextSetLayout.setVisibility(View.VISIBLE);
								FatherClass.HideUpDownLayout();//显示前隐藏订制界面
								
								// Inverse of the size mapping: size 20 gives ((20-15)*100)/15.0 =
								// 33.3, so progress 33; size 15 gives 0 and 30 gives 100.
								final int textSizePro = (int)(((opInfo.themeOpData.themeText.size-TEXT_SIZE_MIN)*100)/(double)(TEXT_SIZE_MAX-TEXT_SIZE_MIN));
								TextSizeSeekBar.setProgress(textSizePro);//自己置初始值
								if(subColorSeekBarBg == null){
									subColorSeekBarBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.op_color_bg);
								}
								TextColorSeekBar.setProgress(getInitProessValue(opInfo.themeOpData.themeText.color, subColorSeekBarBg));
								
								curEditType = EDIT_TYPE_OP_TEXT;
								
								saveOrNotLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}

			});

		}
	}
	
	//-------------------------------------------定义按钮点击事件-------------------------------------------------
	private View.OnClickListener btnclick = new View.OnClickListener() {

		// Tapping the answer control when idle enters EDIT_TYPE_OPT, shows the local grid and
		// Save/Cancel; a tap during any other edit is ignored.
		public void onClick(View view) {
			//点击接听方式：打开底部本地投机列表
			if(curEditType == EDIT_TYPE_NONE){
				FatherClass.HideUpDownLayout();
				curEditType = EDIT_TYPE_OPT;
				LocalOptLayout.setVisibility(View.VISIBLE);
				saveOrNotLayout.setVisibility(View.VISIBLE);
			}
		}

	};

	//-------------------------------------------定义其他按钮点击事件-------------------------------------------------
	public void onClick(View v) {
		// Both more buttons open the op list for result code 1 when idle, passing which button was
		// used in "comefrom" and sliding in from that side. Cancel and Save dispatch on
		// curEditType.
		switch (v.getId()) {
		case R.id.RightMoreBut:
			if(curEditType == EDIT_TYPE_NONE){
				//点击：进入投机列表
				Intent intentRightMore = new Intent(context, OpModelActivity.class);
				intentRightMore.putExtra("comefrom", "RightMoreBut");
				((Activity)context).startActivityForResult(intentRightMore, 1);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				canceOpChange();
			}
			break;
		case R.id.LeftMoreBut:
			if(curEditType == EDIT_TYPE_NONE){
				//点击：进入投机列表
				Intent intentLeftMor = new Intent(context, OpModelActivity.class);
				intentLeftMor.putExtra("comefrom", "LeftMoreBut");
				((Activity)context).startActivityForResult(intentLeftMor, 1);
				((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				canceOpChange();
			}
			break;
		case R.id.CanceBut:
			canceModelEdit();
			break;

		case R.id.SaveBut:
			saveModelEdit();
			break;

		default: 
			break;
		}
	}
	
	/**
	 * Dispatches on the current edit; EDIT_TYPE_OP_SUB and EDIT_TYPE_OP_TEXT share one save. The
	 * theme icon is rebuilt afterwards in every case, including when nothing was being edited.
	 */
	private void saveModelEdit(){
		switch(curEditType){
		default:
			break;
		case EDIT_TYPE_OPT:
			saveOptEdit();
			break;
		case EDIT_TYPE_OP_SUB:
			saveOpChange();
			break;
		case EDIT_TYPE_OP_TEXT:
			saveOpChange();
			break;
		}
		//保存icon，无论哪种保存操作都需要去保存图标
		ThemeTools.makeThemeIcon(tld, context);
	}
	
	/**
	 * Dispatches cancel on the current edit; nothing happens when idle or while editing effects.
	 */
	private void canceModelEdit(){
		switch(curEditType){
		default:
			break;
		case EDIT_TYPE_OPT:
			canceOptEdit();
			break;
		case EDIT_TYPE_OP_SUB:
			canceOpChange();
			break;
		case EDIT_TYPE_OP_TEXT:
			canceOpChange();
			break;
		}
	}

	/**
	 * fromUser is not checked, so programmatic setProgress calls recolor the panel too. Routing
	 * follows which editor is visible; with neither visible nothing happens.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(opSubSetLayout.getVisibility() == View.VISIBLE){
			ProgressChangedWhenSetSub(seekBar, progress);
		}else if(opTextSetLayout.getVisibility() == View.VISIBLE){
			ProgressChangedWhenSetText(seekBar, progress);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	
	/**
	 * 拖动投机颜色或透明度进度条时，实时修改当前投机的背景
	 * 颜色从颜色选取图片中按进度取得，progress大于90时不接受#000000
	 */
	private void ProgressChangedWhenSetSub(SeekBar seekBar, int progress){
		// The color bar samples the palette and repaints the gradient. The transparency bar only
		// falls through to the alpha step. Any other bar returns.
		RelativeLayout opLayout = (RelativeLayout)opVF.getCurrentView();
		final RelativeLayout infoLayout = (RelativeLayout)opLayout.findViewById(R.id.infoLayout);
		
		int index = opVF.getCurrentView().getId();
		opInfoClass opInfo = getOpInfoItem(index);
		if(opInfo == null || opInfo.themeOpData == null || opInfo.themeOpData.themeSub == null){
			return;
		}
		//进度条id值对应xml文件
		String begincolor =  null;//设置开始颜色
		String endcolor = null;//设置结束颜色
		switch(seekBar.getId()){
		case R.id.SubColorSeekBar:
			if(subColorSeekBarBg == null){
				subColorSeekBarBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.op_color_bg);
			}
			// Progress maps onto the palette without its 5 px side margins: width 210 and progress
			// 25 give (0.25*200) = 50, so pixel x = 55 on the middle row.
			int xDistance = (int)((progress/(double)100)*(subColorSeekBarBg.getWidth()-10));//减去两边宽
			int[] pixels = new int[2];
			subColorSeekBarBg.getPixels(pixels, 0, subColorSeekBarBg.getWidth(), xDistance+5, subColorSeekBarBg.getHeight()/2, 1, 1);
			// An opaque pixel gives eight hex digits such as "ff3366cc"; the first two (alpha) are
			// cut off below to leave RRGGBB.
			begincolor = Integer.toHexString(pixels[0]);
			//获取的颜色值解析
			if(begincolor == null || begincolor.length() < 4){
				return;
			}
			//去掉透明度位
			begincolor = begincolor.substring(2);
			begincolor = "#" + begincolor;
			// A pixel whose alpha is below 0x10 yields fewer than eight digits, so the cut leaves
			// a short string that fails the length check. Near the right end, pure black is
			// rejected.
			if(begincolor == null || begincolor.length() != 7 || (progress > 90 && begincolor.equals("#000000"))){
				return;
			}
			// The end color is derived from the begin color (see createEndColor), so each color
			// pick gives a matching two-tone gradient.
			endcolor = createEndColor(begincolor);
			try{
				GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor(begincolor), Color.parseColor(endcolor) });
				infoLayout.setBackgroundDrawable(grad);
			}catch(Exception e){
				return;
			}
			
			// Recorded only after the drawable was built, so a color that fails to parse never
			// becomes a pending value.
			opSubBeginColor = begincolor;//用于修改及重置属性
			opSubEndColor = endcolor;
			
			String transBeginColor = "#00" + begincolor.substring(1);
			String transEndColor = "#ff" + begincolor.substring(1);
			Bitmap transSeekBg = getTransSeekBarBg(transBeginColor, transEndColor);
			if(transSeekBg != null){
				SubTransSeekBar.setBackgroundDrawable(new BitmapDrawable(transSeekBg));
			}
			break;
		case R.id.SubTransSeekBar:
			break;
		default:
			return;
		}
		// Runs for both bars. A color change installs a new GradientDrawable, so the alpha from
		// the transparency bar has to be applied again; for example progress 40 gives
		// (40*255)/100.0 = 102.
		infoLayout.getBackground().setAlpha((int)((SubTransSeekBar.getProgress()*255)/100.0));//设置透明值
		infoLayout.invalidate();
		
		opSubTrans = SubTransSeekBar.getProgress();
	}
	
	
	/**
	 * 拖动投机字体颜色或大小进度条时，实时修改当前投机的字体
	 * 颜色从颜色选取图片中按进度取得，progress大于90时不接受#000000
	 */
	private void ProgressChangedWhenSetText(SeekBar seekBar, int progress){
		// Same palette sampling as ProgressChangedWhenSetSub, applied to both text lines; any bar
		// other than the two text bars returns.
		RelativeLayout opLayout = (RelativeLayout)opVF.getCurrentView();
		final TextView infoNameOrNum = (TextView)opLayout.findViewById(R.id.infoNameOrNum);
		final TextView phoneNumArea = (TextView)opLayout.findViewById(R.id.phoneNumArea);
		
		int index = opVF.getCurrentView().getId();
		opInfoClass opInfo = getOpInfoItem(index);
		if(opInfo == null || opInfo.themeOpData == null || opInfo.themeOpData.themeText == null){
			return;
		}
		//进度条id值对应xml文件
		String color =  null;//设置字体颜色
		int textSize = 0;//设置字体大小
		switch(seekBar.getId()){
		case R.id.TextColorSeekBar:
			if(subColorSeekBarBg == null){
				subColorSeekBarBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.op_color_bg);
			}
			int xDistance = (int)((progress/(double)100)*(subColorSeekBarBg.getWidth()-10));//减去两边宽
			int[] pixels = new int[2];
			subColorSeekBarBg.getPixels(pixels, 0, subColorSeekBarBg.getWidth(), xDistance+5, subColorSeekBarBg.getHeight()/2, 1, 1);
			color = Integer.toHexString(pixels[0]);
			//获取的颜色值解析
			if(color == null || color.length() < 4){
				return;
			}
			//去掉透明度位
			color = color.substring(2);
			color = "#" + color;
			if(color == null || color.length() != 7 || (progress > 90 && color.equals("#000000"))){
				return;
			}
			phoneNumArea.setTextColor(Color.parseColor(color));
			infoNameOrNum.setTextColor(Color.parseColor(color));
			// Recorded only after both lines accepted the color.
			opTextColor = color;
			break;
		case R.id.TextSizeSeekBar:
			break;
		default:
			return;
		}
		// Maps progress 0–100 onto TEXT_SIZE_MIN..TEXT_SIZE_MAX. Progress 50 gives 50*15/100.0+15
		// = 22.5, rounded to 23.
		textSize = (int)Math.round(TextSizeSeekBar.getProgress()*(TEXT_SIZE_MAX-TEXT_SIZE_MIN)/100.0 + TEXT_SIZE_MIN);
		// Computed on either bar, so a color drag also records the size bar's current position as
		// a pending size.
		phoneNumArea.setTextSize(textSize);
		infoNameOrNum.setTextSize(textSize);
		opTextSize = textSize;
	}
	
	//-------------------------------------------投机层参数信息列表-------------------------------------------		
	
	private void addOpInfoToList(String opPath, ThemeOpData themeOpData, ModelListData opListData){
		// Appends at the end, so the entry's position equals the panel id initViewFlipper just
		// assigned.
		opInfoClass item = new opInfoClass(opPath, themeOpData, opListData);
		if(opInfoList == null){
			opInfoList = new ArrayList<opInfoClass>();
		}
		opInfoList.add(opInfoList.size(), item);
	}
	
	/**
	 * Called together with opVF.removeAllViews so panel ids and list positions restart from 0 in
	 * step.
	 */
	private void clearOpInfoList(){
		if(opInfoList == null){
			opInfoList = new ArrayList<opInfoClass>();
		}
		opInfoList.clear();
	}
	
	//获取第i层投机
	private opInfoClass getOpInfoItem(int i){
		// Returns null when the list has not been created or i is past its end.
		opInfoClass opInfo = null;
		if(opInfoList != null && i < opInfoList.size()){
			opInfo = opInfoList.get(i);
		}
		return opInfo;
	}
	
	//获取投机层个数
	private int getOpInfoCount(){
		// Returns 0 before the first panel has been recorded.
		if(opInfoList != null){
			return opInfoList.size();
		}
		return 0;
	}
	
	//保存当前投机的颜色、透明度和字体修改
	private void saveOpChange(){
		// Three cases, chosen by the layer's list info. Null: pending values go into the theme's
		// own op and the theme config is rewritten. Type 4: the made op is changed and rewritten
		// in its own directory. Any other type: a new made op is created from the pending values,
		// with unchanged fields taken from the current op.
		try{
			int index = opVF.getCurrentView().getId();
			opInfoClass opInfo = getOpInfoItem(index);
			if(opInfo == null || opInfo.themeOpData == null || opInfo.themeOpData.themeSub == null){
				return;
			}
			//opInfo.opListData == null为主题自带的投机
			if(opInfo.opListData == null){
				//只需要修改当前投机属性
				if(opSubBeginColor != null){
					// For the theme's own op the layer's data is td.themeOp itself (see
					// showNextOp), so this also changes what canceOpChange restores.
					td.themeOp.themeSub.begincolor = opSubBeginColor;
				}
				if(opSubEndColor != null){
					td.themeOp.themeSub.endcolor = opSubEndColor;
				}
				if(opSubTrans != -1){
					td.themeOp.themeSub.trans = opSubTrans;
				}
				if(opTextColor != null){
					td.themeOp.themeText.color = opTextColor;
				}
				if(opTextSize != -1){
					td.themeOp.themeText.size = opTextSize;
				}
				//写到配置文件保存
				td.writeJson(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
			}else if(opInfo.opListData.getType() == 4){
				//制作的投机直接修改
				if(opSubBeginColor != null){
					opInfo.themeOpData.themeSub.begincolor = opSubBeginColor;
				}
				if(opSubEndColor != null){
					opInfo.themeOpData.themeSub.endcolor = opSubEndColor;
				}
				if(opSubTrans != -1){
					opInfo.themeOpData.themeSub.trans = opSubTrans;
				}
				if(opTextColor != null){
					opInfo.themeOpData.themeText.color = opTextColor;
				}
				if(opTextSize != -1){
					opInfo.themeOpData.themeText.size = opTextSize;
				}
				//修改原先投机配置文件
				String opModelPath = UrlUtils.getModelMakePath(3) + opInfo.themeOpData.opId;
				opInfo.themeOpData.writeJson(opModelPath + "/" + mConfig.FILE_THEME_CONFIG);
				saveMakeOpIcon(opInfo.themeOpData);
				//更改主题配置
				saveCurrentTheme();
				opSubSetLayout.setVisibility(View.GONE);
				saveOrNotLayout.setVisibility(View.GONE);
				return ;
			}else{
				//以修改后的属性生成一个新的制作投机
				ThemeSubData themeSub = new ThemeSubData();
				if(opSubBeginColor != null){
					themeSub.begincolor = opSubBeginColor;
				}else{
					themeSub.begincolor = opInfo.themeOpData.themeSub.begincolor;//必须指定
				}
				if(opSubEndColor != null){
					themeSub.endcolor = opSubEndColor;
				}else{
					themeSub.endcolor = opInfo.themeOpData.themeSub.endcolor;//必须指定
				}
				if(opSubTrans != -1){
					themeSub.trans = opSubTrans;
				}else{
					themeSub.trans = opInfo.themeOpData.themeSub.trans;//必须指定
				}
				ThemeTextData themeText = new ThemeTextData();
				if(opTextColor != null){
					themeText.color = opTextColor;
				}else{
					themeText.color = opInfo.themeOpData.themeText.color;//必须指定
				}
				if(opTextSize != -1){
					themeText.size = opTextSize;
				}else{
					themeText.size = opInfo.themeOpData.themeText.size;//必须指定
				}
				//以当前时间作为新的opId
				String curTime = DateFormat.format("yyyyMMddkkmmss", Calendar.getInstance(Locale.CHINA)).toString();
				ThemeOpData opMakeData = new ThemeOpData();
				opMakeData.opId = curTime;
				opMakeData.opName = "制作";
				opMakeData.themeText = themeText;
				opMakeData.themeSub = themeSub;
				
				String opModelPath = DataModel.getInstance().sdFilePath + mConfig.PATH_OP_MODEL + mConfig.MODEL_MAKE + opMakeData.opId;
				// When a directory with this id already exists, no config or icon is written and
				// the existing one is used as is.
				if(!FileUtils.fileIsExists(opModelPath)){
					FileUtils.makeDir(opModelPath);
					//写到配置文件保存
					opMakeData.writeJson(opModelPath + "/" + mConfig.FILE_THEME_CONFIG);
					//生成制作投机的图标
					saveMakeOpIcon(opMakeData);
				}
				// The layer now shows the made op, so a later cancel restores the saved values and
				// not the downloaded ones.
				opInfo.themeOpData = opMakeData;
				
				//复制一份原列表信息加到投机列表末尾
				ModelListData opListData = new ModelListData();
				opListData.downurl = opInfo.opListData.downurl;
				opListData.iconurl = opInfo.opListData.iconurl;
				opListData.setPart(opInfo.opListData.getPart());
				opListData.tid = opInfo.opListData.tid;
				opListData.tname = opInfo.opListData.tname;
				opListData.setType(opInfo.opListData.getType());
				ModelListModel opLM = DataModel.getInstance().getOpLM(context);
				// A copy of the original list entry goes to the end of the op list, so the
				// downloaded op stays listed after this layer's own entry is turned into the made
				// op below.
				opLM.AddData(opListData, opLM.Count());
				//opInfo资料更新为制作投机
				opInfo.opListData.tid = opMakeData.opId;
				opInfo.opListData.tname = opMakeData.opName;
				// Marks the entry as a made op with no icon or download URL, so a second save on
				// this panel takes the type-4 branch.
				opInfo.opListData.setType(4);
				opInfo.opListData.iconurl = null;
				opInfo.opListData.downurl = null;
				
				saveCurrentTheme();
				opSubSetLayout.setVisibility(View.GONE);
				saveOrNotLayout.setVisibility(View.GONE);
			}
		}catch(Exception e){
			opSubSetLayout.setVisibility(View.GONE);
			opTextSetLayout.setVisibility(View.GONE);
			curEditType = EDIT_TYPE_NONE;
			hidesaveOrNotLayout();
		}finally{
			// Runs on every exit, including the early returns above, so after any save attempt the
			// editors are closed, curEditType is back to none and Save/Cancel are hidden.
			opSubSetLayout.setVisibility(View.GONE);
			opTextSetLayout.setVisibility(View.GONE);
			curEditType = EDIT_TYPE_NONE;
			hidesaveOrNotLayout();
		}
	}
	
	/**
	 * Repaints the current panel from its layer's stored data, using the same defaults as
	 * initInfo. When the layer has sub data it also clears pending edits. Without sub data only
	 * the editors and edit state are reset.
	 */
	private void canceOpChange(){
		RelativeLayout opLayout = (RelativeLayout)opVF.getCurrentView();
		RelativeLayout infoLayout = (RelativeLayout)opLayout.findViewById(R.id.infoLayout);
		TextView infoNameOrNum = (TextView)opLayout.findViewById(R.id.infoNameOrNum);			
		TextView phoneNumArea = (TextView)opLayout.findViewById(R.id.phoneNumArea);
		
		int index = opVF.getCurrentView().getId();
		opInfoClass opInfo = getOpInfoItem(index);
		if(opInfo != null && opInfo.themeOpData != null && opInfo.themeOpData.themeSub != null){
			GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor(opInfo.themeOpData.themeSub.begincolor), Color.parseColor(opInfo.themeOpData.themeSub.endcolor) });
			infoLayout.setBackgroundDrawable(grad);
			infoLayout.getBackground().setAlpha((int)((opInfo.themeOpData.themeSub.trans*255)/100.0));
			infoLayout.invalidate();
			
			if(opInfo.themeOpData.themeText != null){
				//设置投机字体颜色
				phoneNumArea.setTextSize(opInfo.themeOpData.themeText.size);
				phoneNumArea.setTextColor(Color.parseColor(opInfo.themeOpData.themeText.color));
				infoNameOrNum.setTextSize(opInfo.themeOpData.themeText.size);
				infoNameOrNum.setTextColor(Color.parseColor(opInfo.themeOpData.themeText.color));
			}else{
				//设置投机字体颜色
				phoneNumArea.setTextSize(20);
				phoneNumArea.setTextColor(Color.parseColor("#ffffff"));
				infoNameOrNum.setTextSize(20);
				infoNameOrNum.setTextColor(Color.parseColor("#ffffff"));
			}
			
			opSubSetLayout.setVisibility(View.GONE);
			opTextSetLayout.setVisibility(View.GONE);
			
			curEditType = EDIT_TYPE_NONE;
			
			hidesaveOrNotLayout();
			
			initRecordData();
		}else{
			opSubSetLayout.setVisibility(View.GONE);
			opTextSetLayout.setVisibility(View.GONE);
			
			curEditType = EDIT_TYPE_NONE;
			
			hidesaveOrNotLayout();
		}
	}
	
	/**
	 * 保存主题配置
	 */
	public boolean saveCurrentTheme(){
		// Makes the op of the panel currently shown the theme's op and rewrites the theme config
		// and icon. Returns the result of that write, or false when the current layer has no sub
		// data.
		boolean flag = false;
		int index = opVF.getCurrentView().getId();
		opInfoClass opInfo = getOpInfoItem(index);
		if(opInfo != null && opInfo.themeOpData != null && opInfo.themeOpData.themeSub != null){
			//使用当前显示的投机
			td.themeOp = opInfo.themeOpData;
			flag = td.writeJson(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
			
			//更新主题图标
			ThemeTools.makeThemeIcon(tld, context);
			
			//此主题为应用主题时，同时更换应用主题的投机
			if(isApplyThemeAndDefault()){
				// The applied theme keeps its own config; only its op section is replaced.
				String applyThemeFile = DataModel.getInstance().sdFilePath + "localTheme/" + 
									"current";
				ThemeData applyTD = ThemeModel.parseTheme(applyThemeFile + "/"+ mConfig.FILE_THEME_CONFIG);
				if(applyTD != null){
					applyTD.themeOp = opInfo.themeOpData;
					applyTD.writeJson(applyThemeFile + "/" + mConfig.FILE_THEME_CONFIG);
				}
			}
		}
		return flag;
	}
	
	/**
	 * Writes the op list to both its "make" and "local" files and the answer-control list to its
	 * local file, then calls the DataModel reset methods for both. Returns true whatever the
	 * writes do.
	 */
	public boolean saveModelList(){
		boolean flag = true;
		ModelListModel opLM = DataModel.getInstance().getOpLM(context);
		opLM.writeMakeJson(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME, "make", 3));
		opLM.writeJson(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME, "local", 3));
		DataModel.getInstance().resetOpLM(context);
		
		ModelListModel optLM = DataModel.getInstance().getOptLM(context);
		optLM.writeJson(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME, "local", 2));
		DataModel.getInstance().resetOptLM(context);
		
		return flag;
	}
	
	//------------------------------------------------------------------------
	private void initRecordData(){
		// Sets every pending edit back to its "not changed" sentinel.
		opSubBeginColor = null;
		opSubEndColor = null;
		opSubTrans = -1;
		opTextColor = null;
		opTextSize = -1;
	}
	
	/**
	 * Left-pads a hex string to six digits, for example "ff" becomes "0000ff". Null gives "000000"
	 * and anything longer than six gives "FFFFFF".
	 */
	private String checkStrLength(String str){
		String dstColor = null;
		if(str == null){
			dstColor = "000000";
		}else if(str.length() == 1){
			dstColor = "00000" + str;
		}else if(str.length() == 2){
			dstColor = "0000" + str;
		}else if(str.length() == 3){
			dstColor = "000" + str;
		}else if(str.length() == 4){
			dstColor = "00" + str;
		}else if(str.length() == 5){
			dstColor = "0" + str;
		}else if(str.length() == 6){
			dstColor = str;
		}else{
			dstColor = "FFFFFF";
		}
		return dstColor;
	}
	
	//切换到指定id的投机并重建投机列表
	public void changeOpModelById(String mid){
		// When mid resolves to an op whose config parses, that op becomes the theme's op and the
		// config and icon are rewritten. Whatever the outcome, every panel is then rebuilt
		// starting from the theme's op.
		if(mid != null){
			ModelListModel opLM = DataModel.getInstance().getOpLM(context);
			ModelListData opListData = opLM.getModelByID(mid);
			if(opListData != null){
				String opPath = null;
				if(opListData.getType() == 4){
					opPath = DataModel.getInstance().sdFilePath + mConfig.PATH_OP_MODEL + mConfig.MODEL_MAKE + opListData.tid;
				}else{
					opPath = DataModel.getInstance().sdFilePath + mConfig.PATH_OP_MODEL + mConfig.MODEL_UNZIP + opListData.tid;//解压路径
				}
				ThemeOpData themeOpData = ThemeOpModel.parseItem(opPath + "/" + mConfig.FILE_THEME_CONFIG);
				if(themeOpData != null){
					td.themeOp = themeOpData;
					//仅修改投机
					td.writeJson(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
					
					ThemeTools.makeThemeIcon(tld, context);
				}
			}
		}
		
		// Clearing both together lets showNextOp rebuild from an empty flipper with ids starting
		// at 0.
		clearOpInfoList();
		opVF.removeAllViews();
		showNextOp();
	}
	
	/**
	 * Runs from the constructor before the theme config is parsed, so it depends only on
	 * mainLayout and DataModel. Later calls reuse whatever was already built.
	 */
	private void initOptLocalView(){
		if(LocalOptLayout == null){
			LocalOptLayout = (RelativeLayout)mainLayout.findViewById(R.id.LocalOptLayout);
			LocalOptLayout.setVisibility(View.GONE);
		}
		// Stops here when the layout has no such view.
		if(LocalOptLayout == null){
			return;
		}
		if(localGrid == null){
			localGrid = (GridView)LocalOptLayout.findViewById(R.id.localGridView);
			localGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is the sentinel item: it opens the answer-control list for result
					// code 2. Every other item is only previewed.
					if(position == 0){
						Intent intent = new Intent(context,
								OptModelActivity.class);
						((Activity) context).startActivityForResult(intent, 2);
					}else{
						//修改投机
						ModelListData opData = (ModelListData)localAdapter.getItem(position);
						changeOpt(opData.tid);
					}
				}
			});
		}
		
		if(localAdapter == null){
			if(LocalOptLM == null){
				LocalOptLM = new ModelListModel(2);
			}
			// Cleared before copying, so repeated builds do not duplicate entries.
			LocalOptLM.ClearData();
			
			ModelListModel tmpOptLM = DataModel.getInstance().getOptLM(context);
			//拷贝一份
			for(int i = 0; i < tmpOptLM.Count(); i++){
				LocalOptLM.AddData(tmpOptLM.GetData(i));
			}
			
			ModelListData moreOptSrc = new ModelListData();
			moreOptSrc.tid = "moreOptSrcItem";
			// The sentinel is inserted at index 0, so each real item sits one position after its
			// index in the DataModel list.
			LocalOptLM.AddData(moreOptSrc, 0);
			
			localAdapter = new OptModelListAdapter((Activity)context, LocalOptLM.getModel(), localGrid, this, null);
			localGrid.setAdapter(localAdapter);
		}
	}
	
	/**
	 * Rebuilds the copied list with its sentinel and refreshes the grid, but only after
	 * initOptLocalView has created the adapter.
	 */
	public void updateLocalOptAdapter(){
		if(localAdapter != null && LocalOptLM != null){
			if(LocalOptLM == null){
				LocalOptLM = new ModelListModel(2);
			}
			LocalOptLM.ClearData();
			
			ModelListModel tmpOptLM = DataModel.getInstance().getOptLM(context);
			//拷贝一份
			for(int i = 0; i < tmpOptLM.Count(); i++){
				LocalOptLM.AddData(tmpOptLM.GetData(i));
			}
			
			ModelListData moreOptSrc = new ModelListData();
			moreOptSrc.tid = "moreOptSrcItem";
			LocalOptLM.AddData(moreOptSrc, 0);
			
			localAdapter.notifyDataSetChanged();
		}
	}
	
	//只预览所选的接听方式，保存在saveOptEdit中进行
	//正在修改的投机id
	private String curOptId = null;
	/**
	 * Preview only: records the chosen id for saveOptEdit. Two built-in ids switch to the slide
	 * images. Any other id is looked up and shown as buttons; an unknown id changes nothing on
	 * screen but is still recorded.
	 */
	public void changeOpt(String mid){
		curOptId = mid;
		if(curOptId != null && curOptId.equals("def_opt_lr")){
			//使用默认
			initLRTouch();
		}else if(curOptId != null && curOptId.equals("def_opt_ae")){//使用默认
			initAETouch();
		}else{
			ModelListModel optLM = DataModel.getInstance().getOptLM(context);
			ModelListData optListData = optLM.getModelByID(mid);
			if(optListData != null){
				String optPath = UrlUtils.getModelUnZipPath(2) + optListData.tid;
				
				//使用预览
				ThemeOptData themeOptData = ThemeOptModel.parseItem(optPath + "/" + mConfig.FILE_THEME_CONFIG);
				// themeOptData may be null here, and initButtonOpt then keeps the current button
				// images.
				initButtonOpt(themeOptData, optPath);
			}
		}
	}
	
	/**
	 * Built-in ids store optType 2 or 3. Any other id stores optType 1 and copies the chosen
	 * control's images into the theme. Each choice is also written to the applied theme when this
	 * theme is the applied default. Whatever was chosen, the grid, Save/Cancel and edit state are
	 * then cleared.
	 */
	private void saveOptEdit(){
		if(curOptId != null){
			if(curOptId.equals("def_opt_lr")){
				//使用默认
				if(td.themeOpt != null){
					td.themeOpt.setOptType(2);
				}
				td.writeJson(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
				
				//保存到应用主题
				if(isApplyThemeAndDefault()){
					String applyThemeFile = DataModel.getInstance().sdFilePath + "localTheme/" + 
										"current";
					ThemeData applyTD = ThemeModel.parseTheme(applyThemeFile + "/"+ mConfig.FILE_THEME_CONFIG);
					if(applyTD != null && applyTD.themeOpt != null){
						applyTD.themeOpt.setOptType(2);
						applyTD.writeJson(applyThemeFile + "/" + mConfig.FILE_THEME_CONFIG);
					}
				}
			}else if(curOptId.equals("def_opt_ae")){//使用默认
				if(td.themeOpt != null){
					td.themeOpt.setOptType(3);
				}
				td.writeJson(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
				
				//保存到应用主题
				if(isApplyThemeAndDefault()){
					String applyThemeFile = DataModel.getInstance().sdFilePath + "localTheme/" + 
										"current";
					ThemeData applyTD = ThemeModel.parseTheme(applyThemeFile + "/"+ mConfig.FILE_THEME_CONFIG);
					if(applyTD != null && applyTD.themeOpt != null){
						applyTD.themeOpt.setOptType(3);
						applyTD.writeJson(applyThemeFile + "/" + mConfig.FILE_THEME_CONFIG);
					}
				}
			}else{
				ModelListModel optLM = DataModel.getInstance().getOptLM(context);
				ModelListData optListData = optLM.getModelByID(curOptId);
				//把所选投机的图片复制到当前主题
				if(optListData != null && td != null && td.themeOpt != null){
					//保存为按钮类型
					td.themeOpt.setOptType(1);
					
					//保存图片到当前皮肤
					
					String fromPath = UrlUtils.getModelUnZipPath(2) + optListData.tid;
					ThemeOptData themeOptData = ThemeOptModel.parseItem(fromPath + "/" + mConfig.FILE_THEME_CONFIG);
					if(themeOptData != null){
						// Source names come from the chosen control's config; target names from
						// the theme's own config.
						String fromAnswerFile = Utils.dealBmpName(themeOptData.answer);
						String fromEndFile = Utils.dealBmpName(themeOptData.end);
						String toAnswerFile = Utils.dealBmpName(td.themeOpt.answer);
						String toEndFile = Utils.dealBmpName(td.themeOpt.end);
						//写到当前皮肤目录
						FileUtils.CopySdcardFile(fromPath + fromAnswerFile, currentTheme + toAnswerFile);
						FileUtils.CopySdcardFile(fromPath + fromEndFile, currentTheme + toEndFile);
						
						//保存到应用主题
						if(isApplyThemeAndDefault()){
							String applyThemeFile = DataModel.getInstance().sdFilePath + "localTheme/" + 
												"current";
							ThemeData applyTD = ThemeModel.parseTheme(applyThemeFile + "/"+ mConfig.FILE_THEME_CONFIG);
							if(applyTD != null && applyTD.themeOpt != null){
								applyTD.themeOpt.setOptType(1);
								applyTD.writeJson(applyThemeFile + "/" + mConfig.FILE_THEME_CONFIG);
								
								String toAnswerFile_apply = Utils.dealBmpName(applyTD.themeOpt.answer);
								String toEndFile_apply = Utils.dealBmpName(applyTD.themeOpt.end);
								//写到应用主题目录
								FileUtils.CopySdcardFile(fromPath + fromAnswerFile, applyThemeFile + toAnswerFile_apply);
								FileUtils.CopySdcardFile(fromPath + fromEndFile, applyThemeFile + toEndFile_apply);
							}
						}
					}
					
					// Written after the copies so the stored optType matches the images now in the
					// directory.
					td.writeJson(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
				}
			}
		}
		curOptId = null;
		curEditType = EDIT_TYPE_NONE;
		//生效
		hideLoacalOptList();
		hidesaveOrNotLayout();
	}
	
	/**
	 * When a preview was picked, the answer area is rebuilt from the theme's stored setting,
	 * undoing the preview.
	 */
	private void canceOptEdit(){
		if(curOptId != null && td != null){
			initOpt(td.themeOpt, currentTheme);
		}
		curOptId = null;//must
		curEditType = EDIT_TYPE_NONE;
		//生效
		hideLoacalOptList();
		hidesaveOrNotLayout();
	}
	
	/**
	 * Null-checked because the grid layout may not exist in the inflated view.
	 */
	private void hideLoacalOptList(){
		if(LocalOptLayout != null){
			LocalOptLayout.setVisibility(View.GONE);
		}
	}
	
	private void hidesaveOrNotLayout(){
		if(saveOrNotLayout != null){
			saveOrNotLayout.setVisibility(View.GONE);
		}
	}
	
	//开始编辑皮肤特效
	public boolean beginEditEffect(){
		// Claims the edit state for effect editing only when idle and returns whether it did;
		// panel and answer-control edits are then blocked until endEditEffect.
		if(curEditType == EDIT_TYPE_NONE){
			curEditType = EDIT_TYPE_SPECIAL_EFFECT;
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Releases the state only if effect editing holds it, so it cannot cancel another kind of
	 * edit.
	 */
	public void endEditEffect(){
		if(curEditType == EDIT_TYPE_SPECIAL_EFFECT){
			curEditType = EDIT_TYPE_NONE;
		}
	}
	
	/**
	 * True only when no edit of any kind is in progress.
	 */
	public boolean canEditRing(){
		//空闲状态才能编辑
		return curEditType == EDIT_TYPE_NONE;
	}
	
	/**
	 * Renders a thumbnail of the panel and saves it as the made op's icon. Nothing is drawn when
	 * the screen density is unknown or the data is null.
	 */
	private void saveMakeOpIcon(ThemeOpData opMakeData){
		if(deciveInfo.densityDpi <= 0){
			return;
		}
		if(opMakeData == null){
			return;
		}
		
		// Base size 125x205 at 240 dpi, scaled by density; at 320 dpi this gives 166x273.
		int widthScreen = (int)(125*(deciveInfo.densityDpi/240.0));
		int heightScreen = (int)(205*(deciveInfo.densityDpi/240.0));
		
		
		//模拟截屏，做一个background新图
		Bitmap IconBmp = Bitmap.createBitmap(widthScreen, heightScreen, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(IconBmp);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#FFFFFF"));
		//画底色
		canvas.drawRect(0, 0, widthScreen,heightScreen, paint);
		
		int backgroundAlph = 0;
		LinearGradient lg = null;
		if(opMakeData.themeSub != null){
			//渐变
			lg = new LinearGradient(0, 0, 0, (int)(1.1*heightScreen/6.0), 
					Color.parseColor(opMakeData.themeSub.begincolor),
					Color.parseColor(opMakeData.themeSub.endcolor),
					Shader.TileMode.MIRROR);
			
			// Same percent-to-alpha conversion as on screen; without sub data the grey-to-black
			// gradient at alpha 150 is used.
			backgroundAlph = (int)((opMakeData.themeSub.trans*255)/100.0);
		}else{
			//渐变
			lg = new LinearGradient(0, 0, 0, (int)(1.1*heightScreen/6.0), 
					Color.parseColor("#757575"),
					Color.parseColor("#000000"),
					Shader.TileMode.MIRROR);
			
			backgroundAlph = 150;
		}
		
		//把设置好的LinearGradient添加到Paint中
		paint.reset();
		paint.setAlpha(backgroundAlph);
		paint.setShader(lg);

		//画矩形
		canvas.drawRect(0, 0, widthScreen,(int)(1.1*heightScreen/6.0), paint);
		
		//画文字
		int textSize = 7;
		String textColor = "#ffffff";
		if(opMakeData.themeText != null){
			textSize = 7;
			textColor = opMakeData.themeText.color;
		}
		paint.reset();
		paint.setColor(Color.parseColor(textColor));
		paint.setTextSize(textSize);
		// Two sample lines in the op's text color, starting at 45% of the width and placed at 1/16
		// and 2/16 of the height.
		canvas.drawText("张三", (int)(9.0*widthScreen/20), (int)(heightScreen/16.0), paint);
		canvas.drawText("北京", (int)(9.0*widthScreen/20), (int)(heightScreen*2/16.0), paint);
		//保存
		canvas.save(Canvas.ALL_SAVE_FLAG);
		//恢复
		canvas.restore();
		
		//生成新图
		File fileIcon = new File(UrlUtils.getModelIconPath(3) + opMakeData.opId);
		BufferedOutputStream bufferIcon = null;
		try {
			bufferIcon = new BufferedOutputStream(new FileOutputStream(fileIcon));
			IconBmp.compress(Bitmap.CompressFormat.JPEG, 75, bufferIcon);
			bufferIcon.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs on success and failure alike, so the bitmap is recycled and the stream closed
			// either way.
			BmpUtils.recycleBmp(IconBmp);
			Utils.closeQuietly(bufferIcon);
		}
		
	}

	/**
	 * Cancels an answer-control, color or text edit and returns true; returns false when idle or
	 * while editing effects.
	 */
	public boolean cancelEditTheme() {
		boolean isHandle = false;
		if(curEditType == EDIT_TYPE_OPT){
			canceOptEdit();
			isHandle = true;
		}else if(curEditType == EDIT_TYPE_OP_SUB){
			canceOpChange();
			isHandle = true;
		}else if(curEditType == EDIT_TYPE_OP_TEXT){
			canceOpChange();
			isHandle = true;
		}
		
		return isHandle;
	}
	
	/**
	 * 取得seekbar的初始progress值
	 * @param initBeginColor 初始开始颜色
	 * @param bmp 颜色选取图片
	 * @return 选取得到的progress值
	 */
	private int getInitProessValue(String initBeginColor, Bitmap bmp){
		// Inverse of the palette sampling: finds the middle-row pixel whose RGB is closest to the
		// given color and turns its x into progress. Malformed colors or a missing bitmap give 0.
		if(bmp == null){
			return 0;
		}
		if(initBeginColor == null || initBeginColor.length() != 7){
			return 0;
		}
		int difRedValue = 0;//和初始颜色的差值
		int difGreenValue = 0;
		int difBlueValue = 0;
		int initRedValue = 0;//颜色值
		int initGreenValue = 0;
		int initBlueValue = 0;
		int initIndex = -1;
		try{
			//取得初始颜色值(#FFFFFF)
			initRedValue = Integer.parseInt(initBeginColor.substring(1, 3), 16);
			initGreenValue = Integer.parseInt(initBeginColor.substring(3, 5), 16);
			initBlueValue = Integer.parseInt(initBeginColor.substring(5), 16);
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}

		// The array is 10 entries longer than the row; those extra entries stay 0, their hex is
		// "0", and the length check below skips them.
		int[] pixel = new int[bmp.getWidth()+10];
		bmp.getPixels(pixel, 0, bmp.getWidth(), 0, bmp.getHeight()/2, bmp.getWidth(), 1);
		for(int i = 0; i < pixel.length; i++){
			String colorStr = Integer.toHexString(pixel[i]);
			// Pixels whose alpha is below 0x10 also give fewer than eight digits and are skipped.
			if(colorStr == null || colorStr.length() != 8){
				continue;
			}
			colorStr = colorStr.substring(2);
			colorStr = "#" + colorStr;
			//取得颜色值(#FFFFFF)
			int redValue = Integer.parseInt(colorStr.substring(1, 3), 16);
			int greenValue = Integer.parseInt(colorStr.substring(3, 5), 16);
			int blueValue = Integer.parseInt(colorStr.substring(5), 16);
			if(initIndex == -1){
				//差值用绝对值
				difRedValue = Math.abs((redValue-initRedValue));
				difGreenValue = Math.abs((greenValue-initGreenValue));
				difBlueValue = Math.abs((blueValue-initBlueValue));
				
				initIndex = i;
			}else{
				//差值用绝对值
				int tmpRedValue = Math.abs(redValue-initRedValue);
				int tmpGreenValue = Math.abs(greenValue-initGreenValue);
				int tmpBlueValue = Math.abs(blueValue-initBlueValue);
				// An exact match ends the search at once. Otherwise a strictly smaller sum of
				// channel differences is needed to replace the best so far, so ties keep the
				// leftmost pixel.
				if(tmpRedValue == 0 && tmpGreenValue == 0 && tmpBlueValue == 0){//直接使用颜色
					initIndex = i;
					break;
				}else{
					if(difRedValue+difGreenValue+difBlueValue > tmpRedValue+tmpGreenValue+tmpBlueValue){
						//使用差值最小的
						difRedValue = tmpRedValue;
						difGreenValue = tmpGreenValue;
						difBlueValue = tmpBlueValue;
						initIndex = i;
					}
				}
			}
			
		}
		// Index to progress, leaving out the 5 px margins: best match at x=55 in a 210 px row gives 25.
		return (int)Math.ceil(((initIndex-5)*100)/(double)(bmp.getWidth()-10));
	}
	
	/**
	 * Chooses a dark end color for a gradient. When exactly one channel is ff, the end color is a
	 * dark version of that channel, so "#ff8000" gives "#330000". Two or three ff channels, as in
	 * "#ffff00", give "#999999". No ff channel, or a malformed input, gives "#333333".
	 */
	private String createEndColor(String begincolor) {
		String endcolor = "#333333";
		if (begincolor == null || begincolor.length() != 7) {
			return endcolor;
		}
		String redValue = begincolor.substring(1, 3);
		String greenValue = begincolor.substring(3, 5);
		String blueValue = begincolor.substring(5);
		if (redValue == null || greenValue == null || blueValue == null) {
			return endcolor;
		}
		if (redValue.equals("ff") || redValue.equals("FF")
				|| greenValue.equals("ff") || greenValue.equals("FF")
				|| blueValue.equals("ff") || blueValue.equals("FF")) {
			if ((redValue.equals("ff") || redValue.equals("FF"))
					&& (!greenValue.equals("ff") && !greenValue.equals("FF") && !blueValue
							.equals("ff") && !blueValue.equals("FF"))) {
				endcolor = "#330000";
			} else if ((greenValue.equals("ff") || greenValue.equals("FF"))
					&& (!redValue.equals("ff") && !redValue.equals("FF") && !blueValue.equals("ff") && !blueValue.equals("FF"))) {
				endcolor = "#003300";
			} else if ((blueValue.equals("ff") || blueValue.equals("FF"))
					&& (!redValue.equals("ff") && !redValue.equals("FF") && !greenValue.equals("ff") && !greenValue.equals("FF"))) {
				endcolor = "#000033";
			} else {
				endcolor = "#999999";
			}
		} else {
			endcolor = "#333333";
		}
		return endcolor;
	}
	
	/**
	 * 取得透明度渐变背景
	 * @param beginColor 渐变开始颜色(#AARRGGBB)
	 * @param endColor 渐变结束颜色(#AARRGGBB)
	 * @return Bitmap
	 */
	private Bitmap getTransSeekBarBg(String beginColor, String endColor){
		// Draws the transparency bar background: a transparent 378x132 canvas with a horizontal
		// gradient band from y 55 to 85 and a 1 px outline drawn in the default black paint color.
		// It returns null for unknown density or for colors not in 9-character #AARRGGBB form.
		if(deciveInfo.densityDpi <= 0){
			return null;
		}
		
		if(beginColor == null || beginColor.length() != 9){
			return null;
		}
		if(endColor == null || endColor.length() != 9){
			return null;
		}
		
		int bmpWidth = 378;
		int bmpHeight = 132;
		//新建Bitmap, ARGB_8888:每个像素四字节.
		Bitmap tmpBmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
		//创建画布
		Canvas canvas = new Canvas(tmpBmp);
		//新建画笔，并设置其颜色为透明
		Paint paint = new Paint();
		//画底色
		paint.setColor(Color.parseColor("#00FFFFFF"));
		canvas.drawRect(0, 0, bmpWidth, bmpHeight, paint);
		
		//创建线性渐变LinearGradient
		LinearGradient lg = new LinearGradient(0, 0, bmpWidth, 0, Color.parseColor(beginColor), 
				Color.parseColor(endColor), Shader.TileMode.MIRROR);
		//把设置好的LinearGradient添加到Paint中
		paint.reset();
		paint.setShader(lg);
		//画矩形
		RectF  outerRect = new RectF (0,55,bmpWidth,85);  
		canvas.drawRoundRect(outerRect, 10, 10, paint); 
		
		//外框
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);	//笔刷大小
		paint.setAntiAlias(true);//抗锯齿
		RectF  outerRect1 = new RectF (0,54,bmpWidth,86);  
		canvas.drawRoundRect(outerRect1, 15, 15, paint); 
			
		//按当前分辨率缩放bmp
		if(deciveInfo.densityDpi != 240){
			// Scaled from the 240 dpi base; at 160 dpi the bitmap becomes 252x88, and the unscaled
			// original is recycled.
			Bitmap newBitmap = Bitmap.createScaledBitmap(tmpBmp, (int)((deciveInfo.densityDpi/240.0)*bmpWidth), (int)((deciveInfo.densityDpi/240.0)*bmpHeight), false);
			BmpUtils.recycleBmp(tmpBmp);
			return newBitmap;
		}else{
			return tmpBmp;
		}
		
	}
	
	/**
	 * Returns the in-memory config, including saved edits; null when parsing failed.
	 */
	public ThemeData getThemeData(){
		return td;
	}
	
	/**
	 * True only when this theme's tid equals DataModel's current theme id and the theme order type
	 * is DEFAULT; this gates every write to the applied "current" theme.
	 */
	private boolean isApplyThemeAndDefault(){
		boolean result = false;
		if(tld.tid.equals(DataModel.getInstance().themeID)){//相等的
			ThemeOrder themeorder = ThemeOrder.getThmOrderInstance(context);
			ThemeOrder.ORDER_TYPE themeordertype = themeorder.getThemeOrderType();
			if (themeordertype== ThemeOrder.ORDER_TYPE.DEFAULT){
				result =  true;
			}
		}
		return result;
	}
	
}
