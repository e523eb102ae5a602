package com.fenvetix.platform.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.bean.UserBingLastDevice;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LinkStatusManager;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.dao.UserBingLastDeviceDao;
import com.fenvetix.platform.device.DeviceManger.DeviceConnectState;
import com.fenvetix.platform.device.entity.HealthyData;
import com.fenvetix.platform.watch.bean.LKLDeviceInfo;
import com.fenvetix.platform.watch.bean.LKLPersonalInfo;

import java.util.Date;

/**
 * 设备连接 异步调用
 */
class ConnectTask extends ExecutorTask {
    final DeviceManger manager;
    final Device device;
    final Context context;

    ConnectTask(DeviceManger manager, ExecutingHandler handler, Device device, Context context) {
        super(handler);
        this.manager = manager;
        this.device = device;
        this.context = context;
    }

    /**
     * 获取盒子对应信息
     */
    private void fetchDeviceInfo() {
        manager.connectState = DeviceConnectState.STATE_FETCH_KSN;
        LKLDeviceInfo deviceInfo = manager.watchController.getDeviceInfo();
        device.setAppVer(deviceInfo.getValue0());
        device.setProfileVer(deviceInfo.getProfileVer());
        device.setTypeCode(deviceInfo.getTypeCode());
        device.setOrganization(deviceInfo.getOrganization());
        device.setKsn(deviceInfo.getKsn());
        device.setSn(deviceInfo.getSn());
        device.setUserId(ApplicationEx.getInstance().getSession().getUser().getUserId());

        // 记住最后连接设备
        LogUtil.logMessage("Link Trace >>> + dev");
        LklPreferences.getInstance().setString("lastConnectedDevice", deviceInfo.getTypeCode());
    }

    private static void broadcastDevice(String action, Device device) {
        Intent intent = new Intent(action);
        // The Device object travels as an Intent extra, so receivers get it through the extras,
        // not this reference.
        intent.putExtra("device", device);
        ApplicationEx.getInstance().sendBroadcast(intent);
    }

    /**
     * 认证mk
     *
     * @throws BaseException
     */
    private void checkAuthority() throws BaseException {
        if (!device.isAuthorized()) {// 权限认证
            manager.connectState = DeviceConnectState.STATE_AUTHORITY;
            broadcastDevice("com.fenvetix.cardwath.apduexecutor.action.waiting_authority", device);
            if (!manager.watchController.checkDeviceCode("11111111111111111111111111111111")) {
                LogUtil.logMessage("Link Trace >>> + dev");
                broadcastDevice("com.fenvetix.cardwath.apduexecutor.action.authority_fail", device);
                throw new BaseException(context.getResources().getString(R.string.plat_link_018));
            } else {
                broadcastDevice("com.fenvetix.cardwath.apduexecutor.action.authority_success", device);
                //记住已验证过的设备
                device.markAuthorized();
                LogUtil.logMessage("Link Trace >>> + dev");
            }
        } else {
            LogUtil.logMessage("Link Trace >>> + dev");
            broadcastDevice("com.fenvetix.cardwath.apduexecutor.action.authority_success", device);
        }
    }

    //获取seid
    private void bindSeId() {
        String seid = manager.watchController.getDeviceId();
        manager.device.setSeid(seid);
        LogUtil.logMessage("Link Trace >>> + dev");
    }

    //设备环境准备工作
    private void prepareDevice() {
        //设置连接设备前置条件
        LogUtil.logMessage("Link Trace >>> + dev");
        manager.watchController.startOperation();
    }

