/*
 * Runs the sport home screen, which shows step, distance and calorie figures, a list of ads in
 * their date range, sign-in, entries for sleep and heart rate, and a status banner for the
 * wristband link. initContent binds the views, routes clicks to onClick and registers a bluetooth
 * receiver and a device-state receiver; onResume then calls refreshData, which loads ads, queries
 * sign-in state and posts checkWatchConnection through initLinkManager. The link state lives in
 * the LinkWatchManager, LinkStatusManager and DeviceManger singletons and in the searchListStatus,
 * connectPending and bluetoothDisabled fields. showStatus and updateStatusView turn that state
 * into banner text and buttons. Receiver callbacks and banner buttons re-enter updateStatusView or
 * registerFileReceiver, and most failure paths reset HomeActivity.lastRefreshTime to 0.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.AddSportDataSourceActivity;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.cardwatch.activity.home.NoticeView;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.SportRankingManager;
import com.fenvetix.cardwatch.adapter.SportNewsAdapter;
import com.fenvetix.cardwatch.bean.Advertisement;
import com.fenvetix.cardwatch.common.HealthDataManager;
import com.fenvetix.cardwatch.common.LinkWatchManager;
import com.fenvetix.cardwatch.common.SynchronizeHeatRateManager;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseActionBarActivity;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.HeartRateListBean;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LinkStatusManager;
import com.fenvetix.platform.common.LinkStatusManager.LINK_STATUS;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.BluetoothStateChangeReceiver;
import com.fenvetix.platform.device.DeviceExecutorQueue;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.DeviceManger.DeviceConnectState;
import com.fenvetix.platform.device.DeviceStateChangedReceiver;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.step.StepServiceFlagController;
import com.fenvetix.platform.utils.ButtonUtil;
import com.fenvetix.platform.watch.adapter.WatchType;
import com.fenvetix.ui.module.refreshlistview.InScrollRefreshListView;
import com.fenvetix.ui.module.risenumbertextview.RiseNumberTextView;
import com.fenvetix.ui.refreshscrollview.LKLScrollView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, list-item and scroll-refresh listener, so the header items, the
 * shortcut layouts and the banner buttons all land in the single onClick switch below, keyed by
 * view id.
 */
public class SportActivity extends BaseActionBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        LKLScrollView.OnScrollViewRefreshListener {
    LinearLayout signInLayout;//签到点击
    private LinearLayout titleLayout;
    private LinearLayout headerLayout;//列表头
    LinearLayout sportDayLayout;//运动日点击
    private LinearLayout sleepLayout;//睡眠日点击
    private LinearLayout heartRateLayout;//心率点击
    TextView heartRateText;//心率值
    TextView sleepText;//睡眠值
    /**
     * 设备状态提示
     */
    RelativeLayout statusLayout;//设备状态提示
    private TextView statusTitleText;//信息
    private TextView primaryActionText;//主要按钮
    private TextView secondaryActionText;//次要按钮
    private TextView tertiaryActionText;//第三按钮
    private TextView hintText;//重试
    private ImageView hintImage;
    private ImageView hintAnimImage;//提示动画图标
    /**
     * 顶部文字
     */
    private TextView scrollTitleView;
    private boolean scrolled = false;//title滑动状态
    private int scrollY = 0;//纵向滑动值
    TextView summaryText;
    private TextView calorieView;//卡路里值
    private TextView distanceView;//距离
    private TextView addSourceView;//右上角+
    private TextView rightHeaderText;//右上角手动输入
    private ImageView topIcon;//手机设备头icon
    private NoticeView noticeView;//切换模块
    private ImageView deviceIcon;//数据来源图标
    LKLScrollView scrollView;
    private RiseNumberTextView stepCountView;//步数
    /**
     * This is static, so it is shared by every instance and keeps its value across activity
     * restarts; showSportData puts it back to 10000 whenever it has become 0.
     */
    public static int stepGoal = 10000;//目标
    private InScrollRefreshListView sportList;//精彩列表
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Holds only the ads whose time window contains the current moment, rebuilt by loadAdList;
     * allAds is a scratch list that gets the whole cached set and is cleared once filtering is
     * done.
     */
    ArrayList currentAds;
    List allAds;
    SportNewsAdapter newsAdapter;
    Resources resources;
    /**
     * Message codes for uiHandler; handleMessage acts only on msgAdsReady, while onBluetoothOpen
     * removes queued msgStatusTwo, msgStatusThree and msgRefresh messages.
     */
    private final int msgAdsReady = 1;
    private final int msgStatusTwo = 2;
    private final int msgStatusThree = 3;
    private final int msgRefresh = 5;
    private final int flagOff = 0;
    private final int flagOn = 1;
    private String listTime;
    String lastDeviceName;
    /**
     * Set in syncDeviceData before work is queued and cleared by either callback in
     * reloadBoundDevice, so at most one device sync is queued until a result or error comes back;
     * checkWatchConnection also skips startLoginFlow while it is set.
     */
    boolean syncInProgress;
    private String boundDeviceId;
    private User currentUser;
    /**
     * 记录链接手环情况
     */
    boolean connectPending;
    boolean bluetoothDisabled;
    boolean connectionChecked;
    private LinkWatchManager linkWatchManager;

    /**
     * 是否开始搜索绑定列表
     */
    boolean searchPending;

