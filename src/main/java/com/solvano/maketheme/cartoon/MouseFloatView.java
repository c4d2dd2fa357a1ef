/*
 * A float view whose own position is copied into meyeposition. setPointF mirrors the given point
 * there. isApply accepts the position only when its y is greater than both eye positions that are
 * set; otherwise it removes the manifier's view and returns false.
 */
package com.solvano.maketheme.cartoon;

import android.content.Context;
import android.graphics.PointF;

class MouseFloatView extends MyFloatView{

	public MouseFloatView(Context context,int width,int height){
		super(context,width,height);
		// selfposition starts at 0,0, so the null branch of isApply is not taken for a newly built
		// view.
		selfposition=new PointF();
	}

	@Override
	public void setPointF(PointF p) {
		super.setPointF(p);
		if(meyeposition==null)
			meyeposition=new PointF(p.x,p.y);
		else{
			meyeposition.x=p.x;
			meyeposition.y=p.y;
		}
	}
	
	@Override
	public boolean isApply() {
		boolean result=false;
		if(selfposition==null)
		{
			if(manifier!=null)
				manifier.removeview();
		}else{
			// Screen y grows downward, so the check passes only when this view lies below the eye;
			// a null eye position is not checked.
			if((leyeposition!=null)&&(selfposition.y<=leyeposition.y))
			{
				if(manifier!=null)
					manifier.removeview();
			}else{
				if((reyeposition!=null)&&(selfposition.y<=reyeposition.y))
				{
					if(manifier!=null)
						manifier.removeview();
				}else{
					result=true;
					if(meyeposition==null)
						meyeposition=new PointF(selfposition.x,selfposition.y);
					else{
						meyeposition.x=selfposition.x;
						meyeposition.y=selfposition.y;
					}
				}
			}
		}
		return result;
	}
}
