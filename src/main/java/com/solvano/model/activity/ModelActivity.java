/*
 * Activity whose onCreate only calls the base class; DeleteModel does nothing.
 */
package com.solvano.model.activity;

import android.app.Activity;
import android.os.Bundle;

public class ModelActivity  extends Activity{

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	public void DeleteModel(){
	}
}
