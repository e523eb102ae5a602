/*
 * When started, reports progress to activeCallback as frameIndex plus one out of totalFrames, so
 * frameIndex 4 with totalFrames 10 gives onProgress(5, 10); nothing happens if the callback is
 * null.
 */
package com.landicorp.bluetooth.comm;

class IncrementCallbackThread49 extends Thread {

    final BluetoothCommManager manager;

    IncrementCallbackThread49(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.activeCallback != null) {
            int index = manager.frameIndex;
            int total = manager.totalFrames;
            manager.activeCallback.onProgress(index + 1, total);
        }
    }
}
