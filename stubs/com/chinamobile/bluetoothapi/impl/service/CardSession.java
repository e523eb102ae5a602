// Stand-in for the China Mobile Bluetooth SE API (no registry serves it): a session that a
// CardReader opens on its card, found by its handle.
package com.chinamobile.bluetoothapi.impl.service;

public interface CardSession {
}
