// Stand-in for the Umeng feedback service: opens a plain feedback screen (SendFeedback), which keeps each
// feedback in files/umeng_fb_queue.jsonl and sends nothing.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.util.FeedBackListener;

import java.util.Map;

public class UMFeedbackService {
	static Map<String, String> contactMap;
	static FeedBackListener listener;

	public static void setGoBackButtonVisible() {
	}

	public static void openUmengFeedbackSDK(Context context) {
		context.startActivity(new Intent(context, SendFeedback.class));
	}

	public static void setContactMap(Map<String, String> contactMap) {
		UMFeedbackService.contactMap = contactMap;
	}

	public static void setFeedBackListener(FeedBackListener listener) {
		UMFeedbackService.listener = listener;
	}
}
