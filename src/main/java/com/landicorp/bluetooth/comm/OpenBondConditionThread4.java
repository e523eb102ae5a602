/*
 * When started, calls cancel2 on the manager's setupConnectionThread and only afterwards opens the
 * manager's connectCondition.
 */
package com.landicorp.bluetooth.comm;

class OpenBondConditionThread4 extends Thread {

    final BluetoothCommManager manager;

    OpenBondConditionThread4(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.setupConnectionThread.cancel2();
        manager.connectCondition.open();
    }
}
