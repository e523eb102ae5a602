package com.fenvetix.cardwatch.aidl;

import android.os.RemoteException;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.LinkStatusManager;
import com.fenvetix.platform.device.ExecutingHandler;

class LKLDeviceService$3 extends ExecutingHandler {

    final LKLDeviceService service;

    LKLDeviceService$3(LKLDeviceService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onSuccess(Device device, Object obj) {
        super.onSuccess(device, obj);
        LogUtil.log();
        if (device != null) {
            device.save();
            LinkStatusManager.getInstance().setStatus(LinkStatusManager.LINK_STATUS.CONNECTED);

            try {
                if (service.callback != null) {
                    service.callback.onConnectionResult(1, true);
                }
                return;
            } catch (RemoteException remoteexception) {
                remoteexception.getMessage();
            }
            LogUtil.log();
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        LogUtil.log();
        if (service.callback != null) {
            try {
                service.callback.onConnectionResult(1, false);
                return;
            } catch (RemoteException remoteexception) {
                exception.getMessage();
            }
            LogUtil.log();
        }
    }

    @Override
    public final void onError(Exception exception) {
        super.onError(exception);
        if (service.callback != null) {
            try {
                service.callback.onConnectionResult(1, false);
                return;
            } catch (RemoteException remoteexception) {
                exception.getMessage();
            }
            LogUtil.log();
        }
    }
}
