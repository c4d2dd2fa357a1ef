/*
 * Writes two files into the app's private files directory, then closes at once without showing any
 * screen. Each file is produced by FileTool.saveWMC, with kind 1 or 2, and only when it is absent,
 * so an existing copy is left as it is. Resume and pause are forwarded to MobclickAgent for
 * session statistics.
 */
package com.solvano.hunter.ophone.system.start;

import android.app.Activity;
import android.os.Bundle;

import com.solvano.hunter.ophone.tool.FileTool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class TelephoneStartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String sPath = getFilesDir().getPath() + "/meiping.vmc";
		File vmcFile = new File(sPath);
		if (!vmcFile.exists()) {
			FileTool fileTool = new FileTool();
			fileTool.saveWMC(this, sPath, 1);
		}

		sPath = getFilesDir().getPath() + "/vmr" + "solvano" + ".vmr";
		File moduleFile = new File(sPath);
		if (!moduleFile.exists()) {
			FileTool fileTool = new FileTool();
			fileTool.saveWMC(this, sPath, 2);
		}
		finish();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
