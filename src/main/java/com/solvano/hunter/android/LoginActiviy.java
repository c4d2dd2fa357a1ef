/*
 * Launch activity that initialises app state and then hands off to MainActivity after about a
 * second. onCreate sets up the analytics agent and copies screen metrics into deciveInfo. It reads
 * the app version and initialises DataModel in a fixed order, then starts CallService. It writes a
 * default call config if none exists, and finally starts LoginService plus a timer thread. The
 * thread sleeps one second and sends message 1, and the handler opens MainActivity and finishes
 * this activity. The destroyed flag and removeMessages keep the hand-off from running after the
 * activity has been destroyed.
 */
package com.solvano.hunter.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.android.solvano.R;
import com.solvano.hunter.data.CallData;
import com.solvano.hunter.data.CallRingData;
import com.solvano.hunter.data.CallScreenData;
import com.solvano.hunter.model.CallDataModel;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.mConfig;
import com.solvano.ui.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class LoginActiviy extends Activity
{
    /**
     * Set in onDestroy and checked by the handler, because the timer thread can deliver its
     * message after the activity is gone.
     */
    private boolean destroyed = false;
    /**
     * Any message opens MainActivity; only message 1 is sent, by the thread in requestData.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (destroyed) {
                return;
            }
            Intent intent = new Intent(LoginActiviy.this, MainActivity.class);
            LoginActiviy.this.startActivity(intent);
            LoginActiviy.this.finish();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        
		// Analytics setup: debug logging, error reporting and fetching online parameters.
		MobclickAgent.setDebugMode(true);
		MobclickAgent.onError(LoginActiviy.this);
		MobclickAgent.updateOnlineConfig(this);
        
        
    	//取得设备DPI
    	DisplayMetrics metric = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metric);
    	// Screen width, height and density are copied into deciveInfo's fields.
    	deciveInfo.Decivewidth=metric.widthPixels;
    	deciveInfo.DeciveHeight=metric.heightPixels;
    	deciveInfo.densityDpi = metric.densityDpi;
    	// A failure to read the version is only logged, leaving softVersion unchanged.
    	try{
    		mConfig.softVersion = this.getVersionName();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	// These DataModel calls run in this order before initCallConfig, which builds its path
    	// from DataModel's sdFilePath.
    	DataModel.getInstance().initSelf();
    	DataModel.getInstance().initDBData(getApplicationContext());
    	DataModel.getInstance().initSystemData(this);
    	DataModel.getInstance().initDataPath();
    	Intent mIntent = new Intent(this, CallService.class);
        startService(mIntent);
        
        initCallConfig();
        requestData();
    }
    
	@Override
   	protected void onResume() {
   		MobclickAgent.onResume(this);
   		super.onResume();
   	}
	
    @Override
        protected void onPause() {
    	MobclickAgent.onPause(this);
    	super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Drops a pending launch message; the destroyed check covers a message sent after this
        // removal.
        handler.removeMessages(1);
        super.onDestroy();
    }
     
    /**
     * Starts LoginService and a one-second timer thread; an interrupted sleep is logged and the
     * message is still sent.
     */
    private void requestData()
    {
        Intent intent = new Intent(LoginActiviy.this, LoginService.class);
        LoginActiviy.this.startService(intent);

        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
              
                handler.sendEmptyMessage(1);
               
            }
        }.start();
    }

    /**
     * A default config is written only when callconfig.json cannot be parsed into CallData, so an
     * existing config is never overwritten. Ringtone playback is off by default for a fixed list
     * of manufacturers, matched by exact case-sensitive strings, and on for all others; all three
     * screen switches default to on.
     */
    private void initCallConfig(){
        String fileName = DataModel.getInstance().sdFilePath+mConfig.PATH_solvano_CONFIG+"callconfig.json";
        CallData callData = CallDataModel.parseItem(fileName);
        if(callData==null){
            CallRingData callRingData = new CallRingData();
            if(Build.MANUFACTURER.equals("Motorola") || Build.MANUFACTURER.equals("Sony Ericsson") 
                    || Build.MANUFACTURER.equals("HTC") || Build.MANUFACTURER.equals("samsung")  
                    || Build.MANUFACTURER.equals("Xiaomi")){
                callRingData.setPlayRingSwitch(mConfig.TURN_OFF);
            }else{
                callRingData.setPlayRingSwitch(mConfig.TURN_ON);
            }
            
            CallScreenData callScreenData = new CallScreenData();
            callScreenData.setCallScreenSwitch(mConfig.TURN_ON);
            callScreenData.setComingScreenSwitch(mConfig.TURN_ON);
            callScreenData.setOutgoingScreenSwitch(mConfig.TURN_ON);
            
            callData = new CallData();
            callData.setCallRingData(callRingData);
            callData.setCallScreenData(callScreenData);
            callData.writeJson(fileName);
        }
    }
    
    /**
     * Reads versionName from this app's own PackageInfo; flags 0 requests no extra data.
     */
    private String getVersionName() throws Exception{
    	// 获取packagemanager的实例
    	PackageManager packageManager = getPackageManager();
    	// getPackageName()是你当前类的包名，0代表是获取版本信息
    	PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
    	String version = packInfo.versionName;
    	return version;
    }

}
