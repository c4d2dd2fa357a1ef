/*
 * Lets the user choose how themes are ordered: random, in sequence, or repeating the default. Each
 * row click turns its own check image on and the other two off, sets the order type on the
 * ThemeOrder instance, calls getNextTheme straight after, and records a label in msg. initView
 * reads the current order type to light the matching row and set msg first, so backing out without
 * a click still returns the current label. exitSelf runs for both the back button and the back
 * key; it returns msg under "content" with RESULT_OK and finishes.
 */
package com.solvano.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.solvano.R;
import com.solvano.hunter.utils.ThemeOrder;
import com.solvano.hunter.utils.ThemeOrder.ORDER_TYPE;
import com.umeng.analytics.MobclickAgent;

public class SetShowSequenceActivity extends Activity 
{
	private RelativeLayout RandomLayout,SequenceLayout,RepeatLayout;
	private ImageView RandomImage,SequenceImage,RepeatImage;
	/**
	 * Label sent back to the caller; initView sets it, and each row click replaces it, so it
	 * follows the last row shown as on.
	 */
	private String msg = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_sequence_setting);
        
        ImageButton backButton =(ImageButton)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitSelf();
			}
		});
		
		RandomLayout = (RelativeLayout)findViewById(R.id.RandomLayout);
		SequenceLayout = (RelativeLayout)findViewById(R.id.SequenceLayout);
		RepeatLayout = (RelativeLayout)findViewById(R.id.RepeatLayout);
		
		RandomImage = (ImageView)findViewById(R.id.RandomImage);
		SequenceImage = (ImageView)findViewById(R.id.SequenceImage);
		RepeatImage = (ImageView)findViewById(R.id.RepeatImage);
		
		
		RandomLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				RandomImage.setImageResource(R.drawable.pich_on);
				SequenceImage.setImageResource(R.drawable.pich_off);
				RepeatImage.setImageResource(R.drawable.pich_off);				
				
				// The instance is fetched on each click through the same call initView uses to
				// read the current type.
				ThemeOrder themeorder = ThemeOrder.getThmOrderInstance(SetShowSequenceActivity.this);
				themeorder.setThemeOrderType(ORDER_TYPE.RANDOM, SetShowSequenceActivity.this);
				// Runs once per click, right after the type is set, so clicking the same row again
				// calls it again.
				themeorder.getNextTheme(SetShowSequenceActivity.this);
				SetShowSequenceActivity.this.msg = "随机";
			}
		});
		
		SequenceLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				RandomImage.setImageResource(R.drawable.pich_off);
				SequenceImage.setImageResource(R.drawable.pich_on);
				RepeatImage.setImageResource(R.drawable.pich_off);	
				
				ThemeOrder themeorder = ThemeOrder.getThmOrderInstance(SetShowSequenceActivity.this);
				themeorder.setThemeOrderType(ORDER_TYPE.SEQUENCE, SetShowSequenceActivity.this);
				themeorder.getNextTheme(SetShowSequenceActivity.this);
				SetShowSequenceActivity.this.msg = "按顺序";
			}
		});
		
		RepeatLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				RandomImage.setImageResource(R.drawable.pich_off);
				SequenceImage.setImageResource(R.drawable.pich_off);
				RepeatImage.setImageResource(R.drawable.pich_on);

				ThemeOrder themeorder = ThemeOrder.getThmOrderInstance(SetShowSequenceActivity.this);
				// The repeat row maps to ORDER_TYPE.DEFAULT, the case initView reaches through its
				// else branch.
				themeorder.setThemeOrderType(ORDER_TYPE.DEFAULT, SetShowSequenceActivity.this);
				themeorder.getNextTheme(SetShowSequenceActivity.this);
				SetShowSequenceActivity.this.msg = "重复默认";
				
			}
		});
        initView(); 

    }
    
	private void initView() 
	{
		ThemeOrder themeorder;
		

		themeorder = ThemeOrder.getThmOrderInstance(this);
		ORDER_TYPE orderType =  themeorder.getThemeOrderType();
		// Only the matching image is set on here; the other two keep whatever image the layout
		// gives them.
		if(orderType == ORDER_TYPE.RANDOM){
			RandomImage.setImageResource(R.drawable.pich_on);
			msg = "随机";
		}else if(orderType ==  ORDER_TYPE.SEQUENCE){
			SequenceImage.setImageResource(R.drawable.pich_on);
			msg = "按顺序";
		}else{
			RepeatImage.setImageResource(R.drawable.pich_on);
			msg = "重复默认";
		}
		
	}
	
	@Override
	protected void onResume() 
	{
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	public void onBackPressed() 
	{
		exitSelf();
	}
	
	public void exitSelf()
	{
		 Bundle bundle= new Bundle();
	 	 // After onCreate, msg always holds one of the three labels, taken from initView or the
	 	 // latest click.
	 	 bundle.putString("content",msg);
		 Intent mIntent = new Intent();
		 mIntent.putExtras(bundle);
		 SetShowSequenceActivity.this.setResult(RESULT_OK, mIntent);
	     SetShowSequenceActivity.this.finish();		  
	}
	
	
	
}
