/*
 * Shows a small floating overlay with a label for a phone number, then fades its icon and removes
 * it after a few seconds. The constructor inflates the view and starts a background lookup of the
 * label. The lookup hands off to showThemeHandler, which adds the view to the WindowManager,
 * starts the frame animation and schedules the timer. Timer ticks reach UpdateHandler: the first
 * tick fades the icon, and the next tick removes the overlay. Touch events drag the window by
 * rewriting the shared layout params.
 */
package com.solvano.hunter.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.solvano.R;
import com.gardevo.demo.NativeManager;

import java.util.Timer;
import java.util.TimerTask;

public class VmcView {
    private WindowManager       wm         = null;
    private android.view.WindowManager.LayoutParams params     = null;
    public View                 vmcShowView;
    private Context             context;
    /**
     * Label text, written by the lookup thread and read by show() only after the handler message
     * is sent.
     */
    private String              phoneandr  = "";
    private NativeManager       nativeManager;
    /**
     * Latest raw pointer position, already shifted up by TOOL_BAR_HIGH.
     */
    private float x,  y;
    /**
     * Pointer offset inside the view at ACTION_DOWN, so the grabbed point stays under the finger
     * while dragging.
     */
    private float startX, startY;
    int                         TOOL_BAR_HIGH = 30;
    private int                 screenDensity;
    /**
     * The timer's own thread runs the task, so it only sends a message and the view work happens
     * in UpdateHandler.
     */
    Timer  timer=new Timer();
    TimerTask task=new TimerTask() {
        @Override
        public void run() {
            Log.d("VmcView", "TimerTask");
            UpdateHandler.sendEmptyMessage(1);
        }
    };
    /*------------------------------------------------------------------
    * Function: 构造函数
    *
    * Parameters:
    *
    * Returns:
    ------------------------------------------------------------------*/
    public VmcView(Context mContext,String iNumber) {
        context = mContext;
        DisplayMetrics dm=new DisplayMetrics();
        screenDensity=mContext.getResources().getDisplayMetrics().densityDpi;
        vmcShowView = ViewFactory.getView(LayoutInflater.from(mContext), R.layout.vmc_view);
        vmcShowView.setOnTouchListener(mTouchListener);
        // show() is not called here; it runs only once the lookup thread has set phoneandr.
        getNameAndArea(iNumber);

    }

    /*------------------------------------------------------------------
    * Function: 获取归属地
    *
    * Parameters:
    *
    * Returns:
    ------------------------------------------------------------------*/
    public void getNameAndArea(final String iNumber)
    {
        new Thread(){

            public void run()
            {
                // The three service numbers get fixed labels without opening the native database.
                if(iNumber!=null&&iNumber.equals("10086")){
                    phoneandr="中国移动客服";
                }else if(iNumber!=null&&iNumber.equals("10010")){
                    phoneandr="中国联通客服";
                }else if(iNumber!=null&&iNumber.equals("10000")){
                    phoneandr="中国电信客服";
                }else{
                    if(nativeManager==null){
                        nativeManager = new NativeManager(context);
                    }
                    if(nativeManager!=null){
                        // The database is opened and closed around the single query, so no handle
                        // outlives this call.
                        long iDbHandle = nativeManager.vmcOpenAddrDb();
                        phoneandr = nativeManager.vmcGetAddr(iDbHandle,iNumber);
                        nativeManager.vmcCloseAddrDb(iDbHandle);
                    }
                    // Keeps only the text before the first '@', so "abc@def" becomes "abc"; a
                    // leading '@' (index 0) is left as is.
                    if(phoneandr!=null&&phoneandr.indexOf("@")>0)
                        phoneandr=phoneandr.substring(0,phoneandr.indexOf("@"));
                }
                // Moves control back to the thread that created showThemeHandler, because view
                // work must not run on this worker thread.
                showThemeHandler.sendEmptyMessage(1);
            }

        }.start();
    }


