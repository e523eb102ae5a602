package com.fenvetix.platform.device;

import com.fenvetix.platform.device.entity.HealthyData;
import com.fenvetix.platform.watch.bean.LKLPersonalInfo;

class SyncFirstHealthyDataTask extends ExecutorTask {
    final DeviceManger manager;
    final HealthyData data;

    SyncFirstHealthyDataTask(DeviceManger manager, ExecutingHandler handler,
                    HealthyData data) {
        super(handler);
        this.manager = manager;
        this.data = data;
    }


    @Override
    public void run() {
        try {
            LKLPersonalInfo info = new LKLPersonalInfo();
            info.setHeight(data.getHeight());
            info.setWeight(data.getWeight());
            info.setAge(data.getSex());
            info.setName(data.getName() == null ? "" : data.getName());

            manager.watchController.setPersonalInfo(info);
            manager.healthyData = data;
            postResult(manager.device, true);
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }
}
