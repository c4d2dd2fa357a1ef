/*
 * Lets the user pick one of two image buttons and returns the choice to the calling activity: the
 * boy button stores true and the girl button false under the "sex" key, sent back with RESULT_OK
 * before the activity finishes.
 */
package com.solvano.maketheme.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.solvano.R;
import com.umeng.analytics.MobclickAgent;

public class Choosesex extends Activity {
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.choosesex);
	        ImageView boybn = (ImageView)findViewById(R.id.boyButton);
	        boybn.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View arg0) {
					MobclickAgent.onEvent(Choosesex.this, "nd19");
					startscreen(true);
				}
			});
	        ImageView girlbn = (ImageView)findViewById(R.id.girlButton);
	        girlbn.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View arg0) {
					MobclickAgent.onEvent(Choosesex.this, "nd20");
					startscreen(false);
				}
			});
	 }
  private void startscreen(boolean boyorgirl) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("sex", boyorgirl);
		// Reuses the launching intent as the result, so any extras it already carried go back as
		// well.
		Intent intent = getIntent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent); //发送一个成功的返回标识。
		finish();
  }
  
  /**
   * Back finishes without setting a result, so the caller receives RESULT_CANCELED and no "sex"
   * extra.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event) 
  {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
          finish();
          return false;
      }
      else
      return super.onKeyUp(keyCode, event);
  }
  
}
