/*
 * Lets the user pick one of two operation types, held in an OptTypeData that is loaded from a JSON
 * config file under the storage path DataModel provides. onCreate builds that file path, wires the
 * two rows, then calls initView, which loads the saved type or creates a default of 1. Each row
 * click swaps the two check images and changes the type in memory only. Leaving by the back button
 * or back key returns a text label for the chosen type as the activity result. onDestroy then
 * writes the type back to the same file, so the save comes after the result is set.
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
import com.solvano.hunter.data.OptTypeData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.OptTypeModel;
import com.solvano.hunter.utils.mConfig;
import com.umeng.analytics.MobclickAgent;

public class SetOptTypeActivity extends Activity 
{
	private RelativeLayout LRTouchLayout,AETouchLayout;
	private ImageView LRTouchImage,AETouchImage;
	
	/**
	 * Built once in onCreate before initView runs; initView reads from it and onDestroy writes to
	 * it, so both use the same file.
	 */
	private String fileName;
	private OptTypeData optTypeData;  
	
	  

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opt_type_setting);
        
        ImageButton backButton =(ImageButton)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitSelf();
			}
		});
		
		//config fileName
		fileName =  DataModel.getInstance().sdFilePath+mConfig.PATH_solvano_CONFIG+"optTypeConfig.json";
		LRTouchLayout = (RelativeLayout)findViewById(R.id.LRTouchLayout);
		AETouchLayout = (RelativeLayout)findViewById(R.id.AETouchLayout);
		
		LRTouchImage = (ImageView)findViewById(R.id.LRTouchImage);
		AETouchImage = (ImageView)findViewById(R.id.AETouchImage);
		
		
		LRTouchLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Guards clicks that arrive before initView; once initView has run this is never
				// null, since both of its branches assign optTypeData.
				if(null != optTypeData) 
				{
				    AETouchImage.setImageResource(R.drawable.pich_off);
				    LRTouchImage.setImageResource(R.drawable.pich_on);
				    // The left-right row stores 2, and initView shows any value other than 1 as
				    // this row.
				    optTypeData.setOptType(2);
				}
			}
		});
		
		AETouchLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(null != optTypeData) 
				{				    
				    AETouchImage.setImageResource(R.drawable.pich_on);
				    LRTouchImage.setImageResource(R.drawable.pich_off);
				    optTypeData.setOptType(1);
				}
			}
		});
        initView(); 

    }
    
	private void initView() 
	{
		optTypeData = OptTypeModel.parseItem(fileName);
		if(null != optTypeData)
		{
			// Only a stored 1 selects the AE row; 2 or any other value falls through to the else
			// branch.
			if(optTypeData.optType == 1)
			{
			    AETouchImage.setImageResource(R.drawable.pich_on);
			    LRTouchImage.setImageResource(R.drawable.pich_off);
			}
			else
			{
			    AETouchImage.setImageResource(R.drawable.pich_off);
			    LRTouchImage.setImageResource(R.drawable.pich_on);
			}
		}
		else
		{
		    // no saved config yet: default to type 1
		    AETouchImage.setImageResource(R.drawable.pich_on);
		    LRTouchImage.setImageResource(R.drawable.pich_off);
			
			optTypeData = new OptTypeData();
			optTypeData.setOptType(1);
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
	protected void onDestroy() 
	{
		if(null != optTypeData)
		{
			// Clicks change only the in-memory object, so this write is where the chosen type
			// reaches the file read by initView.
			optTypeData.writeJson( fileName);
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() 
	{
		exitSelf();
	}
	
	public void exitSelf()
	{
	     String content; 
	     // Any type other than 1 gets the second label, which matches the image initView chooses
	     // for it.
	     if(optTypeData.optType==1)
	    	content ="上下滑动"; 
	     else
	    	content ="左右滑动";
		
		 Bundle bundle= new Bundle();
	 	 bundle.putString("content",content);
		 Intent mIntent = new Intent();
		 mIntent.putExtras(bundle);
		 SetOptTypeActivity.this.setResult(RESULT_OK, mIntent);
	     SetOptTypeActivity.this.finish();		  
	}

	
	
}
