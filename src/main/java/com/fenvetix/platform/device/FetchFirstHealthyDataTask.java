package com.fenvetix.platform.device;

import com.fenvetix.platform.device.entity.HealthyData;
import com.fenvetix.platform.watch.bean.LKLPersonalInfo;
import com.newland.mtype.module.common.tlvmsgmanage.PersonalParams;

class FetchFirstHealthyDataTask extends ExecutorTask {
    final DeviceManger manager;

    FetchFirstHealthyDataTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }


    /**
     * 1.从手环获取基本信息 :height weight age
     * 2.生成HealthyData对象
     * 3.缓存到manager
     */
    @Override
    public void run() {
        try {
            LKLPersonalInfo info = manager.watchController.getPersonalInfo();
            PersonalParams param = new PersonalParams();
            param.setHeight(info.getHeight());
            param.setWeight(info.getWeight());
            param.setSex(info.getAge());

        /* 个人基本数据 */
            manager.healthyData = new HealthyData(param);
            postResult(manager.device, manager.healthyData);
        } catch (Exception ex) {
            ex.printStackTrace();
            postError(ex);
        }
    }
}
