package com.fenvetix.platform.watch.openmobile;

import com.chinamobile.bluetoothapi.ISEService;
import com.chinamobile.bluetoothapi.ISEService$CallBack;

class LKLB1ICManager$1 implements ISEService$CallBack {

    final LKLB1ICManager manager;
    final LKLSEService.CallBack callback;

    LKLB1ICManager$1(LKLB1ICManager manager, LKLSEService.CallBack callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onServiceConnected(ISEService service) {
        LKLB1ICUtil.wrapSEService(service);
    }

}
