/*
 * Scans for Bluetooth card devices, lists them, and when a row is tapped offers a menu of card and
 * account operations, logging every result to a scrolling console. Each operation goes through
 * openMobileAction, which connects the chosen device when needed. It then runs a task that either
 * drives an APDUExecutor through apduHandler or posts a JSON business request to the configured
 * server. The device field is the single saved record shared by connection, request building and
 * SE ID binding. The static ...For helpers let the package's task and handler classes reach
 * private members.
 */
package com.fenvetix.cardwatch.demo;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvetix.cardwatch.R;
import com.fenvetix.core.http.DefaultHttpResponseHandler;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.cswiper6.bluetooth.CSwiperController;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.APDUExecutor;
import com.fenvetix.platform.device.APDUExecutorHandler;
import com.fenvetix.platform.device.BlueToothScanner;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.SimCardManager;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.CommonRequestParams;
import com.fenvetix.ui.dialog.ProgressDialog;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoFragment extends Fragment implements CSwiperController.CSwiperStateChangedListener,
        CSwiperController.EmvControllerListener, BlueToothScanner.OnSearchCompleteListener {

    /**
     * Bound by DemoFragment$$ViewInjector in onViewCreated and nulled in onDestroyView, so these
     * are null outside that window.
     */
    ListView listView;
    TextView emptyView;
    TextView consoleView;

    /**
     * Created in onActivityCreated, and left null if its constructor throws.
     */
    CSwiperController cswiperController;
    ProgressDialog progressDialog;

    // Accessors used by the helper classes of this fragment
    static JSONObject buildGetInfoRequestFor(DemoFragment fragment, String commandId) {
        return fragment.buildGetInfoRequest(commandId);
    }

    static void unbindDeviceFor(DemoFragment fragment, BluetoothDevice btDevice) {
        fragment.unbindDevice(btDevice);
    }

    static void access$4000(DemoFragment fragment, BluetoothDevice btDevice, Runnable action) {
        fragment.openMobileAction(btDevice, action);
    }

    static void appendConsoleFor(DemoFragment fragment, CharSequence content) {
        fragment.appendConsole(content);
    }

    static void runOnUiFor(DemoFragment fragment, Runnable runnable) {
        fragment.runOnUi(runnable);
    }

    static void sendBusinessRequestFor(DemoFragment fragment, JSONObject jsonObject, IHttpRequestEvents events) {
        fragment.sendBusinessRequest(jsonObject, events);
    }

    static JSONObject buildInfoListRequestFor(DemoFragment fragment, String commandId) {
        return fragment.buildInfoListRequest(commandId);
    }

    /**
     * Creates the dialog lazily and then reuses it, so every show and dismiss in this package acts
     * on the same instance.
     */
    final ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog();
        }
        return progressDialog;
    }

    /**
     * Timestamps the text and appends it under a dashed separator. It writes directly when on the
     * main thread and posts an AppendConsoleTask from any other thread, because views may only be
     * touched on the UI thread.
     */
    private void appendConsole(CharSequence content) {
        // Null or empty text is dropped, so an exception without a message leaves no console
        // entry.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        final String prefix = dateFormat.format(System.currentTimeMillis());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            consoleView.append("\n-------------------\n" + prefix + content);
        } else {
            this.runOnUi(new AppendConsoleTask(this, prefix, content));
        }
    }

    /**
     * Needs the fragment to be attached. getActivity() is null after detach, and the runnable is
     * then dropped.
     */
    private void runOnUi(Runnable runnable) {
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Produces a prefix of year/month/day, then hour:minute:second:millis, followed by " : ", and
     * the logged text comes right after it.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS : ", Locale.CHINA);


    /**
     * The swiper and EMV listener callbacks from here down are all empty; the controller is used
     * in this package by UnbindDeviceTask's unbind call.
     */
    public void onDevicePlugged() {
    }

    public void onDeviceUnplugged() {
    }

    public void onWaitingForCardSwipe() {
    }

    public void onStatusMessage(String message) {
    }

    public void onCardSwipeDetected() {
    }

    public void onDecodingStart() {
    }

    public void onDecodeCompleted(String formatId, String ksn, String tracks, int track1Length, int track2Length, int track3Length, String randomNumber, String maskedPan, String expiryDate, String holderName) {
    }

    public void onCardNumberReceived(String cardNo, String unionPayCardNo, int encryptKey) {
    }

    public void onDecodeError(CSwiperController.DecodeResult decodeResult) {
    }

    public void onInterrupted() {
    }

    public void onTimeout() {
    }

    public void onNoDeviceDetected() {
    }

    public void onRequestOnline(EmvTransController emvTransController, EmvTransInfo emvTransInfo) {
    }

    public void onFallback(EmvTransInfo emvTransInfo) {
    }

    public void onEmvFinished(boolean newTerminal, EmvTransInfo emvTransInfo) {

    }

    @Override
    public void onDeviceReady() {
    }

    @Override
    public void onDeviceInfo(String deviceName, String address, int rssi) {
    }

    @Override
    public void onDecodeResult(CSwiperController.DecodeResult decodeResult) {
    }

    @Override
    public void onPowerOn() {
    }

    @Override
    public void onPowerOff() {
    }

    @Override
    public void onSwipeStart() {
    }

    @Override
    public void onDeviceBusy() {
    }

    @Override
    public void onDeviceIdle() {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onSwipeEnd() {
    }

    @Override
    public void onDeviceClosed() {
    }

    @Override
    public void onTransactionResult(String PAN, String serialNo, String mac, int IcType, int IsSetAid, int icCase, String tractData, String cardInfo, String cardSequence, String AppMode) {
    }

    @Override
    public void onEmvStart(EmvTransController controller, EmvTransInfo transInfo) {
    }

    @Override
    public void onCardInfo(EmvTransInfo transInfo) {
    }

    @Override
    public void onOnlineCardInfo(boolean sign, EmvTransInfo transInfo) {
    }

    @Override
    public void onEmvEnd() {
    }


    /**
     * Keeps the part after the last hyphen when that hyphen is not the first character. "ABC-1234"
     * gives "1234", while "-1234" and "ABC" come back unchanged. A null device name throws
     * NullPointerException at lastIndexOf.
     */
    private static String getShortDeviceName(BluetoothDevice device) {
        String deviceName = device.getName();
        int lastIndexOf = deviceName.lastIndexOf("-");
        if (lastIndexOf > 0) {
            deviceName = deviceName.substring(lastIndexOf + 1);

        }
        DemoFragment.class.getSimpleName();
        return deviceName;
    }

    /**
     * The index comes from the tapped list row and must be valid for devices.
     * OperationDialogListener handles the chosen menu item and carries the tapped device.
     */
    public final void showOperationDialog(int index) {
        final BluetoothDevice device = (BluetoothDevice) this.devices.get(index);
        new AlertDialog.Builder(this.getActivity()).setTitle("选择操作").setItems(
                this.actionNames, new OperationDialogListener(this, device)).create().show();
    }

    /**
     * If DeviceManger reports a connection, the action runs on the UI thread at once without
     * reconnecting, whichever device was tapped.
     */
    private void openMobileAction(BluetoothDevice btDevice,
                                  final Runnable action) {
        if (DeviceManger.getInstance().isConnected()) {
            runOnUi(action);
        } else {
            // 如果不连接，等待连接结果
            boolean dialogShown = false;
            try {
                // Disconnects the shared manager before setting up and starting a new connection.
                deviceManager.disconnect();
                // Rebuilds the saved record only when it is incomplete or holds a different
                // address. The SE ID is cleared, so it must be read again by ReadSeIdTask, and the
                // short device name becomes the serial number.
                if (!this.device.isComplete() || !btDevice.getAddress().equals(this.device.getAddress())) {
                    this.device.setSeid("");
                    this.device.setSn(getShortDeviceName(btDevice));
                    this.device.setName(btDevice.getName());
                    this.device.setAddress(btDevice.getAddress());
                    this.device.setUserId(ApplicationEx.getInstance().getSession().getUser().getUserId());
                }
                getProgressDialog().showDialog(getFragmentManager());
                // The flag makes the catch blocks dismiss the dialog only if showDialog got that
                // far; on the normal path, ConnectDeviceHandler closes it.
                dialogShown = true;
                Log.e("DemoFragment", "DemoFragment invokeOpenMobileAction 走了");
                DeviceManger.getInstance().connectDevice(getActivity(), this.device,
                        new ConnectDeviceHandler(this, action));
            } catch (SecurityException e) {
                // This clause must stay ahead of the general Exception clause, which would
                // otherwise make it unreachable; it logs a permission hint.
                e.printStackTrace();
                appendConsole("Binding not allowed, uses-permission com.chinamobile.bluetoothapi.SMARTCARD?");
                if (dialogShown) {
                    getProgressDialog().dismissAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                appendConsole("Exception: " + e.getMessage());
                if (dialogShown) {
                    getProgressDialog().dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Sends the JSON by POST to the configured server URL, with toast and progress shown. A null
     * events argument falls back to MyHttpEvent, which logs the reply to the console.
     */
    private void sendBusinessRequest(JSONObject jsonObject, IHttpRequestEvents events) {
        BusinessRequest businessRequest = new BusinessRequest(this.getActivity(),
                new DefaultHttpResponseHandler(), false);
        businessRequest.setShowToast(true);
        businessRequest.setUrl(Config.getServerUrl());
        businessRequest.setRequestMethod(HttpRequest.RequestMethod.POST);
        businessRequest.setShowProgress(true);
        businessRequest.getRequestParams().putJson(jsonObject);
        businessRequest.setRequestEvents(events == null ? new DemoFragment$MyHttpEvent(this, (byte) 0) : events);
        businessRequest.execute();
    }

    /**
     * Wraps paging fields in a getInfoListRequest object next to the access token: always page 1
     * with size 10, plus fixed isDownloaded, propertyMark and listOrder values. A JSONException is
     * only printed, and the partly filled object is still returned.
     */
    private JSONObject buildInfoListRequest(String commandId) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonObject1 = new JSONObject();

            jsonObject1.put("commandID", commandId);
            jsonObject1.put("commonType", CommonRequestParams.getCommonType());
            jsonObject1.put("imsi", DeviceUtil.getImsi(getActivity()));
            // Empty until ReadSeIdTask stores an SE ID, and cleared again when openMobileAction
            // switches to another device.
            jsonObject1.put("seID", device.getSeid());
            jsonObject1.put("pageSize", "10");
            jsonObject1.put("pageNumber", "1");
            jsonObject1.put("isDownloaded", "2");
            jsonObject1.put("propertyMark", "1");
            jsonObject1.put("listOrder", "1");

            jsonObject.put("getInfoListRequest", jsonObject1);
            jsonObject.put("_AccessToken", ApplicationEx.getInstance().getSession().getUser().getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds a getInfoRequest for a single application, fixed to the same application ID that
     * runSelectApduFlow uses for commands 100103 and 100104.
     */
    private JSONObject buildGetInfoRequest(String commandId) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonObject1 = new JSONObject();

            jsonObject1.put("commandID", commandId);
            jsonObject1.put("commonType", CommonRequestParams.getCommonType());
            jsonObject1.put("imsi", DeviceUtil.getImsi(getActivity()));
            jsonObject1.put("seID", device.getSeid());
            jsonObject1.put("appAid", "7927201503261044");

            jsonObject.put("getInfoRequest", jsonObject1);
            jsonObject.put("_AccessToken", ApplicationEx.getInstance().getSession().getUser().getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Follows the same wrapper pattern under the key userBindingRequest and adds the session user
     * ID. The list, query and unbind-user tasks all use it and differ only in command ID.
     */
    final JSONObject buildUserBindingRequest(String commandId) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonObject1 = new JSONObject();

            jsonObject1.put("commandID", commandId);
            jsonObject1.put("userID", ApplicationEx.getInstance().getSession().getUser().getUserId());
            jsonObject1.put("commonType", CommonRequestParams.getCommonType());
            jsonObject1.put("imsi", DeviceUtil.getImsi(getActivity()));
            jsonObject1.put("seID", device.getSeid());

            jsonObject.put("userBindingRequest", jsonObject1);
            jsonObject.put("_AccessToken", ApplicationEx.getInstance().getSession().getUser().getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Shared by every executor this fragment starts.
     */
    final APDUExecutorHandler apduHandler = new ApduFlowHandler(this);

    /**
     * Picks the application ID from the command: 100103 and 100104 get one ID, and every other
     * command gets the default. Both branches pass the same fixed third parameter. For example,
     * 100106 falls to the default branch.
     */
    final void runSelectApduFlow(String commandId) {
        final String aid;
        if(commandId.equals("100103") || commandId.equals("100104")){
            aid = "7927201503261044";

        }else{
            aid = "A00000000386980702";
        }
        APDUExecutor apduExecutor = new APDUExecutor();
        apduExecutor.setParams(commandId,
                aid, "D1560001010001600000000100000000");
        apduExecutor.startWithHandler(this.apduHandler);
    }

    /**
     * Unlike runSelectApduFlow, this passes no application ID and sends the session user ID as
     * data, next to the same fixed parameter.
     */
    final void runApduFlow(String commandId) {
        APDUExecutor apduExecutor = new APDUExecutor();
        apduExecutor.setParamsWithData(commandId,
                "D1560001010001600000000100000000", ApplicationEx.getInstance().getSession().getUser().getUserId());
        apduExecutor.startWithHandler(this.apduHandler);
    }

    /**
     * Runs UnbindDeviceTask on a new background thread; its console writes reach the UI through
     * the posting path in appendConsole.
     */
    private void unbindDevice(final BluetoothDevice btDevice) {
        Thread thread = new Thread(new UnbindDeviceTask(this, btDevice));
        thread.start();
    }


    /**
     * Loaded once when the fragment is built, then changed in place by the connection and SE ID
     * steps, which save it.
     */
    final Device device = DeviceDao.getInstance().getDefaultDevice();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_demo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come before the adapter and empty-view setup, because those read the
        // injected fields.
        ButterKnife.inject(this, view);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        // Lets the console scroll once appended lines grow past its height.
        consoleView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The fragment acts as both the state listener and the EMV listener; a failure is
            // logged and leaves the controller null.
            cswiperController = new CSwiperController(getActivity(), this, this);
            appendConsole("CSwiperController init");
        } catch (Exception e) {
            e.printStackTrace();
            appendConsole("Exception: " + e.getMessage());
        }
    }

    private BlueToothScanner scanner;

    /**
     * Starts a search only when none is running. The dialog is shown after startSearch, so a
     * failed start leaves no dialog open, and onSearchComplete dismisses it on the normal path.
     * Any exception from startSearch leads to a request to enable Bluetooth.
     */
    public final void startBluetoothScan() {
        if (scanner == null) {
            scanner = BlueToothScanner.getInstance();
        }
        if (!scanner.isSearching()) {
            try {
                scanner.startSearch(getActivity(), this);
                getProgressDialog().showDialog(getFragmentManager());
            } catch (Exception e) {
                this.startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
            }
        }
    }

    @Override
    public final void onDeviceFound(BluetoothDevice device) {

    }

    /**
     * Replaces the whole list with the scan results and refreshes the adapter, so rows and the
     * positions passed to showOperationDialog match the new list.
     */
    @Override
    public final void onSearchComplete(List btDevices) {
        this.getProgressDialog().dismissAllowingStateLoss();
        this.devices.clear();
        this.devices.addAll(btDevices);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        // Closes the manager's connection when the fragment is destroyed.
        if (deviceManager != null) {
            deviceManager.disconnect();
        }
        super.onDestroy();
    }

    DeviceManger deviceManager = DeviceManger.getInstance();
    SimCardManager simCardManager = SimCardManager.getInstance();

    final DemoFragment$BlueToothDeviceAdapter adapter = new DemoFragment$BlueToothDeviceAdapter(this, (byte) 0);

    /**
     * Raw list of BluetoothDevice items, filled only by onSearchComplete and read by the adapter
     * and by showOperationDialog.
     */
    final List devices = new ArrayList();
    /**
     * Menu labels in display order. OperationDialogListener dispatches on the label text, so a
     * label changed here must still match a case there, or tapping it does nothing.
     */
    final String[] actionNames = new String[] {"物理解绑", "用户设备绑定获取应用列表", "创建安全域", "删除安全域", "应用详情",
            "业务订购", "业务退订", "卡空间信息", "更新安全域的密钥", "锁定应用", "解锁应用", "更新应用",
            "锁定安全域", "解锁安全域", "绑定用户", "解绑用户", "用户绑定关系查询", "用户绑定关系列表", "安全域列表", "已下载列表"};



}
