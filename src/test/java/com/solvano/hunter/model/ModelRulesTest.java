/*
 * Checks DataModel's key and value store in the app database, and ModelListModel's reading of a
 * server list and its writing and reading of separate files for local and made entries.
 */
package com.solvano.hunter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.mConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dbKeysRoundTripThroughDataModel() {
		Context c = RuntimeEnvironment.getApplication();
		DataModel dm = DataModel.getInstance();
		// The first initDBData fills in the defaults; after the fields are overwritten in memory,
		// a second call loads the saved kcid and themeID back, unknown keys read as null, and the
		// table ends with 7 rows.
		dm.initDBData(c);
		assertEquals("卡徒", DataModel.getDBData(c, mConfig.DB_NAME));
		assertEquals("default1", DataModel.getDBData(c, mConfig.DB_THEMEID));
		DataModel.saveDBData(c, mConfig.DB_KCID, "k1");
		dm.setThemeID(c, "t9");
		DataModel.saveDBData(c, "other", "v");
		dm.kcid = "0";
		dm.themeID = "x";
		dm.initDBData(c);
		assertEquals("k1", dm.kcid);
		assertEquals("t9", dm.themeID);
		assertEquals("v", DataModel.getDBData(c, "other"));
		assertNull(DataModel.getDBData(c, "absent"));
		DBModel db = new DBModel(c);
		assertEquals(7, db.select().getCount());
		db.close();
	}

	@Test
	public void modelListFilesKeepLocalAndMadeApart() throws Exception {
		String d = tmp.getRoot().getPath() + "/";
		ModelListModel m = new ModelListModel(4);
		// The second model entry is empty and is not kept, so Count is 1 while cpage and tpage
		// come from the top level.
		m.DoThing(new ByteArrayInputStream(("{\"result\":1,\"cpage\":2,\"tpage\":3,\"model\":"
				+ "[{\"id\":\"r1\",\"name\":\"n1\",\"downurl\":\"u1\"},{}]}").getBytes("UTF-8")));
		assertEquals(2, m.cpage);
		assertEquals(3, m.tpage);
		assertEquals(1, m.Count());
		assertEquals("u1", m.getModelByID("r1").downurl);

		ModelListData local = m.getModelByID("r1");
		local.setType(0);
		ModelListData made = new ModelListData();
		made.tid = "r2";
		made.setType(4);
		// The local entry r1 gets type 0 and the made entry r2 type 4; each set goes to its own
		// file, and reading both back must restore both types, give r2 the part 4 the lists were
		// made with, and bring back no def_opt_lr entry.
		m.AddData(made, m.Count());
		m.readOptDefault();
		m.writeJson(UrlUtils.getLocalList(d, "local", 4));
		m.writeMakeJson(UrlUtils.getLocalList(d, "make", 4));

		ModelListModel back = new ModelListModel(4);
		back.readLocal(d, "local");
		back.readMake(d, "make");
		assertEquals(2, back.Count());
		assertEquals(0, back.getModelByID("r1").getType());
		assertEquals(4, back.getModelByID("r2").getType());
		assertEquals(4, back.getModelByID("r2").getPart());
		assertNull(back.getModelByID("def_opt_lr"));
	}
}
