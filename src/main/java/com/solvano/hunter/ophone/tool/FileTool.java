package com.solvano.hunter.ophone.tool;

import android.content.Context;

import com.android.solvano.R;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.Utils;

import java.io.InputStream;

public class FileTool {
	/**
	 * Writes a bundled data file to path. Type 1 is the number-location database (raw resource
	 * solvano). The app bundles no data for type 2 (the .vmr file), so nothing is written for it.
	 * Errors are swallowed.
	 */
	public void saveWMC(Context ctx, String path, int type) {
		if (type != 1) {
			return;
		}
		InputStream in = null;
		try {
			in = ctx.getResources().openRawResource(R.raw.solvano);
			FileUtils.copyInputToFile(in, path);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(in);
		}
	}
}
