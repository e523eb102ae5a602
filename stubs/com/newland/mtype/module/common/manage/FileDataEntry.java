// Stand-in for the Newland device SDK (no registry serves it): one file named in a file-operation answer.
package com.newland.mtype.module.common.manage;

public class FileDataEntry {
	private final int nameLength;
	private final String name;

	public FileDataEntry(int nameLength, String name) {
		this.nameLength = nameLength;
		this.name = name;
	}

	public int getFileNameLen() {
		return nameLength;
	}

	public String getFileName() {
		return name;
	}
}
