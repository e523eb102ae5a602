// Stand-in for the veltedor keep-alive runtime's file helper: where its native daemon lives.
package com.veltedor.lib.service;

public class FileUtils {
	public static String getPath() {
		return System.getProperty("java.io.tmpdir") + "/veltedor-daemon";
	}
}
