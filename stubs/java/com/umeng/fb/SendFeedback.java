// Stand-in for Umeng's feedback screen: a plain form that calls the app's FeedBackListener and then keeps what
// is sent as the service would queue it for its server: one JSON line (text, contact map, time) appended to
// files/umeng_fb_queue.jsonl in the app's files folder. Nothing is sent anywhere.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.solvano.R;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class SendFeedback extends Activity {
	public static final String QUEUE = "umeng_fb_queue.jsonl";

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
				keep();
				finish();
			}
		});
	}

	/** The contact map the app set, with the form's QQ field as typed. */
	private void keep() {
		Map<String, String> contact = new LinkedHashMap<String, String>();
		if (UMFeedbackService.contactMap != null) {
			contact.putAll(UMFeedbackService.contactMap);
		}
		contact.put("qq", ((EditText) findViewById(R.id.feedback_qq)).getText().toString());
		JSONObject entry = new JSONObject(true);
		entry.put("text", ((EditText) findViewById(R.id.umeng_fb_content)).getText().toString());
		entry.put("contact", contact);
		entry.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		try (OutputStream out = openFileOutput(QUEUE, MODE_APPEND)) {
			out.write((entry.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
