/*
 * Runs one process-wide flow that connects a card device and binds it to the session user, and
 * reports each stage to a single registered ConnectStatListener. connectDevice is the entry point.
 * Without a link it checks the platform and Bluetooth, then starts a search. With a link it checks
 * the device, reads the SEID if it is missing, then sends a binding request through TSMApi. The
 * HTTP result is posted to a main-looper handler, which records requestDone, cardBound and the
 * bind flag and calls connectDevice again. That call then reports onConnected or shows a confirm
 * dialog whose confirm button runs an APDU bind. The shared fields device, context, requestDone
 * and cardBound carry state between these calls, and reset clears the two flags.
 */
package com.fenvetix.cardwatch.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.CardAndTokenInitActivity;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.cardwatch.common.LinkWatchManager.LinkWatchListener;
import com.fenvetix.cardwatch.common.LinkWatchManager.SEARCH_LIST_STATUS;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.bean.UserBingLastDevice;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LinkStatusManager;
import com.fenvetix.platform.dao.CardPackageDao;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.dao.UserBingLastDeviceDao;
import com.fenvetix.platform.device.APDUExecutor;
import com.fenvetix.platform.device.APDUExecutorHandler;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.DeviceManger.DeviceConnectState;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.platform.tsm.TSMApi;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog.AlertDialogDelegate;

import org.json.JSONObject;

/**
 * Most calls use getListener() without a null check, so a listener has to be set before
 * connectDevice or checkConnectable runs.
 */
public class CardConnectInfoManager {

    /**
     * Holder idiom: the single instance is built when getInstance first touches this class, and
     * class loading makes that happen once across threads.
     */
    private static class InstanceHolder {
        public static final CardConnectInfoManager instance = new CardConnectInfoManager();
    }
    
    /**
     * Callers here pass a string resource as the first argument and a second resource or 0 as the
     * second. As the index they pass 0 while searching, 1 while connecting, 2 or 3 while reading
     * or requesting, and 10 when the flow stops.
     */
    public interface ConnectStatListener {
        abstract void onStatusChanged(int millisInFuture, int countNumberResID, boolean cancel, int index, boolean enabled);

	/**
	 * Called when a linked device is found bound, either right after the binding response or after
	 * a successful APDU bind.
	 */
	void onConnected();
    }
    
    /**
     * The device being handled: taken from DeviceManger in connectDevice and updated and saved by
     * the SEID, handler and APDU callbacks.
     */
    Device device;
    /**
     * Last context given to connectDevice or sendCardInfoRequest. The callbacks re-enter
     * connectDevice with it, and it is cast to Activity and FragmentActivity, so it has to be such
     * an activity.
     */
    Context context;
    /**
     * Read once at construction and used only for the Bluetooth isEnabled check.
     */
    private BluetoothAdapter bluetoothAdapter;
    
    private CardConnectInfoManager() {
        super();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }
    
    private ConnectStatListener listener;
    /**
     * cardInitCode is the instruction sent by requestCardInfo; fallbackCode is what the confirm
     * button passes to bindCardByApdu as its seid argument.
     */
    final private String cardInitCode = "100124";
    final private String fallbackCode = "100117";
    /**
     * Message code for the binding result; it is a compile-time constant so the handler can use it
     * as a case label.
     */
    private final int bindSuccessMessage = 80;
    /**
     * Value from the binding response; the handler treats "0" as not bound and any other value as
     * bound.
     */
    String bindingRelation = "";
    /**
     * requestDone turns true once a binding response has been handled and sends the next
     * connectDevice call down the bound-or-dialog branch; an APDU failure sets it back to false.
     */
    boolean requestDone = false;
    boolean cardBound = false;
    
    public final ConnectStatListener getListener() {
        return listener;
    }

    public final void setListener(ConnectStatListener listener) {
        this.listener = listener;
    }

    public static CardConnectInfoManager getInstance() {
        return InstanceHolder.instance;
    }
    
    /**
     * Clears both flags so the next connectDevice sends a fresh binding request instead of reusing
     * the last answer.
     */
    public final void reset() {
        requestDone = false;
        cardBound = false;
    }
    
