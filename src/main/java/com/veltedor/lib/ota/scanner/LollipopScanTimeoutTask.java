package com.veltedor.lib.ota.scanner;

/**
 * Timeout implementation for Android 5.0+
 */
final class LollipopScanTimeoutTask implements Runnable {

	private BootloaderScannerLollipop scanner;

	LollipopScanTimeoutTask(BootloaderScannerLollipop scanner) {
		this.scanner = scanner;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(5000);
		} catch (InterruptedException ignored) {
		}
		// After five seconds, or earlier if interrupted, this ends the wait with a null result
		// unless a match already finished the scan.
		if (!scanner.scanDone) {
			scanner.foundAddress = null;
			scanner.scanDone = true;
			synchronized (scanner.lock) {
				scanner.lock.notifyAll();
			}
		}
	}

}
