package com.veltedor.lib.ota.scanner;

/**
 * Finds the watch once it restarts in its boot loader, which advertises either under its own
 * address or under the next higher one.
 */
public interface BootloaderScanner {
	String findDevice(String target);
}
