package com.fenvetix.platform.watch.openmobile;

import com.landicorp.android.landibandb3sdk.openmobileapi.SEService;
import com.landicorp.android.landibandb3sdk.openmobileapi.SEServiceCreateCallBack;

class LKLB3ICManager$1 implements SEServiceCreateCallBack {

    final LKLB3ICManager manager;
    final LKLSEService.CallBack callback;

    LKLB3ICManager$1(LKLB3ICManager manager, LKLSEService.CallBack callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void serviceConnected(SEService service) {
        LKLB3ICUtil.wrapSEService(service);
    }
}
