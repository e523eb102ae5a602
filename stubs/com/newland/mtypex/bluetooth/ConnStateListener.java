// Stand-in for the Newland device SDK (no registry serves it): told when the link state changes.
package com.newland.mtypex.bluetooth;

public interface ConnStateListener {
	void onStateChanged(boolean isConnected, int currentStatus);
}
