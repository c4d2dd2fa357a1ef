/*
 * Pulsing candle glow: a red radial gradient around pos, with a yellow one of half its radius
 * inside it.
 */
package com.solvano.specialEffect.wj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

class CandleObj extends BaseObj 
{
	public Point pos=new Point();
	public int size=0;
	private int off=0;
	public void draw(Canvas canvas,Paint myPen)
	{
		// off cycles 5, 10, 15, 20, 0, so with size 50 the outer radius runs 55, 60, 65, 70, 50.
		off+=5;
		if(off>20)
		{
			off=0;
		}
		EffectsManager.SetShadePen(pos.x, pos.y, size+off, Color.argb(255, 0xff, 0, 0), Color.argb(0, 0xff, 0xff, 0xff), canvas, myPen);
		EffectsManager.SetShadePen(pos.x, pos.y, (size+off)>>1, Color.YELLOW, Color.argb(0, 0xff, 0xff, 0xff), canvas, myPen);
	}
	@Override
	public Rect getShowRect()
	{
		// The padding of 20 matches the largest off.
		int tsize=size+20;
		return new Rect(pos.x-tsize,pos.y-tsize,pos.x+tsize,pos.y+tsize);
	}
}
