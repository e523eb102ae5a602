/*
 * Drives the home screen, which shows today's steps against a goal, calories, distance, sleep and
 * heart-rate cards, circle entries and a notice bar about the watch link. Every onResume uploads
 * the phone's step count, reloads sport and sleep, replays stored heart rates and runs resetState.
 * resetState checks Bluetooth and then reuses the current link state, starts a search or begins a
 * sync. Link state comes from the shared LinkWatchManager, LinkStatusManager and DeviceManger
 * singletons and the static HomeActivity.lastRefreshTime, and updateConnectState turns it into the
 * notice and link icon. A sync runs onConnected, syncLocalData, syncWatchData, then syncSportData.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.AddSportDataSourceActivity;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.cardwatch.activity.home.main.bean.CircleInfo;
import com.fenvetix.cardwatch.activity.home.main.business.HomeDataHandler;
import com.fenvetix.cardwatch.adapter.HomeListAdapter;
import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.cardwatch.common.AdvertisementController;
import com.fenvetix.cardwatch.common.FloatAdvertiseController;
import com.fenvetix.cardwatch.common.HealthDataManager;
import com.fenvetix.cardwatch.common.LinkWatchManager;
import com.fenvetix.cardwatch.common.SelectPopupWindow;
import com.fenvetix.cardwatch.common.SynchronizeHeatRateManager;
import com.fenvetix.cardwatch.common.SynchronizeSportManager;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.bean.HeartRateListBean;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LinkStatusManager;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.dao.HealthSportDao;
import com.fenvetix.platform.device.DeviceExecutorQueue;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.step.StepServiceFlagController;
import com.fenvetix.platform.utils.ButtonUtil;
import com.fenvetix.platform.watch.adapter.WatchType;
import com.fenvetix.ui.banner.ConvenientBanner;
import com.fenvetix.ui.component.CircleProgressView;
import com.fenvetix.ui.component.IconItemView;
import com.fenvetix.ui.component.IconText;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.component.LabelTextView;
import com.fenvetix.ui.component.TwoLineTextView;
import com.fenvetix.ui.module.refreshlistview.InScrollRefreshListView;
import com.fenvetix.ui.module.risenumbertextview.RiseNumberTextView;
import com.fenvetix.ui.refreshscrollview.LKLScrollView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Home page fragment - main screen
 */
