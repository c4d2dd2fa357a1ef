/*
 * A date-change broadcast on Wi-Fi, with the update switch on and the last update date far in the
 * past, must post a notice whose tap opens LoginActiviy. The test starts the stub theme server
 * from Fixture, writes the update config under the SD config folder and marks Wi-Fi connected on
 * the ConnectivityManager shadow before sending the broadcast.
 */
package com.solvano.hunter.android;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.theme.previewAndEdit.Fixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class DateChangeReceiverTest {

	@Test
	public void dateChangeOnWifiLongAfterTheLastUpdatePostsTheUpdateNotice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ThemeServer server = Fixture.startServer();
		DataModel.getInstance().sdFilePath = DataModel.getMySDCard();
		String dir = DataModel.getInstance().sdFilePath + mConfig.PATH_solvano_CONFIG;
		FileUtils.makeDir(dir);
		// The switch is "on" and the stored date is long before the test's clock, the two
		// conditions the test's name gives for the notice.
		FileUtils.writeFile(dir + "vmcUpdateConfig.json",
				"{\"vmcUpdateSwitch\":\"on\",\"vmcUpdateDate\":{\"year\":2012,\"month\":1,\"day\":1}}");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));

		app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// The notice is posted asynchronously, so the test polls until any notification exists and
		// stops the server only after that, then reads the one with id 13675.
		idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		server.stop();
		Notification n = shadowOf(nm).getNotification(13675);
		assertEquals(LoginActiviy.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
