// Stand-in for the China Mobile Bluetooth SE API (no registry serves it): an error of the smart
// card service, as SmartcardError rethrows it.
package com.chinamobile.bluetoothapi.impl.service;

public class SmartcardException extends Exception {
	public SmartcardException() {
	}

	public SmartcardException(String message) {
		super(message);
	}
}
