/*
 * Rain effect object: it draws streaks inside rainrect and returns that same Rect, so EffectView
 * refreshes the whole rain area.
 */
package com.solvano.specialEffect.wj;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class RainingObj extends BaseObj 
{
	public Rect rainrect=new Rect(0,0,0,0);
	public void draw(Canvas canvas,Paint myPen)
	{
		EffectsManager.Raining(rainrect, canvas, myPen);
	}
	@Override
	public Rect getShowRect()
	{
		return rainrect;
	}
}
