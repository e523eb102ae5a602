package com.fenvetix.platform.device;

import com.fenvetix.platform.device.entity.HealthyData;
import com.fenvetix.platform.watch.bean.LKLPersonalInfo;

class DeviceManger$37 extends ExecutorTask {
    final DeviceManger manager;
    final HealthyData data;

    DeviceManger$37(DeviceManger manager, ExecutingHandler handler,
                    HealthyData paramHealthyData) {
        super(handler);
        this.manager = manager;
        this.data = paramHealthyData;
    }


    @Override
    public void run() {
        try {
            LKLPersonalInfo info = new LKLPersonalInfo();
            info.setHeight(data.getHeight());
            info.setWeight(data.getWeight());
            info.setAge(data.getSex());
            info.setName(data.getName() == null ? "" : data.getName());

            manager.controller.setPersonalInfo(info);
            manager.healthyData = data;
            postResult(manager.device, true);
        } catch (Exception localException) {
            localException.printStackTrace();
            postError(localException);
        }
    }
}
