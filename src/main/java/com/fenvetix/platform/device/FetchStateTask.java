package com.fenvetix.platform.device;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.device.DeviceManger.DeviceConnectState;

class FetchStateTask extends ExecutorTask {
    final DeviceManger manager;

    FetchStateTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }


    @Override
    public void run() {
        try {
            manager.connectState = DeviceConnectState.STATE_FETCH_SE;
            String seid = manager.watchController.getDeviceId();
            if (!StringUtil.isEmpty(seid)) {
                manager.device.setSeid(seid);
                DeviceManger.sendAction("com.fenvetix.cardwath.apduexecutor.action.FETCH_SE_SUCCESS");
                postResult(manager.device, seid);
            } else {
                throw new Exception("fetch seId failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            DeviceManger.sendAction("com.fenvetix.cardwath.apduexecutor.action.FETCH_SE_FAIL");
            postError(e);
        } finally {
            // Always leaves FETCH_SE, whether the read succeeded or not, falling back to the
            // actual link state.
            if (manager.isConnected()) {
                manager.connectState = DeviceConnectState.STATE_CONNECTED;
            } else {
                manager.connectState = DeviceConnectState.STATE_NONE;
            }
            System.gc();
        }
    }

}
