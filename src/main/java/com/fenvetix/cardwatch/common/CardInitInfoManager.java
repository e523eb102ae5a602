/*
 * A singleton that drives the card page from a link check through reading the card id, settling
 * the binding state, an optional bind and a completion callback. readCardInfo is the main entry
 * point. It first calls checkLinkStatus, which shows tips and returns true when the caller should
 * stop. When the watch is connected, a missing card id is read and then readCardInfo runs again.
 * An unsettled binding is sent to the server, and the answer comes back through the main-looper
 * handler, which also calls readCardInfo again. The fields device, bindingRelation,
 * bindingChecked, bound, fragment and context are shared by all of these steps, so device must be
 * set by readCardInfo before the handler or verifyCard runs.
 */
package com.fenvetix.cardwatch.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.CardFragment;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LinkStatusManager;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.APDUExecutor;
import com.fenvetix.platform.device.APDUExecutorHandler;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.platform.tsm.TSMApi;
import com.fenvetix.ui.dialog.AlertDialog;

import org.json.JSONObject;

/**
 * 卡初始化信息
 */
public class CardInitInfoManager {
    /**
     * Used as the Message.what value. CardInfoRequestEvents always sets its own what to this
     * value, so the handler only ever receives this case.
     */
    private final int queryMessage = 0x50;

    /**
     * Service code sent with the server binding query.
     */
    private final String queryServiceCode = "100124";
    /**
     * Service code passed to the APDU executor when the user confirms binding.
     */
    private final String bindServiceCode = "100117";
    /**
     * Receives the link and card tips. It may be null, which showTip allows for.
     */
    CardFragment fragment;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Set only in requestCardInfo. The handler checks it for null before running readCardInfo
     * again.
     */
    Context context;

    /**
     * Starts empty. It is filled from the device's bind flag or from the server response, and
     * cleared before a device search.
     */
    String bindingRelation;

    Device device;

    /**
     * bindingChecked means the binding state is settled, and bound is only acted on once it is
     * true. queryBinding sets it only for a bound result. The handler sets it after a server
     * answer, and a failed bind clears it.
     */
    boolean bindingChecked = false;
    boolean bound = false;

    /**
     * Called once the card is known to be bound, or has just been bound.
     */
    InitCallBack callBack;

    /**
     * 接口回调函数
     */
    public interface InitCallBack {

        void onComplete();
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that creation happen once.
     */
    public static CardInitInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CardInitInfoManager() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bindingRelation = "";
    }

