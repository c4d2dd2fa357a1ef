/*
 * Application-wide store that activities use to share values: display metrics, a bitmap, the sex
 * flag that picks the body set in MakeCtThemeActivity, a camera flag and the current head resource
 * id.
 */
package com.solvano.maketheme.cartoon;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

public class MyApplication extends Application {

	private DisplayMetrics metric;
	private Bitmap bitmap;
	private boolean boys;
	private boolean bcarmer;
	/**
	 * Stays -1 until setCurHeadId is called; MakeCtThemeActivity decodes this value as a drawable.
	 */
	private int headId = -1;
	
	public void setBitmap(Bitmap bmp)
	{
		this.bitmap = bmp;
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}
	
	
	public void setDspMetrics(DisplayMetrics dpmetric)
	{
		// A null argument is ignored, so earlier metrics are kept.
		if(dpmetric != null)
			this.metric = dpmetric;
	}
	public DisplayMetrics getDspMetrics()
	{
		// Returns null until setDspMetrics has stored a value.
		if(this.metric != null)
			return this.metric;
		else 
		{
			return null;
		}
	}
	
	public void setSex(boolean bboy)
	{
		this.boys = bboy;
	}
	public boolean getSex()
	{
		return this.boys;
	}
	
	public void setcamere(boolean iscamere)
	{
		this.bcarmer = iscamere;
	}
	public boolean getcamere()
	{
		return this.bcarmer;
	}
	
	public void setCurHeadId(int headId)
	{
		this.headId = headId;
	}
	public int getCurHeadId()
	{
		return this.headId;
	}
}
