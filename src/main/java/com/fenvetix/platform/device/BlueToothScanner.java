/*
 * Runs a timed Bluetooth Low Energy scan on one shared instance, collecting devices by address and
 * reporting each device and a final filtered list to a listener. startSearch stores the context,
 * filter flag and timeout; below API 18 it shows a dialog and returns false, otherwise startLeScan
 * takes the adapter, clears earlier results, registers this object as the scan callback and posts
 * it as the timeout Runnable. run ends the scan, whether the timeout fired or stopSearch called
 * it, then updates DeviceManger state and delivers the results. The scanning flag blocks a second
 * scan while one is active.
 */
package com.fenvetix.platform.device;

import android.view.View;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.ui.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 搜索蓝牙设备通扫描工具
 */
@TargetApi(18)
public class BlueToothScanner implements BluetoothAdapter.LeScanCallback, Runnable {

    /**
     * The timeout Runnable (this object) is posted here, so a timed-out scan ends on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Overwritten by every call to the full startSearch overload.
     */
    private boolean filterByFenvetixName = true;
    /**
     * 默认超时
     */
    private long timeoutMillis = 15 * 1000L;
    /**
     * 已发现
     */
    private Map<String, BluetoothDevice> devicesByAddress = new HashMap<String, BluetoothDevice>();
    /**
     * Null until the first scan starts, which is why run checks it before stopping.
     */
    private BluetoothAdapter adapter;
    /**
     * True from startLeScan until run; it blocks overlapping scans and makes stopSearch do nothing
     * while idle.
     */
    private boolean scanning;
    /**
     * Set when a scan starts and cleared in run after results are delivered, unless the context is
     * a finishing activity.
     */
    private OnSearchCompleteListener searchListener;
    private Context context;

    BlueToothScanner(byte b) {
        this();
    }

    private BlueToothScanner() {
    }

    /**
     * The holder class builds the instance on first access, and JVM class initialization makes
     * that happen once.
     */
    public static BlueToothScanner getInstance() {

        return InstanceHolder.instance;
    }

    public final boolean isSearching() {

        return scanning;
    }

    /**
     * Uses filtering and a 15000 ms timeout, and returns true whatever the full overload returns.
     */
    public final boolean startSearch(Context context,
            OnSearchCompleteListener listener) {
        this.context = context;
        startSearch(context, true, 15 * 1000L, listener);
        return true;
    }

