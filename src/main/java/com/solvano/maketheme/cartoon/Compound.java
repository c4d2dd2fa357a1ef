/*
 * Picks random drawable resource ids for a head and a body, drawn from a boy set or a girl set
 * fixed by the constructor flag. Each call creates a new Random, so each pick is made on its own.
 */
package com.solvano.maketheme.cartoon;

import java.util.Random;

import com.android.solvano.R;

public class Compound {

	private boolean bboy ;
	public Compound(boolean boyorgirl){
		bboy = boyorgirl;
	}
	
	public int gethead(){
		// roundhead gives 0..15, so ir runs from -1 to 14; the clamp maps both 0 and 1 to index 0,
		// which keeps ir inside the 15-entry arrays.
		int ir = roundhead() -1 ;
		if (ir < 0){
			ir = 0 ;
		}
		int irandhead ;
		if(bboy){
			int[] boyhead= {R.drawable.a11, R.drawable.a11, R.drawable.a11, R.drawable.a11, R.drawable.a11, R.drawable.a11, R.drawable.a11, R.drawable.a11, R.drawable.a11, R.drawable.a11, R.drawable.a11, R.drawable.a11, R.drawable.a11, R.drawable.a11, R.drawable.a11};
			irandhead = boyhead[ir] ;
		}else{
			int[] girlhead = {R.drawable.a12, R.drawable.a12, R.drawable.a12, R.drawable.a12, R.drawable.a12, R.drawable.a12, R.drawable.a12, R.drawable.a12, R.drawable.a12, R.drawable.a12, R.drawable.a12, R.drawable.a12, R.drawable.a12, R.drawable.a12, R.drawable.a12} ;
			irandhead = girlhead[ir] ;
		}
		return irandhead;
	}
	
	int getbody(){
		// roundbody returns 0..3, one index per body image.
		int ir = roundbody() ;
		if (ir < 0){
			ir = 0 ;
		}
		int irandbody ;
		if(bboy){
			int[] boybody= {R.drawable.a3, R.drawable.a4, R.drawable.a5, R.drawable.a6};
			irandbody = boybody[ir];
		}else{
			int[] girlbody = {R.drawable.a7, R.drawable.a8, R.drawable.a9, R.drawable.a10} ;
			irandbody = girlbody[ir] ;
		}
		return irandbody;
	} 
	
	
	private int roundbody(){
		int irand;
		irand = new Random().nextInt(4);
		return irand;
	}
	
	private int roundhead(){
		int irand ;
		Random rand = new Random();
		if(bboy){
			irand= rand.nextInt(16);
		}else{
			irand= rand.nextInt(16);		
		}
		
		return irand;
	}
}
