/*
 * Wraps the JNI native methods for the address database. The constructor sets the database file
 * path under the app's files directory, and sureVmcExist writes the file there through FileTool
 * when it is absent. Callers open a handle with vmcOpenAddrDb, pass it to the version, address and
 * area-code lookups, and release it with vmcCloseAddrDb. Each of those four treats a zero handle
 * as not open and skips the native call.
 */
package com.gardevo.demo;

import android.content.Context;

import com.solvano.hunter.ophone.tool.FileTool;
import com.solvano.hunter.utils.FileUtils;

import java.io.File;

public class NativeManager {

	static {
		// Runs once, when the class is first used, so the library is loaded before any JNI method
		// created in the constructor is called.
		System.loadLibrary("myjni");
	}

	private String vmcPath = null;
	private JNI jni;
	private Context ctx;

	public NativeManager(Context ctx) {
		this.ctx = ctx;
		jni = new JNI();

		if ((ctx != null) && (ctx.getFilesDir() != null)) {
			vmcPath = ctx.getFilesDir().getPath() + File.separator
					+ "solvano.vmc";
		} else {
			// With a null path, sureVmcExist does nothing and openAddrDb is passed null.
			vmcPath = null;
		}
	}

	public void sureVmcExist() {

		if (vmcPath != null && !FileUtils.fileIsExists(vmcPath)) {
			FileTool filemange = new FileTool();
			filemange.saveWMC(ctx, vmcPath, 1);

		}
	}

	public long vmcOpenAddrDb() {
		sureVmcExist();
		return jni.openAddrDb(vmcPath);
	}

	public String getVmcVersion(long handler) {
		String version = "20120101";
		if (handler != 0) {
			version = jni.getVmcVersion(handler);
			if (version.length() > 2) {
				// Drops the first two characters, so a native result "ab1234" becomes "1234";
				// results of length two or less are returned unchanged.
				version = version.substring(2);
			}

		}
		return version;

	}

	public String vmcGetAddr(long handler, String number) {

		String tmpresult = "";
		String result = "未知";
		if (handler == 0) {
			// A zero handle gives an empty string, whereas a null native result gives the default
			// label set above.
			return tmpresult;
		}
		String addr = jni.getAddr(handler, number);
		// Map the native library's English descriptions to localized labels
		if (addr != null) {
			if (addr.trim().toLowerCase().contains("unknow address"))
				result = "未知地区@";
			else if (addr.trim().toLowerCase().contains("unknow country"))
				result = "未知国家@";
			else if (addr.trim().toLowerCase().contains("china"))
				result = "中国@";
			else if (addr.trim().toLowerCase().contains("short number"))
				result = "短号码@";
			else if (addr.trim().toLowerCase().contains("local number"))
				result = "本地号码@";
			else {
				result = addr;
			}
		}
		return result;
	}

	public int vmcGetAreaCode(long handler, String number) {
		if (handler == 0) {
			return 0;
		}
		int result = jni.getAreaCode(handler, number);
		return result;
	}

	public void vmcCloseAddrDb(long handler) {
		if (handler != 0) {
			jni.closeAddrDb(handler);
		}

	}

}
