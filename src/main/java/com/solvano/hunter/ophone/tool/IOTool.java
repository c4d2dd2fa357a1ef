/*
 * Appends one timestamped line to a fixed log file on external storage, creating the file if
 * needed and silently dropping any I/O failure.
 */
package com.solvano.hunter.ophone.tool;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

public class IOTool {
	public void writes(String value) {

		try {
			String path = "/sdcard/log.txt";
			File myFile = new File(path);

			if (!myFile.exists()) {
				myFile.createNewFile();
			}

			FileWriter fwt = new FileWriter(myFile, true);

			long currTimer = System.currentTimeMillis();

			String sTime = getTimer(currTimer);

			fwt.write(sTime + "   ");
			fwt.write(value);
			fwt.write("\n");

			fwt.flush();
			fwt.close();
		} catch (Exception ex) {
		}

	}

	/**
	 * Formats the time as month-day_hour:minute without zero padding, adding 1 because Calendar
	 * months start at 0; HOUR is the 12-hour field, so 14:07 on 5 March gives "3-5_2:7".
	 */
	private String getTimer(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);

		int iMonth = c.get(Calendar.MONTH);
		int iDay = c.get(Calendar.DAY_OF_MONTH);
		int iHour = c.get(Calendar.HOUR);
		int iMinute = c.get(Calendar.MINUTE);

		String sTimer = String.valueOf(iMonth + 1) + "-" + String.valueOf(iDay)
				+ "_" + String.valueOf(iHour) + ":" + String.valueOf(iMinute);

		return sTimer;
	}

}
