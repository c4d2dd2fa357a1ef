/*
 * Shared set-up for the theme tests. reset() clears the app's singleton fields by reflection,
 * mounts storage, re-initialises the data model and points mConfig.SERVER at a theme server
 * started on first use. localList, downloaded and write lay down the files the screens read, and
 * idleUntil advances the main looper until a condition holds or 20 s of real time pass. open and
 * openController walk from tab 2's grid to the preview of a given theme.
 */
package com.solvano.theme.previewAndEdit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.solvano.R;
import com.solvano.hunter.data.BaseData;
import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.ThemeOrder;
import com.solvano.hunter.utils.mConfig;
import com.solvano.modeldown.manager.ModelDMMode;
import com.solvano.specialEffect.performSan.MEeffct3;
import com.solvano.specialEffect.wj.MEffect0;
import com.solvano.specialEffect.wj.MEffect1;
import com.solvano.specialEffect.wj.MEffect2;
import com.solvano.themedown.manager.DMDataMode;
import com.solvano.ui.activity.MyCollectionActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ThemeServer;

/** Shared test state: fresh singletons, a mounted SD with the app's folders, the theme server; and the wait for background work. */
public class Fixture {
	/**
	 * Started on the first reset and reused by every later one.
	 */
	private static ThemeServer server;

	public static String sd() {
		// The data model's SD root; every path the tests build starts here.
		return DataModel.getMySDCard();
	}

	public static void reset() throws Exception {
		Class<?>[] singletons = { DataModel.class, ThemeOrder.class, MEffect0.class, MEffect1.class, MEffect2.class,
				MEeffct3.class, ModelDMMode.class, DMDataMode.class };
		for (Class<?> c : singletons) {
			// ThemeOrder's singleton field is named themeorder, and the other seven classes use
			// instance. Setting each field to null drops the previous test's objects.
			Field f = c.getDeclaredField(c == ThemeOrder.class ? "themeorder" : "instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DataModel.getInstance().sdFilePath = sd();
		DataModel.getInstance().initSelf();
		mConfig.solvanoContext = RuntimeEnvironment.getApplication();
		if (server == null) {
			server = startServer();
		}
		// Written on every reset, not only when the server starts, so SERVER also carries the port
		// of a server an earlier test started.
		mConfig.SERVER = "http://127.0.0.1:" + server.port() + "/";
	}

	/** The stand-in theme server on a free port, mConfig.SERVER pointing at it. */
	public static ThemeServer startServer() throws IOException {
		// Port 0 lets the server choose a free port, and port() reports the one it chose.
		ThemeServer s = ThemeServer.start(new File("stubs/server/data"), 0);
		mConfig.SERVER = "http://127.0.0.1:" + s.port() + "/";
		return s;
	}

	/** The list file of downloaded themes (local_0.json) naming these server themes, entries as the server lists them. */
	public static void localList(String... tids) {
		// For t01 the entry has tid t01, tname nt01, icon <SERVER>file/theme/t01.png, and four
		// images: bg/bg, opt/answer, the icon, and bg/bg again.
		StringBuilder sb = new StringBuilder("{\"result\":1,\"part\":0,\"theme\":[");
		for (String tid : tids) {
			String dir = mConfig.SERVER + "file/theme/" + tid;
			// A comma goes before every entry except the first, which is detected by the builder
			// still ending in '['.
			sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"tid\":\"").append(tid)
					.append("\",\"tname\":\"n").append(tid).append("\",\"icon\":\"").append(dir).append(".png\",\"image\":[\"")
					.append(dir).append("/bg/bg\",\"").append(dir).append("/opt/answer\",\"").append(dir).append(".png\",\"")
					.append(dir).append("/bg/bg\"]}");
		}
		write(sd() + mConfig.PATH_LOCAL_THEME + "local_0.json", sb.append("]}").toString());
	}

	/** A downloaded theme as the preview leaves it: package, ".info" marker, unzipped folder. */
	public static void downloaded(String tid) throws Exception {
		// The server's unpacked theme folder is copied straight in as the unzipped theme.
		copy(Paths.get("stubs/server/data/theme", tid), Paths.get(sd() + mConfig.PATH_UNZIP_THEME + tid));
		// Both the package file and its .info marker are written beside the unzipped folder, so
		// the theme counts as downloaded.
		write(sd() + mConfig.PATH_THEME_MODEL + tid + ".solvano.theme", "zip");
		write(sd() + mConfig.PATH_THEME_MODEL + tid + ".solvano.theme.info", "1");
	}

	/**
	 * Files.walk visits a folder before its contents, so every directory exists before its files
	 * are copied in. An existing target file makes Files.copy throw.
	 */
	static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				// The relative path is passed to resolve as a string, which works across
				// file-system providers, where resolving a Path from another provider would throw.
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(t);
				} else {
					Files.copy(p, t);
				}
			}
		}
	}

	/** Writes a file, making its folders. */
	public static void write(String path, String text) {
		// getParentFile returns null for a bare file name, which would throw here, so callers pass
		// full paths.
		new File(path).getParentFile().mkdirs();
		FileUtils.writeFile(path, text);
	}

	public static JSONObject json(String path) {
		return JSON.parseObject(FileUtils.readFile(path));
	}

	public static void idleUntil(BooleanSupplier done) {
		// Each round advances the main looper's clock by 100 ms, then sleeps 20 ms of real time so
		// worker threads progress. After 20 s of real time the loop stops, and the assertion fails
		// unless the condition has become true.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** Position of the theme or module with this id in a grid (-1 if absent). */
	public static int indexOf(GridView g, String id) {
		for (int i = 0; i < g.getCount(); i++) {
			// Items are read as ThemeListData or, failing that, cast to ModelListData; any other
			// item type throws ClassCastException.
			BaseData d = (BaseData) g.getAdapter().getItem(i);
			if (id.equals(d instanceof ThemeListData ? ((ThemeListData) d).tid : ((ModelListData) d).tid)) {
				return i;
			}
		}
		return -1;
	}

	/** Tab 2 as the app starts it, a tap on the theme's cell, and the preview that tap starts, shown. */
	public static previewAndEditActivity open(String tid) {
		return openController(tid).get();
	}

	public static ActivityController<previewAndEditActivity> openController(String tid) {
		MyCollectionActivity tab = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		GridView g = tab.findViewById(R.id.localGridView);
		int i = indexOf(g, tid);
		// The view argument is null, and the position is passed as both position and id.
		g.performItemClick(null, i, i);
		Intent next = shadowOf(tab).getNextStartedActivity();
		ActivityController<previewAndEditActivity> c = Robolectric.buildActivity(previewAndEditActivity.class, next).setup();
		// The controller is returned only once the preview's flipper view exists, which happens
		// after its loading.
		idleUntil(() -> c.get().findViewById(R.id.opViewFlipper) != null);
		return c;
	}
}
