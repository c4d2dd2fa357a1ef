// Stand-in for Umeng's feedback screen: a plain form that calls the app's FeedBackListener and sends nothing anywhere.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.solvano.R;

public class SendFeedback extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_send_feedback);
		if (UMFeedbackService.listener != null) {
			UMFeedbackService.listener.onResetFB(this, UMFeedbackService.contactMap, null);
		}
		findViewById(R.id.umeng_fb_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (UMFeedbackService.listener != null) {
					UMFeedbackService.listener.onSubmitFB(SendFeedback.this);
				}
				finish();
			}
		});
	}
}
