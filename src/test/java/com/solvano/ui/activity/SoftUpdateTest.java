/*
 * Tests the soft-update path against a ThemeServer started before each test. It reuses TabsTest's
 * shadows so the first tab runs a real ThemeActivity, and that tab's update banner must show the
 * server's newInfo. A broadcast from a sender without the update permission must leave that text
 * as it is. Tapping the banner starts DownloadService, whose finished notification opens an
 * install intent for a file equal byte for byte to the package the server serves.
 */
package com.solvano.ui.activity;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.solvano.R;
import com.solvano.hunter.android.DownloadService;
import com.solvano.hunter.android.LoginActiviy;
import com.solvano.hunter.model.ConfigModel;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.mConfig;
import com.solvano.theme.previewAndEdit.Fixture;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ThemeServer;

/** The start's update check shows the server's new version on tab 1; the banner downloads its package. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp", shadows = { TabsTest.RealTabActivity.class, TabsTest.RealTabHost.class,
		TabsTest.RealTabSpec.class, TabsTest.TabActivities.class })
public class SoftUpdateTest {
	// The application that Robolectric's activities and services share; the test reads its started
	// services from it and sends broadcasts through it.
	private final Application app = RuntimeEnvironment.getApplication();
	private ThemeServer server;

	@Before
	public void start() throws Exception {
		server = Fixture.startServer();
		// Clears ConfigModel's static instance, so one left by an earlier test in the same class
		// loader is not reused here.
		ReflectionHelpers.setStaticField(ConfigModel.class, "instance", null);
		DataModel.getInstance().sdFilePath = DataModel.getMySDCard();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void bannerShowsNewVersionAndDownloadsItsPackage() throws Exception {
		// The splash is set up before MainActivity, and MainActivity's current tab activity is
		// then cast to the theme screen.
		Robolectric.buildActivity(LoginActiviy.class).setup();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ThemeActivity themes = (ThemeActivity) main.getLocalActivityManager().getCurrentActivity();
		View banner = themes.findViewById(R.id.softUpdateInfoLayout);
		// Polls with idleUntil until the banner becomes visible, rather than checking once right
		// after setup.
		idleUntil(() -> banner.getVisibility() == View.VISIBLE);
		// Asks the server the same question directly, with timediff=0, to learn the expected
		// newInfo and package url; ThemeServer sends them only when soft.json's version is newer
		// than the version asked about.
		JSONObject answer = JSON.parseObject(new String(get(mConfig.SERVER + "soft/update?version=" + mConfig.softVersion + "&timediff=0"), StandardCharsets.UTF_8));
		assertEquals(answer.getString("newInfo"), ((TextView) themes.findViewById(R.id.newSoftInfoText)).getText().toString());
		// A sender without the app's signature permission, as another app is, names its own package: the banner keeps the server's.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
		shadowOf(app).denyPermissions(mConfig.SOFT_UPDATE_PERMISSION);
		// The URL points at port 1 and a different file name, so if the receiver accepted this
		// intent the banner would read "other" and the next assertion would fail.
		app.sendBroadcast(new Intent("LoginService.softUpdateInfo").putExtra("softDownUrl", "http://127.0.0.1:1/other.apk").putExtra("newInfo", "other"));
		// Runs the main looper so the broadcast is delivered before the text is checked again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(answer.getString("newInfo"), ((TextView) themes.findViewById(R.id.newSoftInfoText)).getText().toString());

		// Empties the started-service queue, so the next started service read below is the one the
		// banner tap starts.
		shadowOf(app).clearStartedServices();
		banner.performClick();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		// startCommand(0, 1) runs onStartCommand with the tapped intent, flags 0 and start id 1.
		DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1).get();
		NotificationManager nm = service.getSystemService(NotificationManager.class);
		// Waits until notification id 10 exists; id 1111 must then be absent, and id 10 must carry
		// the finished ticker text.
		idleUntil(() -> shadowOf(nm).getNotification(10) != null);
		assertNull(shadowOf(nm).getNotification(1111));
		Notification done = shadowOf(nm).getNotification(10);
		assertEquals("软件升级包下载完成，点击进行安装！", done.tickerText);
		// The notification's PendingIntent keeps the install intent; its type must be the Android
		// package MIME type and its data path the downloaded file, which is compared with a second
		// fetch of the server's url.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(get(answer.getString("url")), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	// Reads the whole response body; try-with-resources closes the stream even when reading
	// throws.
	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
