/*
 * Starts the app the way a launcher would and saves a PNG of each screen it reaches. The test runs
 * the theme server on the port of mConfig.SERVER and resolves the launcher activity from the
 * manifest. It starts that activity, then polls every 100 ms for up to ten seconds until it starts
 * the next one. The test assembles the tab host itself: it adds each tab's indicator to the
 * widget, starts each tab's content activity, and puts that activity's decor view into the tab
 * content before each capture.
 */
package com.solvano.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.solvano.hunter.utils.mConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ThemeServer;

/**
 * The app's start under its host: the stand-in theme server runs, the launcher activity that the
 * manifest names is started as Android starts it, the main looper is idled past the splash into the
 * main screen, and each screen shown is saved as target/start-*.png.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		URI server = URI.create(mConfig.SERVER);
		// The server listens on the port taken from the configured SERVER URL, so the app's own
		// address reaches it.
		ThemeServer.start(new File("stubs/server/data"), server.getPort());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		// Takes the first match. If the manifest declares no launcher activity, the list is empty
		// and get(0) throws; NEW_TASK mirrors a launch from outside any task.
		launch.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity splash = start(launch);
		save(splash, "splash");
		Intent next = null;
		// Real time passes between idles so that work off the main thread can post back. If
		// nothing starts within 10 s, next stays null and start(next) throws.
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		Activity main = start(next);
		save(main, "main");
		// the host's TabHost and LocalActivityManager part: the indicators, and each tab's content
		// activity resumed with its window's view inside the tab content
		TabHost tabs = ((TabActivity) main).getTabHost();
		TabWidget widget = main.findViewById(android.R.id.tabs);
		List<TabHost.TabSpec> specs = new ArrayList<>();
		// This loop exits only when getCurrentTabSpec throws IndexOutOfBoundsException for an
		// index past the last tab.
		for (int i = 0; ; i++) {
			tabs.setCurrentTab(i);
			try {
				specs.add(shadowOf(tabs).getCurrentTabSpec());
			} catch (IndexOutOfBoundsException end) {
				break;
			}
			View indicator = shadowOf(specs.get(i)).getIndicatorAsView();
			// A view can have only one parent, so the indicator is detached before being added to
			// the widget.
			if (indicator.getParent() != null) {
				((ViewGroup) indicator.getParent()).removeView(indicator);
			}
			// Width 0, height MATCH_PARENT (-1) and weight 1 make the indicators share the
			// widget's width equally.
			widget.addView(indicator, new LinearLayout.LayoutParams(0, -1, 1));
		}
		FrameLayout content = main.findViewById(android.R.id.tabcontent);
		for (int i = 0; i < specs.size(); i++) {
			tabs.setCurrentTab(i);
			widget.setCurrentTab(i);
			Intent intent = shadowOf(specs.get(i)).getContentAsIntent();
			// Each tab's activity goes through create, start, postCreate and resume without
			// visible(); its decor view is attached by hand just below.
			Activity tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.create().start().postCreate(null).resume().get();
			content.removeAllViews();
			content.addView(tab.getWindow().getDecorView(), new FrameLayout.LayoutParams(-1, -1));
			// Three seconds of idling let each tab load before it is captured.
			settle(3000);
			save(main, "tab" + (i + 1));
		}
	}

	/**
	 * Builds the activity the intent names, runs it to visible with setup(), then idles for 1.5 s.
	 */
	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		settle(1500);
		return a;
	}

	/**
	 * Idles the main looper about every 100 ms of real time until ms have passed, so work posted
	 * from background threads gets to run.
	 */
	private static void settle(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	private static void save(Activity a, String name) throws Exception {
		View decor = a.getWindow().getDecorView();
		// Sized to the decor view as laid out. A view that was never measured has zero width, and
		// createBitmap throws for that.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// Written into the target folder, which must already exist; try-with-resources closes the
		// stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream(new File("target", "start-" + name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start-" + name + ".png");
	}
}
