/*
 * Default effect object: it draws nothing and has no refresh area until a subclass overrides both.
 */
package com.solvano.specialEffect.wj;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class BaseObj 
{
	public void draw(Canvas canvas,Paint myPen)
	{
		//OVERLOAD
	}
	public Rect getShowRect()
	{
		return null;
	}
}
