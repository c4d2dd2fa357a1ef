package com.solvano.hunter.utils;

import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static com.solvano.theme.previewAndEdit.Fixture.json;
import static com.solvano.theme.previewAndEdit.Fixture.sd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvano.theme.previewAndEdit.Fixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The theme order's rule: after each call getNextTheme puts the order's next theme into localTheme/current. */
@RunWith(RobolectricTestRunner.class)
public class ThemeOrderRulesTest {
	Context app;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Fixture.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("ThemeOrderInfo", Context.MODE_PRIVATE);
		Fixture.localList("a", "b", "c");
		// The list is a, b, c, then the built-in default1 and default2; all are unpacked.
		for (String tid : new String[] { "a", "b", "c", "default1", "default2" }) {
			Fixture.write(sd() + mConfig.PATH_UNZIP_THEME + tid + "/config.json", "{\"id\":\"" + tid + "\"}");
		}
	}

	/** One call ended: the next theme, as localTheme/current holds it once the copy is done. */
	String next(ThemeOrder order) {
		prefs.edit().putInt("previous", -2).commit();
		order.getNextTheme(app);
		idleUntil(() -> prefs.getInt("previous", -2) != -2);
		return json(sd() + mConfig.PATH_LOCAL_THEME + "current/config.json").getString("id");
	}

	@Test
	public void sequenceDefaultAndRandomEachGiveTheirNextTheme() {
		ThemeOrder order = ThemeOrder.getThmOrderInstance(app);
		order.setThemeOrderType(ThemeOrder.ORDER_TYPE.SEQUENCE, app);
		assertEquals("a", next(order));
		assertEquals("b", next(order));
		assertEquals("c", next(order));
		assertEquals("default1", next(order));
		assertEquals("default2", next(order));
		assertEquals("a", next(order));

		order.setThemeOrderType(ThemeOrder.ORDER_TYPE.DEFAULT, app);
		order.setDefaultTheme(app, "c");
		assertEquals("c", next(order));
		assertEquals("c", next(order));

		order.setThemeOrderType(ThemeOrder.ORDER_TYPE.RANDOM, app);
		String last = "c";
		for (int i = 0; i < 6; i++) {
			String now = next(order);
			assertNotEquals(last, now);
			last = now;
		}
	}
}
