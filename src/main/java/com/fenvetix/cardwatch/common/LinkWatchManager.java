package com.fenvetix.cardwatch.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.BlueToothScanner;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接手环：搜索附近的手环，找到绑定的手环就连接它，并把搜索结果告诉界面。
 */
public class LinkWatchManager {

    /** 搜索结果：没有可用手环 / 找到绑定的手环 / 只找到别的手环 */
    public enum SEARCH_LIST_STATUS {
        NO_USABLE_SET, HAS_USABLE_SET, HAS_OTHER_SET
    }

    public enum SportGetStatus {
        GET_SUCCESS, GET_FAILED
    }

    public enum SleepGetStatus {
        GET_SUCCESS, GET_FAILED
    }

    /** 搜索与连接过程的监听，按需覆盖 */
    public static abstract class LinkWatchListener {
        public void onSearchStart() {
        }

        public void onDeviceFound(BluetoothDevice device) {
        }

        public void onSearchFinished(SEARCH_LIST_STATUS status) {
        }

        public void onSearchFailed() {
        }

        public void onLinkFailed() {
        }

        public void onTimeout() {
        }
    }

    public interface SearchListener {
        void handle(SEARCH_LIST_STATUS status);
    }

    public interface OnErrorListener {
        void onError(Object obj);
    }

    private static final long SEARCH_TIMEOUT = 15 * 1000L;

    private LinkWatchListener listener;
    private SearchListener searchListener;
    private SEARCH_LIST_STATUS searchListStatus;
    private List<Device> searchResult = new ArrayList<Device>();
    private SportGetStatus sportGetStatus = SportGetStatus.GET_SUCCESS;
    private SleepGetStatus sleepGetStatus = SleepGetStatus.GET_SUCCESS;
    private boolean autoConnecting;
    private boolean reconnecting;

    private static class InstanceHolder {
        static final LinkWatchManager instance = new LinkWatchManager();
    }

    public static LinkWatchManager getInstance() {
        return InstanceHolder.instance;
    }

    /** 手环已连上 */
    public static boolean isLinked() {
        return DeviceManger.getInstance().isConnected();
    }

    /** 蓝牙已打开且手环已连上 */
    public static boolean isConnected(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() && isLinked();
    }

    public final boolean isLinking() {
        return DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_CONNECTING;
    }

    public final boolean isAutoConnecting() {
        return autoConnecting;
    }

    public final boolean isReconnecting() {
        return reconnecting;
    }

    /** 连接仍在时为true：此时读取失败是数据错误，而不是因为断开 */
    public final boolean checkLinkState() {
        return isLinked();
    }

    public final SEARCH_LIST_STATUS getSearchListStatus() {
        return searchListStatus;
    }

    public final SportGetStatus getSportGetStatus() {
        return sportGetStatus;
    }

    public final void setSportGetStatus(SportGetStatus status) {
        sportGetStatus = status;
    }

    public final SleepGetStatus getSleepGetStatus() {
        return sleepGetStatus;
    }

    public final void setSleepGetStatus(SleepGetStatus status) {
        sleepGetStatus = status;
    }

    public final void setLinkWatchListener(LinkWatchListener listener) {
        this.listener = listener;
    }

    public final void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /** 只保留名称是手环的蓝牙设备 */
    public static List<Device> filterDevices(List bluetoothDevices) {
        List<Device> devices = new ArrayList<Device>();
        for (Device device : toDevices(bluetoothDevices)) {
            if (StringUtil.isNotEmpty(device.getName()) && device.getName().toLowerCase().startsWith("lakala")) {
                devices.add(device);
            }
        }
        return devices;
    }

