// Stand-in for the China Mobile Bluetooth SE API (no registry serves it): how the secure element is reached.
package com.chinamobile.bluetoothapi.impl;

public enum SeServiceType {
	BLUETOOTH
}