public class HomePageFragment extends BaseHomeFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, HomeDataHandler.OnItemClickListener,
        IconItemView.OnClickItemListener, LKLScrollView.OnScrollViewRefreshListener {

    /**
     * Static, so the goal survives fragment recreation and is shared by every instance.
     * onCreateView loads it from preferences keyed by login name, using the value already held as
     * the default. updateSportAndSleep replaces a value of zero or less with 10000 for phone data
     * or 0 for watch data.
     */
    public static int sportGoal = 0;
    /**
     * Together with lastUploadedDate, records the last step count the server accepted and the day
     * (yyyy-MM-dd) it was for. Both are written only in the upload success callback and compared
     * in uploadStepCount to skip resending an unchanged count on the same day.
     */
    public static int lastUploadedSteps = 0;
    private static String lastUploadedDate;

    TextView statusText;
    ArrayList dataList;
    private CircleProgressView stepProgress;
    HomeActivity homeActivity;
    private RelativeLayout noticeLayout;
    private TextView helpLink;
    private TextView connectText;
    private TextView addSourceText;
    private TextView retryText;
    private TextView noticeTitle;
    IconText sportTypeIcon;
    private RelativeLayout headerLayout;
    private InScrollRefreshListView listView;
    private Animation sportAnim;
    private Animation connectingAnim;
    private Animation syncAnim;
    HomeListAdapter listAdapter;
    private LinkWatchManager linkWatch;
    LinkWatchManager.SEARCH_LIST_STATUS searchStatus;
    User currentUser;
    private String terminalId;
    Resources resources;
    LKLScrollView scrollView;
    private LinearLayout scrollContent;
    private TextView goalText;
    private LinearLayout sportLayout;
    private ConvenientBanner adBanner;
    private LinearLayout adLayout;
    private AdvertisementController adController;
    HomeDataHandler dataHandler;
    ArrayList circleList;
    SelectPopupWindow sleepPopup;
    SelectPopupWindow heartRatePopup;
    String circleId;
    String circleName;
    private ImageView refreshIcon;
    private View rootView;
    private ImageView helpIcon;
    private ImageView linkIcon;
    ImageView syncIcon;
    private RiseNumberTextView stepCountText;
    private TwoLineTextView calorieText;
    private TwoLineTextView distanceText;
    LabelTextView myCircleLabel;
    LinearLayout inCircleLayout;
    ImageView circleAvatar;
    TextView circleNameText;
    TextView circleRankText;
    LinearLayout circleListLayout;
    TextView circleCountText;
    TwoLineTextView sleepText;
    TwoLineTextView heartRateText;
    LabelItemView circleItem;
    TextView circleTipText;
    ImageView circleArrow;
    Button circleButton;
    LabelTextView circleLabelButton;
    private LinearLayout adContainer;
    /**
     * Window in milliseconds during which checkBluetoothState treats a recent
     * HomeActivity.lastRefreshTime as current and only refreshes the displayed state instead of
     * connecting again.
     */
    private final int timeoutMs = 5 * 1000;
    /**
     * Set whenever a check finds Bluetooth disabled; resetState clears it at the start of each
     * refresh.
     */
    public boolean bluetoothOff = false;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * True once a search started by startSearch has reported back; onBluetoothClick combines it
     * with the device connection to decide whether a tap just reruns the check. connectDevice and
     * resetState clear it.
     */
    boolean hasSearched = false;
    /**
     * Keeps syncs from overlapping: onConnected sets it, and every ending branch of syncWatchData
     * clears it. While it is set, onResume also skips the float advertisement.
     */
    boolean isSyncing = false;
    /**
     * Derived from scrollY: onScrollChanged and onResume both use a threshold of 5 to decide
     * whether the page counts as scrolled.
     */
    private boolean isScrolled = false;
    private int scrollY = 0;
    /**
     * Bound to the main looper, so messages posted from background callbacks update views on the
     * UI thread. Message 43 carries a JSON heart-rate record and message 42 a list of circles.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 43: {
                    // heart rate record posted by sendHeartRate
                    JSONObject object = (JSONObject) msg.obj;
                    heartRateText.setSecondLineText(object.optString("rate"));
                    break;
                }
                case 42:
                    // circles posted by HomeDataHandler.loadCircleInfos; onItemClick2 reads them
                    circleList = (ArrayList) msg.obj;
                    dataHandler.showCircles(circleList);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a HomeActivity; later methods read its tab index, flags and navigation
        // bar.
        homeActivity = (HomeActivity) getActivity();
        int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        this.resources = ApplicationEx.getInstance().getResources();
        rootView = inflater.inflate(R.layout.main_page, container, false);

        helpIcon = (ImageView) this.rootView.findViewById(R.id.img_right_wrench);
        helpIcon.setImageResource(R.drawable.ic_help);
        linkIcon = (ImageView) this.rootView.findViewById(R.id.img_left_reconnect);
        syncIcon = (ImageView) this.rootView.findViewById(R.id.img_left_sync);
        TextView titleText = (TextView) this.rootView.findViewById(R.id.tv_title);

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.ll_header);
        // Keeps the header at a 210:750 ratio to the screen width; on a 1080 px wide screen the
        // integer arithmetic gives 1080 * 210 / 750 = 302 px.
        headerLayout.getLayoutParams().height = screenWidth * 210 / 750;

        stepProgress = (CircleProgressView) rootView.findViewById(R.id.cpv_stepProgress);
        stepCountText = (RiseNumberTextView) rootView.findViewById(R.id.tv_stepcount);
        sportTypeIcon = (IconText) rootView.findViewById(R.id.it_sportIcon);

        calorieText = (TwoLineTextView) rootView.findViewById(R.id.tv_calorie);
        distanceText = (TwoLineTextView) rootView.findViewById(R.id.tv_distance);
        sleepText = (TwoLineTextView) rootView.findViewById(R.id.tv_sleepText);
        heartRateText = (TwoLineTextView) rootView.findViewById(R.id.tv_heartRateText);

        listView = (InScrollRefreshListView) this.rootView.findViewById(R.id.list_layout);
        noticeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_status);
        noticeTitle = (TextView) this.rootView.findViewById(R.id.tv_notice);
        helpLink = (TextView) this.rootView.findViewById(R.id.tv_help_link);
        connectText = (TextView) this.rootView.findViewById(R.id.tv_connect);
        addSourceText = (TextView) this.rootView.findViewById(R.id.tv_add_data_source);
        refreshIcon = (ImageView) this.rootView.findViewById(R.id.iv_refresh);
        refreshIcon.setOnClickListener(this);

        goalText = (TextView) this.rootView.findViewById(R.id.tv_goal);
        retryText = (TextView) this.rootView.findViewById(R.id.tv_retry);
        scrollView = (LKLScrollView) this.rootView.findViewById(R.id.scrollView);
        scrollContent = (LinearLayout) rootView.findViewById(R.id.sv_container);
        sportLayout = (LinearLayout) rootView.findViewById(R.id.ll_summaryGroup);
        adBanner = (ConvenientBanner) rootView.findViewById(R.id.convenientBanner);
        adLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner);

        myCircleLabel = (LabelTextView) rootView.findViewById(R.id.tv_mycircle);
        circleListLayout = (LinearLayout) rootView.findViewById(R.id.ll_noCircleTips);
        circleCountText = (TextView) rootView.findViewById(R.id.tv_circleCount);
        inCircleLayout = (LinearLayout) rootView.findViewById(R.id.ll_inCircle);
        circleAvatar = (ImageView) rootView.findViewById(R.id.img_circleAvatar);
        circleNameText = (TextView) rootView.findViewById(R.id.tv_circleName);
        circleRankText = (TextView) rootView.findViewById(R.id.tv_circleRank);
        circleButton = (Button) rootView.findViewById(R.id.bt_join);
        circleLabelButton = (LabelTextView) rootView.findViewById(R.id.lb_bt_join);
        adContainer = (LinearLayout) rootView.findViewById(R.id.adContainer);
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        circleItem = (LabelItemView) rootView.findViewById(R.id.tv_joinCircle);
        circleTipText = (TextView) rootView.findViewById(R.id.tv_tips);
        circleArrow = (ImageView) rootView.findViewById(R.id.circle_arrow);

        // The scroll view reports pull gestures to this fragment's onRefresh and offsets to
        // onScrollChanged.
        scrollView.setup(this.homeActivity, scrollContent);
        scrollView.setOnScrollViewRefreshListener(this);
        this.homeActivity.getNavigationBar().setVisibility(View.GONE);

        linkIcon.setImageResource(R.drawable.ic_sync_off);
        syncIcon.setImageResource(R.drawable.ic_sync);

        linkIcon.setVisibility(View.VISIBLE);
        titleText.setText(R.string.step_calorie);
        Typeface type = Typeface.createFromAsset(this.getActivity().getAssets(),
                "fonts/AvenirNextLTPro-Regular.ttf");
        stepCountText.setTypeface(type);
        stepProgress.setAnimationEnabled(true);
        circleLabelButton.setOnClickListener(this);
        sportLayout.setOnClickListener(this);
        linkIcon.setOnClickListener(this);
        helpLink.setOnClickListener(this);
        connectText.setOnClickListener(this);
        addSourceText.setOnClickListener(this);
        retryText.setOnClickListener(this);
        helpIcon.setOnClickListener(this);

        circleButton.setOnClickListener(this);
        inCircleLayout.setOnClickListener(this);

        sleepText.setRightIconVisibility(View.VISIBLE);
        sleepText.setOnClickItemListener(this);

        heartRateText.setRightIconVisibility(View.VISIBLE);
        heartRateText.setOnClickItemListener(this);

        myCircleLabel.setOnClickListener(this);
        this.rootView.findViewById(R.id.tv_retry).setOnClickListener(this);
        this.rootView.findViewById(R.id.ll_noCircleTips).setOnClickListener(this);
        this.rootView.findViewById(R.id.tv_checkCircle).setOnClickListener(this);

        this.syncAnim = AnimationUtils.loadAnimation(this.getActivity(),
                R.anim.sync_rotate);
        this.connectingAnim = AnimationUtils.loadAnimation(this.getActivity(),
                R.anim.connecting_rotate);
        this.sportAnim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.sport_alpha);

        if (homeActivity != null) {
            if (homeActivity.isFirstResume) {
                homeActivity.isFirstResume = false;
            }
        }
        // currentUser must be set before the preference lookups below and updateCardVisibility,
        // because they build their keys from the login name.
        currentUser = ApplicationEx.getInstance().getSession().getUser();

        adController = new AdvertisementController(getActivity(), adBanner, adLayout);

        // Example: a login name "u1" reads the key "sport_goal_u1"; when that key is absent, the
        // static value already held is kept.
        sportGoal = LklPreferences.getInstance().getInt(String.format("sport_goal_%s", currentUser.getLoginName()), sportGoal);

        // dataHandler receives uiHandler so its circle loading can post message 42 back, and item
        // clicks in its views come to onItemClick2.
        dataHandler = new HomeDataHandler(homeActivity, adContainer, uiHandler);
        dataHandler.setOnItemClickListener(this);
        initListView();
        // loadDevice fills terminalId before any sync can start. updateCardVisibility then decides
        // which optional cards show and creates their popups.
        loadDevice();

        updateCardVisibility();
        scrollView.smoothScrollTo(0, 0);
        return rootView;
    }

    /**
     * Builds the two visibility menus anchored at each card's right icon. Item 0 hides the card
     * and stores false under the per-login key; item 1 shows it and stores true.
     * updateCardVisibility reads these same keys while a watch is connected. Each call replaces
     * the previous popup objects.
     */
    private void initPopupWindows() {
        heartRatePopup = new SelectPopupWindow(this.homeActivity, heartRateText.getRightIcon());
        heartRatePopup.setItems(new String[]{"\u9996\u9875\u9690\u85cf\u5fc3\u7387", "\u9996\u9875\u4fdd\u6301\u663e\u793a"},
                new int[]{R.drawable.ic_privacy_disable, R.drawable.ic_display});
        heartRatePopup.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {

            @Override
            public void onItemClick(int pos) {
                switch (pos) {
                    case 0:
                        LklPreferences.getInstance().setBoolean(String.format("%s_isHomeShowHeartRate", currentUser.getLoginName()), false);
                        heartRateText.setVisibility(View.GONE);
                        break;
                    case 1:
                        LklPreferences.getInstance().setBoolean(String.format("%s_isHomeShowHeartRate", currentUser.getLoginName()), true);
                        heartRateText.setVisibility(View.VISIBLE);
                        break;
                }
                heartRatePopup.dismiss();
            }
        });

        sleepPopup = new SelectPopupWindow(this.homeActivity, sleepText.getRightIcon());
        sleepPopup.setItems(new String[]{"\u9996\u9875\u9690\u85cf\u7761\u7720", "\u9996\u9875\u4fdd\u6301\u663e\u793a"},
                new int[]{R.drawable.ic_privacy_disable, R.drawable.ic_display});
        sleepPopup.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {

            @Override
            public void onItemClick(int pos) {
                switch (pos) {
                    case 0:
                        LklPreferences.getInstance().setBoolean(String.format("%s_isHomeShowSleep", currentUser.getLoginName()), false);
                        sleepText.setVisibility(View.GONE);
                        break;
                    case 1:
                        LklPreferences.getInstance().setBoolean(String.format("%s_isHomeShowSleep", currentUser.getLoginName()), true);
                        sleepText.setVisibility(View.VISIBLE);
                        break;
                }
                sleepPopup.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The float advertisement is held back while a sync is running.
        if (!isSyncing) {
            showFloatAdvertise();
        }

        // An offset below 5 counts as the top of the page.
        if (scrollY < 5) {
            isScrolled = false;
        } else {
            isScrolled = true;
        }

        // Order: the phone step upload and sport display come first, then stored heart rates.
        // refreshData comes last and also rechecks Bluetooth and the watch link.
        uploadStepCount();
        syncSportData();

        syncHeartRate();
        refreshData();

        // Paired with stopAutoScroll in onPause.
        adController.startAutoScroll();
    }

    /**
     * Shared by onResume, the list's pull-to-refresh and the scroll view's onRefresh. resetState
     * runs first so the link check starts before dataHandler issues its network loads; ads reload
     * last.
     */
    private void refreshData() {
        resetState();
        if (dataHandler != null) {
            dataHandler.loadCircleMessage(this.homeActivity);
            dataHandler.loadSportRanking(this.homeActivity);
            dataHandler.loadCircleInfos(this.homeActivity);
            dataHandler.refresh(this.homeActivity);
            dataHandler.loadJoinSportRankState(this.homeActivity);
            dataHandler.loadNotifyMessages(this.homeActivity);
        }
        adController.loadAds();
    }

    /**
     * Load-more is disabled and pull refresh enabled, so the refresh listener only sees loadMore
     * false and calls refreshData.
     */
    private void initListView() {
        listView.resetHeader();
        listView.setLoadMoreEnable(false);
        listView.enablePullRefresh();
        listView.setLastUpdateLabel(getString(R.string.label_last_update_time));
        dataList = new ArrayList<>();
        listAdapter = new HomeListAdapter(getActivity());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        initListListeners();
    }

    private void initListListeners() {
        listView.setOnRefreshListener(new InScrollRefreshListView.OnInScrollRefreshListener() {

            @Override
            public void onRefresh(boolean loadMore) {
                if (!loadMore) {
                    refreshData();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Shows the off icon while the rotation runs; updateLinkIcon later clears the animation and
     * sets the final icon.
     */
    private void startConnectAnim() {
        if (linkIcon != null) {
            linkIcon.setImageResource(R.drawable.ic_sync_off);

            if (connectingAnim != null) {
                connectingAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
            }

            linkIcon.startAnimation(this.connectingAnim);
        }
    }

    /**
     * Clears any running connect animation and picks the icon from LinkWatchManager.isLinked
     * alone, whatever LinkStatusManager holds.
     */
    final void updateLinkIcon() {
        if (linkIcon != null) {
            linkIcon.clearAnimation();
        }
        if (LinkWatchManager.getInstance().isLinked()) {
            if (linkIcon != null) {
                linkIcon.setImageResource(R.drawable.ic_sync_on);
            }
        } else {
            if (linkIcon != null) {
                linkIcon.setImageResource(R.drawable.ic_sync_off);
            }
        }
    }

    /**
     * The rotation continues until stopSyncAnim, which syncWatchData calls in each of its ending
     * branches.
     */
    private void startSyncAnim() {
        syncIcon.setVisibility(View.VISIBLE);
        syncIcon.setImageResource(R.drawable.ic_sync);

        if (syncAnim != null) {
            syncAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }

        syncIcon.startAnimation(this.syncAnim);
    }

    final void stopSyncAnim() {
        syncIcon.clearAnimation();
    }

    /**
     * Copies the default device's serial into terminalId; when there is no default device, the
     * previous value is kept.
     */
    private void loadDevice() {
        Device device = DeviceDao.getInstance().getDefaultDevice();
        if (device != null) {
            terminalId = device.getSn();
        }
    }

    /**
     * Fills the notice bar. The title comes from titleId and is blank if the resource string is
     * empty. helpLink and connectText come from linkId and connectId through setTextOrHide.
     * retryText is shown but blank, and the add-source text and refresh icon are hidden. Taps on
     * connectText go to onBluetoothClick whatever its label. Nothing happens while the fragment
     * has no activity.
     */
    final void showStatus(int titleId, int linkId, int connectId) {
        if (getActivity() != null) {
            if (this.resources == null) {
                this.resources = ApplicationEx.getInstance().getResources();
            }
            String title = this.resources.getString(titleId);
            if (StringUtil.isEmpty(title)) {
                title = "";
            }

            try {
                this.noticeTitle.setText(title);
                setTextOrHide(retryText, -1);
                setTextOrHide(helpLink, linkId);
                setTextOrHide(connectText, connectId);
                setTextOrHide(addSourceText, 0);
                refreshIcon.setVisibility(View.GONE);
                this.noticeLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.getMessage();
                LogUtil.log();
            }
        }
    }

    /**
     * Notice for a phone with no bound device: only the add-source link and the refresh icon are
     * offered.
     */
    private void showNoDevice() {
        if (getActivity() != null) {
            String title = this.resources.getString(R.string.settings_no_binding_device);
            if (StringUtil.isEmpty(title)) {
                title = "";
            }
            noticeTitle.setText(title);
            refreshIcon.setVisibility(View.VISIBLE);

            setTextOrHide(addSourceText, R.string.settings_add_binding_device);
            setTextOrHide(helpLink, 0);
            setTextOrHide(connectText, 0);
            noticeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The id encodes three cases. 0 hides the view with empty text, -1 shows it with empty text,
     * and any other value is treated as a string resource and shown.
     */
    private void setTextOrHide(TextView view, int id) {
        if (id == 0) {
            view.setText("");
            view.setVisibility(View.GONE);
        } else if (id == -1) {
            view.setText("");
            view.setVisibility(View.VISIBLE);
        } else {
            view.setText(resources.getString(id));
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes terminalId, then asks SynchronizeSportManager for the user's sport data. The
     * result is drawn together with the sleep record from loadSleep. Runs on every resume and
     * after each successful watch sync.
     */
    final void syncSportData() {
        loadDevice();
        final HashMap map = new HashMap<>();
        if (getActivity() != null) {
            SynchronizeSportManager.getInstance().getSportData(this.homeActivity, ApplicationEx.getInstance().getSession().getUser().getUserId(), new SynchronizeSportManager.GetDataCallBack() {

                @Override
                public void onResult(Object sport) {
                    updateSportAndSleep((Sport) sport, loadSleep());
                }

                public void onLoadFailed() {
                    if (map.size() > 0) {
                        showFloatAdvertise();
                    }
                }
            });
        }
    }

    /**
     * 上传手机sdk采集步数
     */
    final void uploadStepCount() {
        // Only runs while a device is connected. The count sent is the largest step count stored
        // locally for today under this phone's device ID.
        if (DeviceManger.getInstance().isConnected()) {
            final String date = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
            int vStepCount = HealthSportDao.getInstance().getMaxStepCount("lkl_sport_day", ApplicationEx.getInstance().getSession().getUser().getUserId(),
                    date, DeviceUtil.getDeviceId(this.homeActivity));

            // Uploads when today's count is zero or above the last count the server accepted today,
            // so a repeated count is not sent twice. A count of zero is always sent.
            if (vStepCount == 0 || !date.equals(lastUploadedDate) || lastUploadedSteps < vStepCount) {
                // Sent without a progress dialog or toast. The request carries the date as
                // yyyyMMdd, while lastUploadedDate uses yyyy-MM-dd.
                BusinessRequest request = BusinessRequest.createWithProgress(this.homeActivity, "uploadStepNum.do", HttpRequest.RequestMethod.POST);
                request.setShowProgress(false);
                request.setShowToast(false);
                HttpRequestParams params = request.getRequestParams();
                params.put("StepNum", vStepCount);
                params.put("TerminalId", DeviceManger.getInstance().getDevice().getSn());
                params.put("Date", DateUtil.formatMillis(System.currentTimeMillis(), "yyyyMMdd"));

                final int vFinalStepCount = vStepCount;
                request.setRequestEvents(new IHttpRequestEvents() {

                    @Override
                    public void onSuccess(HttpRequest response) {
                        {
                            // Written only on success, so a failed request leaves the old values
                            // and the same count is tried again on the next resume. Example: after
                            // 4200 is accepted today, 4200 again is skipped, 4350 is sent, and the
                            // first reading of a new day is always sent.
                            lastUploadedSteps = vFinalStepCount;
                            lastUploadedDate = date;
                        }
                    }
                });
                request.execute();
            }
        }
    }

    /**
     * Finds the terminal ID from the default device, or else from the "<userId>_pre_watch"
     * preference, and returns that day's sleep from HealthDataManager. Any exception yields null,
     * which updateSportAndSleep shows as no sleep data with today's date.
     */
    static Sleep loadSleep() {
        Sleep sleep = null;
        try {
            Device device = DeviceDao.getInstance().getDefaultDevice();
            String tid;
            if (device != null) {
                tid = device.getSn();
            } else {
                String userId = ApplicationEx.getInstance().getSession().getUser().getUserId();
                tid = LklPreferences.getInstance().getString(String.format("%s_pre_watch", userId));
            }
            sleep = HealthDataManager.getInstance().getSleepDay(ApplicationEx.getInstance().getSession().getUser().getUserId(), tid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sleep;
    }

    /**
     * 发送历史心跳
     */
    final void syncHeartRate() {
        // Terminal ID order: the connected device's serial first, then the saved previous watch
        // for the signed-in user, then the default stored device only when no user is in session.
        // Nothing is fetched when either the user ID or the terminal ID is empty.
        String tid = null;
        Device device = DeviceManger.getInstance().getDevice();
        if (device != null) {
            tid = device.getSn();
        } else {
            User user = ApplicationEx.getInstance().getSession().getUser();
            if (user != null) {
                String userId = user.getUserId();
                tid = LklPreferences.getInstance().getString(String.format("%s_pre_watch", userId));
            } else {
                Device d = DeviceDao.getInstance().getDefaultDevice();
                if (d != null) {
                    tid = d.getSn();
                }
            }
        }
        String userID = ApplicationEx.getInstance().getSession().getUser().getUserId();
        if (!StringUtil.isEmpty(userID) && !StringUtil.isEmpty(tid)) {
            SynchronizeHeatRateManager mHeatRateManager = new SynchronizeHeatRateManager();
            mHeatRateManager.fetchHeartRate(userID, tid, new SynchronizeHeatRateManager.SynchronizeHeartRateDataLister() {
                @Override
                public void onDataLoaded(ArrayList heartList) {
                    // Each stored record shows its average rate (kept in Minimum, see HeartRateDao)
                    // with its finish time.
                    for (int i = 0; i < heartList.size(); i++) {
                        HeartRateListBean record = (HeartRateListBean) heartList.get(i);
                        // Each record becomes its own message, handled in order on the main
                        // thread. The handler reads only the rate, so with three records the card
                        // ends on the third record's value.
                        sendHeartRate(String.valueOf(record.getMinimum()), record.getMeasureTime());
                    }
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Wraps the rate and time in JSON and posts it as message 43. A JSON error is logged, and the
     * message is still sent with whatever was added.
     */
    private void sendHeartRate(String heartRate, long time) {
        JSONObject object = new JSONObject();
        try {
            object.put("rate", heartRate);
            object.put("time", time);
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
        }
        Message msg = new Message();
        msg.what = 43;
        msg.obj = object;
        uiHandler.sendMessage(msg);
    }

    /**
     * Starting point of every link check. It clears the search and Bluetooth flags and binds
     * linkWatch, which startSearch and onBluetoothClick rely on, so this must run before them.
     * Then it checks Bluetooth.
     */
    public final void resetState() {
        hasSearched = false;
        bluetoothOff = false;
        linkWatch = LinkWatchManager.getInstance();
        checkBluetoothState();
    }

    /**
     * Android versions below API 18 only get the no-BLE notice.
     */
    private void checkBluetoothState() {
        if (Build.VERSION.SDK_INT < 18) {
            showStatus(R.string.no_ble_support, 0, 0);
        } else {
            if (!isBluetoothEnabled()) {
                bluetoothOff = true;
                noticeLayout.setVisibility(View.VISIBLE);
                showStatus(R.string.linking_tip_status, 0, R.string.connect);
                linkIcon.setImageResource(R.drawable.ic_sync_off);
            } else {
                long now = System.currentTimeMillis();
                // Example: with lastRefreshTime 10000 and now 13000, the gap of 3000 ms is within
                // timeoutMs, so only the display is refreshed. At 16000 the gap is 6000, so the
                // time is restamped and connectDevice runs. A value of 0 always means connect now,
                // which is why many paths reset it to 0.
                if (HomeActivity.lastRefreshTime != 0 && (now - HomeActivity.lastRefreshTime) <= this.timeoutMs) {
                    updateConnectState(true);
                } else {
                    HomeActivity.lastRefreshTime = now;
                    if (noticeLayout != null) {
                        noticeLayout.setVisibility(View.GONE);
                    }
                    connectDevice();
                }
            }
        }
    }

    /**
     * Retries getDefaultAdapter when the field is null; a device without an adapter counts as
     * disabled.
     */
    private boolean isBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Brings link state up to date and picks the next step. A linked watch forces both status
     * holders to connected, and a finished search is reset to NONE. Nothing further happens while
     * the activity is absent or showing its link guide or personal-info page. With Bluetooth on,
     * the connect state chooses: linked and not syncing runs handleSearchResult and then
     * onConnected. A search or connection in progress only updates the display, and NONE starts a
     * search.
     */
    private void connectDevice() {
        hasSearched = false;
        if (Build.VERSION.SDK_INT < 18) {
            HomeActivity.lastRefreshTime = 0;
            linkIcon.setImageResource(R.drawable.ic_sync_off);
            showStatus(R.string.no_ble_support, 0, 0);
        } else {
            if (LinkWatchManager.getInstance().isLinked()) {
                loadDevice();
                LinkStatusManager.getInstance().setStatus(LinkStatusManager.LINK_STATUS.CONNECTED);
                DeviceManger.getInstance().setConnectState(DeviceManger.DeviceConnectState.STATE_CONNECTED);
            }
            if (DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_SEARCH_DONE) {
                DeviceManger.getInstance().setConnectState(DeviceManger.DeviceConnectState.STATE_NONE);
            }
            if (homeActivity == null)
                homeActivity = (HomeActivity) getActivity();
            // Zeroing lastRefreshTime here lets the next check retry at once instead of waiting
            // out timeoutMs.
            if (homeActivity == null || homeActivity.showLinkGuide || homeActivity.showPersonalInfo) {
                HomeActivity.lastRefreshTime = 0;
            } else {
                if (!isBluetoothEnabled()) {
                    HomeActivity.lastRefreshTime = 0;
                    bluetoothOff = true;
                    noticeLayout.setVisibility(View.VISIBLE);
                    linkIcon.setImageResource(R.drawable.ic_sync_off);
                    showStatus(R.string.linking_tip_status, 0, R.string.connect);
                    searchStatus = null;
                } else {
                    // Stamped before dispatch, so a second check within timeoutMs only updates the
                    // display.
                    HomeActivity.lastRefreshTime = System.currentTimeMillis();
                    if (LinkWatchManager.getInstance().isLinked() && !isSyncing) {
                        handleSearchResult();
                        onConnected();
                    } else if (DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_SEARCH) {
                        updateConnectState(true);
                    } else if (DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_SEARCH_DONE) {
                        handleSearchResult();
                    } else if (DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_CONNECTING) {
                        updateConnectState(true);
                    } else if (DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_NONE) {
                        startSearch();
                    }
                }
            }
        }
    }

    /**
     * The listener is installed on the shared LinkWatchManager before the search begins. Its
     * result is stored in searchStatus and handled at once by handleSearchResult.
     */
    private void startSearch() {
        startConnectAnim();
        linkWatch.setSearchListener(new LinkWatchManager.SearchListener() {

            @Override
            public void handle(LinkWatchManager.SEARCH_LIST_STATUS status) {
                searchStatus = status;
                hasSearched = true;
                handleSearchResult();
            }
        });
        linkWatch.startSearch((Context) getActivity());
    }

    /**
     * Called from the search listener and from connectDevice. When the watch is not linked, a
     * stale CONNECTED status becomes DISCONNECT and searchStatus is mapped to a notice. Found
     * watches offer the set-band action; no usable watch gives the no-device or the timeout
     * notice. A null searchStatus shows nothing here. updateConnectState(false) always runs last
     * and may replace that notice.
     */
    public final void handleSearchResult() {
        if (!LinkWatchManager.getInstance().isLinked()) {
            if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.CONNECTED) {
                LinkStatusManager.getInstance().setStatus(LinkStatusManager.LINK_STATUS.DISCONNECT);
            }

            if (searchStatus != null) {
                if (searchStatus == LinkWatchManager.SEARCH_LIST_STATUS.HAS_OTHER_SET
                        || searchStatus == LinkWatchManager.SEARCH_LIST_STATUS.HAS_USABLE_SET) {
                    showStatus(R.string.no_available_watch, 0, R.string.set_band);

                    HomeActivity.lastRefreshTime = 0;
                    linkIcon.setImageResource(R.drawable.ic_sync_off);
                    updateLinkIcon();
                } else if (searchStatus == LinkWatchManager.SEARCH_LIST_STATUS.NO_USABLE_SET) {
                    // Three outcomes: step counting unsupported gives the timeout notice,
                    // supported with its flag false gives showNoDevice, and supported with the
                    // flag true gives the timeout notice again.
                    if (!StepServiceFlagController.isStepSupported(getActivity().getApplicationContext())) {
                        showStatus(R.string.timeout_error, R.string.available_phone, R.string.retry);
                    } else {
                        if (!StepServiceFlagController.getFlag(getActivity().getApplicationContext())) {
                            showNoDevice();
                        } else {
                            showStatus(R.string.timeout_error, R.string.available_phone, R.string.retry);
                        }
                    }
                    HomeActivity.lastRefreshTime = 0;
                    linkIcon.setImageResource(R.drawable.ic_sync_off);
                    updateLinkIcon();
                }
            }
        }

        updateConnectState(false);
    }

    /**
     * First turns a stale CONNECTED status into DISCONNECT when not linked. Then it checks in a
     * fixed order and stops at the first match: no BLE, Bluetooth off, searching, DISCONNECT,
     * NO_CONNECT, connecting, connected. aTryToConnect only decides whether the searching and
     * connecting cases start the rotation. When nothing matches, for example status UNKNOWN with
     * state NONE, the display is left as it is.
     */
    public final void updateConnectState(boolean aTryToConnect) {
        if (!LinkWatchManager.getInstance().isLinked()) {
            if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.CONNECTED) {
                LinkStatusManager.getInstance().setStatus(LinkStatusManager.LINK_STATUS.DISCONNECT);
            }
        }

        DeviceManger.DeviceConnectState state = DeviceManger.getInstance().getConnectState();
        if (Build.VERSION.SDK_INT < 18) {
            showStatus(R.string.no_ble_support, 0, 0);
            if (linkIcon != null) {
                linkIcon.setImageResource(R.drawable.ic_sync_off);
            }

            updateLinkIcon();
        } else if (!isBluetoothEnabled()) {
            HomeActivity.lastRefreshTime = 0;
            bluetoothOff = true;
            if (linkIcon != null) {
                linkIcon.setImageResource(R.drawable.ic_sync_off);
            }
            showStatus(R.string.linking_tip_status, 0, R.string.connect);
            searchStatus = null;
            updateLinkIcon();
        } else if (state == DeviceManger.DeviceConnectState.STATE_SEARCH) {
            // The notice is hidden while a search runs.
            if (noticeLayout != null)
                noticeLayout.setVisibility(View.GONE);
            if (aTryToConnect) {
                startConnectAnim();
            }
        } else if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.DISCONNECT) {
            searchStatus = null;
            if (linkIcon != null) {
                linkIcon.setImageResource(R.drawable.ic_sync_off);
            }
            if (!isBluetoothEnabled()) {
                bluetoothOff = true;
            }

            // During an automatic reconnect the disconnect notice is not shown; only the icon is
            // reset.
            if (!LinkWatchManager.getInstance().isReconnecting()) {
                if (linkIcon != null) {
                    linkIcon.setImageResource(R.drawable.ic_sync_off);
                }
                showStatus(R.string.disconnect, 0, R.string.retry);
            }

            updateLinkIcon();
        } else if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.NO_CONNECT) {
            showStatus(R.string.no_connect, 0, R.string.retry);
            if (linkIcon != null) {
                linkIcon.setImageResource(R.drawable.ic_sync_off);
            }
            searchStatus = null;
            if (!isBluetoothEnabled()) {
                bluetoothOff = true;
            }
            updateLinkIcon();
        } else if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.CONNECTING
                || state == DeviceManger.DeviceConnectState.STATE_CONNECTING) {
            if (aTryToConnect) {
                startConnectAnim();
            }
        } else if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.CONNECTED
                || state == DeviceManger.DeviceConnectState.STATE_CONNECTED) {
            // Connected: loadDevice refreshes terminalId for the next sync, and the notice is
            // hidden.
            if (linkIcon != null) {
                linkIcon.setImageResource(R.drawable.ic_sync_on);
            }

            updateLinkIcon();
            loadDevice();

            if (noticeLayout != null)
                noticeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles taps on connectText. With Bluetooth off, the status becomes UNKNOWN and the system
     * enable dialog is started from the activity with request code 201, so the result reaches the
     * activity. With Bluetooth on, a connected device after a search, or a NO_CONNECT, DISCONNECT
     * or UNKNOWN status, reruns resetState with lastRefreshTime zeroed. Search results with
     * candidate watches open the search list instead.
     */
    private void onBluetoothClick() {
        if (!isBluetoothEnabled()) {
            HomeActivity.lastRefreshTime = 0;
            LinkStatusManager.getInstance().setStatus(LinkStatusManager.LINK_STATUS.UNKNOWN);
            getActivity().startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 201);
        } else {
            if (hasSearched && DeviceManger.getInstance().isConnected()) {
                noticeLayout.setVisibility(View.GONE);
                HomeActivity.lastRefreshTime = 0;
                resetState();
            } else if (searchStatus != null
                    && (searchStatus == LinkWatchManager.SEARCH_LIST_STATUS.HAS_OTHER_SET
                    || searchStatus == LinkWatchManager.SEARCH_LIST_STATUS.HAS_USABLE_SET)) {
                HomeActivity.lastRefreshTime = 0;
                if (linkWatch != null) {
                    homeActivity.isLoadingPage = true;
                    linkWatch.openSearchList(this.getActivity());
                }
            } else if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.NO_CONNECT
                    || LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.DISCONNECT
                    || LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.UNKNOWN) {
                LinkStatusManager.getInstance().setStatus(LinkStatusManager.LINK_STATUS.UNKNOWN);
                HomeActivity.lastRefreshTime = 0;
                resetState();
            }
        }
    }

    /**
     * Starts at most one sync at a time; isSyncing is cleared only in syncWatchData. Phone data
     * is synced first and watch data after it, in the device manager's
     * operation queue.
     */
    final void onConnected() {
        // The icon is updated even when no sync starts.
        updateLinkIcon();

        if (LinkStatusManager.getInstance().getStatus() == LinkStatusManager.LINK_STATUS.CONNECTED
                && DeviceManger.getInstance().isConnected() && !isSyncing) {
            isSyncing = true;
            // Card visibility is recomputed now that the watch type and flags can be read from the
            // connected device.
            updateCardVisibility();
            startSyncAnim();

            // Runs on DeviceExecutorQueue rather than the UI thread. syncWatchData is chained from
            // the phone sync's callback, so it starts only after the phone sync reports back.
            DeviceExecutorQueue.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    syncLocalData(new SynchronizeLocalDataListener() {
                        @Override
                        public void onSyncLocalDataFinish() {
                            syncWatchData();
                        }
                    });
                }
            });
        }
    }

    /**
     * Handles taps on the two optional cards. The right icon opens that card's visibility popup:
     * above the icon when its screen y exceeds 620 px, below it otherwise. Any other part opens
     * the detail screen: HeartRateActivity, or the sleep day view with type 1.
     */
    @Override
    public final void onItemClick(View v, IconItemView.ItemType type) {
        if (v.getId() == heartRateText.getId()) {
            switch (type) {
                case RightIcon:
                    int[] viewlocation = new int[2];
                    heartRateText.getRightIcon().getLocationOnScreen(viewlocation);
                    if (viewlocation[1] > 620) {
                        heartRatePopup.show(SelectPopupWindow.Position.TOP);
                    } else {
                        heartRatePopup.show(SelectPopupWindow.Position.BOTTOM);
                    }
                    break;
                default:
                    Intent intent = new Intent(homeActivity, HeartRateActivity.class);
                    startActivity(intent);
            }
        } else if (v.getId() == sleepText.getId()) {
            switch (type) {
                case RightIcon:
                    int[] viewlocation = new int[2];
                    sleepText.getRightIcon().getLocationOnScreen(viewlocation);
                    if (viewlocation[1] > 620) {
                        sleepPopup.show(SelectPopupWindow.Position.TOP);
                    } else {
                        sleepPopup.show(SelectPopupWindow.Position.BOTTOM);
                    }
                    break;
                default:
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    BusinessLauncher.getInstance().launchActivity(".activity.home.SleepDay", intent);
            }
        }
    }

    @Override
    public final void onItemClick2(int position) {
        // Opens the tapped circle only when position is inside circleList, which message 42 fills;
        // a null or empty list ignores the tap. The circle ID and membership flag go to circleMain
        // with request code 0.
        if (circleList == null || circleList.size() == 0) {

        } else {
            if (circleList.size() > position) {
                Intent intent = new Intent();
                intent.putExtra("circleId", ((CircleInfo) circleList.get(position)).getCircleId());
                intent.putExtra("isIncircle", ((CircleInfo) circleList.get(position)).isInCircle());
                BusinessLauncher.getInstance().launchForResult("circleMain", intent, 0);
            }
        }
    }

    /**
     * Syncs data gathered on the phone under the phone's device ID. Both the finish and the error
     * callback call onSyncLocalDataFinish, so a failed phone sync still moves on to the watch
     * sync.
     */
    private void syncLocalData(final SynchronizeLocalDataListener dataListener) {
        currentUser = ApplicationEx.getInstance().getSession().getUser();
        String tid = DeviceUtil.getDeviceId(ApplicationEx.getInstance());
        if (!StringUtil.isEmpty(tid) && currentUser != null) {

            String userId = currentUser.getUserId();
            LinkWatchManager.getInstance().syncPhoneData(this.getActivity(), userId, tid, new LinkWatchManager.SearchListener() {

                @Override
                public void handle(LinkWatchManager.SEARCH_LIST_STATUS status) {
                    if (dataListener != null) {
                        dataListener.onSyncLocalDataFinish();
                    }
                }
            }, new LinkWatchManager.OnErrorListener() {

                @Override
                public void onError(Object obj) {
                    if (dataListener != null) {
                        dataListener.onSyncLocalDataFinish();
                    }
                }
            });
        }
    }

    /**
     * terminalId comes from loadDevice. With none, or with the watch disconnected, the animation
     * stops and isSyncing is cleared here.
     */
    final void syncWatchData() {
        currentUser = ApplicationEx.getInstance().getSession().getUser();
        if (!StringUtil.isEmpty(terminalId) && currentUser != null) {

            if (DeviceManger.getInstance().isConnected()) {
                LinkWatchManager.getInstance().syncDeviceData(this.getActivity(), currentUser.getUserId(),
                        terminalId, new LinkWatchManager.SearchListener() {

                            @Override
                            public void handle(LinkWatchManager.SEARCH_LIST_STATUS status) {
                                // Success clears the flag, stops the icon and reloads sport data
                                // so the newly synced counts are drawn.
                                isSyncing = false;
                                stopSyncAnim();
                                syncSportData();
                            }
                        }, new LinkWatchManager.OnErrorListener() {

                            @Override
                            public void onError(Object obj) {
                                isSyncing = false;
                                stopSyncAnim();
                                // The error notice's connectText leads back through
                                // onBluetoothClick.
                                showStatus(R.string.home_page_fragment_text_1, 0, R.string.home_page_fragment_text_2);
                            }
                        });
            } else {
                isSyncing = false;
                stopSyncAnim();
            }
        } else {
            isSyncing = false;
            stopSyncAnim();
        }
    }

    /**
     * 更新今日运动和睡眠数据
     */
    private void updateSportAndSleep(final Sport sport, Sleep sleep) {
        int stepCount;
        double distance;
        double calorie;
        double totalDistance;
        int calorieValue;

        if (sport != null) {
            if (sportAnim != null) {
                // The listener swaps the icon only when the fade ends. It picks the phone icon
                // when the record's terminal ID equals this phone's device ID and the data-source
                // icon otherwise. It is replaced on every call.
                this.sportAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (DeviceUtil.getDeviceId(getActivity().getApplicationContext()).equals(sport.getTerminalId())) {
                            sportTypeIcon.setIconRes(R.drawable.ic_sport_white_48dp);
                        } else {
                            sportTypeIcon.setIconRes(R.drawable.ic_sport_data_source);
                        }
                    }
                });
            }
            if (getActivity() == null) {
                return;
            }

            // isLocal compares the record's terminal ID with this phone's device ID; lastTabIndex
            // stores 1 for phone data and 0 for watch data.
            boolean isLocal = true;
            if (!DeviceUtil.getDeviceId(getActivity().getApplicationContext()).equals(
                    sport.getTerminalId())) {
                isLocal = false;
            }
            //从手机切手环---动画
            if (homeActivity.lastTabIndex != (isLocal ? 1 : 0)) {
                this.sportTypeIcon.getIcon().startAnimation(this.sportAnim);
                homeActivity.lastTabIndex = isLocal ? 1 : 0;
            } else if ((sportAnim != null && !sportAnim.hasStarted()) || sportAnim.hasEnded()) {
                // no animation running: show the icon directly
                if (isLocal) {
                    this.sportTypeIcon.setIconRes(R.drawable.ic_sport_white_48dp);
                } else {
                    this.sportTypeIcon.setIconRes(R.drawable.ic_sport_data_source);
                }
            }
            // Steps are the run count plus the walk count.
            stepCount = sport.getRunCount() + sport.getWalkCount();
            distance = sport.getWalkDistance() + sport.getRunDistance();
            calorie = sport.getCalorie();
            totalDistance = sport.getDistance();

            // When the record has neither calories nor total distance, calories come from
            // HealthDataManager.getDeviceMetric over the run and walk counts, and distance stays
            // walk plus run distance. Otherwise calories are truncated to int and the total
            // distance replaces the summed one.
            if (calorie == 0 && totalDistance == 0) {
                calorieValue = HealthDataManager.getInstance().getDeviceMetric(sport.getRunCount(), sport.getWalkCount());
            } else {
                calorieValue = (int) calorie;
                distance = totalDistance;
            }

            this.calorieText.setSecondLineText(String.valueOf(calorieValue));

            String goal = "";
            // lastTabIndex is always 0 or 1 here because it was just synced to isLocal. A goal of
            // zero therefore becomes 10000 for phone data, and for watch data it stays 0 and shows
            // "--".
            if (sportGoal <= 0) {
                if (homeActivity.lastTabIndex == 1) {
                    sportGoal = 10000;
                    goal = sportGoal + "";
                } else if (homeActivity.lastTabIndex == 0) {
                    sportGoal = 0;
                    goal = "--";
                }
            } else {
                goal = sportGoal + "";
            }

            // The counter animates only when the number changes; its current text must parse as an
            // integer.
            if (Integer.parseInt(this.stepCountText.getText().toString()) != stepCount) {
                this.stepCountText.withNumber(stepCount).prepare().start();
            }

            // Metres become kilometres, rounded half-up to two places and then floored to one
            // place for display. Example: 3456 m gives 3.456, then 3.46, then "3.4"; 3996 m gives
            // 3.996, then 4.0, then "4".
            distance = distance / 1000;
            distance = roundTo2(distance);
            String distanceStr = formatDistance(distance);

            distanceText.setSecondLineText(distanceStr);
            calorieText.setVisibility(View.VISIBLE);
            distanceText.setVisibility(View.VISIBLE);

            int percent = 0;

            // Whole percent by integer division, capped at 100 and raised to 1 when any steps
            // exist. Example: 5000 of 10000 gives 50, 50 of 10000 gives 0 then 1, and 15000 gives
            // 100. A goal of 0 leaves it at 0.
            if (sportGoal > 0) {
                percent = 100 * stepCount / sportGoal;
                if (percent > 100) {
                    percent = 100;
                }
                if (percent <= 0 && stepCount > 0) {
                    percent = 1;
                }
            }

            stepProgress.setProgress(percent, true);
            goalText.setText(goal);
        }

        // Sleep total is deep plus shallow. A total of zero or a missing record shows the fixed
        // no-data text, and a missing record also shows today's date.
        if (sleep != null) {
            sleepText.setRightText(sleep.getDate());
            if (sleep.getDeepSleep() + sleep.getShallowSleep() > 0) {
                sleepText.setSecondLineText(HealthDataManager.getInstance().formatDuration(sleep.getDeepSleep() + sleep.getShallowSleep()));
            } else {
                sleepText.setSecondLineText("\u65e0\u7761\u7720\u6570\u636e");
            }
        } else {
            sleepText.setSecondLineText("\u65e0\u7761\u7720\u6570\u636e");
            sleepText.setRightText(DateUtil.formatDate(new Date(), "yyyy\u5e74MM\u6708dd\u65e5"));
        }
    }

    //获取精度为小数点后一位，省略百分位
    private static String formatDistance(double d) {
        // Keeps at most one fraction digit, always rounding down, and grouping size 0 leaves out
        // thousands separators. Example: 1234.56 gives "1234.5". The decimal separator follows the
        // default locale.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);

        return df.format(d);
    }

    /**
     * Connected: each card shows only if the user has not hidden it and the watch supports it
     * (sleep needs a FENVETIX_B3, heart rate needs flag 9). Disconnected: the flags saved for the
     * last watch are used, and both are hidden when no previous watch is recorded. The result is
     * saved back for the next disconnected start.
     */
    private void updateCardVisibility() {
        boolean tbShowSleep;
        boolean tbShowHeartRate;

        if (DeviceManger.getInstance().isConnected()) {
            tbShowSleep = LklPreferences.getInstance().getBoolean(String.format("%s_isHomeShowSleep", currentUser.getLoginName()), true);
            tbShowHeartRate = LklPreferences.getInstance().getBoolean(String.format("%s_isHomeShowHeartRate", currentUser.getLoginName()), true);

            if (tbShowSleep) {
                tbShowSleep = (DeviceManger.getInstance().getWatchController().getWatchType() == WatchType.FENVETIX_B3);
            }

            if (tbShowHeartRate) {
                tbShowHeartRate = DeviceManger.getInstance().hasFlag(9);
            }
        } else {
            // The previous watch is read from "<userId>_pre_watch"; when it is empty, both cards
            // hide.
            String tid = LklPreferences.getInstance().getString(String.format("%s_pre_watch", ApplicationEx.getInstance().getSession().getUser().getUserId()));
            if (StringUtil.isEmpty(tid)) {
                tbShowHeartRate = false;
                tbShowSleep = false;
            } else {
                tbShowHeartRate = LklPreferences.getInstance().getBoolean(String.format("%s_pre_watch_hr", ApplicationEx.getInstance().getSession().getUser().getUserId()));
                tbShowSleep = LklPreferences.getInstance().getBoolean(String.format("%s_pre_watch_sleep", ApplicationEx.getInstance().getSession().getUser().getUserId()));
            }
        }

        if (tbShowSleep) {
            this.sleepText.setVisibility(View.VISIBLE);
        } else {
            this.sleepText.setVisibility(View.GONE);
        }

        if (tbShowHeartRate) {
            this.heartRateText.setVisibility(View.VISIBLE);
        } else {
            this.heartRateText.setVisibility(View.GONE);
        }
        LklPreferences.getInstance().setBoolean(String.format("%s_pre_watch_sleep", ApplicationEx.getInstance().getSession().getUser().getUserId()), tbShowSleep);
        LklPreferences.getInstance().setBoolean(String.format("%s_pre_watch_hr", ApplicationEx.getInstance().getSession().getUser().getUserId()), tbShowHeartRate);

        // Popups are built only when at least one card is visible, and they are rebuilt on each
        // call.
        if (tbShowHeartRate || tbShowSleep) {
            initPopupWindows();
        }
    }

    /**
     * 精度到小数点后2位
     */
    private static double roundTo2(double d) {
        // new BigDecimal(double) takes the exact binary value, so half-up applies to that value.
        // Example: 2.675 is stored slightly below 2.675 and becomes 2.67.
        BigDecimal bigDecimal = new BigDecimal(d);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_help_link:
                openWebView();
                break;
            case R.id.tv_connect:
                onBluetoothClick();
                break;
            // Retry and refresh only clear the search result, reopen the timeout window and reset
            // a finished search to NONE. The next resetState, from resume or refresh, then
            // connects or searches again.
            case R.id.tv_retry:
                searchStatus = null;
                HomeActivity.lastRefreshTime = 0;

                noticeLayout.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT < 18) {
                } else {
                    if (DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_SEARCH_DONE) {
                        DeviceManger.getInstance().setConnectState(DeviceManger.DeviceConnectState.STATE_NONE);
                    }
                }
                break;

            case R.id.tv_add_data_source:
                openAddSportSource();
                break;
            case R.id.iv_refresh:
                searchStatus = null;
                HomeActivity.lastRefreshTime = 0;

                noticeLayout.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT < 18) {
                } else {
                    if (DeviceManger.getInstance().getConnectState() == DeviceManger.DeviceConnectState.STATE_SEARCH_DONE) {
                        DeviceManger.getInstance().setConnectState(DeviceManger.DeviceConnectState.STATE_NONE);
                    }
                }
                break;
            // The sport summary opens the day view with type 0 and statistics enabled; the sleep
            // card uses type 1.
            case R.id.ll_summaryGroup:
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                intent.putExtra("showtatistics", true);
                BusinessLauncher.getInstance().launchActivity(".activity.home.NewSportDay", intent);

                break;
            case R.id.tv_sleepText:
                intent = new Intent();
                intent.putExtra("type", 1);
                BusinessLauncher.getInstance().launchActivity(".activity.home.SleepDay", intent);
                break;
            case R.id.tv_mycircle:
                BusinessLauncher.getInstance().launch("myCircle");
                break;
            case R.id.bt_join:
                BusinessLauncher.getInstance().launch("circleList");
                break;
            case R.id.lb_bt_join:
                BusinessLauncher.getInstance().launch("circleList");
                break;
            case R.id.tv_checkCircle:
                BusinessLauncher.getInstance().launch("sportRanking");
                break;
            case R.id.img_right_wrench:
                if (homeActivity != null) {
                    openWebView();
                }
                break;
            case R.id.ll_inCircle:
                // Builds a CircleListBean from the circleId and circleName fields for the
                // in-circle ranking page.
                Intent intent1 = new Intent();
                CircleListBean circle = new CircleListBean();
                circle.setCircleId(circleId);
                circle.setCircleName(circleName);
                intent1.putExtra("circle", circle);
                BusinessLauncher.getInstance().launch("inCircleRank", intent1);
                break;
            case R.id.img_left_reconnect:
                // The link icon opens device settings.
                openDeviceSettings();
                break;
            default:
                break;
        }
    }

    private void openAddSportSource() {
        startActivity(new Intent(getActivity(), AddSportDataSourceActivity.class));
    }

    /**
     * Help page: the server base URL plus the help path resource, opened single-top and closed by
     * back.
     */
    private void openWebView() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("type", "request");
        intent.putExtra("title", getString(R.string.host_login_help));
        intent.putExtra("url", Config.getServerUrl() + getString(R.string.home_help_url));
        intent.putExtra("backToClose", true);
        BusinessLauncher.getInstance().launch("webView", intent);
    }

    private static void openDeviceSettings() {
        BusinessLauncher.getInstance().launch("device");
    }

    /**
     * Callback from syncLocalData; onConnected uses it to chain syncWatchData.
     */
    interface SynchronizeLocalDataListener {
        void onSyncLocalDataFinish();
    }

    /**
     * The float ad shows only when no alert is open and no upgrade is running. It also needs a
     * signed-in user, the per-login "_isShow2" preference set to true, and the home tab (index 0)
     * selected.
     */
    private void showFloatAdvertise() {
        if (!HomeActivity.alertShowing && !homeActivity.isUpgrading && currentUser != null) {
            final boolean isShowFloatAd = LklPreferences.getInstance().getBoolean(currentUser.getLoginName() + FloatAdvertiseController.listKey + "_isShow2", false);
            if (isShowFloatAd) {
                if (homeActivity.getCurrentTab() == 0) {
                    FloatAdvertiseController floatAdController = new FloatAdvertiseController(homeActivity, rootView);
                    floatAdController.showIfReady(true);
                }
            }
        }
    }

    @Override
    public final void onRefresh() {
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000 * 3);
        // A scroll-view pull runs refreshData only when ButtonUtil.isFastClick with a 3000 ms
        // window returns false.
        if (!ButtonUtil.isFastClick(1000 * 3)) {
            refreshData();
        }
    }

    public final void onScrollChanged(int y) {
        // Two thresholds around 5: below 5 clears isScrolled, above 5 sets it, and exactly 5
        // leaves it unchanged. scrollY is kept for onResume.
        scrollY = y;
        if (y < 5 && isScrolled) {
            isScrolled = false;
        }
        if (y > 5 && !isScrolled) {
            isScrolled = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner auto-scroll started in onResume.
        adController.stopAutoScroll();
    }
}
