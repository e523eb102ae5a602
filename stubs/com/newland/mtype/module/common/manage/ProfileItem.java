// Stand-in for the Newland device SDK (no registry serves it): one named block of a profile file.
package com.newland.mtype.module.common.manage;

public class ProfileItem {
	private final String name;
	private final String info;

	public ProfileItem(String name, String info) {
		this.name = name;
		this.info = info;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}
}
