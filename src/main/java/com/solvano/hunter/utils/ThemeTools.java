/*
 * Renders a small preview of a theme and saves it as a JPEG in the theme icon folder.
 * makeThemeIcon finds the theme folder (type 4 themes in the made-theme directory, others in the
 * unzipped one) and parses its config. It then paints, in order, the background, the second action
 * image, the interaction control, a translucent gradient banner and two fixed text lines.
 * Positions and sizes are scaled from device or 480x800 coordinates to a canvas sized by screen
 * density. Without device metrics, a parsed config or a decodable background, no file is written.
 */
package com.solvano.hunter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.android.solvano.R;
import com.solvano.hunter.android.deciveInfo;
import com.solvano.hunter.data.ThemeData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ThemeModel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ThemeTools {

	public static void makeThemeIcon(ThemeListData tld, Context context) 
	{
		// Screen width and height are divisors in the scaling below, and density sets the canvas
		// size.
		if(deciveInfo.densityDpi<=0 || deciveInfo.Decivewidth<=0 || deciveInfo.DeciveHeight<=0 || tld==null) return;
		String themeUrl = null;
		
		if(tld.type==4)
		{
			themeUrl=DataModel.getInstance().sdFilePath+mConfig.PATH_MAKE_THEME+tld.tid;
		}
		else
		{
			themeUrl=DataModel.getInstance().sdFilePath+mConfig.PATH_UNZIP_THEME+tld.tid;
		}
		
		ThemeData td = ThemeModel.parseTheme(themeUrl+"/"+mConfig.FILE_THEME_CONFIG);
		if(td==null) return;
		Bitmap themeIconBmp = null;
		// The canvas is 125x210 at 240 dpi; at 160 dpi it is 83x140 and at 480 dpi 250x420.
		int canvasWidth=(int) ((deciveInfo.densityDpi/240.0)*125.0);
		int canvasHeight=(int) ((deciveInfo.densityDpi/240.0)*210.0);
		
		themeIconBmp = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(themeIconBmp);
		Paint mPaint = new Paint();
		
		// 背景
		Bitmap bgBitmap = null;
		boolean resultBg = false;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Images decode at a quarter of their width and height; the scaling below multiplies by
		// inSampleSize again so sizes follow the image's full dimensions.
		opt.inSampleSize = 4;
		if(td.themeBg != null)
		{
			Bitmap tmpBmp = BitmapFactory.decodeFile(themeUrl+Utils.dealBmpName(td.themeBg.imgurl), opt);
			if(tmpBmp != null)
			{
				resultBg = true;
				// The background is stretched to fill the canvas, ignoring its aspect ratio.
				bgBitmap = Bitmap.createScaledBitmap(tmpBmp,canvasWidth,canvasHeight, false);
				BmpUtils.recycleBmp(tmpBmp);
			}
		}
		if(resultBg){
			canvas.drawBitmap(bgBitmap, 0, 0, null);
			BmpUtils.recycleBmp(bgBitmap);
			
			// 贴图
			if(td.themeAction != null && td.themeAction.getImgUrlCount()>=2)
			{
				Bitmap actImg = null;
				// Index 1 is the second action image, which is why at least two are required.
				Bitmap tmpBmp = BitmapFactory.decodeFile(themeUrl+Utils.dealBmpName(td.themeAction.getImgUrlItem(1)), opt);
				if(tmpBmp!= null)
				{
					// For a 200-pixel-wide image decoded to 50, a 125-wide canvas and a 480-wide
					// screen, the width is 125/480*50*4 = 52.
					actImg = Bitmap.createScaledBitmap(tmpBmp, (int) (1*(canvasWidth*1.0)/deciveInfo.Decivewidth*tmpBmp.getWidth()*opt.inSampleSize),(int)(1*(canvasHeight*1.0)/deciveInfo.DeciveHeight*tmpBmp.getHeight()*opt.inSampleSize),false);
					BmpUtils.recycleBmp(tmpBmp);
					// Action x and y use a 480x800 reference; x 240 on a 125-wide canvas lands at
					// 62.
					canvas.drawBitmap(actImg, (int) (1*(canvasWidth*1.0)/480.0*td.themeAction.x),(int) (1*(canvasHeight*1.0)/800.0*td.themeAction.y), null);
					BmpUtils.recycleBmp(actImg);
				}
			}
			
			// 交互
			if(td.themeOpt != null)
			{
				// Types 2 and 3 use bundled slider images at full canvas width and
				// bottom-anchored; any other type draws the theme's answer image at bottom left
				// and its end image from the horizontal middle.
				if(td.themeOpt.getOptType() == 2)
				{
					Bitmap sliderIamge = null;
					Bitmap tmpBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.def_opt_lr_image, opt);
					if(tmpBmp != null)
					{
						// Keeps the aspect ratio: a 120x15 decoded image becomes 125 wide and 15
						// high.
						sliderIamge = Bitmap.createScaledBitmap(tmpBmp, canvasWidth, (int)(1*(tmpBmp.getHeight()*1.0)/tmpBmp.getWidth()*canvasWidth),false);
						BmpUtils.recycleBmp(tmpBmp);
						if(sliderIamge != null)
						{
							canvas.drawBitmap(sliderIamge, 0, canvasHeight-sliderIamge.getHeight(), null);
							BmpUtils.recycleBmp(sliderIamge);
						}
					}
				}
				else if(td.themeOpt.getOptType() == 3)
				{
					Bitmap sliderIamge = null;
					Bitmap tmpBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.def_opt_ae_image, opt);
					if(tmpBmp != null)
					{
						sliderIamge = Bitmap.createScaledBitmap(tmpBmp, canvasWidth, (int)(1*(tmpBmp.getHeight()*1.0)/tmpBmp.getWidth()*canvasWidth),false);
						BmpUtils.recycleBmp(tmpBmp);
						if(sliderIamge != null)
						{
							canvas.drawBitmap(sliderIamge, 0, canvasHeight-sliderIamge.getHeight(), null);
							BmpUtils.recycleBmp(sliderIamge);
						}
					}
				}
				else
				{
					Bitmap optImage = null;
					Bitmap tmpBmp = BitmapFactory.decodeFile(themeUrl+Utils.dealBmpName(td.themeOpt.answer), opt);
					if(tmpBmp != null)
					{
						optImage = Bitmap.createScaledBitmap(tmpBmp, (int) (1*(canvasWidth*1.0)/deciveInfo.Decivewidth*tmpBmp.getWidth()*opt.inSampleSize), (int)(1*(canvasHeight*1.0)/deciveInfo.DeciveHeight*tmpBmp.getHeight()*opt.inSampleSize),false);
						BmpUtils.recycleBmp(tmpBmp);
						if(optImage != null)
						{
							canvas.drawBitmap(optImage, 0, canvasHeight-optImage.getHeight(), null);
							BmpUtils.recycleBmp(optImage);
						}
					}
					tmpBmp = BitmapFactory.decodeFile(themeUrl+Utils.dealBmpName(td.themeOpt.end), opt);
					if(tmpBmp != null)
					{
						optImage = Bitmap.createScaledBitmap(tmpBmp, (int) (1*(canvasWidth*1.0)/deciveInfo.Decivewidth*tmpBmp.getWidth()*opt.inSampleSize), (int)(1*(canvasHeight*1.0)/deciveInfo.DeciveHeight*tmpBmp.getHeight()*opt.inSampleSize),false);
						BmpUtils.recycleBmp(tmpBmp);
						if(optImage != null)
						{
							canvas.drawBitmap(optImage, canvasWidth/2, canvasHeight-optImage.getHeight(), null);
							BmpUtils.recycleBmp(optImage);
						}
					}
				}
			}
			
			// 半透明渐变显示
			LinearGradient bmLinearGradient=null;
			int trans = 150;
			if(td.themeOp != null && td.themeOp.themeSub != null)
			{
				// The banner covers the top 1.1/6 of the canvas, 38 pixels at height 210; an
				// unparsable color string makes Color.parseColor throw IllegalArgumentException,
				// which is not caught here.
				bmLinearGradient = new LinearGradient(0, 0, 0, (int)(1.1*canvasHeight/6), Color.parseColor(td.themeOp.themeSub.begincolor), Color.parseColor(td.themeOp.themeSub.endcolor), Shader.TileMode.MIRROR);
				// Converts the theme's percent to 0-255 alpha, so 60 gives 153; the default 150
				// applies otherwise.
				trans = (int) (255*td.themeOp.themeSub.trans/100.0);
			}
			else 
			{
				bmLinearGradient = new LinearGradient(0, 0, 0, (int)(1.1*canvasHeight/6), Color.parseColor("#757575"), Color.parseColor("#000000"), Shader.TileMode.MIRROR);	
			}
			mPaint.reset();
			mPaint.setAlpha(trans);
			mPaint.setShader(bmLinearGradient);
			canvas.drawRect(0, 0, canvasWidth, (int)(1.1*canvasHeight/6), mPaint);
			
			// 绘制文字
			String messColor = "#ffffff";
			// Text size is a fixed 7 pixels, not scaled by density.
			int messSize = 7;
			
			if(td.themeOp != null && td.themeOp.themeText != null)
			{
				messColor = td.themeOp.themeText.color;
			}
			// Clears the gradient shader and alpha so the text is drawn in a plain color.
			mPaint.reset();
			mPaint.setColor(Color.parseColor(messColor));
			mPaint.setTextSize(messSize);
			// On a 125x210 canvas the two lines start at (56,13) and (50,26).
			canvas.drawText("张三", (int)(9*canvasWidth/20.0), (int)(canvasHeight/16.0), mPaint);
			canvas.drawText("广东深圳", (int)(8*canvasWidth/20.0), (int)(canvasHeight*2/16.0), mPaint);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}
		else
		{
			// Without a background the bitmap is freed and the old icon file, deleted only further
			// down, stays in place.
			BmpUtils.recycleBmp(themeIconBmp);
			return;
		}
		
		String icoPath = DataModel.getInstance().sdFilePath+mConfig.PATH_THEME_ICON;
		// Made themes are named by tid, others by tname.
		String icoName = tld.type==4? tld.tid:tld.tname;
		
		FileUtils.delFile(icoPath+icoName);
		FileUtils.sureDirExists(icoPath);
		File fico = new File(icoPath+icoName);
		BufferedOutputStream bufferIcon = null;
		try {
			bufferIcon = new BufferedOutputStream(new FileOutputStream(fico));
			// JPEG at quality 75; write failures are printed, and the finally block always frees
			// the bitmap and closes the stream.
			themeIconBmp.compress(Bitmap.CompressFormat.JPEG, 75, bufferIcon);
			bufferIcon.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			BmpUtils.recycleBmp(themeIconBmp);
			Utils.closeQuietly(bufferIcon);
		}
		
	}
	
}
