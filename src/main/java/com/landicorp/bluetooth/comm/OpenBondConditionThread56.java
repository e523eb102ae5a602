/*
 * When started, calls cancel2 on the manager's setupConnectionThread and only after that opens the
 * manager's connectCondition.
 */
package com.landicorp.bluetooth.comm;

class OpenBondConditionThread56 extends Thread {

    final BluetoothCommManager manager;

    OpenBondConditionThread56(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.setupConnectionThread.cancel2();
        manager.connectCondition.open();
    }
}