    public static List<Device> toDevices(List bluetoothDevices) {
        List<Device> devices = new ArrayList<Device>();
        if (bluetoothDevices != null) {
            for (Object item : bluetoothDevices) {
                Device device = toDevice((BluetoothDevice) item);
                if (!devices.contains(device)) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    public static Device toDevice(BluetoothDevice bluetoothDevice) {
        Device device = new Device();
        device.setName(bluetoothDevice.getName());
        device.setAddress(bluetoothDevice.getAddress());
        return device;
    }

    /**
     * 搜索手环：找到绑定的手环时连接它（HAS_USABLE_SET），只找到别的手环时为HAS_OTHER_SET，什么都没找到时为NO_USABLE_SET。
     */
    public final void startSearch(final Context context) {
        final LinkWatchListener current = listener;
        if (current != null) {
            current.onSearchStart();
        }
        boolean started = BlueToothScanner.getInstance().startSearch(context, true, SEARCH_TIMEOUT,
                new BlueToothScanner.OnSearchCompleteListener() {
                    @Override
                    public void onSearchComplete(List searchResult) {
                        onSearchResult(context, filterDevices(searchResult));
                    }

                    @Override
                    public void onDeviceFound(BluetoothDevice device) {
                        if (current != null) {
                            current.onDeviceFound(device);
                        }
                    }
                });
        if (!started && current != null) {
            current.onSearchFailed();
        }
    }

    final void onSearchResult(Context context, List<Device> found) {
        searchResult = found;
        Device bound = DeviceDao.getInstance().getDefaultDevice();
        Device usable = null;
        if (bound != null) {
            for (Device device : found) {
                if (device.getAddress() != null && device.getAddress().equalsIgnoreCase(bound.getAddress())) {
                    usable = bound;
                }
            }
        }
        if (usable != null) {
            searchListStatus = SEARCH_LIST_STATUS.HAS_USABLE_SET;
            connect(context, usable);
        } else {
            searchListStatus = found.isEmpty() ? SEARCH_LIST_STATUS.NO_USABLE_SET : SEARCH_LIST_STATUS.HAS_OTHER_SET;
        }
        if (listener != null) {
            listener.onSearchFinished(searchListStatus);
        }
        if (searchListener != null) {
            searchListener.handle(searchListStatus);
        }
    }

    /** 列出上次搜索到的手环，点选一个就连接它 */
    public final void openSearchList(final Activity activity) {
        final List<Device> devices = new ArrayList<Device>(searchResult);
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            Device device = devices.get(i);
            names[i] = StringUtil.isNotEmpty(device.getName()) ? device.getName() : device.getAddress();
        }
        new AlertDialog.Builder(activity).setTitle(R.string.device_connect_device)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connect(activity.getApplicationContext(), devices.get(which));
                    }
                }).show();
    }

    private void connect(Context context, Device device) {
        autoConnecting = true;
        DeviceManger.getInstance().connectDevice(context, device, new ExecutingHandler() {
            @Override
            public void onSuccess(Device connected, Object result) {
                autoConnecting = false;
            }

            @Override
            public void onFailure(Exception e) {
                autoConnecting = false;
                if (listener != null) {
                    listener.onLinkFailed();
                }
            }

            @Override
            public void onError(Exception e) {
                onFailure(e);
            }
        });
    }

    /** 扫描指定时间，找到的设备逐个交给监听（不连接） */
    public final void startScan(Context context, boolean filter, long timeout) {
        final LinkWatchListener current = listener;
        BlueToothScanner.getInstance().startSearch(context, filter, timeout, new BlueToothScanner.OnSearchCompleteListener() {
            @Override
            public void onSearchComplete(List searchResult) {
                if (current != null) {
                    current.onSearchFinished(searchResult == null || searchResult.isEmpty()
                            ? SEARCH_LIST_STATUS.NO_USABLE_SET : SEARCH_LIST_STATUS.HAS_OTHER_SET);
                }
            }

            @Override
            public void onDeviceFound(BluetoothDevice device) {
                if (current != null) {
                    current.onDeviceFound(device);
                }
            }
        });
    }

    public final void stopScan(Context context) {
        BlueToothScanner.getInstance().stopSearch();
    }

    /** 同步手环的心率、运动和睡眠数据：读出手环上的运动和睡眠记录存库，两者存好后再与服务器同步 */
    public final void syncDeviceData(final Context context, final String userId, final String terminalId,
                                     final SearchListener done, final OnErrorListener error) {
        if (!isLinked()) {
            if (error != null) {
                error.onError(null);
            }
            return;
        }
        SynchronizeWatchManager manager = SynchronizeWatchManager.getInstance();
        manager.setDataListener(new SynchronizeWatchManager.SynchronizeDataListener() {
            @Override
            public void onSuccess() {
                if (done != null) {
                    done.handle(searchListStatus);
                }
            }

            @Override
            public void onFailed() {
                if (error != null) {
                    error.onError(null);
                }
            }

            @Override
            public void onHeartRateFinished() {
            }
        });
        manager.setSaveCallBack(new SynchronizeWatchManager.SaveDataCallBack() {
            @Override
            public void onSaveSuccess() {
            }

            @Override
            public void onSaveFailed() {
                if (error != null) {
                    error.onError(null);
                }
            }
        });
        // a new round: a save left from the last one must not count when only the sleep records are read
        manager.sportSaved = false;
        manager.sleepSaved = false;
        manager.startSync(context, userId, terminalId);
        DeviceManger.getInstance().queueOpG(new ExecutingHandler() {
            @Override
            public void onSuccess(Device device, Object sports) {
                sportGetStatus = SportGetStatus.GET_SUCCESS;
                readSleepRecords(context, userId, terminalId, (List) sports, error);
            }

            @Override
            public void onFailure(Exception e) {
                sportGetStatus = SportGetStatus.GET_FAILED;
                readSleepRecords(context, userId, terminalId, null, error);
            }
        });
    }

    /** 读出手环上的睡眠记录，再把运动和睡眠记录交给SynchronizeWatchManager存库；两者都没读到时同步失败 */
    private void readSleepRecords(final Context context, final String userId, final String terminalId,
                                  final List sports, final OnErrorListener error) {
        final SynchronizeWatchManager manager = SynchronizeWatchManager.getInstance();
        DeviceManger.getInstance().queueOpM(new ExecutingHandler() {
            @Override
            public void onSuccess(Device device, Object sleeps) {
                sleepGetStatus = SleepGetStatus.GET_SUCCESS;
                if (sports != null) {
                    manager.syncRecords(context, userId, terminalId, sports);
                }
                manager.uploadRecords(context, userId, terminalId, (List) sleeps);
            }

            @Override
            public void onFailure(Exception e) {
                sleepGetStatus = SleepGetStatus.GET_FAILED;
                if (sports != null) {
                    manager.syncRecords(context, userId, terminalId, sports);
                } else if (error != null) {
                    error.onError(null);
                }
            }
        });
    }

    /** 上传手机计步的数据 */
    public final void syncPhoneData(Context context, String userId, String terminalId, final SearchListener done,
                                    final OnErrorListener error) {
        SynchronizeMobileManager manager = SynchronizeMobileManager.getInstance();
        manager.setSynchronizeDataListener(new SynchronizeMobileManager.SynchronizeDataListener() {
            @Override
            public void onSuccess() {
                if (done != null) {
                    done.handle(searchListStatus);
                }
            }

            @Override
            public void onFailure() {
                if (error != null) {
                    error.onError(null);
                }
            }
        });
        manager.startSync(context, userId, terminalId);
    }
}