    public final void setInitCallBack(InitCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Clears only the two binding flags, so the next readCardInfo checks binding again. The device
     * and bindingRelation are kept.
     */
    public final void reset() {
        bindingChecked = false;
        bound = false;
    }

    /**
     * Only runs the link check, which updates the tip. The card is not read here.
     */
    public final void start(CardFragment fragment, Context context) {
        this.fragment = fragment;
        checkLinkStatus(fragment, context);
    }

    /**
     * Returns true when linking, searching or the OS version blocks further work, and false when
     * the caller may go on. Connected with STATE_CONNECTED gives false. When not connected,
     * STATE_NONE shows the link prompt but falls through to the last branch, which can replace
     * that tip with the disconnect tip.
     */
    private boolean checkLinkStatus(CardFragment fragment, Context context) {
        DeviceManger manger = DeviceManger.getInstance();
        LinkWatchManager linkWatchManager = LinkWatchManager.getInstance();
        if (linkWatchManager.isConnected(context)) {
            if (manger.getConnectState() == DeviceManger.DeviceConnectState.STATE_CONNECTING) {
                showTip(R.string.linking_ring, 0);
                ToastUtil.show(context, R.string.linking_ring);
                return true;
            } else if (manger.getConnectState() == DeviceManger.DeviceConnectState.STATE_CONNECTED) {
                return false;
            } else {
                return false;
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ToastUtil.show(context, R.string.plat_link_012);
                showTip(R.string.plat_link_012, 0);
                return true;
            } else {
                if (manger.getConnectState() == DeviceManger.DeviceConnectState.STATE_NONE) {
                    showTip(R.string.card_link_prompt, R.string.click_to_link);
                }

                if (manger.getConnectState() == DeviceManger.DeviceConnectState.STATE_SEARCH) {
                    showTip(R.string.device_searching, 0);
                    // Marks the fragment as not refreshing while the search runs.
                    fragment.refreshEnabled = false;
                    return true;
                } else if (manger.getConnectState() == DeviceManger.DeviceConnectState.STATE_SEARCH_DONE) {
                    LinkWatchManager manager1 = LinkWatchManager.getInstance();
                    // When the search found devices, the list opens only on tab 2 with window
                    // focus and while the fragment is not refreshing. The state is then set back
                    // to STATE_NONE, so the next check does not take this branch again.
                    if (manager1.getSearchListStatus() == LinkWatchManager.SEARCH_LIST_STATUS.HAS_OTHER_SET || manager1.getSearchListStatus() == LinkWatchManager.SEARCH_LIST_STATUS.HAS_USABLE_SET) {
                        showTip(R.string.card_link_prompt, R.string.click_to_link);
                        if (isHomeReady(context) && ((HomeActivity) context).hasWindowFocus()) {
                            if (fragment != null && !fragment.refreshEnabled) {
                                manager1.openSearchList((Activity) context);
                            }
                        }
                        DeviceManger.getInstance().setConnectState(DeviceManger.DeviceConnectState.STATE_NONE);
                        return true;
                    } else if (manager1.getSearchListStatus() == LinkWatchManager.SEARCH_LIST_STATUS.NO_USABLE_SET) {
                        showTip(R.string.search_no_device, R.string.click_to_retry);
                    }
                    return false;
                } else if (manger.getConnectState() == DeviceManger.DeviceConnectState.STATE_CONNECTING) {
                    showTip(R.string.linking_ring, 0);
                    return true;
                } else if ((LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.DISCONNECT || LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.NO_CONNECT) && !LinkWatchManager.getInstance().isLinking()) {
                    showTip(R.string.device_disconnect, R.string.click_to_retry);
                }
                return false;
            }
        }
    }

    private void showTip(int textRes, int actionRes) {
        if (fragment != null) {
            fragment.showLinkError(textRes, actionRes);
        }
    }


    /**
     * Casts context to HomeActivity, so callers must pass that activity. It is true when the
     * current tab index equals 2.
     */
    private static boolean isHomeReady(Context context) {
        return ((HomeActivity) context).getCurrentTab() == 2;
    }

    /**
     * 读取卡片信息
     */
    public final void readCardInfo(final CardFragment fragment, final Context context) {
        this.fragment = fragment;
        if (fragment != null) {
            // loaded is cleared at the start. In this method it is set to true only when Bluetooth
            // is off.
            fragment.loaded = false;
        }
        if (!checkLinkStatus(fragment, context)) {
            LinkWatchManager linkWatchManager = LinkWatchManager.getInstance();
            if (linkWatchManager.isConnected(context)) {
                showTip(R.string.card_reading, 0);
                device = DeviceManger.getInstance().getDevice();
                // An empty card id makes the else branch read it from the device first and then
                // call this method again.
                if (StringUtil.isNotEmpty(device.getSeid())) {
                    // queryBinding runs only while the state is unsettled, and it settles the
                    // state only for a bound flag. For example, a saved flag of "1" gives bound
                    // and checked, which leads to the callback. A flag of "0" or an empty flag
                    // leaves the state unchecked, which leads to the server query below.
                    if (!bindingChecked) {
                        bound = queryBinding(device.getSeid());
                        if (bound) {
                            bindingChecked = true;
                        }
                    }
                    if (bindingChecked) {
                        if (!bound) {
                            showTip(R.string.card_binding, 0);
                            // Off tab 2, the user sees only the binding tip. The dialog waits for
                            // a later call made on that tab.
                            if (isHomeReady(context)) {
                                showBindDialog(context);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onComplete();
                            }
                        }
                    } else {
                        device = DeviceManger.getInstance().getDevice();
                        showTip(R.string.card_querying, 0);
                        queryCardInfo(context, device.getSeid());
                    }
                } else {
                    showTip(R.string.card_reading, 0);
                    // On success the read id is stored and saved on the device, and readCardInfo
                    // runs again, now taking the card-id branch.
                    DeviceManger.getInstance().queueOpV(new ExecutingHandler<String>() {
                        @Override
                        public final void onSuccess(Device device, String cardId) {
                            super.onSuccess(device, cardId);
                            CardInitInfoManager.this.device.setSeid(cardId);
                            CardInitInfoManager.this.device.save();
                            readCardInfo(fragment, context);
                        }

                        @Override
                        public final void onError(Exception e) {
                            super.onError(e);
                            showTip(R.string.read_card_failed, R.string.click_to_retry);
                            ToastUtil.show(context, R.string.ring_card_valid);
                            StatisticManager.getInstance().onEvent("CardLife_ReadCard_Failed");
                        }
                    });
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    showTip(R.string.plat_link_012, 0);
                    ToastUtil.show(context, R.string.plat_link_012);
                } else {
                    // With Bluetooth on and no refresh running, a search starts. With it off, the
                    // system enable prompt opens through startActivityForResult, which needs
                    // context to be an Activity.
                    if (bluetoothAdapter.isEnabled() && ! fragment.refreshEnabled) {
                        showTip(R.string.device_searching, 0);
                        searchDevices(context);
                    } else if (!bluetoothAdapter.isEnabled() && ! fragment.refreshEnabled) {
                        fragment.loaded = true;
                        showTip(R.string.card_link_prompt, R.string.click_to_link);
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        ((Activity) context).startActivityForResult(enableBtIntent, 201);
                    }
                }
            }
        }
    }

    private void searchDevices(final Context context) {
        // reset binding state before searching
        bindingChecked = false;
        bound = false;
        bindingRelation = "";

        LinkWatchManager manager = LinkWatchManager.getInstance();
        manager.setLinkWatchListener(new LinkWatchManager.LinkWatchListener() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {

            }

            @Override
            public void onLinkFailed() {
                showTip(R.string.link_ring_failed, R.string.click_to_retry);
            }

            @Override
            public void onSearchFinished(LinkWatchManager.SEARCH_LIST_STATUS searchListStatus) {
                // Found devices give a link prompt and reset the state to STATE_NONE. No usable
                // device gives a toast and a retry tip.
                if (searchListStatus == LinkWatchManager.SEARCH_LIST_STATUS.HAS_OTHER_SET || searchListStatus == LinkWatchManager.SEARCH_LIST_STATUS.HAS_USABLE_SET) {
                    showTip(R.string.card_link_prompt, R.string.click_to_link);
                    DeviceManger.getInstance().setConnectState(DeviceManger.DeviceConnectState.STATE_NONE);

                } else if (searchListStatus == LinkWatchManager.SEARCH_LIST_STATUS.NO_USABLE_SET) {
                    ToastUtil.show(context, R.string.plat_link_008);
                    showTip(R.string.search_ring_failed, R.string.click_to_retry);
                }
                // This check runs last, so a link that has already started replaces the search tip
                // with the linking tip.
                if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.CONNECTING) {
                    showTip(R.string.linking_ring, 0);
                } else if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.CONNECTED) {
                }
            }
        });
        manager.startSearch(context);
    }


    private boolean queryBinding(String cardId) {
        // "0" means unbound, and any other non-empty value means bound. An empty value counts as
        // unbound here and leads to a server query.
        // the binding relation kept on the device (its bind flag, saved with it)
        bindingRelation = device.getBindFlag();
        if (StringUtil.isNotEmpty(bindingRelation)) {
            bound = !bindingRelation.equals("0");
        } else {
            // query from server
            bound = false;
        }

        return bound;
    }

    private void queryCardInfo(Context context, String cardId) {
        requestCardInfo(context, queryServiceCode, cardId);
    }

    /**
     * The display name falls back from the nickname to the real name to the login name. Cancel
     * leaves bindingChecked true with bound false, so a later readCardInfo on tab 2 shows this
     * dialog again. Confirm runs verifyCard.
     */
    private void showBindDialog(final Context context) {
        AlertDialog dialog = new AlertDialog();
        User user = ApplicationEx.getInstance().getSession().getUser();
        String displayName = user.getNickName();
        if (StringUtil.isEmpty(displayName)) {
            displayName = user.getRealName();
            if (StringUtil.isEmpty(displayName)) {
                displayName = user.getLoginName();
            }
        }
        dialog.setTopMessage(context.getResources().getString(R.string.card_bind));
        dialog.setMiddleMessage(String.format(context.getResources().getString(R.string.use_card_authorization), displayName));
        dialog.setButtonTexts(new String[]{context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm)});
        dialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
            @Override
            public void onButtonClick(AlertDialog dialog, View btn, int btnIndex) {
                switch (btnIndex) {
                    case 0:
                        showTip(R.string.card_bind_failed, R.string.click_to_retry);
                        dialog.dismiss();
                        break;
                    case 1:
                        dialog.dismiss();
                        CardInitInfoManager.this.verifyCard(context, bindServiceCode);
                        break;
                    default:

                        break;
                }
            }
        });
        dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager());
    }

    /**
     * Keeps context for the handler. The ring address is sent only while connected; otherwise an
     * empty string is sent. The answer goes to CardInfoRequestEvents.
     */
    private void requestCardInfo(final Context context, String serviceCode, String cardNo) {
        this.context = context;
        String ringMac = "";
        if (LinkWatchManager.getInstance().isConnected(context)) {
            ringMac = DeviceManger.getInstance().getDevice().getAddress();
        }

        TSMApi.buildUserBindingRequest(context, serviceCode, cardNo, ringMac, ApplicationEx.getInstance().getSession().getUser().getUserId(), new CardInfoRequestEvents(this)).execute();
    }

    /**
     * On success the card is marked bound and bind flag "1" is saved through DeviceDao, so a later
     * queryBinding settles it locally. On failure bindingChecked is cleared, so the next
     * readCardInfo checks binding again.
     */
    private void verifyCard(final Context context, String serviceCode) {
        APDUExecutor executor = new APDUExecutor();
        executor.setParamsWithData(serviceCode, "D1560001420001600000000100000000", ApplicationEx.getInstance().getSession().getUser().getUserId());
        executor.startWithHandler(new APDUExecutorHandler() {
            @Override
            public void onProgress(APDUExecutor excutor, int index) {

            }

            @Override
            public void onFinished(APDUExecutor excutor) {

            }

            @Override
            public void onSuccess(APDUExecutor excutor) {
                bound = true;
                device.setBindFlag("1");
                DeviceDao.getInstance().saveDevice(device);
                if (callBack != null) {
                    callBack.onComplete();
                }
                ToastUtil.show(context, R.string.card_bind_success);
            }

            @Override
            public void onFailed(APDUExecutor excutor, Exception e) {
                showTip(R.string.card_bind_failed, R.string.click_to_retry);
                bindingChecked = false;
            }

            @Override
            public void onStarted(APDUExecutor executor) {

            }
        });
    }

    /**
     * Takes the HTTP result and passes it to the main-looper handler, which makes readCardInfo run
     * again on the main thread.
     */
    class CardInfoRequestEvents extends IHttpRequestEvents {

        private int what;
        CardInitInfoManager manager;

        public CardInfoRequestEvents(CardInitInfoManager manager) {
            this.what = queryMessage;
            this.manager = manager;
        }

        @Override
        public void onSuccess(HttpRequest request) {
            super.onSuccess(request);
            JSONObject jsonObject = (JSONObject) request.getResponse().getData();

                if (what == queryMessage) {
                    // optString returns an empty string when the key is missing.
                    manager.bindingRelation = jsonObject.optString("bindingRelation");
                }
                manager.handler.sendEmptyMessage(what);

        }

        @Override
        public void onFailure(HttpRequest request, BaseException exception) {
            super.onFailure(request, exception);
            // Only a retry tip is shown. The binding state stays unsettled, so the next
            // readCardInfo queries the server again.
            manager.showTip(R.string.card_query_failed, R.string.click_to_retry);
        }
    }

    /**
     * Settles the binding from the server answer: any value other than "0" counts as bound. Only a
     * non-empty relation is written as the device's bind flag and saved. Calling readCardInfo
     * again then runs the callback if bound, or shows the binding tip and dialog if not.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case queryMessage:
                    bindingChecked = true;
                    bound = !bindingRelation.equals("0");
                    if (StringUtil.isNotEmpty(bindingRelation)) {
                        device.setBindFlag(bindingRelation);
                        DeviceDao.getInstance().saveDevice(device);
                    }

                    if (context != null && fragment != null) {
                        readCardInfo(fragment, context);
                    }
                    break;
                default:

            }
        }
    };

    /**
     * Holds the single instance, which is created when this class is first loaded through
     * getInstance.
     */
    static class InstanceHolder {
        public static final CardInitInfoManager INSTANCE = new CardInitInfoManager();
    }
}