    //设置设备蓝牙标签
    private void setDeviceLabel() {
        //设置设备标签
        try {
            manager.watchController.setDeviceId("星辰");
            LogUtil.logMessage("Link Trace >>> + dev");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取设备流水号
    private void bindDeviceSerial() {
        String serZal = manager.watchController.getSerialNumber();
        manager.device.setSn(serZal);
        // the row saved at the link holds the serial the records are filed and uploaded under
        manager.device.save();
    }

    //同步基本信息
    private void syncPersonalInfo() {
        // 同步系统时间
        Date date = new Date();
        manager.watchController.setDateTime(date);
        User user = ApplicationEx.getInstance().getSession().getUser();
        String birthday = user.getBirthDay();

        HealthyData data = new HealthyData();
        if (!StringUtil.isEmpty(user.getHeight())
                && !StringUtil.isEmpty(user.getWeight())) {
            // Height and weight strings may carry decimals; they are truncated, so "172.6" becomes
            // 172.
            int height = (int) Double.parseDouble(user.getHeight());
            int weight = (int) Double.parseDouble(user.getWeight());
            LKLPersonalInfo pinfo = new LKLPersonalInfo();
            pinfo.setHeight(height);
            pinfo.setWeight(weight);
            pinfo.setAge(Integer.parseInt(user.getSex()));
            // Keeps the first six digits of the birthday; "1990-05-12" becomes "199005". A value
            // of six characters or fewer gives an empty name.
            if (birthday != null && birthday.length() > 6)
                pinfo.setName(birthday.replaceAll("\\D", "").substring(0,
                        6));
            else
                pinfo.setName("");
            manager.watchController.setPersonalInfo(pinfo);
            LogUtil.logMessage("Link Trace >>> + dev");
        }
    }


    /**
     * Connect sequence: prepare, read device info, authenticate, read firmware and mark connected,
     * then best-effort serial, label, personal info and SE id. Only a failure before the connected
     * step aborts the task.
     */
    @Override
    public void run() {
        try {
            prepareDevice();
            fetchDeviceInfo();//获取设备kski vsn  profile固件信息（版本号相关）
        } catch (Exception e) {
            // A failure here leaves no usable connection, so the link is torn down before
            // returning.
            new StringBuilder("DeviceManager Connect Device :获取设备信息异常 err: ").append(e.getMessage());
            LogUtil.logMessage("Link Trace >>> + dev");
            manager.disconnectAndClear();
            e.getMessage();
            LogUtil.log();
            return;
        }
        try {
            // Authentication runs only when the SE id or KSN is still empty; a device with both
            // set skips it.
            if (TextUtils.isEmpty(device.getSeid()) || TextUtils.isEmpty(device.getKsn())) {
                checkAuthority();
            }
        } catch (Exception e) {
            LogUtil.logMessage("Link Trace >>> + dev");
            // Only the authentication-failure message disconnects; other errors return and leave
            // the link up.
            if (e instanceof BaseException) {
                String errMsg = e.getMessage();
                if (StringUtil.isNotEmpty(errMsg) &&
                        errMsg.equals(context.getResources().getString(R.string.plat_link_018))) {
                    manager.disconnectAndClear();
                }
            }
            e.getMessage();
            LogUtil.log();
            return;
        }

        try {
            String version = manager.watchController.getFirmwareVersion();//获取固件版本

            manager.address = version;
            device.setFirmwareVersion(version);
            device.setUserId(ApplicationEx.getInstance().getSession().getUser().getUserId());
            // The manager adopts this device only here, so it stays unchanged if version reading
            // fails.
            manager.device = device;
            manager.connectState = DeviceConnectState.STATE_CONNECTED;//更新设备连接状态
            //发出连接过设备广播相应通知
            DeviceManger.sendAction("com.fenvetix.cardwath.apduexecutor.action.auto_connected");
            LinkStatusManager.getInstance().setStatus(LinkStatusManager.LINK_STATUS.CONNECTED);//更改链接状态
            manager.device.save();//存储设备信息
            //记忆上一次连接的设备
            User previousUser = ApplicationEx.getInstance().getSession().getUser();
            // Guards a missing user, giving a key like "_pre_watch" with an empty prefix.
            String userId = (previousUser != null) ? previousUser.getUserId() : "";

            LklPreferences.getInstance().setString(String.format("%s_pre_watch", userId),
                    device.getSn());
            // The caller is notified once the link is up, before the optional steps below run.
            postResult(manager.device, null);
            LogUtil.logMessage("Link Trace >>> + dev");

        } catch (Exception e) {
            LogUtil.logMessage("Link Trace >>> + dev");
            manager.disconnectAndClear();
            e.getMessage();
            LogUtil.log();
        }
        // Continue only when a device was set at line 189 or an earlier connection left one on the
        // manager.
        if (manager.device == null) {
            return;
        }
        //设备流水号
        try {
            bindDeviceSerial();
        } catch (Exception e) {
            LogUtil.logMessage("Link Trace >>> + dev");
        }
        // Any failure from here on only sends FETCH_SE_FAIL; the connection stays up.
        try {
            //设置设备lable
            setDeviceLabel();
            //设备基本信息同步
            syncPersonalInfo();
            manager.connectState = DeviceConnectState.STATE_FETCH_SE;
            bindSeId();//获取seid
            UserBingLastDevice userBingLastDevice = new UserBingLastDevice();
            userBingLastDevice.setDeviceId(ApplicationEx.getInstance().getSession().getUser().getMobile());
            // Reads the SE id back through the singleton, which holds the value just set by
            // bindSeId.
            userBingLastDevice.setDeviceName(DeviceManger.getInstance().getDevice().getSeid());
            userBingLastDevice.setLastBindTime(System.currentTimeMillis());

            UserBingLastDeviceDao.getInstance().save(userBingLastDevice);
            DeviceManger.sendAction("com.fenvetix.cardwath.apduexecutor.action.FETCH_SE_SUCCESS");
        } catch (Exception e) {
            e.printStackTrace();
            DeviceManger.sendAction("com.fenvetix.cardwath.apduexecutor.action.FETCH_SE_FAIL");
        } finally {
            // Restores the connect state from the actual link, replacing the intermediate FETCH_SE
            // state.
            if (manager.isConnected()) {
                manager.connectState = DeviceConnectState.STATE_CONNECTED;
            } else {
                manager.connectState = DeviceConnectState.STATE_NONE;
            }
            System.gc();
            if (manager.device != null && Config.isDebug()) {
                Log.e(DeviceManger.logTag,
                        String.format("connectedDevice is %s", manager.device.toString()));
            }
        }
    }
}
