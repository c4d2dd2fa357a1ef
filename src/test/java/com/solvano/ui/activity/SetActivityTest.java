/*
 * Tests the settings tab. Before each test, MainActivity is built, tab 3's content intent is read
 * from its spec, and SetActivity is built from that intent. Each test clicks a row and then
 * follows the dialog or started intent it produces: the ring screen, the help page, the share
 * intents, and the feedback queue file.
 */
package com.solvano.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import com.android.solvano.R;
import com.solvano.hunter.android.ContentWebActivity;
import com.solvano.hunter.model.SettingMenuModle;
import com.umeng.fb.SendFeedback;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
	private SetActivity set;

	/** Robolectric's TabHost starts no tab content, so tab 3's activity is started from its spec's intent. */
	@Before
	public void openTab3() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost.TabSpec tab3 = shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_ITEM_3);
		Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tab3)).getContentAsIntent();
		set = (SetActivity) Robolectric.buildActivity(SetActivity.class, content).setup().get();
	}

	@Test
	public void tab3ShowsMenuRowsAndTheRingRowOpensTheRingSwitch() {
		// Every id listed by SettingMenuModle must be on screen.
		for (int id : SettingMenuModle.getInstance().ids) {
			assertTrue(set.findViewById(id).isShown());
		}
		set.findViewById(R.id.mRingingOptimize).performClick();
		// The ring row starts its screen for a result, so the for-result queue is checked.
		IntentForResult started = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(RingActivity.class.getName(), started.intent.getComponent().getClassName());
	}

	@Test
	public void aboutOpensHelpPage() {
		set.findViewById(R.id.mAboutLiuDing).performClick();
		// About opens a dialog. Its help entry starts ContentWebActivity through the application,
		// so the application's queue is read.
		ShadowDialog.getLatestDialog().findViewById(R.id.textHelp).performClick();
		Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ContentWebActivity web = Robolectric.buildActivity(ContentWebActivity.class, help).setup().get();
		// The page is loaded with loadDataWithBaseURL, so its HTML is read back from that call.
		String page = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("使用帮助"));
	}

	@Test
	public void shareRowsSendTheAppsText() {
		set.findViewById(R.id.mShare).performClick();
		// The SMS share sends ACTION_SENDTO with an "sms_body" extra that contains the app's name.
		ShadowDialog.getLatestDialog().findViewById(R.id.msgShareButton).performClick();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(set.getString(R.string.app_name)));
		set.findViewById(R.id.mShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.otherShare).performClick();
		// The other share starts an outer intent that carries the real ACTION_SEND intent in
		// EXTRA_INTENT. Its EXTRA_TEXT must match the SMS body.
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(sms.getStringExtra("sms_body"), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void suggestionIsKeptWithItsQq() throws Exception {
		set.findViewById(R.id.mSuggest).performClick();
		// The feedback screen is built from the intent the suggest row started.
		SendFeedback fb = Robolectric.buildActivity(SendFeedback.class, shadowOf(set).getNextStartedActivity()).setup().get();
		((EditText) fb.findViewById(R.id.umeng_fb_content)).setText("希望增加更多卡通主题");
		((EditText) fb.findViewById(R.id.feedback_qq)).setText("10001");
		fb.findViewById(R.id.umeng_fb_submit).performClick();
		// Submitting appends one line to the queue file in the files dir. The last line must hold
		// both the text and the qq fields as JSON.
		List<String> queued = Files.readAllLines(new File(set.getFilesDir(), SendFeedback.QUEUE).toPath());
		String last = queued.get(queued.size() - 1);
		assertTrue(last, last.contains("\"text\":\"希望增加更多卡通主题\"") && last.contains("\"qq\":\"10001\""));
	}
}