    private Handler showThemeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            show();
        }

    };

    private void show() {
        // Guards against adding the same view to the window twice.
        if (vmcShowView.isShown())
        {
            return;
        }

        final ImageView actionView=(ImageView)vmcShowView.findViewById(R.id.vmcMoveAction);
        final AnimationDrawable frameAnimation = (AnimationDrawable) actionView.getBackground();
        // The frame animation is started through post() so that it runs after the view has been
        // attached.
        actionView.post(new Runnable() {
            @Override
            public void run() {
                frameAnimation.start();
            }
        });
        startTimer();
        TextView phoneNumArea=(TextView)vmcShowView.findViewById(R.id.phoneNumArea);
        // Longer labels get smaller text: 5–6 characters use 18, 7–8 use 14, and 9 or more use 12,
        // while 4 or fewer keep the layout's size.
        if(phoneandr.length()>4&&phoneandr.length()<=6){
            phoneNumArea.setTextSize(18.0f);
        }else if(phoneandr.length()>6&&phoneandr.length()<=8){
            phoneNumArea.setTextSize(14.0f);
        }else if(phoneandr.length()>8){
            phoneNumArea.setTextSize(12.0f);
        }
        phoneNumArea.setText(phoneandr);
        getParams().type = WindowManager.LayoutParams.TYPE_PHONE;
        getParams().flags =WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Converts dp to pixels (densityDpi/160); at 320 dpi the window is 269 by 170 pixels.
        getParams().width=(int)((screenDensity/160d)*134.67);
        getParams().height=(int)((screenDensity/160d)*85.34);
        getParams().format = PixelFormat.TRANSLUCENT;
        getParams().gravity = Gravity.LEFT | Gravity.TOP;
        getParams().x = 50;
        getParams().y = 100;
        getWM().addView(vmcShowView, params);
    }

    public void removeView(boolean isSleep) {
        // The Handler binds to the calling thread's looper, so removal runs on that thread even
        // after the delayed path.
        final Handler handler=  new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                // Skips removal when the view is not showing, so a second call does nothing.
                if (vmcShowView.isShown())
                {
                    getWM().removeViewImmediate(vmcShowView);
                }

            }
        };
        if(isSleep){
            new Thread(){
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(1);
                };
            }.start();
        }else{
            handler.sendEmptyMessage(1);
        }

    }

    private void updatePosition() {
        // The window origin is the pointer's screen position minus the touch offset within the
        // view.
        getParams().x = (int) (x - startX);
        getParams().y = (int) (y - startY);
        getWM().updateViewLayout(vmcShowView, getParams());
    }

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            x = event.getRawX();
            y = event.getRawY()-TOOL_BAR_HIGH;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    updatePosition();
                    break;
                case MotionEvent.ACTION_UP:
                    updatePosition();
                    // Offsets are cleared so a later gesture starts from a fresh ACTION_DOWN.
                    startY = startX = 0.0F;
                    break;
            }
            return true;
        }

    };

    private WindowManager getWM() {
        if (wm == null) {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return wm;
    }

    private android.view.WindowManager.LayoutParams getParams() {
        if (params == null) {
            params = new android.view.WindowManager.LayoutParams();
        }
        return params;
    }




    private void startTimer()
    {
        // The first tick comes at 4550 ms and later ticks every 5000 ms, so the fade starts at
        // 4550 ms and the overlay is removed at about 9550 ms.
        timer.schedule(task, 4550,5000);
    }
    private Handler UpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
             final ImageView actionView=(ImageView)vmcShowView.findViewById(R.id.vmcMoveAction);
             // While the icon is visible it is faded; once the fade has hidden it, the next tick
             // tears down the overlay and stops the timer.
             if(actionView.getVisibility()==View.VISIBLE){
                 startAnimationsAlpha(actionView,1000);
             }else{
                 removeView(false);
                 if(timer!=null){
                     timer.cancel();
                     timer = null;
                 }
             }
         }
    } ;
    public void startAnimationsAlpha(final ImageView view ,int DuriationTime){
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(DuriationTime);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The icon is hidden at the end of the fade because the alpha animation does not
                // keep its final state. That hidden state is the signal UpdateHandler checks.
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(alphaAnimation);

    }
}
