// Stand-in for the B3 band's device SDK (com.landicorp.lklB3), which no registry serves:
// the connection callback the band stand-in reports to.
package com.landicorp.lklB3;

public interface BluetoothConnectListener {
    void isConnected(boolean result, int reason);
}
