package com.solvano.hunter.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip into a folder (created if needed), entries at its root. Both routines throw
 * when the zip is missing, broken or empty, so callers can fall back to the other one.
 */
public class MyZipUtils {

	/** Streams the entries in file order. */
	public static void UnZipFolder(String zipFile, String outDir) throws Exception {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		try {
			int count = 0;
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				extract(entry, zin, outDir);
				count++;
			}
			if (count == 0) {
				throw new IOException("no zip entries in " + zipFile);
			}
		} finally {
			zin.close();
		}
	}

	/** Reads the entries through the zip's central directory. */
	public static void UnZipFolder_EX(String zipFile, String outDir) throws Exception {
		ZipFile zip = new ZipFile(zipFile);
		try {
			if (zip.size() == 0) {
				throw new IOException("no zip entries in " + zipFile);
			}
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				InputStream in = zip.getInputStream(entry);
				try {
					extract(entry, in, outDir);
				} finally {
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	private static void extract(ZipEntry entry, InputStream in, String outDir) throws IOException {
		File out = new File(outDir, entry.getName());
		String root = new File(outDir).getCanonicalPath();
		String path = out.getCanonicalPath();
		if (!path.equals(root) && !path.startsWith(root + File.separator)) {
			throw new IOException("zip entry outside target folder: " + entry.getName());
		}
		if (entry.isDirectory()) {
			out.mkdirs();
			return;
		}
		out.getParentFile().mkdirs();
		FileUtils.copyInputToFile(in, out.getPath());
	}
}
