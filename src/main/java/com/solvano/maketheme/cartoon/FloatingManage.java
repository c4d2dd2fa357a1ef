/*
 * Places MyFloatView objects as overlay windows over other content and removes them together.
 * setpubparams must run first, because it fetches the WindowManager that show and close use and
 * fills the static params. All instances share those params for every view they add. close removes
 * only the views still shown, then forgets all of them.
 */
package com.solvano.maketheme.cartoon;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.util.ArrayList;
import java.util.List;

public class FloatingManage {
	
	public static LayoutParams params = new LayoutParams();
	private WindowManager wm = null;
	private List<View> floatingVObjList = new ArrayList<View>();
	
	public void setpubparams(Context context){
		wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// The overlay sits above other windows, lets touches outside it pass to the windows behind
		// and never takes key focus.
		params.type = LayoutParams.TYPE_PRIORITY_PHONE;
		params.flags=LayoutParams.FLAG_NOT_TOUCH_MODAL|LayoutParams.FLAG_NOT_FOCUSABLE; 
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.alpha = 99f;
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.LEFT | Gravity.TOP;
	}
	
	public void show(Context context, PointF position, final MyFloatView floatingViewObj) {
		
		// Each touch is forwarded to the view's own onTouchEvent and reported as consumed.
		floatingViewObj.setOnTouchListener(new View.OnTouchListener() {		
			public boolean onTouch(View v, MotionEvent event) {
				MyFloatView MyVObj = floatingViewObj;
				MyVObj.onTouchEvent(event);
				return true;
			}
		}); 
		
		floatingViewObj.setPointF(position);
		floatingVObjList.add(floatingViewObj);
		
		params.x = (int)position.x;
		params.y = (int)position.y;
		wm.addView(floatingViewObj, params);
	
	}
	
	public void close(Context context) {
		
		for(View tmpvobj : floatingVObjList){
			if(tmpvobj != null){
				if(tmpvobj.isShown()){
					wm.removeView(tmpvobj);
				}
			}
		}
		
		floatingVObjList.clear();
	}
	
}
