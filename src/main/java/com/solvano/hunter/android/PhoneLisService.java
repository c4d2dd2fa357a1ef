/*
 * Shows and removes call overlays based on the call state passed in each start intent. A ringing
 * state adds a full-screen phoneView for the incoming number through WindowManager. Off-hook
 * creates a VmcView if none exists and removes the ringing overlay, and idle removes both. Intents
 * whose "needUpdateTheme" extra is "yes", or that carry no extras, are ignored.
 */
package com.solvano.hunter.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.solvano.hunter.view.VmcView;
import com.solvano.hunter.view.phoneView;

public class PhoneLisService extends Service
{

    /**
     * Application context, used to build the views and to get the WindowManager.
     */
    private Context context = null;
    private WindowManager wm = null;
    private phoneView mPhoneView = null;
    private VmcView mVmcView = null;

    @Override
    public IBinder onBind(Intent paramIntent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        context = getApplicationContext();
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if(bundle != null){
	            String needUpdateTheme = bundle.getString("needUpdateTheme");
	            if(needUpdateTheme==null || !needUpdateTheme.equals("yes")){
                    // A missing "state" defaults to -10, which matches no case, so such an intent
                    // does nothing.
                    int state = bundle.getInt("state", -10);
                    String phoneNum = null;
                
                    switch (state)
                    {
                        case TelephonyManager.CALL_STATE_RINGING: // 来电
                            phoneNum = bundle.getString("incomingNumber");
                            showView(phoneNum);
                            break;
                        case TelephonyManager.CALL_STATE_IDLE: // 闲置
                            removeView();
                            removeVmcView();
                            break;
                        // On answer, the VmcView is created first and then the ringing overlay is
                        // removed.
                        case TelephonyManager.CALL_STATE_OFFHOOK: // 摘机
                            phoneNum = bundle.getString("incomingNumber");
                            showVmcView(phoneNum);
                            removeView();
                            break;
                    }
	            }
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any previous overlay is asked to remove itself before the reference is replaced, otherwise
     * the old view could no longer be reached.
     */
    private void showView(String incomingNumber){
        removeView();
        mPhoneView = new phoneView(context, incomingNumber);
        mPhoneView.getNameAndArea();
        // 新建一个带透明背景的view
        if (!mPhoneView.callView.isShown())
        {
            LayoutParams lp = new LayoutParams();
            lp.gravity = Gravity.CENTER;
            // TYPE_SYSTEM_ERROR places the overlay above the in-call screen; it needs the system
            // alert window permission. Translucent format allows the see-through background.
            lp.type = LayoutParams.TYPE_SYSTEM_ERROR;
            lp.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            lp.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            lp.width = LayoutParams.FILL_PARENT;
            lp.height = LayoutParams.FILL_PARENT;
            lp.format = PixelFormat.TRANSLUCENT;
            // 添加view
            getWM().addView(mPhoneView.callView, lp);
        }
    }
    /**
     * The reference is kept after removal; showView replaces it on the next ring.
     */
    private void removeView(){
        if (mPhoneView != null)
        {
            mPhoneView.removeView(false);
        }
    }
    /**
     * The WindowManager is fetched lazily on first use and then reused.
     */
    private WindowManager getWM(){
        if(wm == null){
            wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        }
        return wm;
    }
    /**
     * Only one VmcView exists per call; a later off-hook intent keeps the existing view and
     * ignores its number.
     */
    private void showVmcView(String incomingNumber){
        if (mVmcView == null)
        {
            mVmcView = new VmcView(context, incomingNumber);
        }
    }
    /**
     * Clearing the reference lets the next off-hook state create a fresh VmcView.
     */
    private void removeVmcView(){
        if(mVmcView != null){
            mVmcView.removeView(false);
            mVmcView = null;
        }
    }

}