    /**
     * 搜索蓝牙
     *
     * @param context          上下文
     * @param isFilter         是否简单过滤,true时,出名称非来拉卡的设备外;
     * @param timeout          超时时间(毫秒)
     * @param searchListener   搜索回调
     * @return 是否已开始搜索
     */
    public final boolean startSearch(Context context,
            boolean isFilter, long timeout,
            OnSearchCompleteListener searchListener) {
        this.context = context;
        // These settings are stored before the API check, so they stay set even when no scan
        // starts.
        filterByFenvetixName = isFilter;
        timeoutMillis = timeout;
        boolean ret = true;
        if(Build.VERSION.SDK_INT < 18) {
            AlertDialog messageDialog = new AlertDialog();
            messageDialog.setTopMessage("温馨提示");
            messageDialog.setMiddleMessage("低功耗蓝牙设备需要Android4.3及以上版本,请升级手机系统版本");
            messageDialog.setButtonTexts(new String[]{"确定"});
            messageDialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
                @Override
                public void onButtonClick(AlertDialog dialog, View alertView, int buttonIndex) {
                    dialog.dismiss();
                }
            });
            // This cast requires the context to be a FragmentActivity.
            messageDialog.show(((FragmentActivity) this.context).getSupportFragmentManager(), null);
            ret = false;
        } else {
            // Returns true even when a scan is already running and this call starts nothing.
            // IllegalStateException from a disabled adapter reaches the caller.
            startLeScan(searchListener);
        }

        return ret;
    }

    /**
     * 开始低功耗蓝牙扫描
     *
     * @param searchListener 搜索回调
     */
    private void startLeScan(
            OnSearchCompleteListener searchListener) {
        BluetoothManager bm = (BluetoothManager) context.
                getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bm.getAdapter();

        if (adapter.isEnabled()) {
            // While a scan is running, the call is ignored, and that scan keeps its own listener
            // and timeout.
            if (!scanning) {
                this.searchListener = searchListener;
                // Clearing here keeps only devices seen during this scan.
                devicesByAddress.clear();
                adapter.startLeScan(this);
                scanning = true;
                // With the default timeout, run fires 15000 ms after this post unless stopSearch
                // ends the scan first.
                handler.postDelayed(this, timeoutMillis);
                //通知设备进入搜索状态
                DeviceManger.getInstance()
                        .setConnectState(DeviceManger.DeviceConnectState.STATE_SEARCH);

                context.sendBroadcast(new Intent("com.fenvetix.cardwath.apduexecutor.action.auto_search"));
            }
        } else {
            throw new IllegalStateException("open blueTooth first plz!");
        }
    }

    @Override
    public void run() {
        // Removing the pending post stops the timeout from running this method a second time after
        // stopSearch has already called it.
        handler.removeCallbacks(this);
        if (adapter != null) {
            adapter.stopLeScan(this);
        }
        scanning = false;
        // For a finishing activity, only the state is reset; the listener is not called, and the
        // context and listener are not cleared.
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            DeviceManger.getInstance()
                    .setConnectState(DeviceManger.DeviceConnectState.STATE_NONE);
        } else {
            // With no listener, neither the done state nor the broadcast is sent.
            if (searchListener != null) {
                DeviceManger.getInstance()
                        .setConnectState(DeviceManger.DeviceConnectState.STATE_SEARCH_DONE);
                ApplicationEx.getInstance().sendBroadcast(
                        new Intent("com.fenvetix.cardwatch.device.action.ACTION_STATE_SEARCH_DONE"));
                searchListener.onSearchComplete(getFilteredDevices());
            }

            context = null;
            searchListener = null;
        }
    }

    /**
     * 停止搜索
     */
    public final void stopSearch() {
        // Does nothing below API 18 or when no scan is running.
        if (Build.VERSION.SDK_INT >= 18) {
            if (scanning) {
                run();
            }
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Keyed by address, so repeated advertisements keep one entry, the latest object.
        // onDeviceFound still fires for every callback, so a listener can see the same device many
        // times.
        devicesByAddress.put(device.getAddress(), device);
        if (searchListener != null) {
            searchListener.onDeviceFound(device);
        }
    }

    /**
     * Devices with a null or empty name are always dropped; with filtering on, only names starting
     * with "lakala" after trim and lowercase (the watch types' codes, WatchType) are kept, e.g.
     * " LAKALAB3-4455" passes.
     */
    private List getFilteredDevices() {
        // The map's values are copied into a new list, and that copy is iterated.
        Collection list = new ArrayList();
        list.addAll(devicesByAddress.values());
        List filtered = new ArrayList();
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            BluetoothDevice d = (BluetoothDevice) iterator.next();
            String name = d.getName();
            if (!TextUtils.isEmpty(name)) {
                if (filterByFenvetixName) {
                    if (name.trim().toLowerCase().startsWith("lakala")) {
                        filtered.add(d);
                    }
                } else {
                    filtered.add(d);
                }
            }
        }

        return filtered;
    }

    private static class InstanceHolder {
        static final BlueToothScanner instance = new BlueToothScanner();
    }

    /**
     * onDeviceFound is called once per scan callback; onSearchComplete is called once when a scan
     * ends, with a raw List of BluetoothDevice.
     */
    public interface OnSearchCompleteListener {

        void onSearchComplete(List searchResult);

        void onDeviceFound(BluetoothDevice device);
    }
}