    public final void connectDevice(Context context) {
        this.context = context;
        // A true result means the current connection state has been reported and nothing more
        // should happen now.
        if (checkConnectable(this.context)) {
            return;
        }
        if (LinkWatchManager.getInstance().isLinked()) {
            device = DeviceManger.getInstance().getDevice();
            // A device from this organization stops the flow with a status and sends no request.
            if ("ChinaMobile_JXNC".equals(device.getOrganization())) {
                getListener().onStatusChanged(R.string.card_connect_info_manager_text_1, 0, true,
                        10, false);
                return;
            }
            // Without flag 10 the flow stops, and the cached card package for the user's mobile
            // number is deleted.
            if (!DeviceManger.getInstance().hasFlag(10)) {
                getListener().onStatusChanged(R.string.card_connect_info_manager_text_2, 0, true,
                        10, false);
                CardPackageDao.getInstance().deleteCache(
                        ApplicationEx.getInstance().getSession().getUser().getMobile());
                return;
            }
            // With no SEID, fetchState reads it; the success path stores it and calls
            // connectDevice again, which then reaches the else branch below.
            if (!StringUtil.isNotEmpty(device.getSeid())) {
                getListener().onStatusChanged(R.string.card_connect_info_manager_text_3, 0, false,
                        2, false);
                DeviceManger.getInstance().fetchState(new ExecutingHandler() {
                    // Saves the fetched SEID on the device and records a last-bind entry keyed by
                    // the user's mobile with the current time before calling connectDevice again.
                    private void onCardBound(Device device, String promptsUrl) {
                        super.onSuccess(device, promptsUrl);
                        CardConnectInfoManager.this.device.setSeid(promptsUrl);
                        CardConnectInfoManager.this.device.save();
                        UserBingLastDevice currentDevice = new UserBingLastDevice();
                        currentDevice.setDeviceId(ApplicationEx.getInstance().getSession().getUser().getMobile());
                        currentDevice.setDeviceName(DeviceManger.getInstance().getDevice().getSeid());
                        currentDevice.setLastBindTime(System.currentTimeMillis());
                        UserBingLastDeviceDao.getInstance().save(currentDevice);
                        CardConnectInfoManager.this.connectDevice(CardConnectInfoManager.this.context);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        super.onFailure(error);
                        // A read failure stops the flow with a button text, shows a toast and logs
                        // a statistic event.
                        getListener().onStatusChanged(R.string.card_connect_info_manager_text_4,
                                R.string.card_and_token_init_activity_text_3,
                                true, 10, true);
                        ToastUtil.show(CardConnectInfoManager.this.context, R.string.card_connect_info_manager_text_5);
                        StatisticManager.getInstance();
                        StatisticManager.onEvent("CardLife_ReadCard_Failed");
                    }

                    @Override
                    public void onSuccess(Device device, Object promptsUrl) {
                        onCardBound(device, (String)promptsUrl);
                    }

                } );

            } else {
                // Reached after the handler stored a result. If not bound, the user is asked to
                // confirm an APDU bind; if bound, onConnected is reported.
                if (requestDone) {
                    if (!cardBound) {
                        getListener().onStatusChanged(R.string.card_connect_info_manager_text_6, 0, false,
                                2, false);
                        if (context != null)
                            showBindConfirmDialog(context);
                    } else
                        if (getListener() != null)
                            getListener().onConnected();
                } else {
                    // When watchReady is false, a binding request goes out with the device SEID.
                    // The reply comes back through messageHandler, which calls this method again
                    // with requestDone true. When watchReady is true, the request is skipped.
                    if (!HomeActivity.watchReady) {
                        getListener().onStatusChanged(R.string.card_connect_info_manager_text_3, 0, false,
                                3, false);
                        device = DeviceManger.getInstance().getDevice();
                        getListener().onStatusChanged(R.string.card_connect_info_manager_text_7, 0, false,
                                3, false);
                        requestCardInfo(context, device.getSeid());
                    }
                    else {
                        if (getListener() != null)
                            getListener().onConnected();
                    }
                }
            }
        } else {
            // API level 18 is where Android's Bluetooth LE APIs first appear, so older systems
            // stop here.
            if (Build.VERSION.SDK_INT < 18) {
                getListener().onStatusChanged(R.string.card_connect_info_manager_text_8, 0, false,
                        10, false);
                ToastUtil.show(context, R.string.card_connect_info_manager_text_8);
                return;
            }
            // With Bluetooth off, the system enable prompt is started with request code 201;
            // context must be an Activity for this cast.
            if (!bluetoothAdapter.isEnabled()) {
                getListener().onStatusChanged(R.string.card_connect_info_manager_text_9,
                        R.string.card_connect_info_manager_text_10, true,
                        10, true);
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) context).startActivityForResult(enableBtIntent,
                        201);
                return;
            }
            // Otherwise the search status is reported and a device search begins.
            getListener().onStatusChanged(R.string.card_connect_info_manager_text_11, 0, false, 0, false);
            startLinkSearch(context);
        }
    }

    // Returns true when the connect flow has to stop at the current state.
    public final boolean checkConnectable(Context context) {
        DeviceManger manager = DeviceManger.getInstance();
        if (LinkWatchManager.getInstance().isLinked()) {
            if (manager.getConnectState() == DeviceConnectState.STATE_CONNECTING) {
                getListener().onStatusChanged(R.string.card_connect_info_manager_text_12, 0, false, 1, false);
                ToastUtil.show(context, R.string.card_connect_info_manager_text_12);
                return true;
            }
            else if (manager.getConnectState() == DeviceConnectState.STATE_CONNECTED) {
                return false;
            }
        } else {
            if (Build.VERSION.SDK_INT < 18) {
                ToastUtil.show(context, R.string.card_connect_info_manager_text_8);
                getListener().onStatusChanged(R.string.card_connect_info_manager_text_8, 0, false, 10, false);
                return true;
            }
            // STATE_NONE only reports a status and does not return, so the link-status check below
            // can report a second status.
            if (manager.getConnectState() == DeviceConnectState.STATE_NONE)
                getListener().onStatusChanged(R.string.card_connect_info_manager_text_9, R.string.card_connect_info_manager_text_10, true, 
                        10, true);
            
            if (manager.getConnectState() == DeviceConnectState.STATE_SEARCH) {
                getListener().onStatusChanged(R.string.card_connect_info_manager_text_11, 0, false, 0, false);
                return true;
            }
            if (manager.getConnectState() == DeviceConnectState.STATE_SEARCH_DONE) {
                LinkWatchManager lwm = LinkWatchManager.getInstance();
                if (lwm.getSearchListStatus() == LinkWatchManager.SEARCH_LIST_STATUS.HAS_OTHER_SET
                        || lwm.getSearchListStatus() == LinkWatchManager.SEARCH_LIST_STATUS.HAS_USABLE_SET) {
                    getListener().onStatusChanged(R.string.card_connect_info_manager_text_9, R.string.card_connect_info_manager_text_10, true,
                            10, true);
                    // The search list is opened only while CardAndTokenInitActivity is resumed,
                    // but the state is still reset either way.
                    if (CardAndTokenInitActivity.resumed) {
                        lwm.openSearchList((Activity) context);
                    }
                    // Resetting to STATE_NONE keeps the same finished search from being handled
                    // twice on the next call.
                    DeviceManger.getInstance().setConnectState(DeviceConnectState.STATE_NONE);
                    return true;
                }
                else if (lwm.getSearchListStatus() == LinkWatchManager.SEARCH_LIST_STATUS.NO_USABLE_SET) {
                    getListener().onStatusChanged(R.string.card_connect_info_manager_text_13, R.string.card_and_token_init_activity_text_3, true, 10, true);
                    return false;
                }
                
                return false;
            }
            if (manager.getConnectState() == DeviceConnectState.STATE_CONNECTING) {
                getListener().onStatusChanged(R.string.card_connect_info_manager_text_12, 0, false, 1, false);
                return true;
            }
            // A disconnected or never-connected link is reported as stopped, unless an automatic
            // reconnect is running.
            if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.DISCONNECT
                    || LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.NO_CONNECT) {
                if (!LinkWatchManager.getInstance().isAutoConnecting())
                    getListener().onStatusChanged(R.string.card_connect_info_manager_text_14,
                            R.string.card_and_token_init_activity_text_3,
                            true, 10, true);
            }
            
        }
        return false;
    }
    
    /**
     * Registers a new listener on the LinkWatchManager singleton, replacing any earlier one, then
     * starts the search. When the search finishes, listed devices reset the connect state to
     * STATE_NONE, and no usable device shows a toast plus a stopping status.
     */
    private void startLinkSearch(final Context context) {
        LinkWatchManager manager = LinkWatchManager.getInstance();
        LinkWatchListener listener = new LinkWatchListener() {

            @Override
            public void onSearchFinished(SEARCH_LIST_STATUS status) {
                if (status == SEARCH_LIST_STATUS.HAS_OTHER_SET
                        || status == SEARCH_LIST_STATUS.HAS_USABLE_SET) {
                    getListener().onStatusChanged(R.string.card_connect_info_manager_text_9, R.string.card_connect_info_manager_text_10, true, 
                            2, true);
                    DeviceManger.getInstance().setConnectState(DeviceConnectState.STATE_NONE);
                }
                else if (status == SEARCH_LIST_STATUS.NO_USABLE_SET) {
                    ToastUtil.show(context, R.string.card_connect_info_manager_text_15);
                    getListener().onStatusChanged(R.string.card_connect_info_manager_text_16, R.string.card_and_token_init_activity_text_3, true, 10, true);
                }
                // After the search result, a link that is already connecting is also reported as
                // connecting.
                if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.CONNECTING)
                    getListener().onStatusChanged(R.string.card_connect_info_manager_text_12, 0, false, 1, false);
                else if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.CONNECTED)
                    ;
            }

            @Override
            public void onTimeout() {
                // A search timeout ends the flow with a stopping status and a button text.
                getListener().onStatusChanged(R.string.card_connect_info_manager_text_17, R.string.card_and_token_init_activity_text_3, true, 10, true);
            }
        };
        manager.setLinkWatchListener(listener);
        manager.startSearch(context);
    }
    
    /**
     * Success stores bindingRelation and posts the result to messageHandler. Failure clears
     * watchReady and reports a stopping status without calling connectDevice again.
     */
    private class CardInfoRequestEvents extends IHttpRequestEvents {
        
        private int bindMessage = bindSuccessMessage;
        
        public CardInfoRequestEvents() {
            super();
        }

        @Override
        public void onSuccess(HttpRequest request) {
            super.onSuccess(request);
            // The response data is cast straight to JSONObject; optString returns "" when the
            // field is absent.
            JSONObject json = (JSONObject) request.getResponse().getData();
            if (bindMessage == bindSuccessMessage)
                bindingRelation = json.optString("bindingRelation");
            Log.e("绑定成功", "sendMessageCode");
            // The handler runs on the main looper, so the state update and the connectDevice call
            // that follows happen on the UI thread.
            messageHandler.sendEmptyMessage(bindMessage);
            
        }

        @Override
        public void onFailure(HttpRequest request, BaseException e) {
            super.onFailure(request, e);
            
            // Clearing watchReady makes the next connectDevice send the binding request again
            // instead of reporting onConnected.
            HomeActivity.watchReady = false;
            getListener().onStatusChanged(R.string.card_connect_info_manager_text_18, R.string.card_and_token_init_activity_text_3, true, 10, true);
            Log.e("绑定失败", "aaaaa");
        }
    }
    
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
      
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);
            switch (message.what) {
            case bindSuccessMessage: {
                requestDone = true;
                // Any value but "0" counts as bound, including "" when the field was missing. For
                // example, "1" leads the next connectDevice to call onConnected, while "0" leads
                // it to show the confirm dialog.
                cardBound = !bindingRelation.equals("0");
                HomeActivity.watchReady = !bindingRelation.equals("0");
                // The bind flag is only written back to the device when bindingRelation is not
                // empty.
                if (StringUtil.isNotEmpty(bindingRelation)) {
                    device.setBindFlag(bindingRelation);
                    DeviceDao.getInstance().saveDevice(device);
                }
                // This call goes back through checkConnectable and the linked branch, now with
                // requestDone true.
                if (context != null)
                    connectDevice(context); } break;
            default:
                break;
            }
        }
        
    };
    
    /**
     * Sends the binding request with cardInitCode as the TSM instruction.
     */
    private void requestCardInfo(Context context, String sn) {
            sendCardInfoRequest(context, cardInitCode, sn);
    }

    /**
     * The serial number is sent only when a device is linked, otherwise "". The user id comes from
     * the session, and execute hands the result to a new CardInfoRequestEvents.
     */
    private void sendCardInfoRequest(Context context, String TsmInstruction, String seid) {
        this.context = context;
        String sn = LinkWatchManager.getInstance().isLinked() ? DeviceManger.getInstance().getDevice().getSn() : "";

        TSMApi.buildUserBindingRequest(context, TsmInstruction,
                seid, sn,
                ApplicationEx.getInstance().getSession().getUser().getUserId(),
                new CardInfoRequestEvents()).execute();
    }
    
    /**
     * Shows the bind confirmation. The user name in it is the first non-empty value among alias,
     * customer name and mobile. context must be a FragmentActivity for the dialog to be shown.
     */
    private void showBindConfirmDialog(final Context context) {
        AlertDialog alert = new AlertDialog();

        User user = ApplicationEx.getInstance().getSession().getUser();
        String key = user.getUserAlias();
        if (StringUtil.isEmpty(key)) {
            key =  user.getCustomerName();
            if (StringUtil.isEmpty(key)) {
                key = user.getMobile();
            }
        }
        alert.setTopMessage((context.getResources().getString(R.string.card_connect_info_manager_text_19)));
        alert.setMiddleMessage(String.format(context.getResources().getString(R.string.card_connect_info_manager_text_20), key));
        alert.setButtonTexts(new String[] {
                context.getResources().getString(R.string.card_connect_info_manager_text_21),
                context.getResources().getString(R.string.card_connect_info_manager_text_22)
        });
        alert.setDelegate(new AlertDialogDelegate() {

            @Override
            public void onButtonClick(AlertDialog alertDialog, View contentView,
                    int btnIndex) {
                // Button 0 ends the flow with a stopping status; button 1 closes the dialog and
                // starts the APDU bind.
                switch (btnIndex) {
                case 0: {
                    //点击取消
                    getListener().onStatusChanged(R.string.card_connect_info_manager_text_23, R.string.card_and_token_init_activity_text_3, true, 10, true);
                    alertDialog.dismiss();
                }
                    break;
                case 1: {
                    //点击确认
                    alertDialog.dismiss();
                    bindCardByApdu(context, fallbackCode);
                }
                    break;
                }
            }

        });
        alert.showDialog(((FragmentActivity) context).getSupportFragmentManager());
    }
    
    /**
     * An empty seid returns without any listener call. Otherwise an APDU executor runs with a
     * fixed hex string and the user id. Success marks the card bound, saves bind flag "1", reports
     * onConnected and shows a toast.
     */
    final void bindCardByApdu(final Context context, String seid) {
        if (!StringUtil.isEmpty(seid)) {
            APDUExecutor executor = new APDUExecutor();
            executor.setParamsWithData(seid,
                    "D1560001420001600000000100000000",
                    ApplicationEx.getInstance().getSession().getUser().getUserId());
            executor.startWithHandler(new APDUExecutorHandler() {

                @Override
                public void onFailed(APDUExecutor executor, Exception error) {
                    getListener().onStatusChanged(R.string.card_connect_info_manager_text_23, R.string.card_and_token_init_activity_text_3, true, 10, true);
                    // Clearing requestDone makes the next connectDevice send the binding request
                    // again rather than go straight back to this dialog.
                    requestDone = false;
                }

                @Override
                public void onFinished(APDUExecutor executor) {
                }

                @Override
                public void onProgress(APDUExecutor executor, int progress) {
                }

                @Override
                public void onStarted(APDUExecutor executor) {
                }

                @Override
                public void onSuccess(APDUExecutor executor) {
                    cardBound = true;
                    device.setBindFlag("1");
                    DeviceDao.getInstance().saveDevice(device);
                    if (getListener() != null)
                        getListener().onConnected();
                    ToastUtil.show(context, R.string.card_connect_info_manager_text_24);
                }

            });
        }
    }

    
}
