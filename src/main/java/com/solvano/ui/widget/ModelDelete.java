/*
 * Lets a user drag a list or grid item onto a wastebin to delete it. A long press snapshots the
 * item's view into a translucent overlay window at the same screen position. Touch events passed
 * to delectModelTouchFunc move the overlay and recolor the wastebin while a drop would delete. On
 * release the overlay is removed and either the activity's delete runs or the item is shown again.
 * longClickDelete must run first, since it creates the window manager, layout params and location
 * array the other methods use.
 */
package com.solvano.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.solvano.R;
import com.solvano.model.activity.ModelActivity;

public class ModelDelete {

    /**
     * True from a long press until the first move, which uses it to capture the finger's offsets
     * once per drag.
     */
    boolean		          isLong = false;
    int[]	          numXY;
    private int	          rowY;
    private int		  downY;
    View		          view;	
    protected int	  pointX;
    protected int	  pointY;
    protected int	  coordX;
    protected int	  coordY;
    WindowManager	          manager;	
    WindowManager.LayoutParams params;	
    ImageView		          bitmapimage;
    RelativeLayout	       VirtualLayout;  
    Rect	       rect = new Rect();
    /**
     * Adapter position of the last long-pressed item; -1 until the first long press and not reset
     * afterwards.
     */
    public int	          curLongPressModelIndex =-1;
	public boolean longPressDelectMode = false;
    ImageView gridWastebinView;
    ModelActivity modelactivity;
    public Context context;
    
	public ModelDelete(Context context,ModelActivity modelactivity){
		this.context = context;
		this.modelactivity = modelactivity;
	}
	
	public void longClickDelete(AdapterView listView){
		manager = ((Activity)context).getWindowManager();
        params = new WindowManager.LayoutParams();
        numXY = new int[2];
        VirtualLayout = (RelativeLayout)((Activity)context).findViewById(R.id.VirtualLayout);
        gridWastebinView = (ImageView)((Activity)context).findViewById(R.id.gridWastebinView);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View sView, int position, long id) {
				curLongPressModelIndex = position;
				VirtualLayout.setVisibility(View.VISIBLE);
				gridWastebinView.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.wastebin_bg_gray));
				gridWastebinView.setImageResource(R.drawable.wastebin_close);
				isLong = true;
				longPressDelectMode = true;
                view = sView;
                view.getLocationOnScreen(numXY);
                // Rebuilding the cache makes the snapshot show the item as it looks now rather
                // than a stale earlier drawing.
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                startDarg(bitmap);
				return true;
			}
		});
	}
	
    /**
     * Moves the overlay so the item keeps its offset under the finger. Example: a first move at x
     * 150 over an item whose left is 100, with raw x 180, gives pointX 50 and coordX 30. params.x
     * is then 130, the item's screen left, and a move to x 170 gives 150. rowY keeps the overlay
     * top for the wastebin test.
     */
    protected void drawView(int x, int y) {
        if (bitmapimage != null) {
            isLong = false;
            params.x = x - pointX + coordX;
            params.y = y - pointY + coordY;
            params.alpha = 0.6f;
            manager.updateViewLayout(bitmapimage, params);
          view.setVisibility(ImageView.INVISIBLE);
         rowY = params.y;
        }
    }

	protected void startDarg(Bitmap bitmap) {		         	       
	  		        params.x = numXY[0];					        
	  		        params.y = numXY[1];					       
	  		        params.gravity = Gravity.TOP| Gravity.LEFT;	 
	  		        params.height = LayoutParams.WRAP_CONTENT;			       
	  		        params.width = LayoutParams.WRAP_CONTENT;				         
	  		        // Not touchable and not focusable, so touches pass through the overlay to the
	  		        // window beneath.
	  		        params.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE;				        
	  		        params.format = PixelFormat.TRANSLUCENT;				       
	  		        params.windowAnimations = 0;				         	       		    
    			    ImageView iv = new ImageView(context);				      
    			    iv.setBackgroundColor(0x0000000);				        
    			    iv.setImageBitmap(bitmap);				        				     
    			    manager.addView(iv, params);				    
    			    bitmapimage = iv;
    		     				    
    	}
    
	public void delectModelTouchFunc(View v,MotionEvent event){
		final int action = event.getAction();		
		// Events are ignored unless a drag overlay exists.
		if (bitmapimage != null) {
					int y=(int)event.getY();
					int x=(int)event.getX();
					switch(action){
						case MotionEvent.ACTION_MOVE:			       
							if(isLong){
								pointX = x - view.getLeft();
								pointY = y - view.getTop();
								coordX = (((int) event.getRawX())-x);      
								coordY = (((int) event.getRawY())-y);				
								downY = y;		
								}
							drawView(x,y);
							// A drop counts as deleting when the overlay top is above 40 pixels
							// and the finger has risen more than 20 pixels since the first move.
							// For example, with downY 300, y 270 qualifies and y 290 does not.
							if(rowY<40 && downY-event.getY() >20){
								VirtualLayout.setVisibility(View.VISIBLE);
								gridWastebinView.setBackgroundDrawable(context.getResources()
										.getDrawable(R.drawable.wastebin_bg_red));
								gridWastebinView.setImageResource(R.drawable.wastebin_open);
							}
							else {
								gridWastebinView.setBackgroundDrawable(context.getResources()
										.getDrawable(R.drawable.wastebin_bg_gray));
								gridWastebinView.setImageResource(R.drawable.wastebin_close);
							}
						break;					
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							isLong = false;
							longPressDelectMode = false;
							// Both release paths remove the overlay and set bitmapimage to null,
							// so events are ignored until the next long press. A cancelled drag
							// deletes nothing.
							if(action == MotionEvent.ACTION_UP && rowY<40 && downY-event.getY() >20){
								manager.removeViewImmediate(bitmapimage);
								// The overlay is removed before the activity deletes the model;
								// the break skips the restore steps below.
								modelactivity.DeleteModel();
								downY = 0;
								view.setVisibility(View.VISIBLE);
								VirtualLayout.setVisibility(View.INVISIBLE);
								bitmapimage=null;
								break;
							}  			             
							bitmapimage.setVisibility(ImageView.GONE);		     
							view.setVisibility(ImageView.VISIBLE);		        
							manager.removeViewImmediate(bitmapimage);
							VirtualLayout.setVisibility(View.INVISIBLE);
							bitmapimage=null;
						break;						
					}					
		} 
	}
}
