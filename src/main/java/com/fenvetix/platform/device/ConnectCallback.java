package com.fenvetix.platform.device;

import android.content.Context;
import android.util.Log;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.platform.watch.listener.LKLDeviceConnectListener;

//设备状态监听  断开 连接
class ConnectCallback implements LKLDeviceConnectListener {
    ConnectCallback(DeviceManger manager, Device device, Context context, ExecutingHandler handler) {
        this.manager = manager;
        this.device = device;
        this.context = context;
        this.handler = handler;
    }


    @Override
    public final void onConnectStateChanged(boolean bool, int code) {

        Log.e(DeviceManger.logTag, "Device isConnected ? result：" + bool + "    code:" + code);


        // This runs for every code, including 1 and 4, so a reconnect starts from a cleared
        // device.
        this.manager.device = null;
        this.manager.resetState();
        DeviceManger.stopFirmwareUpdate();
        switch (code) {
            // Codes 0 and 6 end the attempt as a failure. Only 6 is also counted as a failed
            // connect in statistics.
            case 0:
            case 6:
                this.manager.lastIndex = code;
                LogUtil.logMessage("Link Trace >>>  xju");
                this.manager.connectState = DeviceManger.DeviceConnectState.STATE_NONE;
                //发送广播,设备已经断开
                DeviceManger.sendAction("com.fenvetix.cardwath.apduexecutor.action.auto_disconnected");
                this.manager.postError(this.handler, new IllegalStateException("连接设备失败"));

                if (code == 6) {
                    //连接失败
                    StatisticManager.getInstance();
                    StatisticManager.onEvent("Connect_Watch_Failed");
                    DeviceManger.postIfBluetoothOn("Connect_Watch_Failed", "设备连接失败");
                }

                break;
            // Code 5 is the only path that posts a timeout error rather than a plain error, and it
            // is always counted in statistics.
            case 5:
                this.manager.lastIndex = code;
                LogUtil.logMessage("Link Trace >>>  xju");
                this.manager.connectState = DeviceManger.DeviceConnectState.STATE_NONE;
                //发送广播,设备已经断开
                DeviceManger.sendAction("com.fenvetix.cardwath.apduexecutor.action.auto_disconnected");
                this.manager.postFailure(this.handler, new IllegalStateException("连接设备超时"));

                //连接超时
                StatisticManager.getInstance();
                StatisticManager.onEvent("Connect_Watch_Timeout");
                DeviceManger.postIfBluetoothOn("Connect_Watch_Timeout", "设备连接超时");

                break;

            // Codes 2 and 3 end the attempt like 0, but nothing is recorded in statistics.
            case 2:
            case 3:
                this.manager.lastIndex = code;
                this.manager.connectState = DeviceManger.DeviceConnectState.STATE_NONE;
                //发送广播,设备已经断开
                DeviceManger.sendAction("com.fenvetix.cardwath.apduexecutor.action.auto_disconnected");
                this.manager.postError(this.handler, new IllegalStateException("连接设备失败"));
                break;
            // Codes 1 and 4 trigger a reconnect. If the previous code was also 1 or 4, the
            // reconnect runs only while still in STATE_CONNECTING. This stops repeated drops from
            // stacking up reconnects.
            case 1:
            case 4:

                if (this.manager.lastIndex == 1 || this.manager.lastIndex == 4) {
                    if (this.manager.connectState == DeviceManger.DeviceConnectState.STATE_CONNECTING) {
                        //尝试重连
                        LogUtil.logMessage("Link Trace >>>  xju");
                        //清除手表的seid
                        this.device.setSeid("");
                        // The code is recorded before reconnecting, so the next 1 or 4 sees it and
                        // goes through the STATE_CONNECTING check.
                        this.manager.lastIndex = code;
                        //尝试重连
                        this.manager.enqueueConnect(this.context, this.device, this.handler);
                    }
                } else {
                    LogUtil.logMessage("Link Trace >>>  xju");
                    //清除手表的seid
                    this.device.setSeid("");
                    this.manager.lastIndex = code;
                    //尝试重连
                    this.manager.enqueueConnect(this.context, this.device, this.handler);
                }

                break;

            // Any other code only goes through the reset done above. No error is posted and no
            // broadcast is sent.
            default:
                break;

        }

    }

    final DeviceManger manager;
    final Device device;
    final Context context;
    final ExecutingHandler handler;
}
