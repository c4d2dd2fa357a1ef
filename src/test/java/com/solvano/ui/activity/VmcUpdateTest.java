/*
 * Tests the phone-region database update reached from the settings screen, against a ThemeServer
 * started for each test. The cases are a manual update that downloads a newer database and changes
 * a lookup, a failed download that leaves lookups and the saved date unchanged, and the
 * wrong-region report screen that queues feedback. start() writes a config with updates on and a
 * 2012-01-01 date, then opens vmcUpdateActivity from the intent SetActivity's button starts.
 * region() and startDownloadFromDialog() drive the query screen and the update dialog for the
 * tests.
 */
package com.solvano.ui.activity;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.hunter.android.PhoneService;
import com.solvano.hunter.data.VmcUpdateData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.VmcUpdateModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.theme.previewAndEdit.Fixture;
import com.umeng.fb.SendFeedback;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class VmcUpdateTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ThemeServer server;
	/**
	 * Path of vmcUpdateConfig.json in the SD config folder; start() writes it and the tests read
	 * the saved date back from it.
	 */
	private String vmcConfig;
	private vmcUpdateActivity vmc;

	@Before
	public void start() throws Exception {
		server = Fixture.startServer();
		// The flag is static and startDownloadFromDialog polls it, so a value left by an earlier
		// test in the same class loader is cleared here.
		mConfig.VMC_UPDATEING = false;
		DataModel.getInstance().sdFilePath = DataModel.getMySDCard();
		vmcConfig = DataModel.getInstance().sdFilePath + mConfig.PATH_solvano_CONFIG + "vmcUpdateConfig.json";
		FileUtils.makeDir(DataModel.getInstance().sdFilePath + mConfig.PATH_solvano_CONFIG);
		// Updates switched on and a last update dated 2012-01-01; the failure test expects year
		// 2012 to remain and the success test expects the current year.
		FileUtils.writeFile(vmcConfig, "{\"vmcUpdateSwitch\":\"on\",\"vmcUpdateDate\":{\"year\":2012,\"month\":1,\"day\":1}}");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.mVmcUpdate).performClick();
		// The update screen is built from the very intent SetActivity started after the tap.
		vmc = Robolectric.buildActivity(vmcUpdateActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void manualUpdateDownloadsTheNewerDatabase() {
		// Before any update, the first number resolves and the second does not; the expected
		// unknown text keeps its trailing space.
		assertEquals("北京 中国移动", region("13800138000"));
		assertEquals("未知地区 ", region("18905911234"));

		vmc.findViewById(R.id.ManualUpdate).performClick();
		startDownloadFromDialog("当前版本20120101", "可用版本20120601");
		assertEquals("福州 中国电信", region("18905911234"));
		VmcUpdateData saved = VmcUpdateModel.parseItem(vmcConfig);
		// Only the year of the saved date is compared, against the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), saved.vmcUpdateDate.getYear());

		vmc.findViewById(R.id.ManualUpdate).performClick();
		// A second manual check must end with the latest-version toast, which the test waits for.
		idleUntil(() -> "您的归属地已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedDownloadKeepsTheShippedDatabase() {
		// Sends the update broadcast directly with a durl the server has no file for, so
		// ThemeServer answers 404; dfile names a temporary file in the files folder.
		app.sendBroadcast(new Intent("com.solvano.vmc.updateReceiver").putExtra("durl", mConfig.SERVER + "file/vmc/none.vmc")
				.putExtra("msg", "20120601").putExtra("dfile", app.getFilesDir() + "/tmp.vmc"));
		startDownloadFromDialog("当前版本20120101", "可用版本20120601");
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// The first posted notification must carry the download-failed ticker text.
		assertEquals("手机归属地数据包下载失败！", shadowOf(nm).getAllNotifications().get(0).tickerText);
		assertEquals("未知地区 ", region("18905911234"));
		// The date written by start() stays, so its year is still 2012.
		assertEquals(2012, VmcUpdateModel.parseItem(vmcConfig).vmcUpdateDate.getYear());
	}

	@Test
	public void reportAWrongPlaceOpensTheFeedbackScreenWithTheCodesFields() throws Exception {
		vmc.findViewById(R.id.ReferNum).performClick();
		// The feedback screen is built from the intent the ReferNum tap started.
		SendFeedback fb = Robolectric.buildActivity(SendFeedback.class, shadowOf(vmc).getNextStartedActivity()).setup().get();
		assertEquals("请输入归属地未知或错误的号码：", ((EditText) fb.findViewById(R.id.umeng_fb_content)).getHint().toString());
		((EditText) fb.findViewById(R.id.umeng_fb_content)).setText("18905911234 是福州的号码");
		((EditText) fb.findViewById(R.id.feedback_qq)).setText("12345");
		// Submitting must finish the screen and append one JSON line holding the typed text and
		// the contact's qq entry.
		fb.findViewById(R.id.umeng_fb_submit).performClick();
		assertTrue(fb.isFinishing());
		List<String> queued = Files.readAllLines(new File(app.getFilesDir(), SendFeedback.QUEUE).toPath());
		// The queue file is only ever appended to, so the test checks its last line.
		String last = queued.get(queued.size() - 1);
		assertTrue(last, last.contains("\"text\":\"18905911234 是福州的号码\"") && last.contains("\"qq\":\"12345\""));
		// A second report screen must show the QQ number already filled in.
		vmc.findViewById(R.id.ReferNum).performClick();
		SendFeedback again = Robolectric.buildActivity(SendFeedback.class, shadowOf(vmc).getNextStartedActivity()).setup().get();
		assertEquals("12345", ((EditText) again.findViewById(R.id.feedback_qq)).getText().toString());
	}

	/**
	 * Opens a new query screen from vmcUpdateActivity for each lookup, types the number, taps
	 * search and returns the shown text; getNextStartedActivity takes the intent that the
	 * NumRegionQuery click started.
	 */
	private String region(String number) {
		vmc.findViewById(R.id.NumRegionQuery).performClick();
		NumRegionQueryActivity q = Robolectric.buildActivity(NumRegionQueryActivity.class,
				shadowOf(vmc).getNextStartedActivity()).setup().get();
		((EditText) q.findViewById(R.id.numEdit)).setText(number);
		q.findViewById(R.id.imgSearch).performClick();
		return ((TextView) q.findViewById(R.id.regionShowText)).getText().toString();
	}

	/** The update dialog of vmcUpdateReceiver: checks its texts, taps OK and runs PhoneService until it ends. */
	private void startDownloadFromDialog(String local, String available) {
		// The update dialog is looked for among the views the window manager holds, by its
		// localVmcData child.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		idleUntil(() -> dialog(wm) != null);
		View dlg = dialog(wm);
		assertEquals(local, ((TextView) dlg.findViewById(R.id.localVmcData)).getText().toString());
		assertEquals(available, ((TextView) dlg.findViewById(R.id.upDateMsg)).getText().toString());
		// OK starts PhoneService; the test builds that service with the started intent, runs
		// onStartCommand and then waits for VMC_UPDATEING to become false.
		dlg.findViewById(R.id.positiveButton).performClick();
		Robolectric.buildService(PhoneService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		idleUntil(() -> !mConfig.VMC_UPDATEING);
	}

	/**
	 * Returns the first window view that holds localVmcData, or null while none is shown, which
	 * idleUntil keeps polling.
	 */
	private static View dialog(ShadowWindowManagerImpl wm) {
		for (View v : wm.getViews()) {
			if (v.findViewById(R.id.localVmcData) != null) {
				return v;
			}
		}
		return null;
	}
}
