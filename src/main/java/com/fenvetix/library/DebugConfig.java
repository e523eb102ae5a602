package com.fenvetix.library;

/**
 * 调试开关
 */
public class DebugConfig {

	/** Release build: debug output off, the database keeps its password. */
	public static final boolean DEBUG = false;
}
