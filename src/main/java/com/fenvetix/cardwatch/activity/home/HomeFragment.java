/*
 * Runs the home screen: two progress rings for today's steps and last night's sleep sit above a
 * pull-to-refresh message list, and a tip bar reports Bluetooth and watch-link problems. A pull to
 * refresh reloads messages and calls refreshWatchData. That method either starts a watch search
 * through startLinkSearch or, once a connection exists, calls startSyncWithDevice and then
 * syncHealthData, whose success starts background threads that rebuild the rings and the health
 * messages. Those threads hand their results to uiHandler, which runs on the main looper. The
 * shared flags syncInProgress, needsRelink, needReload and searchListStatus, together with the
 * static HomeActivity.lastRefreshTime, decide which path the next refresh or tip-button tap takes.
 */
package com.fenvetix.cardwatch.activity.home;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.adapter.MessageAdapter;
import com.fenvetix.cardwatch.common.HealthDataManager;
import com.fenvetix.cardwatch.common.HomeHealthManager;
import com.fenvetix.cardwatch.common.LinkWatchManager;
import com.fenvetix.cardwatch.common.LinkWatchManager.SEARCH_LIST_STATUS;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.DimenUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.HomeMessage;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LinkStatusManager;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.dao.HomeMessageDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.entity.SportsData;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.CircleProgressView;
import com.fenvetix.ui.component.CustomViewPager;
import com.fenvetix.ui.droptoplayout.AttachUtil;
import com.fenvetix.ui.droptoplayout.DragTopLayout;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;
import com.fenvetix.ui.module.risenumbertextview.RiseNumberTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, CustomViewPager.OnPageChangeLister, DragTopLayout.PanelListener {

    /**
     * Static, so every instance shares it. It is overwritten with the watch's own goal after each
     * successful sport read, divides the step count in showHealthData, and is passed to
     * createHealthMessages.
     */
    public static int stepGoal = 10000;
    /**
     * Set by casting getActivity() in onCreateView. Most methods read its flags (timeTypeChanged,
     * showLinkGuide, slidingMenu, linkFromHome) without a null check, so they assume the fragment
     * is attached to a HomeActivity.
     */
    HomeActivity activity;

    RelativeLayout tipsLayout;
    TextView tipsRight0;
    TextView tipsRight1;
    TextView tipsClose;
    TextView tipsLeft;
    private DragTopLayout dragLayout;
    private CircleProgressView stepProgressView;
    private CircleProgressView sleepProgressView;
    private LinearLayout stepTextLayout;
    private RiseNumberTextView stepAmount;
    private TextView sleepTime;
    private TextView stepKa;
    private TextView stepKm;
    private TextView targetSleepTime;
    private TextView viewPagerTitle;
    private LinearLayout topLayout;
    private TextView navBack;
    private TextView navProgress;
    private LinearLayout bottomDotContainer;
    private LinearLayout topProgress0Layout;
    private LinearLayout topProgress1Layout;
    private LinearLayout topText0Layout;
    private LinearLayout topText1Layout;
    /**
     * 155dp converted to pixels in onCreateView; onSliding scales it to move the header views.
     */
    private int translationDistance;
    LinkWatchManager linkWatchManager;
    private CustomViewPager viewPager;
    MessageAdapter messageAdapter;
    RefreshListView messageList;

    /**
     * Used as case labels in updateDotIndicator, which works because these are
     * constant-initialised final fields. 0 is the steps page.
     */
    private final int firstTabIndex = 0;

    /**
     * Page index of the sleep page in the view pager.
     */
    private final int secondTabIndex = 1;
    /**
     * syncMessageWhat, updateMessageWhat, startSyncThreadWhat and showHealthDataWhat are the four
     * codes uiHandler switches on, so their values 3, 4, 1 and 0 must stay distinct.
     */
    private final int syncMessageWhat = 3;
    private final int updateMessageWhat = 4;
    private Animation rotateAnimation;
    long lastUpdateTime;
    /**
     * Prefix of the preference key that holds the last refresh time. The list's view id is
     * appended, so the writer in onRefresh and the readers in resetLinkState and onScrollBottom
     * must build the key the same way.
     */
    private final String updatedAtKey = "updated_at";

    private final int pageSize = 15;    // 每次刷新从数据库读取的消息条数
    private final int loadMoreSize = 5; // 上拉一次加载更多的消息条数
    Resources resources;

    /**
     * Appended to the user id to form a per-user preference holding 0 or 1. The value is passed to
     * queryAppMsg and set to 1 after the first non-empty message response.
     */
    private final String homeMessageFirstKey = "updated_home_message_isfirst";
    private final int defaultTabIndex = 1;

    private final int sessionTimeoutMillis = 5 * 60 * 1000; // 自动同步间隔：5分钟
    TextView navRight;

    private View rootView;
    /**
     * Created in the constructor on the main looper, so background threads can post results and
     * its handler code may touch views.
     */
    Handler uiHandler;

    private static final int startSyncThreadWhat = 1;
    private static final int showHealthDataWhat = 0;

    /**
     * Set to true whenever a check finds Bluetooth off; only resetLinkState clears it.
     */
    public boolean bluetoothUnavailable = false;

    /**
     * Address of the default device from DeviceDao. An empty value makes startSyncThread and
     * syncHealthData skip the watch data.
     */
    String deviceMac;
    User user;

    /**
     * Null on hardware without Bluetooth; isBluetoothEnabled looks it up again before each check.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private int homeMessageFirstFlag = 0;
    /**
     * When true, reloadMessages rebuilds the list from the database before asking the server. It
     * starts true, is set again in onResume and in resetLinkState's refresh branch, and is cleared
     * after one rebuild.
     */
    boolean needReload = true;

    /**
     * Frame animation taken from the nav icon's background in startDeviceAnimation and stopped in
     * refreshBluetoothIcon.
     */
    private AnimationDrawable deviceAnimation;
    /**
     * Result of the last watch search. Null means no search result or a cleared one; the
     * set-related values make the tip button open the search list.
     */
    SEARCH_LIST_STATUS searchListStatus;

    /**
     * Set after each sync ends, whether it succeeded or failed, so that the next tip-button tap in
     * handleBluetoothAction calls resetLinkState before any other branch.
     */
    boolean needsRelink = false;

    /**
     * Guards startSyncWithDevice against queuing a second device operation. Every end path of a
     * sync clears it: the failure callbacks, the empty-MAC branch, the success handler and the
     * startSyncThreadWhat message.
     */
    boolean syncInProgress = false;
    LklPreferences preferences;
    /**
     * Backing list handed to the adapter. onItemClick reads it at position minus one because row 0
     * of the list view is the refresh header.
     */
    ArrayList messages;

    /**
     * Binds the views and wires the listeners, then starts the link check and the health-data
     * load. user is set only after setupMessageList, which is enough because the list listeners
     * read it only when they fire later. resetLinkState posts its work, so that work runs after
     * this method has returned the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (HomeActivity) getActivity();
        resources = ApplicationEx.getInstance().getResources();

        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        navBack = (TextView) rootView.findViewById(R.id.nav_item_back);
        navRight = (TextView) rootView.findViewById(R.id.nav_item_right);
        navProgress = (TextView) rootView.findViewById(R.id.nav_item_progress);
        dragLayout = (DragTopLayout) rootView.findViewById(R.id.drag_layout);
        stepProgressView = (CircleProgressView) rootView.findViewById(R.id.progress1);
        sleepProgressView = (CircleProgressView) rootView.findViewById(R.id.progress2);
        stepTextLayout = (LinearLayout) rootView.findViewById(R.id.step_text_layout);
        stepAmount = (RiseNumberTextView) rootView.findViewById(R.id.step_amount);
        sleepTime = (TextView) rootView.findViewById(R.id.sleep_time);
        stepKa = (TextView) rootView.findViewById(R.id.step_ka);
        stepKm = (TextView) rootView.findViewById(R.id.step_km);
        targetSleepTime = (TextView) rootView.findViewById(R.id.target_sleep_time);
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
        viewPagerTitle = (TextView) rootView.findViewById(R.id.id_viewpager_title);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);
        topProgress0Layout = (LinearLayout) rootView.findViewById(R.id.top_progress0);
        topProgress1Layout = (LinearLayout) rootView.findViewById(R.id.top_progress1);
        topText0Layout = (LinearLayout) rootView.findViewById(R.id.top_text0);
        topText1Layout = (LinearLayout) rootView.findViewById(R.id.top_text1);
        bottomDotContainer = (LinearLayout) rootView.findViewById(R.id.bottomDotContainer);
        messageList = (RefreshListView) rootView.findViewById(R.id.msg_list);
        tipsLayout = (RelativeLayout) rootView.findViewById(R.id.tips_layout);
        tipsLeft = (TextView) rootView.findViewById(R.id.tips_left);
        tipsRight0 = (TextView) rootView.findViewById(R.id.tips_right0);
        tipsRight1 = (TextView) rootView.findViewById(R.id.tips_right1);
        tipsClose = (TextView) rootView.findViewById(R.id.tips_close);
        TextView navTitle = (TextView) rootView.findViewById(R.id.nav_item_center);
        activity.getNavigationBar().setVisibility(View.GONE);
        navRight.setBackgroundResource(R.drawable.nav_bluetooth2);
        navBack.setBackgroundResource(R.drawable.nav_menu);
        navProgress.setBackgroundResource(R.drawable.nav_link);
        navRight.setVisibility(View.VISIBLE);
        navTitle.setText(R.string.menu_item_home);
        // Loads a font from the app's assets for the step count and sleep time digits.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNextLTPro-Regular.ttf");
        stepAmount.setTypeface(tf);
        sleepTime.setTypeface(tf);

        stepProgressView.setAnimationEnabled(true);
        stepProgressView.setAnimationEnabled(true);

        setupDragLayout();
        // Builds the page dots from the pager's current child count and marks page 0 with its
        // title.
        updateDotIndicator(0);
        navBack.setOnClickListener(this);
        navRight.setOnClickListener(this);
        tipsRight0.setOnClickListener(this);
        tipsRight1.setOnClickListener(this);
        tipsClose.setOnClickListener(this);
        topProgress0Layout.setOnClickListener(this);
        topProgress1Layout.setOnClickListener(this);
        viewPager.setOnPageChangeLister(this);
        translationDistance = DimenUtil.dip2px(getActivity(), 155);
        rootView.findViewById(R.id.tips_close).setOnClickListener(this);

        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_circle);

        preferences = LklPreferences.getInstance();

        targetSleepTime.setVisibility(View.GONE);

        setupMessageList();

        // A pending time-of-day change plays the fade animation once and then clears the flag;
        // otherwise the matching background is applied straight away.
        if (activity != null && activity.timeTypeChanged) {
            animateBackgroundChange(activity.timeType);
            activity.timeTypeChanged = false;
        } else {
            applyTimeOfDayBackground(activity.timeType);
        }
        user = ApplicationEx.getInstance().getSession().getUser();

        // The MAC is read first so the link logic can use it. startSyncThread reads it again on
        // its own thread.
        loadDeviceMac();
        resetLinkState();
        startSyncThread();

        return rootView;
    }

    /**
     * Swaps the menu icon between its active and normal drawables.
     */
    public final void setNavBackActive(boolean active) {
        if (active) {
            navBack.setBackgroundResource(R.drawable.nav_menu_n);
        } else {
            navBack.setBackgroundResource(R.drawable.nav_menu);
        }
    }

    /**
     * Replaces the Bluetooth icon with the nav_device_anim drawable and starts it. The cast
     * assumes that drawable is a frame animation.
     */
    private void startDeviceAnimation() {
        navRight.setBackgroundResource(R.drawable.nav_device_anim);
        deviceAnimation = (AnimationDrawable) navRight.getBackground();
        deviceAnimation.start();
    }

    /**
     * Stops any search animation, then picks the icon from the live connection state, not from
     * LinkStatusManager. Callers that set an icon just before calling it can therefore be
     * overridden here.
     */
    final void refreshBluetoothIcon() {
        if (deviceAnimation != null)
            deviceAnimation.stop();
        if (LinkWatchManager.getInstance().isConnected((Context)getActivity())) {
            navRight.setBackgroundResource(R.drawable.nav_bluetooth);
        } else {
            navRight.setBackgroundResource(R.drawable.nav_bluetooth2);
        }
    }

    /**
     * Shows the rotating sync indicator in the nav bar while a device sync runs.
     */
    private void startProgressAnimation() {
        navProgress.setVisibility(View.VISIBLE);
        navProgress.startAnimation(rotateAnimation);
    }

    /**
     * Clears and cancels the rotation before hiding the view, so the indicator does not keep
     * animating while invisible.
     */
    final void stopProgressAnimation() {
        navProgress.clearAnimation();
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        navProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves deviceMac unchanged when there is no default device, so a previously read address
     * stays in use.
     */
    final void loadDeviceMac() {
        Device device = DeviceDao.getInstance().getDefaultDevice();
        if (device != null)
            deviceMac = device.getAddress();
    }

    /**
     * The list is both the drag target and the attached view that DragTopLayout checks to see
     * whether the list is at its top. The header collapses by 156dp.
     */
    private void setupDragLayout() {
        dragLayout.setTargetViewId(R.id.msg_list);
        dragLayout.configureTopView();
        dragLayout.setPanelListener(this);
        dragLayout.configureDragMode();
        dragLayout.configureCollapse();
        dragLayout.configureTouchMode();
        dragLayout.configureOverDrag();
        dragLayout.setCollapseOffset(DimenUtil.dip2px(getActivity(), 156));
        dragLayout.setAttachView(messageList);
    }

    /**
     * Creates the empty message list and the adapter. The adapter receives the list only later,
     * through setMessages in uiHandler.
     */
    private void setupMessageList() {
        messageList.setPullRefreshEnable(true);
        messageList.setPullLoadEnable(true);
        messageList.setLoadingText(getString(R.string.synchronizing));
        messages = new ArrayList();
        messageAdapter = new MessageAdapter(getActivity());
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemClickListener(this);
        setupListListeners();
    }

    /**
     * Posts the update to the calling thread's looper, and the getActivity check drops it if the
     * fragment has detached by then. position is the string resource for the left text. An id of 0
     * for either right-hand button hides it, while the close button always shows the ignore text.
     * For example, showTips(R.string.plat_link_003, 0, R.string.open) shows a single Open button.
     */
    final void showTips(final int position, final int leftTextRes, final int rightTextRes) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    tipsLeft.setText(resources.getString(position));
                    setTextOrHide(tipsClose, R.string.ignore);
                    setTextOrHide(tipsRight0, leftTextRes);
                    setTextOrHide(tipsRight1, rightTextRes);
                    tipsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A resource id of 0 means no button: the text is cleared and the view is removed from the
     * layout with GONE.
     */
    private void setTextOrHide(TextView view, int textRes) {
        if (textRes == 0) {
            view.setText("");
            view.setVisibility(View.GONE);
        } else {
            view.setText(resources.getString(textRes));
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads today's sport record and the device's sleep record off the main thread and posts both
     * in one map under showHealthDataWhat. When no MAC is known it posts nothing, so the rings
     * keep whatever they showed before. The date string is today's local date in yyyy-MM-dd form.
     */
    final void startSyncThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDeviceMac();
                if (StringUtil.isNotEmpty(deviceMac)) {
                    // today's steps and last night's sleep, as stored by the watch sync
                    HashMap map = new HashMap();
                    map.put("Sport", HealthDataManager.getSportDay(user.getUserId(), new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
                    map.put("Sleep", HealthDataManager.getSleepDay(user.getUserId(), deviceMac));
                    Message message = new Message();
                    message.what = showHealthDataWhat;
                    message.obj = map;
                    uiHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Clears the relink and Bluetooth flags, then posts the decision so it runs on a later pass of
     * the looper. Below API 18, where Android's Bluetooth Low Energy API begins, it only shows a
     * tip. With Bluetooth off it offers an Open button. Otherwise it refreshes only when more than
     * sessionTimeoutMillis have passed since the last refresh, or when lastRefreshTime is 0.
     */
    public final void resetLinkState() {
        needsRelink = false;
        bluetoothUnavailable = false;
        linkWatchManager = LinkWatchManager.getInstance();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < 18) {
                    showTips(R.string.plat_link_012, 0, 0);
                    reloadMessages();
                } else if (!isBluetoothEnabled()) {
                    bluetoothUnavailable = true;
                    tipsLayout.setVisibility(View.VISIBLE);
                    showTips(R.string.plat_link_003, 0, R.string.open);
                    navRight.setBackgroundResource(R.drawable.nav_bluetooth2);
                    reloadMessages();
                } else {
                    long curTime = System.currentTimeMillis();
                    // Example: 240000 ms after the last refresh the difference is not above
                    // 300000, so only applyLinkDisplay runs. At 300001 ms, or when lastRefreshTime
                    // is 0, a full refresh starts and the timestamp moves to now.
                    if (HomeActivity.lastRefreshTime == 0 || curTime - HomeActivity.lastRefreshTime > sessionTimeoutMillis) {
                        HomeActivity.lastRefreshTime = curTime;
                        needReload = true;
                        // Uses the same key that onRefresh writes, so the header shows when the
                        // list was last refreshed.
                        String key = updatedAtKey + messageList.getId();
                        lastUpdateTime = preferences.getLong(key, 0L);
                        messageList.setRefreshTime(StringUtil.formatTime(ApplicationEx.getInstance(), lastUpdateTime));
                        tipsLayout.setVisibility(View.GONE);
                        // A list that is already refreshing goes straight to the watch logic;
                        // otherwise the list is asked to begin a refresh itself.
                        if (messageList.isRefreshing())
                            refreshWatchData();
                        else
                            messageList.startRefresh();
                    } else {
                        applyLinkDisplay(true);
                    }
                }
            }
        });
    }

    /**
     * Returns false when the device has no adapter at all as well as when Bluetooth is switched
     * off.
     */
    final boolean isBluetoothEnabled() {
        if (bluetoothAdapter == null)
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Decides what a refresh does with the watch. Several exits set lastRefreshTime to 0 so the
     * next resetLinkState refreshes again instead of waiting out the timeout. Only the branch that
     * gets past the guide, Bluetooth and version checks stamps the current time.
     */
    final void refreshWatchData() {
        needsRelink = false;
        if (Build.VERSION.SDK_INT < 18) {
            HomeActivity.lastRefreshTime = 0;
            messageList.stopRefresh();
            navRight.setBackgroundResource(R.drawable.nav_bluetooth2);
            showTips(R.string.plat_link_012, 0, 0);
            messageList.stopRefresh();
        } else {
            // A live connection is pushed into both status holders first, so the checks below see
            // CONNECTED even if an earlier callback left a different state.
            if (LinkWatchManager.getInstance().isConnected((Context)getActivity())) {
                loadDeviceMac();
                LinkStatusManager.getInstance().setStatus(LinkStatusManager.LINK_STATUS.CONNECTED);
                DeviceManger.getInstance().setConnectState(DeviceManger.DeviceConnectState.STATE_CONNECTED);
            }
            // A finished search is reset to STATE_NONE so the state branch below starts a new
            // search instead of reusing the old result.
            if (DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_SEARCH_DONE)
                DeviceManger.getInstance().setConnectState(DeviceManger.DeviceConnectState.STATE_NONE);
            // While the link guide or the personal-info page is showing, the refresh ends without
            // touching the watch.
            if (activity.showLinkGuide || activity.showPersonalInfo) {
                HomeActivity.lastRefreshTime = 0;
                messageList.stopRefresh();
            } else if (!isBluetoothEnabled()) {
                HomeActivity.lastRefreshTime = 0;
                bluetoothUnavailable = true;
                tipsLayout.setVisibility(View.VISIBLE);
                navRight.setBackgroundResource(R.drawable.nav_bluetooth2);
                showTips(R.string.plat_link_003, 0, R.string.open);
                searchListStatus = null;
                messageList.stopRefresh();
            } else {
                HomeActivity.lastRefreshTime = System.currentTimeMillis();
                // Syncs only when connected and no sync is running. Otherwise the device state
                // decides: a search or connection under way just refreshes the display, and
                // STATE_NONE starts a new search.
                if (LinkWatchManager.getInstance().isConnected((Context)getActivity()) && !syncInProgress) {
                    updateLinkStatus();
                    startSyncWithDevice();
                } else {
                    if (DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_SEARCH) {
                        applyLinkDisplay(true);
                    } else if (DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_SEARCH_DONE) {
                        updateLinkStatus();
                    } else if (DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_CONNECTING) {
                        applyLinkDisplay(true);
                    } else if (DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_NONE) {
                        startLinkSearch();
                    }
                }
            }
        }
    }

    /**
     * Starts the search animation and sets the list header text according to whether a default
     * device is stored. It then registers the listener and starts the search on LinkWatchManager;
     * the listener decides what follows.
     */
    private void startLinkSearch() {
        startDeviceAnimation();
        if (DeviceDao.getInstance().getDefaultDevice() != null) {
            messageList.setHeaderText(resources.getString(R.string.plat_link_014));
        } else {
            messageList.setHeaderText(resources.getString(R.string.plat_link_011));
        }
        linkWatchManager.setLinkWatchListener(new LinkWatchManager.LinkWatchListener() {
            // Stores the search result for the tips and the tip button. A sync starts only if the
            // search left the status at CONNECTED.
            @Override
            public final void onSearchFinished(SEARCH_LIST_STATUS status) {
                searchListStatus = status;
                updateLinkStatus();
                if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.CONNECTED) {
                    startSyncWithDevice();
                }
            }

            @Override
            public final void onDeviceFound(BluetoothDevice device) {
            }

            // Clears the stored result so the tip button does not open a search list, and restores
            // the static Bluetooth icon.
            @Override
            public final void onSearchFailed() {
                searchListStatus = null;
                updateLinkStatus();
                refreshBluetoothIcon();
            }
        });
        linkWatchManager.startSearch(getActivity());
    }

    /**
     * After a search, turns a stale CONNECTED status into DISCONNECT when no live connection
     * exists, and picks a tip from the search result. Sets that were found offer a Set button; no
     * usable set offers Buy and Relink. It then always calls applyLinkDisplay(false), which may
     * replace that tip.
     */
    public final void updateLinkStatus() {
        if (!LinkWatchManager.getInstance().isConnected((Context)getActivity())) {
            if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.CONNECTED) {
                LinkStatusManager.getInstance().setStatus(LinkStatusManager.LINK_STATUS.DISCONNECT);
            }
            if (searchListStatus != null) {
                if (searchListStatus == SEARCH_LIST_STATUS.HAS_OTHER_SET || searchListStatus == SEARCH_LIST_STATUS.HAS_USABLE_SET) {
                    showTips(R.string.plat_link_007, 0, R.string.set);
                    HomeActivity.lastRefreshTime = 0;
                    navRight.setBackgroundResource(R.drawable.nav_bluetooth2);
                    refreshBluetoothIcon();
                } else if (searchListStatus == SEARCH_LIST_STATUS.NO_USABLE_SET) {
                    showTips(R.string.plat_link_008, R.string.buy, R.string.relink);
                    HomeActivity.lastRefreshTime = 0;
                    navRight.setBackgroundResource(R.drawable.nav_bluetooth2);
                    refreshBluetoothIcon();
                }
            }
        }
        applyLinkDisplay(false);
    }

    /**
     * Maps the current version, Bluetooth and link state to the icon, tip and list header. The
     * checks run in order and the first match wins. searchFlag is true when a refresh or search is
     * still under way, and then the refresh spinner is kept running in more cases. With searchFlag
     * false, for example after a search, the refresh is stopped in the catch-all branch.
     */
    public final void applyLinkDisplay(boolean searchFlag) {
        if (!LinkWatchManager.getInstance().isConnected((Context)getActivity())) {
            if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.CONNECTED) {
                LinkStatusManager.getInstance().setStatus(LinkStatusManager.LINK_STATUS.DISCONNECT);
            }
        }
        if (Build.VERSION.SDK_INT < 18) {
            showTips(R.string.plat_link_012, 0, 0);
            navRight.setBackgroundResource(R.drawable.nav_bluetooth2);
            refreshBluetoothIcon();
            if (!searchFlag)
                messageList.stopRefresh();
        } else if (!isBluetoothEnabled()) {
            HomeActivity.lastRefreshTime = 0;
            bluetoothUnavailable = true;
            showTips(R.string.plat_link_003, 0, R.string.open);
            searchListStatus = null;
            messageList.stopRefresh();
        } else if (DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_SEARCH) {
            messageList.setHeaderText(resources.getString(R.string.plat_link_011));
            if (searchFlag) {
                startDeviceAnimation();
                postStopLoading();
            }
        } else if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.DISCONNECT) {
            searchListStatus = null;
            if (!isBluetoothEnabled()) bluetoothUnavailable = true;
            if (!LinkWatchManager.getInstance().isLinking()) {
                navRight.setBackgroundResource(R.drawable.nav_bluetooth2);
                showTips(R.string.plat_link_006, 0, R.string.relink);
                messageList.stopRefresh();
            }
        } else if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.NO_CONNECT) {
            showTips(R.string.plat_link_016, 0, R.string.relink);
            navRight.setBackgroundResource(R.drawable.nav_bluetooth2);
            searchListStatus = null;
            if (!isBluetoothEnabled()) bluetoothUnavailable = true;
            if (!searchFlag) {
                if (LinkWatchManager.getInstance().isLinking()) {
                    messageList.stopRefresh();
                }
            }
        } else if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.CONNECTING) {
            messageList.setHeaderText(resources.getString(R.string.plat_link_014));
            if (searchFlag) {
                startDeviceAnimation();
                postStopLoading();
            }
        } else if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.CONNECTED) {
            navRight.setBackgroundResource(R.drawable.nav_bluetooth);
            refreshBluetoothIcon();
            if (messageList != null) {
                loadDeviceMac();
                messageList.setHeaderText(resources.getString(R.string.synchronizing));
                tipsLayout.setVisibility(View.GONE);
            }
        } else if (!searchFlag) {
            messageList.stopRefresh();
        }
    }

    /**
     * Posts stopRefresh so it runs after the current call has finished, on a later pass of the
     * looper.
     */
    private void postStopLoading() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageList.stopRefresh();
            }
        });
    }

    /**
     * Opens the purchase page through the generic webView launcher, with the title and URL taken
     * from resources.
     */
    private void openBuyPage() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("type", "url");
        intent.putExtra("title", getString(R.string.home_item_buy));
        intent.putExtra("url", getString(R.string.buy_cardwatch_url));
        BusinessLauncher.getInstance().launch("webView", intent);
    }

    /**
     * Handles the right tip button, checking in this order. Bluetooth off requests enabling it
     * with request code 201 through the activity, so the activity receives the result. Then a
     * pending relink restarts the link check. Then a search that found sets opens the search list.
     * Then any not-connected status is reset to UNKNOWN and checked again. A CONNECTED or
     * CONNECTING status falls through and does nothing.
     */
    private void handleBluetoothAction() {
        if (!isBluetoothEnabled()) {
            HomeActivity.lastRefreshTime = 0;
            LinkStatusManager.getInstance().setStatus(LinkStatusManager.LINK_STATUS.UNKNOWN);
            Intent openBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            getActivity().startActivityForResult(openBluetooth, 201);
        } else if (needsRelink) {
            tipsLayout.setVisibility(View.GONE);
            HomeActivity.lastRefreshTime = 0;
            resetLinkState();
        } else if (searchListStatus != null &&
                (searchListStatus == SEARCH_LIST_STATUS.HAS_OTHER_SET || searchListStatus == SEARCH_LIST_STATUS.HAS_USABLE_SET)) {
            HomeActivity.lastRefreshTime = 0;
            if (linkWatchManager != null) {
                // Marks the search list as opened from home before it appears, so the activity can
                // tell where the choice came from.
                activity.linkFromHome = true;
                linkWatchManager.openSearchList(getActivity());
            }
        } else if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.NO_CONNECT ||
                LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.DISCONNECT ||
                LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.UNKNOWN) {
            LinkStatusManager.getInstance().setStatus(LinkStatusManager.LINK_STATUS.UNKNOWN);
            HomeActivity.lastRefreshTime = 0;
            resetLinkState();
        }
    }

    /**
     * Refreshes the icon first, which also stops the search animation. Without a CONNECTED status
     * it only stops the refresh. Otherwise it queues one device operation whose result is a
     * SportsData; its goal replaces stepGoal before the health data is synced.
     */
    final void startSyncWithDevice() {
        refreshBluetoothIcon();
        if (LinkStatusManager.getInstance().getStatus() != LinkStatusManager.LINK_STATUS.CONNECTED) {
            messageList.stopRefresh();
            return;
        }
        if (!syncInProgress) {
            syncInProgress = true;
            startProgressAnimation();
            DeviceManger.getInstance().queueOpE(new ExecutingHandler() {
                // The result is cast to SportsData, so the queued operation must deliver that
                // type. A goal of 0 is tolerated later because showHealthData falls back to 10000.
                @Override
                public final void onSuccess(Device device, Object obj) {
                    super.onSuccess(device, (SportsData) obj);
                    HomeFragment.stepGoal = ((SportsData) obj).getSportGoal();
                    syncHealthData();
                }

                // Ends the sync, marks a relink as needed and offers the relink button. The toast
                // explains the failure even when the tip bar is hidden.
                @Override
                public final void onFailure(Exception e) {
                    super.onFailure(e);
                    syncInProgress = false;
                    needsRelink = true;
                    messageList.stopRefresh();
                    showTips(R.string.synchronize_failed, 0, R.string.plat_link_015);
                    ToastUtil.show(getActivity(), resources.getString(R.string.synchronize_failed_prompt1));
                    stopProgressAnimation();
                }
            });
        }
    }

    /**
     * On a background thread, creates health messages for the default device and then posts
     * syncMessageWhat so the main thread reloads the first page from the database. If creation
     * throws, nothing is posted and the list keeps its current contents.
     */
    final void startHealthSyncThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Device device = DeviceDao.getInstance().getDefaultDevice();
                if (device != null) {
                    String mac = device.getAddress();
                    if(StringUtil.isNotEmpty(mac)) {
                        try {
                            HomeHealthManager.getInstance().createHealthMessages(getActivity(), mac, stepGoal);
                            uiHandler.sendEmptyMessage(syncMessageWhat);
                        } catch (Exception e) {
                            e.getMessage();
                            LogUtil.log();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Without a known MAC there is nothing to sync, so the spinners stop and the sync is over.
     */
    final void syncHealthData() {
        if (StringUtil.isEmpty(deviceMac)) {
            messageList.stopRefresh();
            syncInProgress = false;
            stopProgressAnimation();
        } else {
            // Pulls the watch data for this user and MAC. The success handler both posts
            // startSyncThreadWhat and calls startSyncThread directly, so the rings are reloaded
            // twice, and it also starts the health-message thread.
            LinkWatchManager.getInstance().syncDeviceData(getActivity(), user.getUserId(), deviceMac, new LinkWatchManager.SearchListener() {
                // Rings and messages are rebuilt from the saved data. needsRelink is set so the
                // tip button relinks next time instead of taking another path.
                @Override
                public final void handle(SEARCH_LIST_STATUS status) {
                    uiHandler.sendEmptyMessage(startSyncThreadWhat);
                    startHealthSyncThread();
                    startSyncThread();
                    messageList.stopRefresh();
                    syncInProgress = false;
                    needsRelink = true;
                    stopProgressAnimation();
                }
            }, new LinkWatchManager.OnErrorListener() {
                @Override
                public final void onError(Object obj) {
                    // The same failure is recorded under two event names, one before the UI reset
                    // and one after it.
                    StatisticManager.getInstance();
                    StatisticManager.onEvent("Sych_HealtData_Failed_S");
                    syncInProgress = false;
                    needsRelink = true;
                    messageList.stopRefresh();
                    showTips(R.string.synchronize_failed, 0, R.string.plat_link_015);
                    ToastUtil.show(getActivity(), resources.getString(R.string.get_health_failed));
                    stopProgressAnimation();
                    StatisticManager.getInstance();
                    StatisticManager.onEvent("Sych_HealtData_Failed");
                }
            });
        }
    }

    /**
     * Shows steps as walk plus run counts, and distance as walk plus run distances in metres shown
     * as km. Percentages use integer division and are capped at 100. For example, 7500 steps with
     * a goal of 10000 gives 75, 9999 gives 99 and 12000 gives 100. A null sport or sleep leaves
     * that ring unchanged.
     */
    private void showHealthData(Sport sport, Sleep sleep) {
        if (sport != null) {
            int runCount = sport.getRunCount();
            int walkCount = sport.getWalkCount();
            int stepAmt = walkCount + runCount;
            double stepDistance = sport.getWalkDistance() + sport.getRunDistance();
            HealthDataManager.getInstance();
            int calorie = HealthDataManager.getDeviceMetric(sport.getRunCount(), sport.getWalkCount());

            // Shows the calorie figure from getDeviceMetric followed by a fixed unit suffix.
            stepKa.setText(calorie + "\u5343\u5361");
            if (stepGoal == 0)
                stepGoal = 10000;
            int percent = (stepAmt * 100) / stepGoal;
            if (percent > 100)
                percent = 100;

            TextView textView = stepAmount;
            // Runs the counting animation only when the number changes. parseInt expects the view
            // to already hold a plain integer.
            if (Integer.parseInt(textView.getText().toString()) != stepAmt) {
                stepAmount.withNumber(stepAmt).useDefaultDuration().start();
            }
            // Example: 3456.7 metres becomes 3.4567, rounds to 3.46 and is shown as 3.46km.
            stepKm.setText(roundTo2Decimals(stepDistance / 1000) + "km");
            stepKa.setVisibility(View.VISIBLE);
            stepKm.setVisibility(View.VISIBLE);
            stepProgressView.setProgress(percent, true);
        }

        if (sleep != null) {
            // 480 minutes of sleep count as 100 percent
            int sleepPercent = (sleep.getTotalSleep() * 100) / 480;
            if (sleepPercent > 100)
                sleepPercent = 100;
            HealthDataManager.getInstance();
            sleepTime.setText(HealthDataManager.formatDuration(sleep.getTotalSleep()));
            targetSleepTime.setVisibility(View.GONE);
            sleepProgressView.setProgress(sleepPercent, true);
        }
    }

    /**
     * Rounds half-up to two places using the exact binary value of the double. 2.5 / 1000 = 0.0025
     * rounds to 0.0; 1.005 is stored slightly below 1.005, so it rounds to 1.0, not 1.01.
     */
    private static double roundTo2Decimals(double val) {
        return new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Wires the pull-to-refresh, load-more and scroll callbacks of the message list.
     */
    private void setupListListeners() {
        messageList.setOnRefreshListViewListener(new RefreshListView.OnRefreshListViewListener() {
            // A pull reloads the messages, hides the tip bar and runs the watch refresh, then
            // stores the current time as the last refresh time.
            @Override
            public final void onRefresh() {
                reloadMessages();
                tipsLayout.setVisibility(View.GONE);
                refreshWatchData();
                // The refresh time is stored under a key that includes the list's view id, and
                // onScrollBottom reads it back for the header.
                preferences.setLong(updatedAtKey + messageList.getId(), System.currentTimeMillis());
            }

            // Loads the next batch on a later looper pass, then ends the list's loading state in
            // the same runnable.
            @Override
            public final void onLoadMore() {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreMessages();
                        messageList.stopLoadMore();
                    }
                });
            }
        });
        messageList.setOnScrollListener(new RefreshListView.OnXScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            // The side menu may slide only while the list is scrolled to its top, so vertical list
            // scrolling and menu dragging don't compete.
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (activity.slidingMenu != null) {
                    activity.slidingMenu.setSlideEnabled(AttachUtil.isAtTop(absListView));
                }
            }

            // Reads the stored refresh time again so the refresh header shows a current value.
            @Override
            public final void onScrollBottom() {
                String key = updatedAtKey + messageList.getId();
                lastUpdateTime = preferences.getLong(key, 0L);
                messageList.setRefreshTime(StringUtil.formatTime(ApplicationEx.getInstance(), lastUpdateTime));
            }
        });
    }

    /**
     * When the loaded count already equals the user's stored count, it only shows a toast.
     * Otherwise it queries loadMoreSize messages keyed on the date of the last loaded message, or
     * an empty date when nothing is loaded, and posts an adapter update.
     */
    final void loadMoreMessages() {
        if (messages.size() == HomeMessageDao.getInstance().countMessages(user.getUserId())) {
            ToastUtil.show(activity, "\u6ca1\u6709\u66f4\u591a\u7684\u6d88\u606f\u53ef\u52a0\u8f7d\uff01");
        } else {
            String date = messages.size() == 0 ? "" : ((HomeMessage) messages.get(messages.size() - 1)).getDate();
            addMessages(HomeMessageDao.getInstance().queryMessages(user.getUserId(), date, loadMoreSize, false));
            uiHandler.sendEmptyMessage(updateMessageWhat);
        }
    }

    /**
     * On the first call after needReload is set, it clears the list, fills it with up to pageSize
     * stored messages if any exist, and then asks the server. Later calls only ask the server,
     * whose callbacks merge new messages into what is already loaded.
     */
    final void reloadMessages() {
        if (needReload) {
            messages.clear();
            if (HomeMessageDao.getInstance().countMessages(user.getUserId()) == 0) {
                requestHomeMessages();
            } else {
                addMessages(HomeMessageDao.getInstance().queryMessages(user.getUserId(), "", pageSize, true));
                requestHomeMessages();
            }
            needReload = false;
        } else {
            requestHomeMessages();
        }
    }

    /**
     * synchronized on the fragment, like addMessages, so the list is not rebuilt by two of these
     * methods at once. Without a session token no request is sent and no update is posted.
     */
    private synchronized void requestHomeMessages() {
        if (messages == null)
            messages = new ArrayList();
        if (!StringUtil.isEmpty(ApplicationEx.getInstance().getSession().getUser().getToken())) {
            String key = user.getUserId() + homeMessageFirstKey;
            homeMessageFirstFlag = preferences.getInt(key);
            BusinessRequest request = CommonRequestFactory.queryAppMsg(activity, homeMessageFirstFlag);
            request.setShowToast(false);
            request.setShowProgress(false);
            request.setRequestEvents(new IHttpRequestEvents() {
                // An empty or missing AppMsgList only posts an update. Otherwise each message is
                // saved, the first-load flag is set to 1, and the list is rebuilt from the
                // database.
                @Override
                public final void onSuccess(HttpRequest request) {
                    super.onSuccess(request);
                    JSONArray msgArray = ((JSONObject) request.getResponse().getData()).optJSONArray("AppMsgList");
                    if (msgArray == null || msgArray.length() == 0) {
                        uiHandler.sendEmptyMessage(updateMessageWhat);
                        return;
                    }
                    // The session user is read again before building keys and queries.
                    user = ApplicationEx.getInstance().getSession().getUser();
                    List list = HomeMessage.fromJsonArray(msgArray);
                    preferences.setInt(user.getUserId() + homeMessageFirstKey, 1);
                    for (int i = 0; i < list.size(); i++) {
                        HomeMessageDao.getInstance().saveMessage((HomeMessage) list.get(i));
                    }
                    // An empty list gets the first pageSize stored messages. A filled list is
                    // rebuilt as the messages queried by the date of its first item with size 0,
                    // followed by the old items, which addMessages skips when they are already
                    // present.
                    if (messages.size() == 0) {
                        addMessages(HomeMessageDao.getInstance().queryMessages(user.getUserId(), "", pageSize, true));
                    } else {
                        String date = ((HomeMessage) messages.get(0)).getDate();
                        ArrayList arraylist = new ArrayList();
                        arraylist.addAll(messages);
                        messages.clear();
                        addMessages(HomeMessageDao.getInstance().queryMessages(user.getUserId(), date, 0, true));
                        addMessages(arraylist);
                    }
                    uiHandler.sendEmptyMessage(updateMessageWhat);
                }

                // On failure the list is rebuilt from the database exactly as on success, so
                // stored messages still appear without a network response.
                @Override
                public final void onFailure(HttpRequest request, BaseException exception) {
                    super.onFailure(request, exception);
                    user = ApplicationEx.getInstance().getSession().getUser();
                    if (messages.size() == 0) {
                        addMessages(HomeMessageDao.getInstance().queryMessages(user.getUserId(), "", pageSize, true));
                    } else {
                        String date = ((HomeMessage) messages.get(0)).getDate();
                        ArrayList arraylist = new ArrayList();
                        arraylist.addAll(messages);
                        messages.clear();
                        addMessages(HomeMessageDao.getInstance().queryMessages(user.getUserId(), date, 0, true));
                        addMessages(arraylist);
                    }
                    uiHandler.sendEmptyMessage(updateMessageWhat);
                }
            });
            request.execute();
        }
    }

    /**
     * Appends only items not already in the list, using HomeMessage equality, and keeps their
     * order. Each contains call scans the whole list. Null or empty input returns before the
     * pinned message is re-placed.
     */
    private synchronized void addMessages(ArrayList arraylist) {
        if (arraylist == null || arraylist.size() == 0) {
            return;
        }
        for (int i = 0; i < arraylist.size(); i++) {
            if (!messages.contains(arraylist.get(i)))
                messages.add(arraylist.get(i));
        }
        // the pinned message always goes first
        HomeMessage topMessage = HomeMessageDao.getInstance().getTopMessage(user.getUserId());
        if (topMessage != null) {
            // Removing the pinned message before inserting it keeps a single copy of it.
            if (messages.contains(topMessage)) {
                messages.remove(topMessage);
            }
            messages.add(0, topMessage);
        }
    }

    /**
     * Puts the default background up and pulses the alpha from 1.0 down to 0.5 over 1500 ms and
     * back again, because repeat count 1 with mode 2 replays it in reverse. When the 3000 ms run
     * ends, the time-of-day background replaces the default one.
     */
    public final void animateBackgroundChange(final HomeActivity.TimeType type) {
        if (topLayout == null || type == null)
            return;
        topLayout.setBackgroundResource(R.drawable.bg_default);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(topLayout, "alpha", new float[]{0.5F, 1.0F});
        alphaAnim.setDuration(1000L);
        alphaAnim = ObjectAnimator.ofFloat(topLayout, "alpha", new float[]{1.0F, 0.5F});
        alphaAnim.setDuration(1500L);
        alphaAnim.setRepeatCount(1);
        alphaAnim.setRepeatMode(2);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                applyTimeOfDayBackground(type);
            }
        });
        alphaAnim.start();
    }

    /**
     * Each of the four time types sets its own background. NIGHT switches both rings to the green
     * pair and the other three use the orange pair. A null type or an unbound layout does nothing.
     */
    public final void applyTimeOfDayBackground(HomeActivity.TimeType type) {
        if (topLayout == null || type == null)
            return;
        switch (type) {
            case MORNING:
                topLayout.setBackgroundResource(R.drawable.bg_morning);
                setCircleColors(false);
                break;
            case DAYTIME:
                topLayout.setBackgroundResource(R.drawable.bg_noon);
                setCircleColors(false);
                break;
            case SUNSET:
                topLayout.setBackgroundResource(R.drawable.bg_dusk);
                setCircleColors(false);
                break;
            case NIGHT:
                topLayout.setBackgroundResource(R.drawable.bg_night);
                setCircleColors(true);
                break;
            default:
                break;
        }
    }

    /**
     * Skipped while detached. Both rings always receive the same color pair.
     */
    private void setCircleColors(boolean nightFlag) {
        if (getActivity() != null) {
            if (nightFlag) {
                stepProgressView.setColors(resources.getColor(R.color.color_green_33fbae), resources.getColor(R.color.color_green_d8ffec));
                sleepProgressView.setColors(resources.getColor(R.color.color_green_33fbae), resources.getColor(R.color.color_green_d8ffec));
            } else {
                stepProgressView.setColors(resources.getColor(R.color.color_orange_f95b09), resources.getColor(R.color.color_orange_ffff0b));
                sleepProgressView.setColors(resources.getColor(R.color.color_orange_f95b09), resources.getColor(R.color.color_orange_ffff0b));
            }
        }
    }

    /**
     * Lets the activity turn header dragging on or off; before the view is created it is a no-op.
     */
    public final void setDragLayoutEnabled(boolean enabled) {
        if (dragLayout != null)
            dragLayout.setTouchEnabled(enabled);
    }

    /**
     * Creates one dot per pager child, but only while the container is empty, so later calls just
     * swap the drawables. The dot at position gets the filled image. Only pages 0 and 1 change the
     * title.
     */
    private void updateDotIndicator(int position) {
        if (viewPager == null || bottomDotContainer == null)
            return;
        if (bottomDotContainer.getChildCount() == 0) {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setPadding(5, 0, 5, 0);
                bottomDotContainer.addView(imageView);
            }
        }
        for (int j = 0; j < viewPager.getChildCount(); j++) {
            ImageView dot = (ImageView) bottomDotContainer.getChildAt(j);
            dot.setImageResource(position == j ? R.drawable.dot_white_2 : R.drawable.dot_white_1);
        }
        switch (position) {
            case firstTabIndex:
                viewPagerTitle.setText(R.string.today_sport);
                break;
            case secondTabIndex:
                viewPagerTitle.setText(R.string.yesterday_sleeping);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the dots and the title in step with the pager.
     */
    @Override
    public final void onPageChanged(int position) {
        updateDotIndicator(position);
    }

    /**
     * Offsets above 1 are ignored. At 1 the header views sit at rest: alpha 1, no rotation, no
     * shift. At 0.4 they get alpha 0.4 and a 54 degree X rotation, and move up by
     * translationDistance * 0.6 / 1.5, which is 0.4 of 155dp, or 62dp.
     */
    @SuppressLint("NewApi")
    @Override
    public final void onSliding(float slideOffset) {
        if (slideOffset > 1)
            return;

        topProgress0Layout.setAlpha(slideOffset);
        topProgress1Layout.setAlpha(slideOffset);
        topText0Layout.setAlpha(slideOffset);
        topText1Layout.setAlpha(slideOffset);

        ViewHelper.setRotationX(topProgress0Layout, 90 * (1 - slideOffset));
        ViewHelper.setRotationX(topProgress1Layout, 90f * (1 - slideOffset));

        ViewHelper.setTranslationY(topProgress0Layout, -translationDistance * (1 - slideOffset) / 1.5f);
        ViewHelper.setTranslationY(topProgress1Layout, -translationDistance * (1 - slideOffset) / 1.5f);

        ViewHelper.setTranslationY(topText0Layout, -translationDistance * (1 - slideOffset) / 1.5f);
        ViewHelper.setTranslationY(topText1Layout, -translationDistance * (1 - slideOffset) / 1.5f);

        ViewHelper.setTranslationY(stepTextLayout, -translationDistance * (1 - slideOffset) / 1.5f);
        ViewHelper.setTranslationY(sleepTime, -translationDistance * (1 - slideOffset) / 1.5f);
    }

    /**
     * Routes the nav, tip and ring taps.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_item_back:
                if (activity != null) {
                    if (activity.slidingMenu != null)
                        activity.slidingMenu.toggle();
                }
                break;
            case R.id.nav_item_right:
                openDeviceFragment();
                break;
            case R.id.tips_right1:
                handleBluetoothAction();
                break;
            case R.id.tips_right0:
                openBuyPage();
                break;
            case R.id.tips_close:
                // Dismissing the tip forgets the search result and zeroes lastRefreshTime, so the
                // next resetLinkState refreshes. On API 18 and above it also resets a finished
                // search to STATE_NONE so that refresh searches again.
                searchListStatus = null;
                HomeActivity.lastRefreshTime = 0;
                tipsLayout.setVisibility(View.GONE);
                viewPagerTitle.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 18) {
                    if (DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_SEARCH_DONE) {
                        DeviceManger.getInstance().setConnectState(DeviceManger.DeviceConnectState.STATE_NONE);
                    }
                }
                break;
            // Both rings open the same detail activity; the type extra is 0 for steps and 1 for
            // sleep.
            case R.id.top_progress0:
                Intent stepIntent = new Intent();
                stepIntent.putExtra("type", 0);
                BusinessLauncher.getInstance().launchActivity(".activity.home.SportDay", stepIntent);
                break;
            case R.id.top_progress1:
                Intent sleepIntent = new Intent();
                sleepIntent.putExtra("type", 1);
                BusinessLauncher.getInstance().launchActivity(".activity.home.SportDay", sleepIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Counts the visit and marks it as coming from home before switching. The bundle passes the
     * same fact to the device fragment.
     */
    private void openDeviceFragment() {
        if (activity != null) {
            activity.deviceEntryCount++;
            activity.openedFromHome = true;
            Bundle data = new Bundle();
            data.putBoolean("isFromHomeAction", true);
            activity.switchFragment(5, getString(R.string.menu_item_device), DeviceFragment.class.getName(), data);
        }
    }

    /**
     * Position 0 is the list header, so rows map to messages at position minus one. Type "3", or
     * the other listed type, opens the health detail with the original date when set and the
     * display date otherwise. The tag "Text" opens a plain message page, and any other tag is
     * opened as a URL. In every case the message is then marked read and saved.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {
            HomeMessage message = (HomeMessage) messages.get(position - 1);
            String tag = message.getTag();
            if (message.getType().equals("3") || message.getType().equals("\u5065\u5eb7")) {
                Intent intent = new Intent();
                String date = message.getOriginalDate();
                if (StringUtil.isEmpty(message.getOriginalDate()))
                    date = message.getDate();
                if (message.getIsRead() == 1)
                    intent.putExtra("read", true);
                else
                    intent.putExtra("read", false);
                intent.putExtra("date", date);
                intent.putExtra("content", message.getContent());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                BusinessLauncher.getInstance().launchActivity(".activity.home.HealthDetail", intent);
            } else if (message.getTag().equals("Text")) {
                Intent intent = new Intent();
                intent.putExtra("title", message.getTitle());
                intent.putExtra("content", message.getContent());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                BusinessLauncher.getInstance().launchActivity(".activity.home.MessageDetail", intent);
            } else {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("type", "url");
                intent.putExtra("title", getString(R.string.menu_item_message));
                intent.putExtra("url", tag);
                intent.putExtra("text", "");
                BusinessLauncher.getInstance().launch("webView", intent);
            }
            message.setIsRead(1);
            HomeMessageDao.getInstance().updateMessage(message);
        }
    }

    /**
     * Flags a full reload for the next reloadMessages, records the page view and has the activity
     * refresh its message indicator.
     */
    @Override
    public void onResume() {
        super.onResume();
        needReload = true;
        StatisticManager.getInstance();
        StatisticManager.onPageResume("HomeFragment");
        activity.refreshMessageStatus();
    }

    /**
     * The handler is created here, before any view exists. Code that posts to it must still ensure
     * the views and user it uses are set by the time the message runs.
     */
    public HomeFragment() {
        uiHandler
                = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    // Runs after new health messages were created: the list is rebuilt from the
                    // first pageSize stored messages.
                    case syncMessageWhat:
                        messages.clear();
                        addMessages(HomeMessageDao.getInstance().queryMessages(user.getUserId(), "", pageSize, true));
                        if (messageAdapter != null)
                            messageAdapter.setMessages(messages);
                        break;
                    // Hands the list to the adapter and re-checks whether the side menu may slide,
                    // since the list contents changed.
                    case updateMessageWhat:
                        if (messageAdapter != null)
                            messageAdapter.setMessages(messages);
                        if (activity.slidingMenu != null)
                            activity.slidingMenu.setSlideEnabled(AttachUtil.isAtTop(messageList));
                        break;
                    // Reloads the rings after a watch sync and ends that sync's busy state.
                    case startSyncThreadWhat:
                        startSyncThread();
                        syncInProgress = false;
                        stopProgressAnimation();
                        break;
                    // The keys match those written in startSyncThread; either value may be null,
                    // and showHealthData skips a null one.
                    case showHealthDataWhat:
                        HashMap map = (HashMap) message.obj;
                        Sport sport = (Sport) map.get("Sport");
                        Sleep sleep = (Sleep) map.get("Sleep");
                        showHealthData(sport, sleep);
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