    /**
     * 搜索到的手环列表状态
     */
    LinkWatchManager.SEARCH_LIST_STATUS searchListStatus;
    /**
     * 手环连接状态 广播
     */
    SportActivity.WatchStateChangeReceiver watchStateReceiver;
    /**
     * 系统蓝牙开关状态 广播
     */
    SportActivity.BluetoothStateReceiver bluetoothStateReceiver;

    private ArrayList bannerList = new ArrayList();

    /**
     * Bound to the main looper, so notifyDataSetChanged runs on the UI thread even when the
     * message is sent from a network callback.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == msgAdsReady) {
                newsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Inflates with a null parent, so the caller must attach the returned view itself; the label
     * comes from getText, which keeps any styling in the string resource.
     */
    public static View createIconTextView(Context context, int icon, int text) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_status_view_icon_text, null);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        TextView textView = (TextView) view.findViewById(R.id.text);
        iconView.setImageResource(icon);
        textView.setText(context.getResources().getText(text));
        return view;
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.acty_home_main);
        // Application resources are kept in a field because showStatus, showRetryState and
        // setTextOrHide resolve every banner string through it.
        resources = ApplicationEx.getInstance().getResources();
        deviceIcon = (ImageView) this.findViewById(R.id.head_title_latm_image);
        addSourceView = (TextView) this.findViewById(R.id.add);//手环
        rightHeaderText = (TextView) this.findViewById(R.id.rightHeaderText);//手动
        topIcon = (ImageView) this.findViewById(R.id.topIcon);
        TextView titleView = (TextView) this.findViewById(R.id.title);
        scrollTitleView = (TextView) this.findViewById(R.id.scroll_title);
        summaryText = (TextView) this.findViewById(R.id.summary);
        hintAnimImage = (ImageView) this.findViewById(R.id.hint_anim);
        stepCountView = (RiseNumberTextView) this.findViewById(R.id.step);
        calorieView = (TextView) this.findViewById(R.id.calorie_count);
        distanceView = (TextView) this.findViewById(R.id.distance_count);
        sportList = (InScrollRefreshListView) this.findViewById(R.id.sport_list);//精彩
        scrollView = (LKLScrollView) this.findViewById(R.id.sport_scrollview);
        headerLayout = (LinearLayout) this.findViewById(R.id.header_layout);
        sportDayLayout = (LinearLayout) this.findViewById(R.id.sport_day);
        sleepLayout = (LinearLayout) this.findViewById(R.id.sleep_day);
        heartRateLayout = (LinearLayout) this.findViewById(R.id.heart_rate_bottom_layout);
        heartRateText = (TextView) this.findViewById(R.id.sportPage_heart_value);
        sleepText = (TextView) this.findViewById(R.id.sportPage_sleep_value);
        noticeView = (NoticeView) this.findViewById(R.id.notice_view);
        titleLayout = (LinearLayout) this.findViewById(R.id.title_layout);
        LinearLayout sportStatisticLayout = (LinearLayout) this.findViewById(R.id.home_main_sportStatistic);
        LinearLayout sportRankingLayout = (LinearLayout) this.findViewById(R.id.home_main_sportRanking);
        signInLayout = (LinearLayout) this.findViewById(R.id.home_main_signIn);


        scrollView.setup(this, headerLayout);
        scrollView.setOnScrollViewRefreshListener(this);
        // The inherited navigation bar is hidden; this screen uses its own title layout and header
        // buttons bound above.
        navigationBar.setVisibility(View.GONE);
        addSourceView.setBackgroundResource(R.drawable.ic_home_add);
        topIcon.setImageResource(R.drawable.home_phone);
        rightHeaderText.setBackgroundResource(R.drawable.shape_home_manually);
        addSourceView.setVisibility(View.VISIBLE);
        rightHeaderText.setVisibility(View.VISIBLE);
        titleView.setText(R.string.title_sport);
        // Typeface.createFromAsset throws if the font file is missing from assets, so this asset
        // must ship with the app.
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextLTPro-Regular.ttf");
        stepCountView.setTypeface(face);
        sportStatisticLayout.setOnClickListener(this);
        sportRankingLayout.setOnClickListener(this);
        signInLayout.setOnClickListener(this);
        sportDayLayout.setOnClickListener(this);
        sleepLayout.setOnClickListener(this);
        heartRateLayout.setOnClickListener(this);
        addSourceView.setOnClickListener(this);
        rightHeaderText.setOnClickListener(this);
        // The notice view is given bannerList, the list instance this activity holds.
        noticeView.setNotices(bannerList);

        // Must run before the first refreshData in onResume, because loadAdList writes into
        // currentAds and notifies newsAdapter, both created here.
        initSportList();//精彩列表

        // Binds the banner views; it has to come before any showStatus call, the first of which
        // can come from the checkWatchConnection that onResume posts.
        isLoginOut();//设备状态提示
        // Receivers registered here are released only in onDestroy, so banner updates from
        // broadcasts also happen while the activity is paused.
        registerReceivers();//注册设备连接监听
        unregisterFileReceiver();
    }

    /**
     * 初始化设备状态提示
     */
    private void isLoginOut() {
        // Both hintImage and hintText end in the same onClick branch, which hides the banner and
        // clears the search result.
        statusLayout = (RelativeLayout) this.findViewById(R.id.statusLayout);
        statusTitleText = (TextView) this.findViewById(R.id.statusTitle);
        primaryActionText = (TextView) this.findViewById(R.id.primaryAction);
        secondaryActionText = (TextView) this.findViewById(R.id.secondaryAction);
        tertiaryActionText = (TextView) this.findViewById(R.id.tertiaryAction);
        this.hintImage = (ImageView) this.findViewById(R.id.hint_image);
        hintText = (TextView) this.findViewById(R.id.hint);//重试
        hintImage.setOnClickListener(this);
        primaryActionText.setOnClickListener(this);
        secondaryActionText.setOnClickListener(this);
        tertiaryActionText.setOnClickListener(this);
        hintText.setOnClickListener(this);
    }

    /**
     * Called from the banner's secondary button. The checks run in priority order: bluetooth off
     * asks the system to enable it (request code 201); a pending connection that is now up hides
     * the banner and refreshes; a search that found watches starts a new search; a NO_CONNECT,
     * DISCONNECT or UNKNOWN link is reset to UNKNOWN and refreshed. Any other state does nothing.
     */
    private void registerFileReceiver() {
        if (!isBluetoothEnabled()) {
            // The link status is forced to UNKNOWN before the enable prompt, so the next
            // registerFileReceiver call reaches the refresh branch.
            HomeActivity.lastRefreshTime = 0;
            LinkStatusManager.getInstance().setStatus(LINK_STATUS.UNKNOWN);
            Intent turnOnBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(turnOnBtIntent, 201);
        } else if (connectPending == true && DeviceManger.getInstance().isConnected()) {
            statusLayout.setVisibility(View.GONE);
            HomeActivity.lastRefreshTime = 0;
            refreshData();
        } else if ((null != searchListStatus) && ((searchListStatus == LinkWatchManager.SEARCH_LIST_STATUS.HAS_OTHER_SET) || (searchListStatus == LinkWatchManager.SEARCH_LIST_STATUS.HAS_USABLE_SET))) {
            HomeActivity.lastRefreshTime = 0;
            if (null != linkWatchManager) {
                // searchPending is set before startSearch so that a NO_USABLE_SET result from this
                // search updates the banner through the startSearch listener.
                searchPending = true;
                linkWatchManager.startSearch(this);
            }
        } else if (LinkStatusManager.getInstance().getStatus() == LINK_STATUS.NO_CONNECT ||
                LinkStatusManager.getInstance().getStatus() == LINK_STATUS.DISCONNECT ||
                LinkStatusManager.getInstance().getStatus() == LINK_STATUS.UNKNOWN) {//无连接的时候 检查连接状态
            LinkStatusManager.getInstance().setStatus(LINK_STATUS.UNKNOWN);
            HomeActivity.lastRefreshTime = 0;
            refreshData();
        }
    }

    //根据手环类型显示睡眠和心率入口
    private void unregisterFileReceiver() {
        boolean isIphone = false;
        boolean isSleep = false;
        if (DeviceManger.getInstance().getWatchController().getWatchType() == WatchType.FENVETIX_B3) {
            isIphone = true;
        }
        if (DeviceManger.getInstance().hasFlag(9)) {
            isSleep = true;
        }
        if (isIphone != false) {
            sleepLayout.setVisibility(View.VISIBLE);
            reportPageStatistic();
        } else {
            sleepLayout.setVisibility(View.GONE);
        }
        if (isSleep == true) {
            heartRateLayout.setVisibility(View.VISIBLE);
        } else {
            heartRateLayout.setVisibility(View.GONE);
        }
        if (isSleep == true && isIphone != false) {
            this.findViewById(R.id.cutoff).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.cutoff).setVisibility(View.GONE);
        }
    }

    private void reportPageStatistic() {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新数据 加载广告列表
     * 获取日状态数据
     */
    private void refreshData() {
        loadAdList();//广告列表
        requestDailyStatus();//获取日状态数据
        SportRankingManager.getInstance().queryJoinState(this, uiHandler);//排名信息
        startDataSyncThread();//开始数据同步线程
        sendRefreshMessage();
        initLinkManager();
    }

    /**
     * Clears the pending and bluetooth-off markers, binds phone to user, then posts
     * checkWatchConnection to a Handler on the calling thread's looper. When called from onResume
     * the check therefore runs after onResume returns and the banner views exist.
     */
    public final void initLinkManager() {
        connectPending = false;
        bluetoothDisabled = false;
        linkWatchManager = LinkWatchManager.getInstance();
        bindDeviceToWatch();//绑定手机与用户
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                checkWatchConnection();
            }
        });
    }
    /**
     * Does nothing when there is no device id or no logged-in user; both callbacks ignore the
     * outcome, so the screen never waits on this binding.
     */
    private void bindDeviceToWatch() {
        currentUser = ApplicationEx.getInstance().getSession().getUser();
        String deviceId = DeviceUtil.getDeviceId(SportActivity.this.getApplicationContext().getApplicationContext());
        if (!StringUtil.isEmpty(deviceId) && currentUser != null) {
            // 绑定手机与用户关系
            LinkWatchManager.getInstance().syncPhoneData(SportActivity.this.getApplicationContext(), currentUser.getUserId(),
                    deviceId,
                    new LinkWatchManager.SearchListener() {
                        @Override
                        public void handle(LinkWatchManager.SEARCH_LIST_STATUS status) {
                        }
                    },
                    new LinkWatchManager.OnErrorListener() {
                        @Override
                        public void onError(Object obj) {
                        }
                    });
        }
    }

    /**
     * 检查手环连接状态
     */
    final void checkWatchConnection() {
        connectPending = false;
        if (Build.VERSION.SDK_INT < 18) {
            HomeActivity.lastRefreshTime = 0;
            showStatus(R.string.exception_pad_not_support, 0, 0);
            return;
        } else {
            if (LinkWatchManager.getInstance().isLinked()) {
                loadBoundDeviceId();
                LinkStatusManager.getInstance().setStatus(LINK_STATUS.CONNECTED);
                DeviceManger.getInstance().setConnectState(DeviceConnectState.STATE_CONNECTED);
            }
            // A finished search is turned back into STATE_NONE here, so the chain below treats it
            // as idle and calls startSearch.
            if (DeviceManger.getInstance().getConnectState() == DeviceConnectState.STATE_SEARCH_DONE) {
                DeviceManger.getInstance().setConnectState(DeviceConnectState.STATE_NONE);
            }
            if (!isBluetoothEnabled()) {
                HomeActivity.lastRefreshTime = 0;
                bluetoothDisabled = true;
                statusLayout.setVisibility(View.VISIBLE);
                showStatus(R.string.link_exception_bt_not_open_1, 0, R.string.launch_setup);
                searchListStatus = null;
            } else {
                // This time is stamped only on the bluetooth-on path; every failure path above
                // sets it back to 0.
                HomeActivity.lastRefreshTime = System.currentTimeMillis();
                if (LinkWatchManager.getInstance().isLinked() && !syncInProgress) {
                    startLoginFlow();
                    syncDeviceData();
                } else if (DeviceManger.getInstance().getConnectState() == DeviceConnectState.STATE_SEARCH) {
                    updateStatusView(true);
                } else if (DeviceManger.getInstance().getConnectState() == DeviceConnectState.STATE_SEARCH_DONE) {
                    startLoginFlow();
                } else if (DeviceManger.getInstance().getConnectState() == DeviceConnectState.STATE_CONNECTING) {
                    updateStatusView(true);
                } else if (DeviceManger.getInstance().getConnectState() == DeviceConnectState.STATE_NONE) {
                    startSearch();
                }
            }
        }
    }

    /**
     * 根据搜索结果更新状态提示
     */
    public final void startLoginFlow() {
        if (!LinkWatchManager.getInstance().isLinked()) {
            if (LinkStatusManager.getInstance().getStatus() == LINK_STATUS.CONNECTED) {
                LinkStatusManager.getInstance().setStatus(LINK_STATUS.DISCONNECT);
            }
            if (searchListStatus != null) {
                if (searchListStatus == LinkWatchManager.SEARCH_LIST_STATUS.HAS_OTHER_SET ||
                        searchListStatus == LinkWatchManager.SEARCH_LIST_STATUS.HAS_USABLE_SET) {
                    showStatus(R.string.help_find_device_watch_exception_4, 0, R.string.search_bind_device);
                    HomeActivity.lastRefreshTime = 0;
                } else {
                    if (searchListStatus == LinkWatchManager.SEARCH_LIST_STATUS.NO_USABLE_SET) {
                        // With NO_USABLE_SET, the retry banner shows only when step counting is
                        // supported and its flag is on; otherwise the unusable-watch banner offers
                        // cancel and search again.
                        if (!StepServiceFlagController.isStepSupported(this.getApplicationContext())) {
                            showStatus(R.string.watch_unusable, R.string.cancle, R.string.search_bind_again);
                        } else {
                            if (!StepServiceFlagController.getFlag(this.getApplicationContext())) {
                                showStatus(R.string.watch_unusable, R.string.cancle, R.string.search_bind_again);
                            } else {
                                showRetryState();
                            }
                        }
                        HomeActivity.lastRefreshTime = 0;
                    }
                }
            }
        }
        updateStatusView(false);
    }

    /**
     * Picks the banner from the strongest condition first: unsupported API level, then bluetooth
     * off, then, while no search is running, DISCONNECT, NO_CONNECT or a connected state.
     * Connected requires neither holder to report connecting and either holder to report
     * connected; it hides the banner and reloads the bound device id.
     */
    public final void updateStatusView(boolean searching) {
        if (!LinkWatchManager.getInstance().isLinked() && LinkStatusManager.getInstance().getStatus() == LINK_STATUS.CONNECTED) {
            LinkStatusManager.getInstance().setStatus(LINK_STATUS.DISCONNECT);
        }
        DeviceConnectState state = DeviceManger.getInstance().getConnectState();

        if (Build.VERSION.SDK_INT < 18) {
            showStatus(R.string.exception_pad_not_support, 0, 0);
        } else if (!isBluetoothEnabled()) {
            HomeActivity.lastRefreshTime = 0;
            bluetoothDisabled = true;
            showStatus(R.string.link_exception_bt_not_open_1, 0, R.string.launch_setup);
            searchListStatus = null;
        } else if (state != DeviceConnectState.STATE_SEARCH) {
            if (LinkStatusManager.getInstance().getStatus() == LINK_STATUS.DISCONNECT) {
                searchListStatus = null;
                if (!isBluetoothEnabled()) {
                    bluetoothDisabled = true;
                }
                // During an automatic reconnect the disconnected banner is held back, so whatever
                // banner is already shown stays.
                if (!LinkWatchManager.getInstance().isReconnecting()) {
                    showStatus(R.string.link_disconnected, 0, R.string.search_bind_again);
                }
            } else if (LinkStatusManager.getInstance().getStatus() == LINK_STATUS.NO_CONNECT) {
                showStatus(R.string.wearable_device_not, 0, R.string.search_bind_again);
                searchListStatus = null;
                if (!isBluetoothEnabled()) {
                    bluetoothDisabled = true;
                }
            } else if (LinkStatusManager.getInstance().getStatus() != LINK_STATUS.CONNECTING
                    && state != DeviceConnectState.STATE_CONNECTING
                    && (LinkStatusManager.getInstance().getStatus() == LINK_STATUS.CONNECTED
                    || state == DeviceConnectState.STATE_CONNECTED)) {
                loadBoundDeviceId();
                statusLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 开始查找
     */
    private void startSearch() {
        linkWatchManager.setSearchListener(new LinkWatchManager.SearchListener() {
            @Override
            public void handle(LinkWatchManager.SEARCH_LIST_STATUS status) {
                HomeActivity.lastRefreshTime = 0;
                SportActivity.this.searchListStatus = status;
                if (status == LinkWatchManager.SEARCH_LIST_STATUS.NO_USABLE_SET
                        && searchPending) {
                    SportActivity.this.updateStatusView(true);
                }
            }
        });
        linkWatchManager.startSearch(getApplicationContext());
    }

    /**
     * 同步手环数据
     */
    final void syncDeviceData() {
        if (LinkStatusManager.getInstance().getStatus() == LINK_STATUS.CONNECTED && !syncInProgress) {
            syncInProgress = true;
            DeviceExecutorQueue.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    reloadBoundDevice();
                }
            });
        }
    }


    /**
     * 重新加载绑定手环
     */
    final void reloadBoundDevice() {
        currentUser = ApplicationEx.getInstance().getSession().getUser();
        if (!StringUtil.isEmpty(boundDeviceId) && currentUser != null) {
            LinkWatchManager.getInstance().syncDeviceData(this.getApplicationContext(),
                    currentUser.getUserId(),
                    boundDeviceId,
                    new LinkWatchManager.SearchListener() {
                        @Override
                        public void handle(LinkWatchManager.SEARCH_LIST_STATUS status) {
                            syncInProgress = false;
                        }
                    },
                    new LinkWatchManager.OnErrorListener() {
                        @Override
                        public void onError(Object obj) {
                            syncInProgress = false;
                        }
                    });
        } else {
            syncInProgress = false;
        }
    }

    /**
     * 判断蓝牙是否打开
     * @return
     */
    final boolean isBluetoothEnabled() {
        if (null == bluetoothAdapter) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return null != bluetoothAdapter && bluetoothAdapter.isEnabled();
    }

    /**
     * Queues msgRefresh; uiHandler does not act on this code, and onBluetoothOpen removes queued
     * copies while a connection is pending.
     */
    private void sendRefreshMessage() {
        uiHandler.sendEmptyMessage(msgRefresh);
    }

    /**
     * 绑定状态
     *
     * @param statusId  信息
     * @param leftText  主要按钮
     * @param rightText 次要按钮
     */
    private void showStatus(int statusId, int leftText, int rightText) {
        statusTitleText.setText(this.resources.getString(statusId));
        setTextOrHide(hintText, -1);
        setTextOrHide(primaryActionText, leftText);
        setTextOrHide(secondaryActionText, rightText);
        setTextOrHide(tertiaryActionText, 0);
        hintImage.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showStatus, this leaves hintText as it is and shows only the tertiary retry button,
     * which opens AddSportDataSourceActivity.
     */
    private void showRetryState() {
        statusTitleText.setText(this.resources.getString(R.string.sport_count_fail));
        hintImage.setVisibility(View.VISIBLE);
        setTextOrHide(tertiaryActionText, R.string.sport_count_retry);
        setTextOrHide(primaryActionText, 0);
        setTextOrHide(secondaryActionText, 0);
        statusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 0 and -1 work as markers because neither is a valid Android resource id: 0 hides the view,
     * -1 shows it with empty text, and any other value is shown as that string resource.
     */
    private void setTextOrHide(TextView textElement, int stringId) {
        if (stringId == 0) {
            textElement.setText("");
            textElement.setVisibility(View.GONE);
        } else if (stringId == -1) {
            textElement.setText("");
            textElement.setVisibility(View.VISIBLE);
        } else {
            textElement.setText(resources.getString(stringId));
            textElement.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载绑定的设备id
     */
    private void loadBoundDeviceId() {
        Device device = DeviceDao.getInstance().getDefaultDevice();
        if (device != null) {
            boundDeviceId = device.getSn();
        }
    }

    /**
     * 开始数据同步线程
     */
    final void startDataSyncThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * 运动数据
     * @param sport
     */
    private void showSportData(Sport sport) {
        if (null == sport) {
            deviceIcon.setVisibility(View.GONE);
            sport = new Sport();
        } else {
            deviceIcon.setVisibility(View.VISIBLE);
        }
        if (DeviceUtil.getDeviceId(SportActivity.this.getApplicationContext()).equals(sport.getTerminalId())) {
            deviceIcon.setImageResource(R.drawable.apple_icon);
        } else {
            deviceIcon.setImageResource(R.drawable.wristband_icon);
        }

        int stepCount = sport.getRunCount() + sport.getWalkCount();
        double running = sport.getWalkDistance() + sport.getRunDistance();
        int calorieStep = HealthDataManager.getInstance().getDeviceMetric(sport.getRunCount(), sport.getWalkCount());
        calorieView.setText(String.valueOf(calorieStep));
        if (stepGoal == 0) {
            stepGoal = 10000;
        }
        int currentCount = Integer.parseInt(stepCountView.getText().toString());
        if (currentCount != stepCount) {
            stepCountView.withNumber(stepCount).prepare().start();
        }
        distanceView.setText("" + (roundTwoDecimals(running / 1000)));
        calorieView.setVisibility(View.VISIBLE);
        distanceView.setVisibility(View.VISIBLE);
    }

    /**
     * 四舍五入保留两位小数
     * @param nu
     * @return
     */
    private static double roundTwoDecimals(double nu) {
        BigDecimal bd = new BigDecimal(nu);
        BigDecimal bd1 = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd1.doubleValue();
    }

    /**
     * 初始化精彩列表
     */
    private void initSportList() {
        sportList.resetHeader();
        sportList.setLoadMoreEnable(true);
        sportList.enablePullRefresh();
        sportList.setFooterText(getString(R.string.release_load_continue));
        this.currentAds = new ArrayList();
        this.newsAdapter = new SportNewsAdapter(this);
        sportList.setAdapter(newsAdapter);
        sportList.setOnItemClickListener(this);
        setListListeners();
    }

    /**
     * 加载所有的广告列表
     */
    private void loadAdList() {
        if (this.allAds == null) {
            this.allAds = new ArrayList<>();
        }
        if (LklPreferences.getInstance().getString("sport_bottom_ad_list").equals("")) {
            requestSportAdList();
        } else {
            try {
                JSONArray rows = null;
                rows = new JSONArray(LklPreferences.getInstance().getString("sport_bottom_ad_list"));
                this.allAds.addAll(Advertisement.parseList(rows));
                List newsList = this.allAds;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // 获取当前系统时间，只展示在有效期内的广告
                Date date = new Date();
                // Formatting now and parsing it back drops milliseconds, so the comparison works
                // in whole seconds, like the stored times.
                String newtime = sdf.format(date);
                Date now = sdf.parse(newtime);
                currentAds.clear();
                for (int i = 0; i < newsList.size(); i++) {
                    Advertisement advertisement = ((Advertisement) newsList.get(i));
                    // 将字符串变为日期
                    Date begin = sdf.parse(advertisement.beginTime);
                    // 将字符串变为日期
                    Date overtime = sdf.parse(advertisement.endTime);
                    // Both bounds are strict: with a begin time of 10:00:00, the ad is left out at
                    // exactly 10:00:00 and shown from 10:00:01.
                    if ((now.getTime() > begin.getTime()) && (now.getTime() < overtime.getTime())) {
                        currentAds.add(advertisement);
                    }
                }
                this.allAds.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            uiHandler.sendEmptyMessage(msgAdsReady);
            requestSportAdList();
        }
    }

    /**
     * 更新广告列表
     */
    private void requestSportAdList() {
        // A missing marker becomes "0", meaning nothing has been fetched before.
        listTime = LklPreferences.getInstance().getString("sport_bottom_list_time");
        if (StringUtil.isEmpty(listTime)) {
            listTime = "0";
        }
        //获取广告列表 listTime 是本地保存的上次更新时间
        BusinessRequest request = CommonRequestFactory.queryContent(this, "D", this.listTime);
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                JSONArray rows = ((JSONObject) request.getResponse().getData()).optJSONArray("list");
                // The response is used only when at least one row came back. The first row's
                // updateTime becomes the stored marker for the next request.
                if (rows != null && rows.length() != 0) {
                    try {
                        LklPreferences.getInstance().setString("sport_bottom_list_time", rows.getJSONObject(0).opt("updateTime").toString());
                        LklPreferences.getInstance().setString("sport_bottom_ad_list", rows.toString());
                        // With marker "0" the rows are only cached. With a real marker the lists
                        // are rebuilt and loadAdList runs again, which reads the new cache and
                        // calls this method again with the new marker; the chain ends when a
                        // response has no rows.
                        if (!"0".equals(listTime)) {
                            allAds = new ArrayList();
                            currentAds = new ArrayList();
                            loadAdList();//刷新广告列表内容
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        request.execute();
    }

    /**
     * Pull-to-refresh skips when ButtonUtil.isFastClick(3000) reports a repeat, and unlike
     * onRefresh it does not call refreshData.
     */
    private void setListListeners() {
        sportList.setOnRefreshListener(new InScrollRefreshListView.OnInScrollRefreshListener() {
            @Override
            public void onRefresh(boolean loadMore) {
                if (!ButtonUtil.isFastClick(3000)) {
                    startDataSyncThread();
                    sendRefreshMessage();
                }
            }

        });
        sportList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLeftBtn:
                finish();
                break;
            case R.id.add:
                startActivity(new Intent(this, AddSportDataSourceActivity.class));
                break;
            case R.id.home_main_sportStatistic:// 运动统计
                BusinessLauncher.getInstance().launch("sportStatistic");
                break;
            case R.id.home_main_sportRanking:// 运动排行
                BusinessLauncher.getInstance().launch("sportRanking");
                break;
            case R.id.home_main_signIn:// 签到
                if (signedToday) {
                    ToastUtil.show(this, "\u60a8\u4eca\u5929\u5df2\u7ecf\u7b7e\u5230\uff01");
                } else {
                    signIn();
                }
                break;
            case R.id.primaryAction:
                openWebView();
                break;
            case R.id.hint:
                this.searchListStatus = null;
                HomeActivity.lastRefreshTime = 0;
                this.statusLayout.setVisibility(View.GONE);
                if (android.os.Build.VERSION.SDK_INT >= 18
                        && DeviceManger.getInstance().getConnectState() == DeviceConnectState.STATE_SEARCH_DONE) {
                    DeviceManger.getInstance().setConnectState(DeviceConnectState.STATE_NONE);
                }
                break;
            case R.id.secondaryAction:
                registerFileReceiver();
                break;
            case R.id.tertiaryAction:
                openAddSourceActivity();
                break;
            case R.id.hint_image:
                this.searchListStatus = null;
                HomeActivity.lastRefreshTime = 0;
                this.statusLayout.setVisibility(View.GONE);
                if (android.os.Build.VERSION.SDK_INT >= 18
                        && DeviceManger.getInstance().getConnectState() == DeviceConnectState.STATE_SEARCH_DONE) {
                    DeviceManger.getInstance().setConnectState(DeviceConnectState.STATE_NONE);
                }
                break;
            case R.id.sport_day:// 运动日
                Intent intentSport = new Intent();
                // The detail screens read the "type" extra: 0 for the sport day screen, 1 for the
                // sleep day screen.
                intentSport.putExtra("type", 0);
                BusinessLauncher.getInstance().launchActivity(".activity.home.SportDay", intentSport);
                break;
            case R.id.sleep_day:// 睡眠日
                Intent intentSleep = new Intent();
                intentSleep.putExtra("type", 1);
                BusinessLauncher.getInstance().launchActivity(".activity.home.SleepDay", intentSleep);
                break;
            case R.id.heart_rate_bottom_layout://查看心率的详细数据
                startActivity(new Intent(this, HeartRateActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 手动输入数据
     */
    private void openAddSourceActivity() {
        startActivity(new Intent(this, AddSportDataSourceActivity.class));
    }

    /**
     * 打开记录方式说明页面
     */
    private void openWebView() {
        // 跳转到web页面
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("type", "url");
        intent.putExtra("title", getString(R.string.how_to_record_way));
        intent.putExtra("url", getString(R.string.blue_tooth_connect_server));
        intent.putExtra("backToClose", true);
        BusinessLauncher.getInstance().launch("webView", intent);
    }

    /**
     * Receivers are created only when missing and registered once from initContent;
     * unregisterReceivers in onDestroy is the matching release.
     */
    private void registerReceivers() {
        if (this.bluetoothStateReceiver == null) {
            this.bluetoothStateReceiver = new SportActivity.BluetoothStateReceiver();
        }
        this.registerReceiver(bluetoothStateReceiver, BluetoothStateChangeReceiver.createIntentFilter());
        if (this.watchStateReceiver == null) {
            this.watchStateReceiver = new SportActivity.WatchStateChangeReceiver();
        }
        this.registerReceiver(watchStateReceiver, DeviceStateChangedReceiver.createFullFilter());
    }

    /**
     * The fields are nulled after unregistering, so a second call skips them; unregisterReceiver
     * throws for a receiver that is not registered.
     */
    private void unregisterReceivers() {
        if (this.watchStateReceiver != null) {
            this.unregisterReceiver(this.watchStateReceiver);
            this.watchStateReceiver = null;
        }
        if (this.bluetoothStateReceiver != null) {
            this.unregisterReceiver(this.bluetoothStateReceiver);
            this.bluetoothStateReceiver = null;
        }


    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
        if (scrollTitleView != null) {
            if (scrollY < 5) {
                scrollTitleView.setVisibility(View.GONE);
                scrolled = false;
            } else {
                scrolled = true;
                scrollTitleView.setVisibility(View.VISIBLE);
            }
        }
        syncHeartRate();
    }

    /**
     * The sign-in layout stays disabled while the request is out, so repeated taps send no second
     * request; both callbacks enable it again.
     */
    private void signIn() {
        signInLayout.setEnabled(false);
        BusinessRequest request = CommonRequestFactory.sign(this);
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest request) {//刷新签到状态
                super.onSuccess(request);
                // Querying the daily status again after success sets signedToday, so later taps
                // only show a toast.
                requestDailyStatus();
                signInLayout.setEnabled(true);
            }

            @Override
            public void onFailure(HttpRequest request, BaseException exception) {
                super.onFailure(request, exception);
                // A TradeException with code SYS002 is shown as already signed in; any other
                // failure shows the exception message.
                if (exception instanceof TradeException && "SYS002".equals(((TradeException) exception).getCode())) {
                    ToastUtil.show(SportActivity.this, "您已经签到！");
                } else {
                    ToastUtil.show(SportActivity.this, exception.getMessage());
                }
                signInLayout.setEnabled(true);
            }
        });
        request.execute();
    }

    /**
     * 签到状态
     */
    boolean checkedIn = false;
    int pageIndex = 0;
    /**
     * Stays false until querySignInfo succeeds, so a tap before that sends a sign request and
     * relies on the SYS002 handling.
     */
    boolean signedToday = false;
    final void requestDailyStatus() {
        BusinessRequest businessRequest = CommonRequestFactory.querySignInfo(this);
        businessRequest.setShowProgress(false);
        businessRequest.setShowToast(false);
        businessRequest.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                // optBoolean gives false when the field is missing, so a reply without it counts
                // as not signed today.
                signedToday = ((JSONObject) request.getResponse().getData()).optBoolean("isSignToday");
            }
        });
        businessRequest.execute();
    }

    /**
     * 同步心率数据
     */
    private void syncHeartRate() {
        String deviceId = null;
        Device device = DeviceManger.getInstance().getDevice();
        if (null != device) {
            deviceId = device.getSn();
        } else {
            device = DeviceDao.getInstance().getDefaultDevice();
            if (null != device) {
                deviceId = device.getSn();
            }
        }
        String userId = ApplicationEx.getInstance().getSession().getUser().getUserId();
        if (DeviceManger.getInstance().hasFlag(9)
                && !TextUtils.isEmpty(userId)
                && !TextUtils.isEmpty(deviceId)) {
            new SynchronizeHeatRateManager().fetchHeartRate(userId, deviceId,
                    new SynchronizeHeatRateManager.SynchronizeHeartRateDataLister() {
                        @Override
                        public void onDataLoaded(ArrayList data) {
                            // the newest record's average rate (kept in Minimum, see HeartRateDao)
                            if (data != null && data.size() > 0) {
                                heartRateText.setText(String.valueOf(((HeartRateListBean) data.get(data.size() - 1)).getMinimum()));
                            }
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        }
    }

    /**
     * 手环连接状态广播接收
     * LINK_STATUS 手环与手机连接状态 未知状态即未连接
     * DeviceConnectState 手环状态
     */
    private class WatchStateChangeReceiver extends DeviceStateChangedReceiver {
        private WatchStateChangeReceiver() {
        }

        /** Hands the device manager's link broadcasts to the hooks below. */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The base class's onReceive runs first, before any hook below.
            super.onReceive(context, intent);
            String action = intent.getAction();
            if ("com.fenvetix.cardwath.apduexecutor.action.auto_connecting".equals(action)) {
                onBtDeviceConnecting();
            } else if ("com.fenvetix.cardwath.apduexecutor.action.auto_connected".equals(action)) {
                onBtDeviceConnected();
            } else if ("com.fenvetix.cardwath.apduexecutor.action.auto_disconnected".equals(action)) {
                onBtDeviceDisconnect();
            } else if ("com.fenvetix.cardwatch.device.action.ACTION_STATE_SEARCH_DONE".equals(action)) {
                onBtDeviceSearched();
            } else if ("com.fenvetix.cardwath.apduexecutor.action.auto_search".equals(action)) {
                onBtDeviceSearching();
            }
        }

        protected void onBtDeviceConnecting() {
            updateStatusView(true);
        }

        protected void onBtDeviceConnected() {

        }

        /**
         * A drop while still linked refreshes the banner for the reconnect; a real unlink also
         * forgets the bound id so reloadBoundDevice will not sync it.
         */
        protected void onBtDeviceDisconnect() {
            if (LinkWatchManager.getInstance().isLinked()) {
                updateStatusView(true);
            } else {
                boundDeviceId = null;
                updateStatusView(false);
            }
        }

        protected void onBtDeviceSearched() {
        }

        /**
         * Skipped while the link status is CONNECTED, so a search broadcast does not change the
         * banner of a connected watch.
         */
        protected void onBtDeviceSearching() {
            if (!LinkStatusManager.getInstance().getStatus().equals(LINK_STATUS.CONNECTED)) {
                updateStatusView(true);
            }
        }
    }

    /**
     * Bluetooth on and off broadcasts reach the two hooks below.
     */
    private class BluetoothStateReceiver extends BluetoothStateChangeReceiver {
        private BluetoothStateReceiver() {
        }

        @Override
        protected void onBluetoothClose() {
            // Turning bluetooth off marks the link DISCONNECT; updateStatusView checks bluetooth
            // before link status, so the bluetooth-off banner is the one shown.
            if (connectPending) {
                connectPending = false;
            }
            LinkStatusManager.getInstance().setStatus(LINK_STATUS.DISCONNECT);
            updateStatusView(false);
        }

        @Override
        protected void onBluetoothOpen() {
            // Only a pending connection clears the queued status and refresh messages; otherwise
            // turning bluetooth on changes nothing here.
            if (connectPending) {
                connectPending = false;
                uiHandler.removeMessages(msgStatusTwo);
                uiHandler.removeMessages(msgStatusThree);
                uiHandler.removeMessages(msgRefresh);
            }
        }
    }

    /**
     * 动画
     */
    final void playHintAnimation() {
        AnimationSet newSet = new AnimationSet(true);
        AlphaAnimation alphaNH = new AlphaAnimation(0f, 1f);
        alphaNH.setDuration(500);
        newSet.addAnimation(alphaNH);
        AlphaAnimation alphaNH1 = new AlphaAnimation(1f, 0f);
        alphaNH1.setDuration(1000);
        newSet.addAnimation(alphaNH1);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                -10, 0, 10,
                0);
        translateAnimation.setDuration(500);
        newSet.addAnimation(translateAnimation);
        newSet.setFillAfter(true);
        hintAnimImage.startAnimation(newSet);
    }

    @Override
    public final void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 3000);
        if (!ButtonUtil.isFastClick(3000)) {
            refreshData();
        }
    }

    /**
     * Exactly 5 changes nothing. Scrolling to 3 hides the floating title and to 8 shows it; the
     * scrolled flag keeps repeated events from setting the visibility again.
     */
    public final void onScrollChanged(int scrollY) {
        this.scrollY = scrollY;
        if (scrollY < 5 && scrolled) {
            scrollTitleView.setVisibility(View.GONE);
            scrolled = false;
        }
        if (scrollY > 5 && !scrolled) {
            scrolled = true;
            scrollTitleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
