/*
 * Appends debug output to files in the LogOfSwipJar folder on external storage. logString writes
 * tagged text lines to StringLog.txt, and logBytes writes raw bytes to a named file. Each call
 * opens, writes and closes its file, and IO failures are silently dropped.
 */
package com.fenvetix.cswiper5.util;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class LogFile {
	private static String logDirName = new String("LogOfSwipJar");

	public static void logString(String tag, String s) {
		writeLine("StringLog.txt", tag, s);
	}

	private static void writeLine(String filename, String tag, String line) {
		File sdCardDir = Environment.getExternalStorageDirectory();
		File sdFileDir = new File(sdCardDir.getPath() + File.separator
				+ logDirName);
		File sdFileName = new File(sdCardDir.getPath() + File.separator
				+ logDirName + File.separator + filename);

		// createNewFile runs only when the folder was just made; the append-mode writer creates a
		// missing file anyway.
		if (!sdFileDir.exists()) {
			sdFileDir.mkdirs();
			try {
				sdFileName.createNewFile();
			} catch (IOException e) {
			}
		}
		try {
			FileWriter wr = new FileWriter(sdFileName, true);
			// For example, tag "A" and line "x" append [A] : x followed by CRLF.
			line = "[" + tag + "] : " + line + "\r\n";
			wr.write(line);
			wr.close();
		} catch (IOException e) {
		}
	}

	public static void logBytes(String filename, byte[] bytes) {
		writeBytes(filename, bytes);
	}

	private static void writeBytes(String filename, byte[] bytes) {
		File sdCardDir = Environment.getExternalStorageDirectory();
		File sdFileDir = new File(sdCardDir.getPath() + File.separator
				+ logDirName);
		File sdFileName = new File(sdCardDir.getPath() + File.separator
				+ logDirName + File.separator + filename);
		if (!sdFileDir.exists()) {
			sdFileDir.mkdirs();
			try {
				sdFileName.createNewFile();
			} catch (IOException e) {
			}
		}
		try {
			DataOutputStream dis = new DataOutputStream(
					new BufferedOutputStream(new FileOutputStream(sdFileName,
							true)));
			dis.write(bytes);
			dis.close();
		} catch (Exception e) {
		}
	}
}
