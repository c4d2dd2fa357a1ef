/*
 * Checks that ThemeModel.getTheme unpacks a theme zip into the current folder under dataFilePath
 * and that getBackupTheme replaces the current folder with the backup one. The zip is built in
 * memory from a config JSON and an 8000-byte random background from a fixed seed, so the unpacked
 * files are compared byte for byte, and a copy cut to half length must make getTheme return false.
 * The backup test leaves a stale folder in current to show old content goes, and checks that
 * backup keeps its files.
 */
package com.solvano.hunter.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ThemeModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Theme unzip into current/ and the backup restore, through ThemeModel. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
	private static final String CONFIG = "{\"id\":\"t1\",\"name\":\"主题\",\"themetype\":2}";
	private final byte[] bg = new byte[8000];
	private String data;

	@Before
	public void setUp() {
		// Seed 1 gives the same background bytes in every run.
		new Random(1).nextBytes(bg);
		DataModel.getInstance().initDataPath();
		data = DataModel.getInstance().dataFilePath;
		FileUtils.makeDir(data);
	}

	@Test
	public void themePackageUnzipsIntoCurrentAndBrokenOneFails() throws Exception {
		byte[] zip = themeZip();
		String good = data + "t1.solvano.theme";
		write(good, zip);
		assertTrue(ThemeModel.getTheme(good, ThemeModel.THEME_PART_THEME));
		assertEquals(CONFIG, FileUtils.readFile(data + "/current/" + mConfig.FILE_THEME_CONFIG));
		assertArrayEquals(bg, read(data + "/current/bg/bg"));

		String broken = data + "t2.solvano.theme";
		// A zip's central directory sits at its end, so the first half alone cannot be read as a
		// full archive.
		write(broken, Arrays.copyOf(zip, zip.length / 2));
		assertFalse(ThemeModel.getTheme(broken, ThemeModel.THEME_PART_THEME));
	}

	@Test
	public void backupReplacesCurrentFolder() throws Exception {
		FileUtils.makeDir(data + "/backup/bg");
		String config = CONFIG.replace("t1", "t9");
		FileUtils.writeFile(data + "/backup/" + mConfig.FILE_THEME_CONFIG, config);
		write(data + "/backup/bg/bg", bg);
		FileUtils.makeDir(data + "/current/old");
		FileUtils.writeFile(data + "/current/old/stale", "x");

		assertTrue(ThemeModel.getBackupTheme(null, ThemeModel.THEME_PART_THEME));
		assertEquals(config, FileUtils.readFile(data + "/current/" + mConfig.FILE_THEME_CONFIG));
		assertArrayEquals(bg, read(data + "/current/bg/bg"));
		// The stale folder is gone, so the current folder was replaced rather than merged into.
		assertFalse(new File(data + "/current/old").exists());
		assertTrue(new File(data + "/backup/bg/bg").exists());
	}

	private byte[] themeZip() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(out);
		zos.putNextEntry(new ZipEntry(mConfig.FILE_THEME_CONFIG));
		zos.write(CONFIG.getBytes("UTF-8"));
		// A directory entry comes before the file inside it, as a packed folder lists it.
		zos.putNextEntry(new ZipEntry("bg/"));
		zos.putNextEntry(new ZipEntry("bg/bg"));
		zos.write(bg);
		zos.close();
		return out.toByteArray();
	}

	private static void write(String path, byte[] b) throws Exception {
		Files.write(new File(path).toPath(), b);
	}

	private static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}
}
