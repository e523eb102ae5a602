/*
 * Drives a home fragment that shows two stacked card lists, one over CardConfig.cardItems in
 * trafficRecycler and one over CardConfig.cardNames in bankRecycler, or a status panel in their
 * place. Card data comes either from the per-user, per-device cache in CardPackageDao
 * (loadBankCards, then loadTrafficCards) or from a live sync through NewCardViewController,
 * CardConnectInfoManager and CardTokenInfoManager, which report back through the listener methods
 * here. All card lists are static CardConfig fields shared with those helpers, so each callback
 * clears and refills them before refreshing the adapters. A '-' separated counter string, kept on
 * the device and in LklPreferences, is bumped after syncs and compared on entry to decide whether
 * the cache can be reused. The fragment also shows the wallet balance and runs a firmware update
 * with a timed progress dialog.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.cardpackage.CardConfig;
import com.fenvetix.cardwatch.activity.cardpackage.MyBankTouchHelperCallback;
import com.fenvetix.cardwatch.activity.cardpackage.MyTraffTouchHelperCallback;
import com.fenvetix.cardwatch.activity.cardpackage.adapter.NewMyBankAdapter;
import com.fenvetix.cardwatch.activity.cardpackage.adapter.NewMyTraffAdapter;
import com.fenvetix.cardwatch.activity.cardpackage.common.NewCardViewController;
import com.fenvetix.cardwatch.activity.cardpackage.utils.SpaceItemDecoration;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeutils.JsonUtil;
import com.fenvetix.cardwatch.common.CardConnectInfoManager;
import com.fenvetix.cardwatch.common.CardTokenInfoManager;
import com.fenvetix.cardwatch.common.LinkWatchManager;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.cardwatch.untils.StringBreakUpUntils;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.library.util.TypeConvertionUtil;
import com.fenvetix.platform.bean.CardCache;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.MyCard;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.FirmwareUpdateManager;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.CardPackageDao;
import com.fenvetix.platform.dao.UserBingLastDeviceDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.menu.WalletRequestFactory;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.common.Dimension;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.BaseDialog;
import com.fenvetix.ui.dialog.ProgressBarDialog;
import com.fenvetix.ui.dialog.ProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click handler and three listener interfaces. The controller and the two info
 * managers report progress and results by calling methods on this instance, after it registers
 * itself with setCardListCallBack or setListener. Most of those callbacks end by choosing between
 * enterBankMode, updateBankVisibility and an adapter refresh, depending on CardConfig.cardIndex.
 */
public class NewCardFragment extends BaseHomeFragment implements View.OnClickListener, NewCardViewController.CardListCallBack, CardConnectInfoManager.ConnectStatListener, CardTokenInfoManager.TokenStatListener {


    /**
     * Static, so the value outlives a recreated fragment. enterBankMode and applyCardLists set it
     * to true. refreshCardState, openCardSetup, initViews and onCardsLoaded2 read it to decide
     * whether the bank list is already in its add-card state.
     */
    public static boolean addBankMode=false;
    /**
     * Static flag cleared on every path that finishes loading card data; this class only ever sets
     * it to false.
     */
    public static boolean refreshPending=false;
    /**
     * Static guard for the traffic drag handler. The first drag made while disconnected or offline
     * sets it, and later drags then skip the connect launch or toast unless other code clears it.
     */
    public static boolean toastShown=false;
    NewMyTraffAdapter trafficAdapter;
    NewMyBankAdapter bankAdapter;
    private ItemTouchHelper trafficTouchHelper;
    private int itemHeight;
    private int itemWidth;
    private int availableHeight;
    HomeActivity homeActivity;
    TextView balanceText;
    DeviceManger deviceManager;
    JSONObject walletJson;
    User.Wallet wallet;
    /**
     * Read once in onCreateView from the session user. loadWallet unboxes it, so it decides
     * whether the balance label is filled for the life of this view.
     */
    Boolean hasWalletAccess;
    /**
     * Public; set to true when loadBankCards starts, and back to false on the paths that launch
     * the connect flow.
     */
    public boolean connectPending =false;
    /**
     * True when the lists were filled from cache, either while disconnected or in add-bank mode.
     * While it is true, applyCardLists skips both the progress dialog and the default-card sync,
     * and startCardSync skips the dialog. refreshCardState, onDeviceReady and connectCardToken
     * reset it to false before a live load.
     */
    public boolean tokenMode =false;
    private View rootView;
    private RelativeLayout cardTopLayout;
    private LinearLayout connectLayout;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView statusSubText;
    private CardConnectInfoManager connectInfoManager;
    private NewCardViewController cardViewController;
    private RelativeLayout trafficSectionLayout;
    private LinearLayout trafficContainer;
    private RelativeLayout trafficListLayout;
    private RelativeLayout trafficTitleLayout;
    private RelativeLayout trafficAddLayout;
    private TextView trafficTitle;
    private TextView bankListLink;
    private RecyclerView trafficRecycler;
    private LinearLayout bankContainer;
    private RelativeLayout bankTitleLayout;
    private RecyclerView bankRecycler;
    private TextView bankTitle;
    private LinearLayout walletLayout;
    private RelativeLayout refreshLayout;
    private RelativeLayout addCardLayout;
    ProgressBarDialog firmwareDialog;
    /**
     * Fraction passed to firmwareDialog.setProgress by the timed runnable in startFirmwareUpdate;
     * reset to 0 at the start of each update.
     */
    double firmwareProgress=0;
    private RelativeLayout bankCardLayout;
    private RelativeLayout bankListLayout;
    private AlertDialog settingDialog;
    private TextView walletText;
    public ProgressDialog progressDialog;
    /**
     * Set when the first cardIds entry carries the fixed id checked in refreshCardState and
     * onCardsLoaded2. When no bank adapter exists yet, onCardSelected uses it to rebuild the bank
     * view through refreshBankAdapter instead of enterBankMode.
     */
    private boolean hasDefaultBankCard=false;
    private ItemTouchHelper bankTouchHelper;
    private TextView bankEmptyText;
    /**
     * Device id looked up for the session user's mobile at the start of refreshCardState. Most
     * CardPackageDao reads here are keyed by the mobile plus this value, so it must be set before
     * loadBankCards or loadTrafficCards run.
     */
    private String lastDeviceId;
    /**
     * The four drag indices record the last move in each list. onCardListRefresh (traffic) and
     * onRequestFailed (bank) use them to move the default flag once the controller answers.
     */
    int trafficDragFrom;
    int trafficDragTo;
    int bankDragFrom;
    int bankDragTo;
    /**
     * Two copies of the '-' separated counter: localAppData from LklPreferences under the device
     * seid, and remoteAppData from the device's value1. refreshCardState reuses the cache only
     * when their fields match.
     */
    private String localAppData;
    private String remoteAppData;
    /**
     * Rebuilt by each loadTrafficCards run. trafficCards holds the token cards from the cached
     * list, and activeTrafficCards the subset whose Status is "01". Both lists are then assigned
     * to CardConfig.cardTypes and cardOrders.
     */
    public List trafficCards;
    public List activeTrafficCards;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; startFirmwareUpdate uses it for the progress ticks.
     */
    Handler handler=new Handler() ;


    /**
     * Builds the view in a fixed order. The activity, wallet flag and deviceManager come first,
     * then initSizes, because initViews sizes several layouts from itemWidth. initViews ends by
     * calling refreshCardState, which needs deviceManager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homeActivity = (HomeActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_new_card, container, false);
        hasWalletAccess = ApplicationEx.getInstance().getSession().getUser().isAuthFlag();
        deviceManager = DeviceManger.getInstance();
        initSizes();
        initViews();
        return rootView;
    }

    /**
     * Reloads the wallet balance each time the fragment resumes, not just once at creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadWallet();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Derives card dimensions from the screen size. On a 1080x1920 display where dipToPx(135f)
     * returns 405, availableHeight is 1515 and itemWidth is 1080 minus dipToPx(20f). itemHeight
     * halves 1515 with integer division (757), subtracts a fixed 110 pixels and then dipToPx(10f).
     */
    private void initSizes() {
        DisplayMetrics dm = new DisplayMetrics();
        homeActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int deviceHeight = dm.heightPixels;
        int deviceWidth = dm.widthPixels;
        availableHeight = deviceHeight - Dimension.dipToPx(135f, homeActivity);
        itemWidth = deviceWidth - Dimension.dipToPx(20f, homeActivity);
        itemHeight = (availableHeight/2) - 110 - Dimension.dipToPx(10f, homeActivity);
    }

    private void initViews() {
        NavigationBar titleBar = homeActivity.getNavigationBar();
        titleBar.setVisibility (View.VISIBLE);
        titleBar.setTitle("卡.包");
        titleBar.setBackBtnVisibility(8);
        titleBar.setActionBtnVisibility(8);
        walletLayout = (LinearLayout) rootView.findViewById(R.id.wallet_layout_1);
        cardTopLayout = (RelativeLayout) rootView.findViewById(R.id.card_top_layout);
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) cardTopLayout.getLayoutParams();
        topParams.width = itemWidth;
        // Height is 65 percent of itemWidth plus 20: with itemWidth 1020 that is (int) 663.0 + 20
        // = 683 pixels. The bank card layout and both title layouts below get the same size.
        topParams.height = (int) (itemWidth*0.65) + 20;
        cardTopLayout.setLayoutParams(topParams);
        balanceText=(TextView) rootView.findViewById(R.id.card_balance_text);
        walletText= (TextView) rootView.findViewById(R.id.wallet_balance_text_3);
        connectLayout = (LinearLayout) rootView.findViewById(R.id.card_init_layout);
        bankCardLayout = (RelativeLayout) rootView.findViewById(R.id.bank_card_layout);
        LinearLayout.LayoutParams smallParams = (LinearLayout.LayoutParams) bankCardLayout.getLayoutParams();
        smallParams.width = itemWidth;
        smallParams.height = (int) (itemWidth*0.65) + 20;
        bankCardLayout.setLayoutParams(smallParams);
        statusIcon = (ImageView) rootView.findViewById(R.id.status_icon);
        statusText = (TextView) rootView.findViewById(R.id.status_text);
        bankListLayout = (RelativeLayout) rootView.findViewById(R.id.bank_list_layout);
        statusSubText = (TextView) rootView.findViewById(R.id.subtext_text);
        trafficSectionLayout = (RelativeLayout) rootView.findViewById(R.id.traffic_section_layout);
        trafficContainer = (LinearLayout) rootView.findViewById(R.id.traffic_container);
        trafficListLayout = (RelativeLayout) rootView.findViewById(R.id.traffic_list_layout);
        trafficRecycler = (RecyclerView) rootView.findViewById(R.id.traffic_recycler_view);
        trafficTitleLayout = (RelativeLayout) rootView.findViewById(R.id.traffic_title_layout);
        addCardLayout = (RelativeLayout) rootView.findViewById(R.id.add_card);
        RelativeLayout.LayoutParams trafficParams = (RelativeLayout.LayoutParams) trafficTitleLayout.getLayoutParams();
        trafficParams.width = itemWidth;
        trafficParams.height = (int) (itemWidth*0.65) + 20;
        trafficTitleLayout.setLayoutParams(trafficParams);
        trafficTitle= (TextView) rootView.findViewById(R.id.traffic_title);
        bankListLink = (TextView) rootView.findViewById(R.id.bank_list_link);

        // Both section titles come from the stored "transword" and "bankword" preferences when
        // set, with string resources as the fallback when the stored value is empty.
        if (LklPreferences.getInstance().getString("transword").equals("")){
            trafficTitle.setText(getResources().getString(R.string.default_title_traff));
        }else {
            trafficTitle.setText(LklPreferences.getInstance().getString("transword"));
        }

        // negative spacing so the cards overlap in the stack
        int spaceInDp = -(int) (itemWidth*0.65) + 250;
        trafficRecycler.addItemDecoration(new SpaceItemDecoration(spaceInDp));
        bankContainer = (LinearLayout) rootView.findViewById(R.id.bank_container);
        trafficAddLayout = (RelativeLayout) rootView.findViewById(R.id.traffic_add_layout);
        bankEmptyText = (TextView) rootView.findViewById(R.id.bank_empty_text);
        refreshLayout = (RelativeLayout) rootView.findViewById(R.id.refresh_layout);

        // The initial prompt goes on the empty bank view only before add-bank mode begins and
        // while cardNames is still empty. enterBankMode and applyCardLists later replace it with
        // the add-card text.
        if (!NewCardFragment.addBankMode&&CardConfig.cardNames.size()==0){
            bankEmptyText.setText("查询手环已绑定的银行卡");
        }

        bankRecycler = (RecyclerView) rootView.findViewById(R.id.bank_recycler_view);
        bankTitleLayout = (RelativeLayout) rootView.findViewById(R.id.bank_title_layout);
        RelativeLayout.LayoutParams bankParams = (RelativeLayout.LayoutParams) bankTitleLayout.getLayoutParams();
        bankParams.width = itemWidth;
        bankParams.height = (int) (itemWidth*0.65) + 20;
        bankTitleLayout.setLayoutParams(bankParams);
        bankTitle = (TextView) rootView.findViewById(R.id.bank_title);
        if (LklPreferences.getInstance().getString("bankword").equals("")){
            bankTitle.setText(getResources().getString(R.string.default_title_bank));
        }else {
            bankTitle.setText(LklPreferences.getInstance().getString("bankword"));
        }
        // Same overlap as the traffic list: with itemWidth 1020 the spacing is -663 + 250 = -413.
        int spaceInDp2 = -(int) (itemWidth*0.65) + 250;
        bankRecycler.addItemDecoration(new SpaceItemDecoration(spaceInDp2));
        // Drops adapters kept from an earlier view. The refresh paths that test for null then
        // build fresh adapters bound to the newly inflated RecyclerViews, instead of notifying
        // ones attached to discarded views.
        if (bankAdapter!=null){
            bankAdapter =null;
        }
        if (trafficAdapter != null) {
            trafficAdapter = null;
        }
        // Runs before the click listeners are set. connectLayout gets no listener here because
        // refreshCardState attaches or removes one depending on connection state.
        refreshCardState();
        cardTopLayout.setOnClickListener(this);
        trafficListLayout.setOnClickListener(this);
        trafficTitleLayout.setOnClickListener(this);
        trafficAddLayout.setOnClickListener(this);
        bankTitleLayout.setOnClickListener(this);
        walletText.setOnClickListener(this);
        bankEmptyText.setOnClickListener(this);
        bankListLink.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
    }

    /**
     * Decides where card data comes from. Disconnected with a cache for the last device: both
     * lists load from cache in token mode. Disconnected without a cache: the connect prompt.
     * Connected without flag 10: the unsupported text. Connected before init: reuse the cache if
     * the stored counters match, otherwise start a live connect. Connected after init: rebuild
     * from the in-memory CardConfig lists.
     */
    public final void refreshCardState() {
        // Cleared first, so a branch that sets only statusText does not leave an older sub line
        // visible.
        statusSubText.setText("");
        lastDeviceId = UserBingLastDeviceDao.getInstance().getSeid(ApplicationEx.getInstance().getSession().getUser().getMobile());
        if (!deviceManager.isConnected()) {
            if (StringUtil.isNotEmpty(lastDeviceId)&&CardPackageDao.getInstance().hasCache(ApplicationEx.getInstance().getSession().getUser().getMobile(),lastDeviceId)){
                refreshPending =false;
                tokenMode =true;
                loadBankCards();
                loadTrafficCards();
            }else {
                connectLayout.setOnClickListener(this);
                statusText.setText("连接设备获取卡信息");
                statusSubText.setText("点击连接设备");
            }
        } else {
            connectLayout.setOnClickListener(null);
            // A device lacking flag 10 only gets the unsupported text; no card data is loaded.
            if (!deviceManager.hasFlag(10)){
                statusText.setText("啊哦,当前的设备不支持卡包功能呢");
            }else {
                // HomeActivity.cardInitPending is static and set to true by the load-completion
                // paths in this class. While it is false, a connected refresh validates the cache
                // against the device counters.
                if (!HomeActivity.cardInitPending) {
                    // Before the first load on this connection, clears the merged bank list. It
                    // then replaces the stored bank default and token list for the connected
                    // device with entries whose tag and owner are empty.
                    if (CardConfig.cardNames.size()>0){
                        CardConfig.cardNames.clear();
                        CardCache cardCache = new CardCache();
                        cardCache.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
                        cardCache.setTag("");
                        cardCache.setRegion(DeviceManger.getInstance().getDevice().getSeid());
                        CardPackageDao.getInstance().saveBankDefault(cardCache);
                        CardCache cardCache2 = new CardCache();
                        cardCache2.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
                        cardCache2.setExpireTime(System.currentTimeMillis());
                        cardCache2.setOwner("");
                        cardCache2.setRegion(DeviceManger.getInstance().getDevice().getSeid());
                        CardPackageDao.getInstance().saveTokenList(cardCache2);
                    }
                    localAppData = LklPreferences.getInstance().getString(deviceManager.getDevice().getSeid());
                    remoteAppData = deviceManager.getDevice().getValue1();
                    // Cache reuse needs all four conditions: field 0 of both counters equal, a
                    // cache for the connected device, and a non-empty cached card list; any miss
                    // falls through to a live connect. For example, local "a-b" and remote "a-c"
                    // pass here and reload the bank side from cache, but fail the field-1 test
                    // below, so token cards are not reloaded.
                    if (StringUtil.isNotEmpty(localAppData)&&StringUtil.isNotEmpty(remoteAppData)&&
                            StringBreakUpUntils.split(localAppData,"-")[0].equals(StringBreakUpUntils.split(remoteAppData,"-")[0])&&
                            CardPackageDao.getInstance().hasCache(ApplicationEx.getInstance().getSession().getUser().getMobile(), DeviceManger.getInstance().getDevice().getSeid())&&
                            StringUtil.isNotEmpty(CardPackageDao.getInstance().getCardList(ApplicationEx.getInstance().getSession().getUser().getMobile(), lastDeviceId))){
                        loadBankCards();
                        // The default-payment dialog is offered only when no traffic default is
                        // cached, neither counter's field 0 is "0", and CardConfig.cardSource is
                        // not "0". cardSource was just set by loadBankCards from the cached
                        // isSupportDownload value.
                        if (StringUtil.isEmpty(CardPackageDao.getInstance().getTrafficDefault(ApplicationEx.getInstance().getSession().getUser().getMobile(), lastDeviceId))){
                            if (!"0".equals(StringBreakUpUntils.split(localAppData,"-")[0])&&!"0".equals(StringBreakUpUntils.split(remoteAppData,"-")[0])){
                                if (!"0".equals(CardConfig.cardSource)){
                                    showDefaultPaymentDialog();
                                }
                            }
                        }
                        // Token cards are reloaded from cache only when field 1 also matches and
                        // is not "0" in either string. tokenMode is false here because the device
                        // is connected.
                        if (StringUtil.isNotEmpty(localAppData)&&StringUtil.isNotEmpty(remoteAppData)&&
                                StringBreakUpUntils.split(localAppData,"-")[1].equals(StringBreakUpUntils.split(remoteAppData,"-")[1])){
                            if (!"0".equals(StringBreakUpUntils.split(localAppData,"-")[1])&&!"0".equals(StringBreakUpUntils.split(remoteAppData,"-")[1])) {
                                if (CardPackageDao.getInstance().hasCache(ApplicationEx.getInstance().getSession().getUser().getMobile(), DeviceManger.getInstance().getDevice().getSeid())) {
                                    tokenMode = false;
                                    loadTrafficCards();
                                }
                            }
                        }
                    }else {
                        // The cache cannot be used, so this shows the refresh icon and starts a
                        // device connect, with this fragment registered as the connect listener.
                        statusIcon.setImageResource(R.drawable.ic_refresh_1);
                        connectInfoManager = CardConnectInfoManager.getInstance();
                        connectInfoManager.setListener(this);
                        connectInfoManager.reset();
                        connectInfoManager.connectDevice(homeActivity);
                    }
                }else {
                    // Init is already done on this connection, so bank cards come from cache
                    // again. Add-bank mode then reloads the token side from cache. cardIndex 0
                    // copies cardIds into cardNames and enters bank mode. Otherwise, the fixed
                    // first id starts a default-card sync through the controller.
                    refreshPending =false;
                    loadBankCards();
                    if (addBankMode){
                        tokenMode =true;
                        loadTrafficCards();
                    }else {
                        // cardIndex comes from the cached unionpayStatus value. 0 selects the
                        // branch where cardNames simply mirrors cardIds.
                        if (CardConfig.cardIndex==0){
                            // Marks init done before enterBankMode, so later connected refreshes
                            // take this in-memory branch.
                            HomeActivity.cardInitPending = true;
                            if (CardConfig.cardIds.size()>0){
                                if (CardConfig.cardNames.size()>0){
                                    CardConfig.cardNames.clear();
                                }
                                CardConfig.cardNames.addAll(CardConfig.cardIds);
                            }
                            enterBankMode();
                        }else {
                            // Only the first cardIds entry is checked. Any other id leaves the
                            // lists as they are and only recomputes bank visibility.
                            if (CardConfig.cardIds.size()>0&&"A000000333010106AA".equals(((MyCard) CardConfig.cardIds.get(0)).getId())){
                                hasDefaultBankCard = true;
                                if (CardConfig.cardNames.size()>0){
                                    CardConfig.cardNames.clear();
                                }
                                CardConfig.cardNames.addAll(CardConfig.cardIds);
                                NewCardViewController cardViewController = NewCardViewController.getInstance(homeActivity);
                                cardViewController.setCardListCallBack(this);
                                cardViewController.syncDefaultCard(true);
                            }else {
                                updateBankVisibility();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the status panel and hides both list containers, then fills it according to connection
     * state. A connected device without flag 10 also deletes the user's cached card data. When
     * disconnected with a cache for the last device, both lists reload from cache instead;
     * loadBankCards then runs updateBankVisibility, which hides the panel in every case.
     */
    public final void showStatus(String title, String mainMessage, boolean enableClick) {
        connectLayout.setVisibility(View.VISIBLE);
        trafficContainer.setVisibility(View.GONE);
        bankContainer.setVisibility(View.GONE);
        if (deviceManager.isConnected()) {
            if (!deviceManager.hasFlag(10)){
                statusText.setText("啊哦,当前的设备不支持卡包功能呢");
                statusSubText.setText("");
                connectLayout.setOnClickListener(null);
                CardPackageDao.getInstance().deleteCache(ApplicationEx.getInstance().getSession().getUser().getMobile());
            }else {
                if (enableClick) {
                    connectLayout.setOnClickListener(this);
                } else {
                    connectLayout.setOnClickListener(null);
                }
                statusText.setText(title);
                statusSubText.setText(mainMessage);
            }
        }else{
            if (CardPackageDao.getInstance().hasCache(ApplicationEx.getInstance().getSession().getUser().getMobile(),lastDeviceId)){
                refreshPending =false;
                tokenMode =true;
                loadBankCards();
                loadTrafficCards();
            }else {
                connectLayout.setOnClickListener(this);
                statusText.setText("连接设备获取卡信息");
                statusSubText.setText("点击连接设备");
            }
        }
    }

    /**
     * Rebuilds the merged bank list CardConfig.cardNames from the cardIds filled by loadBankCards
     * plus cached token cards, so it must run after loadBankCards. Token cache with non-empty
     * resultData and cardIndex not 0: token cards follow the cardIds entries. Non-empty cache with
     * cardIndex 0: only cardIds, since cardTypes was emptied at the top. Anything else: the first
     * cardIds entry is marked default and used alone. A JSONException stops the rebuild partway.
     */
    private void loadTrafficCards() {
        if ((CardConfig.cardOrders.size()>0)){
            CardConfig.cardOrders.clear();
        }
        if(CardConfig.cardTypes.size()>0){
            CardConfig.cardTypes.clear();
        }
        if(CardConfig.cardNames.size()>0){
            CardConfig.cardNames.clear();
        }
        trafficCards = new ArrayList<>();
        activeTrafficCards = new ArrayList<>();
        // Both cache reads use the last bound device id, not the seid of the currently connected
        // device.
        String tokenCache = CardPackageDao.getInstance().getTokenList(ApplicationEx.getInstance().getSession().getUser().getMobile(), lastDeviceId);
        String bankDefaultCache = CardPackageDao.getInstance().getBankDefault(ApplicationEx.getInstance().getSession().getUser().getMobile(), lastDeviceId);
        try {
            if (StringUtil.isNotEmpty(tokenCache)){
                if (StringUtil.isNotEmpty(new JSONObject(tokenCache).optString("resultData"))&&!TextUtils.isEmpty(new JSONObject(tokenCache).optString("resultData"))&&CardConfig.cardIndex!=0){
                    String defaultCardAid = "";
                    if (StringUtil.isNotEmpty(bankDefaultCache)){
                        // This branch reads the bank default's aid from the "id" key, while the
                        // cardIndex 0 branch below reads "appAid". When the aid equals one of the
                        // listed fixed ids, the first cardIds entry is flagged default.
                        defaultCardAid = new JSONObject(bankDefaultCache).optString("id");
                        if ("A000000333010101".equals(defaultCardAid) || "a0000003330101060048080000010000".equals(defaultCardAid)|| "a0000003330101060048080000030000".equals(defaultCardAid)|| "A000000333010106".equals(defaultCardAid)||"A0000003330101".equals(defaultCardAid)||"A000000333010106AA".equals(defaultCardAid)){
                        if (CardConfig.cardIds.size()>0){
                            ((MyCard) CardConfig.cardIds.get(0)).setDefault(true);
                        }}
                    }
                    JSONArray trafficArray = new JSONObject(tokenCache).optJSONArray("resultData");
                    if (!(trafficArray==null)&&trafficArray.length()>0){
                        for (int i = 0; i < trafficArray.length(); i++) {
                            JSONObject trafficObj = trafficArray.optJSONObject(i);
                            MyCard myCard = new MyCard();
                            // A token card is flagged default when its AppId equals the cached
                            // bank default aid.
                            if (defaultCardAid.equals(trafficObj.optString("AppId"))){
                                myCard.setDefault(true);
                            }
                            myCard.setId(trafficObj.optString("AppId"));
                            myCard.setRealId(trafficObj.optString("AppId"));
                            myCard.setName(trafficObj.optString("AppName"));
                            myCard.setImageUrl(trafficObj.optString("AppIcon"));
                            myCard.setmPan(trafficObj.optString("MPan"));
                            myCard.setBankName(trafficObj.optString("BankName"));
                            myCard.setmPanId(trafficObj.optString("MPanId"));
                            myCard.setStatus(trafficObj.optString("Status"));
                            myCard.setsPan(trafficObj.optString("SPan"));
                            myCard.setCardType(trafficObj.optString("CardType"));
                            myCard.setCallNumberCenter(trafficObj.optString("CallCenterNumber"));
                            myCard.setCategory("token");
                            myCard.setType("1");
                            myCard.setTsmType(2);
                            // Status "01" marks an active token card. Only active cards go into
                            // the second list, and the bank drag handler refuses to make an
                            // inactive token card the default.
                            if (myCard.getStatus().equals("01")){
                                activeTrafficCards.add(myCard);
                            }
                            trafficCards.add(myCard);
                        }
                    }
                    // Assigns the freshly built lists themselves, replacing the CardConfig objects
                    // cleared above, so trafficCards and CardConfig.cardTypes refer to the same
                    // list afterwards.
                    CardConfig.cardTypes = trafficCards;
                    CardConfig.cardOrders = activeTrafficCards;
                    if (CardConfig.cardIds.size()!=0){
                        CardConfig.cardNames.addAll(0, CardConfig.cardIds);
                        CardConfig.cardNames.addAll(CardConfig.cardTypes);
                    }else {
                        CardConfig.cardNames.addAll(CardConfig.cardTypes);
                    }
                    // the default card is moved to the end of the list
                    for (int i = 0; i < CardConfig.cardNames.size(); i++) {
                        // Worked example for the move below: with [A, B, C] and B default, i = 1
                        // removes B and appends it, giving [A, C, B]. At i = 2 the loop meets B
                        // again and re-appends it to the same place, so the loop ends with B last.
                        MyCard tempCard = (MyCard) CardConfig.cardNames.get(i);
                        if (tempCard.isDefault()){
                            CardConfig.cardNames.remove(tempCard);
                            CardConfig.cardNames.add(tempCard);
                        }
                    }
                    updateBankVisibility();
                    initBankAdapter();
                }else if (StringUtil.isNotEmpty(tokenCache)&&StringUtil.isNotEmpty(tokenCache)&&!TextUtils.isEmpty(tokenCache)&&CardConfig.cardIndex==0){
                    String defaultCardAid = "";
                    if (StringUtil.isNotEmpty(bankDefaultCache)){
                        defaultCardAid = new JSONObject(bankDefaultCache).optString("appAid");
                    }
                    if ("A000000333010101".equals(defaultCardAid) || "a0000003330101060048080000010000".equals(defaultCardAid)|| "a0000003330101060048080000030000".equals(defaultCardAid)|| "A000000333010106".equals(defaultCardAid)||"A0000003330101".equals(defaultCardAid)||"A000000333010106AA".equals(defaultCardAid)) {
                        if (CardConfig.cardIds.size()>0){
                            ((MyCard) CardConfig.cardIds.get(0)).setDefault(true);
                        }
                    }
                    if (CardConfig.cardIds.size() != 0) {
                        CardConfig.cardNames.addAll(0, CardConfig.cardIds);
                        CardConfig.cardNames.addAll(CardConfig.cardTypes);
                    } else {
                        CardConfig.cardNames.addAll(CardConfig.cardTypes);
                    }
                    updateBankVisibility();
                    initBankAdapter();
                }else {
                    // Reached when cardIndex is not 0 but resultData is empty. The bank list
                    // becomes just the cardIds entries, with the first flagged default.
                    if (CardConfig.cardIds.size() > 0) {
                        ((MyCard) CardConfig.cardIds.get(0)).setDefault(true);
                        CardConfig.cardNames.addAll(CardConfig.cardIds);
                    }
                    updateBankVisibility();
                    initBankAdapter();
                }
            }else {
                // With no cached token list at all, the bank list is only the cardIds entries, the
                // first one flagged default.
                if (CardConfig.cardIds.size() > 0) {
                    ((MyCard) CardConfig.cardIds.get(0)).setDefault(true);
                    CardConfig.cardNames.addAll(CardConfig.cardIds);
                }
                updateBankVisibility();
                initBankAdapter();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Reads the cached app list for the last device and splits its appInfo entries by appClassify.
     * "2" entries go to CardConfig.cardItems, "1" entries go to CardConfig.cardIds, and any other
     * value is skipped. It also copies unionpayStatus, isSupportDownload, unionpayBatchNo and
     * unionpayTokenBins into CardConfig; those values steer later visibility and default
     * decisions, which is why callers run it before loadTrafficCards. Without a cache it only
     * recomputes traffic visibility.
     */
    private void loadBankCards() {
        // Set before any check, so it is true even when no cache is found.
        connectPending = true;
        if ((CardConfig.cardItems.size()>0)){
            CardConfig.cardItems.clear();
        }
        if(CardConfig.cardIds.size()>0){
            CardConfig.cardIds.clear();
        }
        CardPackageDao cachedData = CardPackageDao.getInstance();
        if (cachedData.hasCache(ApplicationEx.getInstance().getSession().getUser().getMobile(), lastDeviceId)) {
            String appCache = cachedData.getCardList(ApplicationEx.getInstance().getSession().getUser().getMobile(), lastDeviceId);
            String defaultCard = cachedData.getTrafficDefault(ApplicationEx.getInstance().getSession().getUser().getMobile(), lastDeviceId);
            try {
                String defaultCardAid = "";
                if (StringUtil.isNotEmpty(defaultCard)) {
                    // The cached traffic default stores its aid under "id"; a cardItems entry with
                    // that id is flagged default below.
                    defaultCardAid = new JSONObject(defaultCard).optString("id");
                } else {
                    String defaultAidMsg = CardPackageDao.getInstance().getTrafficDefault(ApplicationEx.getInstance().getSession().getUser().getMobile(), lastDeviceId);
                    if (StringUtil.isNotEmpty(CardConfig.cardSource)&&!"0".equals(CardConfig.cardSource)&&CardConfig.cardItems.size() != 0 && StringUtil.isEmpty(defaultAidMsg)) {
                        showDefaultPaymentDialog();
                    }
                }
                if (StringUtil.isNotEmpty(appCache)) {
                    JSONObject appObj = new JSONObject(appCache);
                    JSONArray appArray = appObj.optJSONObject("appInfoList") == null ? null : appObj.optJSONObject("appInfoList").optJSONArray("appInfo");
                    // optInt returns 0 when unionpayStatus is missing, which selects the cardIndex
                    // 0 paths elsewhere.
                    CardConfig.cardIndex = appObj.optInt("unionpayStatus");
                    CardConfig.cardSource = appObj.optString("isSupportDownload");
                    CardConfig.cardTypeCode = appObj.optString("unionpayBatchNo");
                    // unionpayTokenBins falls back to an empty string when absent.
                    CardConfig.cardNumber = appObj.optString("unionpayTokenBins","");
                    if (!(appArray==null)&&appArray.length()>0){
                        JSONObject cardObj;
                        for (int i = 0; i < appArray.length(); i++) {
                            cardObj = appArray.optJSONObject(i);
                            MyCard myCard = new MyCard(cardObj);
                            myCard.setCategory("fenvetix");
                            myCard.setTsmType(1);
                            // A cardItems entry is default when cardSource is "0", which flags
                            // every such entry, or when its id matches the cached traffic default.
                            // Every cardIds entry is flagged default when cardIndex is 0.
                            if ("2".equals(cardObj.optString("appClassify"))) {
                                if ("0".equals(CardConfig.cardSource)) {
                                    myCard.setDefault(true);
                                }
                                if (defaultCardAid.equals(myCard.getId())) {
                                    myCard.setDefault(true);
                                }
                                CardConfig.cardItems.add(myCard);
                            } else if ("1".equals(cardObj.optString("appClassify"))) {
                                if (CardConfig.cardIndex == 0) {
                                    myCard.setDefault(true);
                                }
                                CardConfig.cardIds.add(myCard);
                            }
                        }
                        // Same move-to-end pass as in loadTrafficCards. It keeps the default entry
                        // last, the slot the drag handlers and openCardList treat as the default.
                        for (int i = 0; i < CardConfig.cardItems.size(); i++) {
                            MyCard tempCard = (MyCard) CardConfig.cardItems.get(i);
                            if (tempCard.isDefault()) {
                                CardConfig.cardItems.remove(tempCard);
                                CardConfig.cardItems.add(tempCard);
                            }
                        }
                    }
                    refreshPending =false;
                }
                // Visibility is recomputed and a new traffic adapter is built even when the cached
                // app list string was empty, using the lists cleared above.
                updateTrafficVisibility();
                updateBankVisibility();
                initTrafficAdapter();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            updateTrafficVisibility();
        }
    }


    /**
     * Routes taps. Launches of the "cardandtoken" screen use three combinations, each always
     * paired with the same request code: connectAndInit 100 with from 0 and code 2017, 200 with
     * from 1 and code 2018, and 100 with from 2 and code 2019.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_init_layout:
                connectPending =false;
                Intent intent = new Intent();
                intent.putExtra("connectAndInit",100);
                intent.putExtra("from",0);
                BusinessLauncher.getInstance().launchForResult("cardandtoken", intent,2017);
                break;

            case R.id.traffic_list_layout:
                openCardList();
                break;

            case R.id.traffic_add_layout:
                openCardSetup();
                break;
            // The balance label and its surrounding layout both open the wallet screen.
            case R.id.wallet_balance_text_3:
                BusinessLauncher.getInstance().launch("wallet");
                break;
            case R.id.wallet_layout_1:
                BusinessLauncher.getInstance().launch("wallet");
                break;
            // Refresh checks the network first. When connected it also resets
            // CardConfig.cardStatus to 0 before relaunching; connectCardToken sets the same field
            // to 1.
            case R.id.refresh_layout:
                if (!AppUtil.isReady(homeActivity)) {
                    ToastUtil.show(homeActivity, "网络不给力");
                    return;
                } else if (deviceManager.isConnected()) {
                    CardConfig.cardStatus = 0;
                    Intent intentRefresh = new Intent();
                    intentRefresh.putExtra("connectAndInit",200);
                    intentRefresh.putExtra("from",1);
                    BusinessLauncher.getInstance().launchForResult("cardandtoken", intentRefresh,2018);
                }else {
                    Intent intentRefresh2 = new Intent();
                    intentRefresh2.putExtra("connectAndInit",100);
                    intentRefresh2.putExtra("from",2);
                    BusinessLauncher.getInstance().launchForResult("cardandtoken", intentRefresh2,2019);
                }

                break;

            case R.id.bank_list_link:
                openCardList();
                break;
            // cardCount is reset before the network check, so it is zeroed even when the tap ends
            // in the offline toast. onDeviceReady and refreshAllCards show the default-payment
            // dialog only when cardCount is 1.
            case R.id.add_card:
                CardConfig.cardCount = 0;
                if (!AppUtil.isReady(homeActivity)) {
                    ToastUtil.show(homeActivity, "网络不给力");
                    return;
                }
                Intent intentAdd = new Intent();
                intentAdd.putExtra("connectAndInit",100);
                intentAdd.putExtra("from",0);
                // The "refresh" extra is the only difference from the plain connect launch that
                // uses the same code 2017.
                intentAdd.putExtra("refresh",true);
                BusinessLauncher.getInstance().launchForResult("cardandtoken", intentAdd,2017);
                break;
            // connectPending is cleared before openCardSetup, which may launch the connect screen.
            case R.id.bank_empty_text:
                connectPending = false;
                openCardSetup();
                break;
            default:
                break;
        }
    }

    /**
     * When connected, opens the card list with the upper-cased real id of the last cardItems
     * entry, the position kept for the default card, or an empty string when there are none. When
     * disconnected it starts the connect flow instead.
     */
    private void openCardList() {
        if (deviceManager.isConnected()){
            Intent cardListIntent = new Intent();
            if (CardConfig.cardItems.size()>0){
                cardListIntent.putExtra("defRealAid",((MyCard) CardConfig.cardItems.get(CardConfig.cardItems.size()-1)).getRealId().toUpperCase());
            }else {
                cardListIntent.putExtra("defRealAid","");
            }
            BusinessLauncher.getInstance().launchForResult("newcardlist", cardListIntent,170);
        }else {
            Intent setIntent = new Intent();
            setIntent.putExtra("connectAndInit",100);
            setIntent.putExtra("from",0);
            BusinessLauncher.getInstance().launchForResult("cardandtoken", setIntent,2017);
        }
    }

    /**
     * Connected and not in add-bank mode: relaunches the connected init flow. In add-bank mode:
     * the token manager opens its add-token screen directly. Disconnected: launches the connect
     * flow.
     */
    private void openCardSetup() {
        if (deviceManager.isConnected()){
            if (!addBankMode){
                Intent intent = new Intent();
                intent.putExtra("connectAndInit",200);
                intent.putExtra("from",1);
                BusinessLauncher.getInstance().launchForResult("cardandtoken", intent,2018);
            }else {
                CardTokenInfoManager.getInstance().openAddToken();
            }
        }else {
            connectPending = false;
            Intent intent = new Intent();
            intent.putExtra("connectAndInit",100);
            intent.putExtra("from",2);
            BusinessLauncher.getInstance().launchForResult("cardandtoken", intent,2019);
        }
    }

    /**
     * Public entry run once device data is ready. It refreshes the traffic list. For cardIndex 0
     * it mirrors cardIds into cardNames and enters bank mode. Otherwise it clears cardNames and
     * starts a default-card sync for each cardIds entry carrying the fixed id. Any exception is
     * only printed, leaving the view in whatever state it reached.
     */
    public final void onDeviceReady() {
        try {
            refreshPending =false;
            updateTrafficVisibility();
            if (trafficAdapter!=null){
                trafficAdapter.notifyDataSetChanged();
            }else {
                initTrafficAdapter();
            }
            if (CardConfig.cardIndex==0){
                HomeActivity.cardInitPending = true;
                if (CardConfig.cardIds.size()>0){
                    if (CardConfig.cardNames.size()>0){
                        CardConfig.cardNames.clear();
                    }
                    CardConfig.cardNames.addAll(CardConfig.cardIds);
                }
                enterBankMode();
            }else {
                if (CardConfig.cardNames.size()>0){
                    CardConfig.cardNames.clear();
                }
                for (int i = 0; i < CardConfig.cardIds.size(); i++) {
                    if ("A000000333010106AA".equals(((MyCard) CardConfig.cardIds.get(i)).getId())){
                        CardConfig.cardNames.addAll(CardConfig.cardIds);
                        NewCardViewController cardViewController = NewCardViewController.getInstance(homeActivity);
                        cardViewController.setCardListCallBack(this);
                        cardViewController.syncDefaultCard(true);
                    }
                }
                // Only the local counter is re-read here; remoteAppData keeps the value captured
                // in refreshCardState. A matching field 1 reloads token cards from cache with
                // tokenMode false.
                localAppData = LklPreferences.getInstance().getString(deviceManager.getDevice().getSeid());
                if (StringUtil.isNotEmpty(localAppData)&&StringUtil.isNotEmpty(remoteAppData)&&
                        StringBreakUpUntils.split(localAppData,"-")[1].equals(StringBreakUpUntils.split(remoteAppData,"-")[1])){
                    tokenMode =false;
                    loadTrafficCards();
                }else {
                    updateBankVisibility();
                }
            }
            // A cardCount of exactly 1 triggers the default-payment prompt.
            if (CardConfig.cardCount ==1){
                showDefaultPaymentDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bumps field 1 of the device counter through loadAppData(1), switches to add-bank mode and
     * refreshes the bank list. When cardNames is empty it also calls ensureCardSelected(null) on
     * the controller and shows the add-card text on the empty view.
     */
    public final void enterBankMode(){
        loadAppData(1);
        addBankMode = true;
        if (CardConfig.cardNames.size()==0){
            NewCardViewController cardViewController = NewCardViewController.getInstance(homeActivity);
            cardViewController.ensureCardSelected(null);
            bankEmptyText.setText("添加银行卡");
        }

        updateBankVisibility();
        if (bankAdapter!=null){
            bankAdapter.notifyDataSetChanged();
        }else {
            initBankAdapter();
        }

    }

    /**
     * Same refresh as the tail of enterBankMode, without the counter bump or the mode change.
     */
    private void refreshBankAdapter() {
        updateBankVisibility();
        if (bankAdapter!=null){
            bankAdapter.notifyDataSetChanged();
        }else {
            initBankAdapter();
        }
    }


    /**
     * Controller callback with the token cards and their active subset. Both CardConfig lists are
     * cleared and refilled rather than reassigned, so other holders of those list objects see the
     * new contents.
     */
    @Override
    public final void onCardsLoaded(List typeList, List orderList) {
        if (CardConfig.cardTypes.size()>0){
            CardConfig.cardTypes.clear();
        }
        if ((CardConfig.cardOrders.size()>0)){
            CardConfig.cardOrders.clear();
        }
        CardConfig.cardTypes.addAll(typeList);
        CardConfig.cardOrders.addAll(orderList);
        applyCardLists();
    }

    /**
     * Merges cardIds in front of the token cards into cardNames, and also appends cardIds to
     * cardTypes. For example, cardIds [X] and token cards [T1, T2] give cardNames [X, T1, T2] and
     * cardTypes [T1, T2, X]. An empty result resets the cached bank default and token list for the
     * connected device. When cardIndex is not 0 and tokenMode is off, it shows progressDialog and
     * requests a default-card sync; onCardSelected, onRequestStarted, showStatus(int) and
     * onRequestFailed dismiss that dialog.
     */
    private void applyCardLists() {
        // Checked before addBankMode is forced to true, so it uses the previous mode. The same
        // check repeats after the merge, once the mode is certainly on.
        if (addBankMode&&CardConfig.cardNames.size()==0){
            bankEmptyText.setText("添加银行卡");
        }
        addBankMode = true;
        if (CardConfig.cardNames.size()>0){
            CardConfig.cardNames.clear();
        }
        if (CardConfig.cardIds.size()!=0){
            CardConfig.cardNames.addAll(0, CardConfig.cardIds);
            CardConfig.cardNames.addAll(CardConfig.cardTypes);
            CardConfig.cardTypes.addAll(CardConfig.cardIds);
        }else {
            CardConfig.cardNames.addAll(CardConfig.cardTypes);
        }
        if (CardConfig.cardNames.size()==0){
            CardCache cardCache = new CardCache();
            cardCache.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
            cardCache.setTag("");
            cardCache.setRegion(DeviceManger.getInstance().getDevice().getSeid());
            CardPackageDao.getInstance().saveBankDefault(cardCache);
            CardCache cardCache2 = new CardCache();
            cardCache2.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
            cardCache2.setExpireTime(System.currentTimeMillis());
            cardCache2.setOwner("");
            cardCache2.setRegion(DeviceManger.getInstance().getDevice().getSeid());
            CardPackageDao.getInstance().saveTokenList(cardCache2);
        }
        if (addBankMode&&CardConfig.cardNames.size()==0){
            bankEmptyText.setText("添加银行卡");
        }
        updateBankVisibility();
        if (bankAdapter!=null){
            bankAdapter.notifyDataSetChanged();
        }else {
            initBankAdapter();
        }
        if (CardConfig.cardIndex !=0&&!tokenMode){
            progressDialog = new ProgressDialog();
            progressDialog.setMessage(homeActivity.getResources().getString(R.string.data_fetch_progress_text));
            progressDialog.showDialog(homeActivity.getSupportFragmentManager());
            NewCardViewController cardViewController = NewCardViewController.getInstance(homeActivity);
            cardViewController.setCardListCallBack(this);
            cardViewController.syncDefaultCard(true);
        }
    }


    /**
     * Public refresh of both lists from the current CardConfig state that also marks init done.
     * When cardCount is 1, the default-payment prompt is shown between the traffic and bank
     * refreshes.
     */
    public final void refreshAllCards() {
        refreshPending = false;
        updateTrafficVisibility();
        if (trafficAdapter!=null){
            trafficAdapter.notifyDataSetChanged();
        }else {
            initTrafficAdapter();
        }

        if (CardConfig.cardCount ==1){
            showDefaultPaymentDialog();
        }
        HomeActivity.cardInitPending = true;
        updateBankVisibility();
        if (bankAdapter!=null){
            bankAdapter.notifyDataSetChanged();
        }else {
            initBankAdapter();
        }
    }

    /**
     * promptType 0 launches the plain connect flow (code 2017) and 1 the variant with from 2 (code
     * 2019). Any other value only clears connectPending.
     */
    @Override
    public final void showPrompt(int promptType) {
        connectPending =false;
        if (promptType==0){
            Intent intent = new Intent();
            intent.putExtra("connectAndInit",100);
            intent.putExtra("from",0);
            BusinessLauncher.getInstance().launchForResult("cardandtoken", intent,2017);
        }else if (promptType==1){
            Intent intent = new Intent();
            intent.putExtra("connectAndInit",100);
            intent.putExtra("from",2);
            BusinessLauncher.getInstance().launchForResult("cardandtoken", intent,2019);
        }
    }

    /**
     * Makes the same launch as a tap on the status panel.
     */
    @Override
    public final void onDeviceMissing() {
        connectPending = false;
        Intent intent = new Intent();
        intent.putExtra("connectAndInit",100);
        intent.putExtra("from",0);
        BusinessLauncher.getInstance().launchForResult("cardandtoken", intent,2017);
    }


    /**
     * Requests the connected init flow with code 2018.
     */
    @Override
    public final void onCardSwitchRequired() {
        Intent intent = new Intent();
        intent.putExtra("connectAndInit",200);
        intent.putExtra("from",1);
        BusinessLauncher.getInstance().launchForResult("cardandtoken", intent,2018);
    }

    /**
     * Starts a live token sync. tokenMode goes off so later dialogs and syncs are not suppressed,
     * cardStatus is set to 1, and this fragment is registered before start so the manager's
     * callbacks reach it.
     */
    public final void connectCardToken() {
        tokenMode =false;
        CardConfig.cardStatus = 1;
        CardTokenInfoManager tokenManager = CardTokenInfoManager.getInstance();
        tokenManager.setListener(this);
        tokenManager.start(homeActivity);
    }

    /**
     * Shows progressDialog unless cardSource is "0" or tokenMode is on. The controller reload then
     * runs in every case, with this fragment as callback.
     */
    public final void startCardSync() {
        if (!("0").equals(CardConfig.cardSource)&& !tokenMode){
            progressDialog = new ProgressDialog();
            progressDialog.setMessage(homeActivity.getResources().getString(R.string.data_fetch_progress_text));
            progressDialog.showDialog(homeActivity.getSupportFragmentManager());
        }
        NewCardViewController cardViewController = NewCardViewController.getInstance(homeActivity);
        cardViewController.setCardListCallBack(this);
        cardViewController.reload(homeActivity);
    }

    /**
     * Chooses what the traffic area shows from cardSource and the cardItems count. "0" with no
     * cards hides the area; "0" with cards shows only trafficRecycler. "1" with no cards shows the
     * title card, list link and add button; "1" with cards swaps the title card for
     * trafficRecycler. Any other cardSource leaves every view as it was, including the status
     * panel.
     */
    private void updateTrafficVisibility(){
        if (("0").equals(CardConfig.cardSource) && CardConfig.cardItems.size() == 0) {
            connectLayout.setVisibility(View.GONE);
            trafficContainer.setVisibility(View.GONE);
        }else if (("0").equals(CardConfig.cardSource) && CardConfig.cardItems.size()>0) {
            connectLayout.setVisibility(View.GONE);
            trafficContainer.setVisibility(View.VISIBLE);
            trafficListLayout.setVisibility(View.GONE);
            addCardLayout.setVisibility(View.GONE);
            trafficTitleLayout.setVisibility(View.GONE);
            trafficRecycler.setVisibility(View.VISIBLE);
        }else if (("1").equals(CardConfig.cardSource) && CardConfig.cardItems.size() == 0){
            connectLayout.setVisibility(View.GONE);
            trafficContainer.setVisibility(View.VISIBLE);
            trafficListLayout.setVisibility(View.VISIBLE);
            addCardLayout.setVisibility(View.VISIBLE);
            trafficTitleLayout.setVisibility(View.VISIBLE);
            trafficRecycler.setVisibility(View.GONE);
        }else if (("1").equals(CardConfig.cardSource) && CardConfig.cardItems.size() > 0){
            connectLayout.setVisibility(View.GONE);
            trafficContainer.setVisibility(View.VISIBLE);
            trafficListLayout.setVisibility(View.VISIBLE);
            addCardLayout.setVisibility(View.VISIBLE);
            trafficTitleLayout.setVisibility(View.GONE);
            trafficRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the bank area from cardIndex and the sizes of cardIds and cardNames. With cardIndex
     * 0, the area is hidden when cardIds is empty and otherwise shows only the list. For any other
     * cardIndex, the area, add row and refresh row are shown, and only an empty cardNames selects
     * the title card over the list; cardIds size makes no difference there. Every branch hides the
     * status panel.
     */
    public final void updateBankVisibility() {
        if (CardConfig.cardIndex ==0&& CardConfig.cardIds.size()==0) {
            connectLayout.setVisibility(View.GONE);
            bankContainer.setVisibility(View.GONE);
        }else if (CardConfig.cardIndex ==0&& CardConfig.cardIds.size()!=0){
            connectLayout.setVisibility(View.GONE);
            bankContainer.setVisibility(View.VISIBLE);
            trafficAddLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            bankTitleLayout.setVisibility(View.GONE);
            bankRecycler.setVisibility(View.VISIBLE);
        }else if (CardConfig.cardIndex !=0&& CardConfig.cardIds.size() == 0&& CardConfig.cardNames.size() == 0) {
            connectLayout.setVisibility(View.GONE);
            bankContainer.setVisibility(View.VISIBLE);
            trafficAddLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            bankTitleLayout.setVisibility(View.VISIBLE);
            bankRecycler.setVisibility(View.GONE);
        }else if (CardConfig.cardIndex !=0&& CardConfig.cardIds.size() != 0&& CardConfig.cardNames.size() == 0) {
            connectLayout.setVisibility(View.GONE);
            bankContainer.setVisibility(View.VISIBLE);
            trafficAddLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            bankTitleLayout.setVisibility(View.VISIBLE);
            bankRecycler.setVisibility(View.GONE);
        }else if (CardConfig.cardIndex !=0&& CardConfig.cardIds.size() == 0&& CardConfig.cardNames.size() != 0){
            connectLayout.setVisibility(View.GONE);
            bankContainer.setVisibility(View.VISIBLE);
            trafficAddLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            bankTitleLayout.setVisibility(View.GONE);
            bankRecycler.setVisibility(View.VISIBLE);
        }else if (CardConfig.cardIndex !=0&& CardConfig.cardIds.size() != 0&& CardConfig.cardNames.size() != 0){
            connectLayout.setVisibility(View.GONE);
            bankContainer.setVisibility(View.VISIBLE);
            trafficAddLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            bankTitleLayout.setVisibility(View.GONE);
            bankRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new traffic adapter over CardConfig.cardItems with the sizes from initSizes.
     * Several refresh paths call it again, so the previous ItemTouchHelper is detached before a
     * new one is attached, keeping a single drag handler on the RecyclerView.
     */
    private void initTrafficAdapter() {
        trafficRecycler.setLayoutManager(new LinearLayoutManager(homeActivity));
        trafficAdapter = new NewMyTraffAdapter(homeActivity, CardConfig.cardItems, itemHeight, itemWidth);
        trafficRecycler.setAdapter(trafficAdapter);
        trafficAdapter.setItemClickListener(new NewMyTraffAdapter.MyItemClickListener() {

            // Taps pass the position and card to the token manager with list kind 0; the bank list
            // passes 1.
            @Override
            public final void onItemClick(int position) {
                if (CardConfig.cardItems.size()>0){
                    CardTokenInfoManager tokenManager = CardTokenInfoManager.getInstance();
                    tokenManager.setListener(NewCardFragment.this);
                    tokenManager.onCardSelected(homeActivity, position, (MyCard) CardConfig.cardItems.get(position), 0);
                }
            }

            // Drags count only while connected and online, and a drop elsewhere leaves the list
            // unchanged. The stored positions let onCardListRefresh move the default flags once
            // the controller answers.
            @Override
            public final void onItemMove(int fromPosition, int toPosition) {

                if (deviceManager.isConnected()&& AppUtil.isReady(homeActivity)){
                    trafficDragFrom = fromPosition;
                    trafficDragTo = toPosition;
                    // only dropping onto the last slot sets the default card
                    if (toPosition==CardConfig.cardItems.size()-1){
                        progressDialog = new ProgressDialog();
                        progressDialog.setMessage(homeActivity.getResources().getString(R.string.prompt_default_set));
                        progressDialog.showDialog(homeActivity.getSupportFragmentManager());
                        NewCardViewController cardViewController = NewCardViewController.getInstance(homeActivity);
                        cardViewController.setCardListCallBack(NewCardFragment.this);
                        cardViewController.setCardAsDefault((MyCard) CardConfig.cardItems.get(fromPosition));
                        // The swap runs right after the request is sent, without waiting for its
                        // answer. For example, dragging index 0 onto index 2 of three cards
                        // exchanges those two, so the card formerly last moves to index 0.
                        Collections.swap(CardConfig.cardItems, fromPosition, toPosition);
                        trafficAdapter.notifyItemMoved(fromPosition, toPosition);
                    }
                }else if (!deviceManager.isConnected()){
                    if (!toastShown){
                        toastShown = true;
                        connectPending =false;
                        Intent intent = new Intent();
                        intent.putExtra("connectAndInit",100);
                        intent.putExtra("from",0);
                        BusinessLauncher.getInstance().launchForResult("cardandtoken", intent,2017);
                    }
                }else {
                    if (!toastShown){
                        toastShown = true;
                        ToastUtil.show(homeActivity,"网络不给力...");
                    }
                }
            }
        });
        if (trafficTouchHelper != null) {
            trafficTouchHelper.attachToRecyclerView(null);
        }
        MyTraffTouchHelperCallback myTouchHelperCallback = new MyTraffTouchHelperCallback(trafficAdapter);
        trafficTouchHelper = new ItemTouchHelper(myTouchHelperCallback);
        trafficTouchHelper.attachToRecyclerView(trafficRecycler);
    }



    /**
     * Same construction for the bank list over CardConfig.cardNames. Drags store their indices for
     * onRequestFailed before any check is made.
     */
    private void initBankAdapter() {
        bankRecycler.setLayoutManager(new LinearLayoutManager(homeActivity));
        bankAdapter = new NewMyBankAdapter(homeActivity, CardConfig.cardNames, itemHeight, itemWidth);
        bankRecycler.setAdapter(bankAdapter);
        bankAdapter.setItemClickListener(new NewMyBankAdapter.MyBankItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                if (CardConfig.cardNames.size()>0){
                    CardTokenInfoManager.getInstance().setListener(NewCardFragment.this);
                    CardTokenInfoManager.getInstance().onCardSelected(homeActivity, position, (MyCard) CardConfig.cardNames.get(position), 1);
                }
            }

            @Override
            public final void onItemMove(int fromPosition, int toPosition) {
                bankDragFrom = fromPosition;
                bankDragTo = toPosition;
                // The category test comes first, so getStatus is read only for token cards. An
                // inactive token card only shows a toast and the move is refused.
                if (((MyCard) CardConfig.cardNames.get(fromPosition)).getCategory().equals("token")&&!((MyCard) CardConfig.cardNames.get(fromPosition)).getStatus().equals("01")){
                    ToastUtil.show(homeActivity,"点击卡片进入详情,激活卡片设置默认卡");
                }else {
                    if (toPosition==CardConfig.cardNames.size()-1){
                        progressDialog = new ProgressDialog();
                        progressDialog.setMessage(homeActivity.getResources().getString(R.string.prompt_default_set));
                        progressDialog.showDialog(homeActivity.getSupportFragmentManager());
                        NewCardViewController cardViewController2 = NewCardViewController.getInstance(homeActivity);
                        cardViewController2.setCardListCallBack(NewCardFragment.this);
                        // Bank defaults go through switchDefaultCard and traffic defaults through
                        // setCardAsDefault; both are followed by the same local swap and move
                        // notification.
                        cardViewController2.switchDefaultCard((MyCard) CardConfig.cardNames.get(fromPosition));
                        Collections.swap(CardConfig.cardNames, fromPosition, toPosition);
                        bankAdapter.notifyItemMoved(fromPosition, toPosition);
                    }
                }
            }
        });
        if (bankTouchHelper != null) {
            bankTouchHelper.attachToRecyclerView(null);
        }
        MyBankTouchHelperCallback myBankTouchHelperCallback = new MyBankTouchHelperCallback(bankAdapter);
        bankTouchHelper = new ItemTouchHelper(myBankTouchHelperCallback);
        bankTouchHelper.attachToRecyclerView(bankRecycler);
    }


    /**
     * Requests the wallet for the session user's mobile without toast or progress UI. On success
     * the balance is formatted with "#0.00", so 12.5 appears as 12.50 inside the label; without
     * wallet access the label is blanked. Failures only reach the base handler and leave the label
     * untouched.
     */
    private void loadWallet() {
        String mobile =ApplicationEx.getInstance().getSession().getUser().getMobile() ;
        BusinessRequest walletRequest = WalletRequestFactory.createWalletRequest(homeActivity, mobile);
        walletRequest.setShowToast(false);
        walletRequest.setShowProgress(false);
        walletRequest.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                walletJson = (JSONObject) request.getResponse().getData();
                // A new User supplies the Wallet object that parses the response.
                wallet = new User().getWallet();
                wallet.parseJson(walletJson);
                DecimalFormat df = new DecimalFormat("#0.00");
                if (hasWalletAccess){
                    balanceText.setTextColor(homeActivity.getResources().getColor(R.color.card_tile_text_color));
                    balanceText.setText("零钱 "+df.format(wallet.getWalletBalance())+"元");
                }else {
                    balanceText.setTextColor(homeActivity.getResources().getColor(R.color.card_tile_text_color));
                    balanceText.setText("");
                }
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException error) {
                super.onFailure(request, error);
            }
        });
        walletRequest.execute();
    }

    /**
     * Controller callback with the two device lists: the first replaces cardItems and the second
     * cardIds. When cardSource is not "0" and cardItems is non-empty, it only updates the status
     * text and starts a default-card sync. Otherwise it finishes the load: dismisses progress,
     * marks init done, refreshes the traffic list and rebuilds the bank side by cardIndex.
     */
    @Override
    public final void onCardsLoaded2(List list, List list2) {
        if ((CardConfig.cardItems.size()>0)){
            CardConfig.cardItems.clear();
        }
        if(CardConfig.cardIds.size()>0){
            CardConfig.cardIds.clear();
        }
        CardConfig.cardItems.addAll(list);
        CardConfig.cardIds.addAll(list2);
        if (!("0").equals(CardConfig.cardSource)&&CardConfig.cardItems.size()>0){
            statusText.setText(homeActivity.getResources().getString(R.string.data_fetch_progress_text2));
            NewCardViewController cardViewController = NewCardViewController.getInstance(homeActivity);
            cardViewController.setCardListCallBack(this);
            cardViewController.syncDefaultCard(false);
        }else {
            // An empty cardItems result deletes the user's cached data when a cache exists for the
            // last device.
            if (CardConfig.cardItems.size()==0&& CardPackageDao.getInstance().hasCache(ApplicationEx.getInstance().getSession().getUser().getMobile(),lastDeviceId)){
                CardPackageDao.getInstance().deleteCache(ApplicationEx.getInstance().getSession().getUser().getMobile());
            }
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            refreshPending =false;
            HomeActivity.cardInitPending = true;
            updateTrafficVisibility();
            if (trafficAdapter!=null){
                trafficAdapter.notifyDataSetChanged();
            }else {
                initTrafficAdapter();
            }

            if (CardConfig.cardIndex==0){
                HomeActivity.cardInitPending = true;
                if (CardConfig.cardIds.size()>0){
                    if (CardConfig.cardNames.size()>0){
                        CardConfig.cardNames.clear();
                    }
                    CardConfig.cardNames.addAll(CardConfig.cardIds);
                }
                // When the first new cardIds entry lacks the fixed id, the cached token list and
                // bank default for the connected device are reset to empty entries before bank
                // mode starts.
                if(CardConfig.cardIds.size()>0&&!"A000000333010106AA".equals(((MyCard) list2.get(0)).getId())){
                    CardCache cardCache2 = new CardCache();
                    cardCache2.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
                    cardCache2.setExpireTime(System.currentTimeMillis());
                    cardCache2.setOwner("");
                    cardCache2.setRegion(DeviceManger.getInstance().getDevice().getSeid());
                    CardPackageDao.getInstance().saveTokenList(cardCache2);
                    CardCache cardDefault = new CardCache();
                    cardDefault.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
                    cardDefault.setTag("");
                    cardDefault.setRegion(DeviceManger.getInstance().getDevice().getSeid());
                    CardPackageDao.getInstance().saveBankDefault(cardDefault);
                }

                enterBankMode();
            }else {
                // Outside add-bank mode the merged list is emptied, so the updateBankVisibility
                // call in the other branch shows the title card instead of the list.
                if (!addBankMode&&CardConfig.cardNames.size()>0){
                    CardConfig.cardNames.clear();
                }
                // The fixed id in first place marks a bank card that needs a default sync.
                // hasDefaultBankCard steers onCardSelected toward refreshBankAdapter.
                if (CardConfig.cardIds.size()>0&&"A000000333010106AA".equals(((MyCard) CardConfig.cardIds.get(0)).getId())){
                    hasDefaultBankCard = true;
                    if (CardConfig.cardIndex!=0){
                        CardConfig.cardNames.clear();
                        CardConfig.cardNames.addAll(CardConfig.cardIds);
                        NewCardViewController cardViewController = NewCardViewController.getInstance(homeActivity);
                        cardViewController.setCardListCallBack(this);
                        cardViewController.syncDefaultCard(true);
                    }else {
                        if (bankAdapter!=null){
                            bankAdapter.notifyDataSetChanged();
                        }else {
                            CardConfig.cardNames.addAll(CardConfig.cardIds);
                            refreshBankAdapter();
                        }
                    }
                }else{
                    updateBankVisibility();
                }
            }
        }
    }

    /**
     * Bumps field 0 of the device counter, then finishes the load the same way as the non-sync
     * branch of onCardsLoaded2. Progress is dismissed, init is marked done, the traffic list is
     * refreshed and the bank side is rebuilt by cardIndex.
     */
    @Override
    public final void onRequestStarted() {
        loadAppData(0);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        refreshPending = false;
        HomeActivity.cardInitPending = true;
        updateTrafficVisibility();
        if (trafficAdapter != null) {
            trafficAdapter.notifyDataSetChanged();
        } else {
            initTrafficAdapter();
        }
        if (CardConfig.cardIndex == 0) {
            HomeActivity.cardInitPending = true;
            if (CardConfig.cardIds.size() > 0) {
                if (CardConfig.cardNames.size() > 0) {
                    CardConfig.cardNames.clear();
                }
                CardConfig.cardNames.addAll(CardConfig.cardIds);
            }
            enterBankMode();
        } else {
            updateBankVisibility();
        }
    }

    /**
     * Same sequence as onRequestStarted; a promptFlag of 1 also offers the default-payment dialog
     * at the end.
     */
    @Override
    public final void showStatus(int promptFlag) {
        loadAppData(0);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        refreshPending = false;
        HomeActivity.cardInitPending = true;
        updateTrafficVisibility();
        if (trafficAdapter != null) {
            trafficAdapter.notifyDataSetChanged();
        } else {
            initTrafficAdapter();
        }
        if (CardConfig.cardIndex == 0) {
            HomeActivity.cardInitPending = true;
            if (CardConfig.cardIds.size() > 0) {
                if (CardConfig.cardNames.size() > 0) {
                    CardConfig.cardNames.clear();
                }
                CardConfig.cardNames.addAll(CardConfig.cardIds);
            }
            enterBankMode();
        } else {
            updateBankVisibility();
        }
        if (promptFlag == 1) {
            showDefaultPaymentDialog();
        }
    }

    /**
     * Bumps field 0, then moves the default flag using the indices from the last traffic drag.
     * Because the swap already put the dragged card at trafficDragTo, a drag from 0 to 2 clears
     * the flag on the card now at 0 and sets it on the card now at 2.
     */
    @Override
    public final void onCardListRefresh() {
        loadAppData(0);
        ((MyCard) CardConfig.cardItems.get(trafficDragFrom)).setDefault(false);
        ((MyCard) CardConfig.cardItems.get(trafficDragTo)).setDefault(true);
        trafficAdapter.notifyDataSetChanged();
    }

    /**
     * Bumps field 1, dismisses progress and refreshes the bank list. An existing adapter is
     * notified; otherwise hasDefaultBankCard selects refreshBankAdapter, and its absence selects
     * enterBankMode.
     */
    @Override
    public final void onCardSelected() {
        loadAppData(1);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (bankAdapter != null) {
            bankAdapter.notifyDataSetChanged();
        } else if (hasDefaultBankCard) {
            refreshBankAdapter();
        } else {
            enterBankMode();
        }
    }

    /**
     * Bumps field 1, dismisses progress and moves the bank default flag from bankDragFrom to
     * bankDragTo, the positions recorded before the swap in the bank drag handler.
     */
    @Override
    public final void onRequestFailed() {
        loadAppData(1);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ((MyCard) CardConfig.cardNames.get(bankDragFrom)).setDefault(false);
        ((MyCard) CardConfig.cardNames.get(bankDragTo)).setDefault(true);
        bankAdapter.notifyDataSetChanged();
    }

    @Override
    public final void showDialog(int messageId, int statusId, boolean isClose) {

    }

    /**
     * A stop swaps the status icon to ic_refresh_0; the message resource always replaces the
     * status text.
     */
    @Override
    public final void showMessage(int messageId, int statusId, boolean isStop) {
        if (isStop){
            statusIcon.setImageResource(R.drawable.ic_refresh_0);
        }
        statusText.setText(homeActivity.getResources().getString(messageId));
    }

    /**
     * Shows the status panel over both lists. A message id of 0 leaves the icon and sub line
     * untouched, so the previous sub text stays visible.
     */
    @Override
    public final void onStatusChanged(int title, int message, boolean action, int code, boolean enableClick) {
        connectLayout.setVisibility(View.VISIBLE);
        trafficContainer.setVisibility(View.GONE);
        bankContainer.setVisibility(View.GONE);
        statusText.setText(homeActivity.getResources().getString(title));
        if (enableClick){
            connectLayout.setOnClickListener(this);
        }else
            connectLayout.setOnClickListener(null);
        if (!(message==0)){
            statusIcon.setImageResource(R.drawable.ic_refresh_1);
            statusSubText.setText(homeActivity.getResources().getString(message));
        }
    }

    /**
     * Registers this fragment with the controller before the reload, so the reload's results come
     * back to the CardListCallBack methods here.
     */
    @Override
    public final void onConnected() {
        cardViewController = NewCardViewController.getInstance(homeActivity);
        cardViewController.setCardListCallBack(this);

        cardViewController.reload(homeActivity);
    }

    /**
     * Always shows the status panel, but sets the connect text, icon and tap handler only when the
     * device is not connected.
     */
    public final void showConnectPrompt() {
        connectLayout.setVisibility(View.VISIBLE);
        trafficContainer.setVisibility(View.GONE);
        bankContainer.setVisibility(View.GONE);
        if (!DeviceManger.getInstance().isConnected()) {
            statusIcon.setImageResource(R.drawable.ic_refresh_1);
            connectLayout.setOnClickListener(this);
            statusText.setText("连接设备获取卡信息");
            statusSubText.setText("点击连接设备");
        }
    }

    // increments the hex counter at the given index of the "-" separated app data kept on the device
    private void loadAppData(final int cardType){
        // Reads the stored string from the device and writes back a version with the field at
        // index cardType raised by one. If hexToInt gives 5 for that field, the field becomes
        // intToHex(6). An empty read writes four zero fields without raising any. Field 0 is
        // bumped by onRequestStarted, showStatus(int) and onCardListRefresh; field 1 by
        // enterBankMode, onCardSelected and onRequestFailed. Keeping the local and device copies
        // equal is what lets refreshCardState reuse the cache.
        DeviceManger.getInstance().queueOpK(new ExecutingHandler<String>() {
            @Override
            public void onSuccess(Device device, String result) {
                super.onSuccess(device, result);
                LogUtil.logWithTag("获取AppData信息成功", result);
                String[] cardData;
                if (StringUtil.isEmpty(result)) {
                    cardData = new String[]{StringBreakUpUntils.intToHex(0),StringBreakUpUntils.intToHex(0),StringBreakUpUntils.intToHex(0),StringBreakUpUntils.intToHex(0)};
                } else {
                    cardData = StringBreakUpUntils.split(result, "-");
                    // cardType must be a valid index into the split string; callers here pass only
                    // 0 and 1.
                    String nextData = StringBreakUpUntils.intToHex(StringBreakUpUntils.hexToInt(cardData[cardType])+1);
                    cardData[cardType] = nextData;
                }
                // Nothing is written if the device disconnected before the read returned. The
                // preference and the in-memory device value change before the device write
                // completes, and a failed write is only logged.
                if (DeviceManger.getInstance().isConnected()){
                    DeviceManger.getInstance().getDevice().setValue1(StringBreakUpUntils.join(cardData, "-"));
                    LklPreferences.getInstance().setString(DeviceManger.getInstance().getDevice().getSeid(),StringBreakUpUntils.join(cardData, "-"));
                    DeviceManger.getInstance().queueString(StringBreakUpUntils.join(cardData, "-"), new ExecutingHandler<Boolean>() {
                        @Override
                        public void onSuccess(Device device, Boolean aBoolean) {
                            super.onSuccess(device, aBoolean);
                            LogUtil.logWithDefaultTag("设置AppData信息成功");
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            LogUtil.logWithTag("设置AppData信息失败", e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                LogUtil.logWithTag("获取AppData信息失败", e.getMessage());
            }
        });
    }


    /**
     * Builds the default-payment prompt with one button, and the dialog stays open after the tap
     * because cancel on button click is disabled. The button sends the current cardItems as a
     * "trafficList" JSON array to the "trafficSetting" screen with request code 170. The dialog is
     * kept in settingDialog but shown only while the activity's current tab is 1.
     */
    private void showDefaultPaymentDialog(){
        settingDialog = new AlertDialog();
        settingDialog.disableCancelOnButtonClick();
        settingDialog.setMiddleMessage("为了不影响您正常使用交通卡,请现\n在设置默认支付卡");
        settingDialog.setTopMessage("提示");
        settingDialog.setButtonTexts(new String[]{"设置"});
        settingDialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
            @Override
            public final void onButtonClick(AlertDialog dialog, View decorView, int which) {
                List cards = CardConfig.cardItems;
                try {
                    Intent intent = new Intent();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("trafficList", JsonUtil.cardsToJsonArray(cards));
                    intent.putExtras(TypeConvertionUtil.jsonToBundle(jsonObject));
                    BusinessLauncher.getInstance().launchForResult("trafficSetting", intent,170);
                } catch (Exception e) {
                    e.getMessage();
                    LogUtil.log();
                }
            }
        });
        if (homeActivity.getCurrentTab() == 1){
            settingDialog.showDialog(homeActivity.getSupportFragmentManager());
        }

    }

    /**
     * Closes the default-payment prompt only when called with true.
     */
    public final void dismissSettingDialog(boolean isConnected) {
        if (isConnected) {
            if (settingDialog != null) {
                settingDialog.dismiss();
            }
        }
    }

    /**
     * Builds a two-button update prompt while LinkWatchManager.isLinked() is true. The text from
     * getWatchUpdateTitle goes in the top line and getWatchUpdateMessage in the middle, each
     * replaced by a string resource when empty. Button index 1 starts the update with the firmware
     * name and version from FirmwareUpdateManager; every button dismisses the dialog first.
     */
    public final void checkFirmwareUpdate(){
        LinkWatchManager.getInstance();
        if (LinkWatchManager.isLinked()){
            String message = FirmwareUpdateManager.getInstance().getWatchUpdateTitle();
            String title = FirmwareUpdateManager.getInstance().getWatchUpdateMessage();
            Resources resources = ApplicationEx.getInstance().getResources();
            if(StringUtil.isEmpty(message)){
                message = resources.getString(R.string.firmware_update_need);
            }

            if (StringUtil.isEmpty(title)){
                title = resources.getString(R.string.firmware_update_tips);
            }
            final AlertDialog updateDialog = new AlertDialog();
            updateDialog.setTopMessage(message);
            updateDialog.setMiddleMessage(title);
            updateDialog.setButtonTexts(new String[]{resources.getString(R.string.firmware_update_later),resources.getString(R.string.firmware_update_soon)});
            updateDialog.setButtonColors(R.color.lkl_green, 0);
            updateDialog.setDelegate(new AlertDialog.AlertDialogDelegate(){

                @Override
                public final void onButtonClick(AlertDialog dialog, View decorView, int which) {
                    dialog.dismiss();
                    switch (which){
                        case 1:
                            showFirmwareProgress();
                            startFirmwareUpdate(FirmwareUpdateManager.getInstance().getFirmwareName(), FirmwareUpdateManager.getInstance().getFirmwareVersion());
                            break;
                        default:
                            break;
                    }
                }
            });
            // The link is checked again before showing, so nothing appears if it dropped while the
            // dialog was being built.
            LinkWatchManager.getInstance();
            if (LinkWatchManager.isLinked()){
                updateDialog.showDialog(homeActivity.getSupportFragmentManager());
            }

        }
    }

    /**
     * Reuses one ProgressBarDialog and shows it only when it is missing or not visible, so
     * repeated calls do not stack dialogs. It is not cancelable and its button does nothing, so
     * within this class only finishFirmwareUpdate or the failure handler closes it.
     */
    final void showFirmwareProgress(){
        if (firmwareDialog == null || !firmwareDialog.isVisible()) {
            if (firmwareDialog == null){
                firmwareDialog = new ProgressBarDialog();
            }
            Resources resources = ApplicationEx.getInstance().getResources();
            String progressTitle = resources.getString(R.string.firmware_update_progress_tips);
            String progressMessage = resources.getString(R.string.firmware_update_progress_dialog_tips);
            firmwareDialog.setTitle(progressTitle);
            firmwareDialog.setMessage(progressMessage);
            firmwareDialog.setCancelable(false);
            firmwareDialog.setButtonCallback(new ProgressBarDialog.ButtonCallBack() {
                @Override
                public final void onButtonClick(BaseDialog dialog) {
                }
            });
            firmwareDialog.showDialog(homeActivity.getSupportFragmentManager());
        }

    }

    /**
     * Starts the timed progress and sends the firmware name and version through queueStringPair at
     * the same time; the timer is not tied to the transfer. The ticks go 0.15, 0.30 and so on,
     * reaching about 1.05 on the seventh tick (1.4 s); the eighth gives about 1.20, so no further
     * tick is posted. Success sets the bar to 1.0 and closes it; failure closes it, records a
     * File_Update_Failed event and shows a toast.
     */
    private void startFirmwareUpdate(final String phoneName, final String versionCode) {
        firmwareProgress = 0;
        // simulated progress, advanced every 200 ms until it passes 1.1
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                firmwareProgress += 0.15;
                if (firmwareProgress <= 1.1) {
                    if (firmwareDialog != null){
                        firmwareDialog.setProgress(firmwareProgress);
                    }
                    handler.postDelayed(this, 200);
                }
            }
        }, 200);
        DeviceManger.getInstance().queueStringPair(phoneName, versionCode, new ExecutingHandler<Boolean>() {

            @Override
            public void onSuccess(Device device, Boolean aBoolean) {
                super.onSuccess(device, aBoolean);
                finishFirmwareUpdate();
                ToastUtil.show(homeActivity, ApplicationEx.getInstance().getResources().getString(R.string.firmware_update_succeed));
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (firmwareDialog != null){
                    firmwareDialog.dismiss();
                }
                StatisticManager.getInstance();
                StatisticManager.onEvent("File_Update_Failed");
                ToastUtil.show(homeActivity, ApplicationEx.getInstance().getResources().getString(R.string.firmware_update_failed));
            }
        });
    }

    /**
     * Sets the bar to full before dismissing, then reports completion to FirmwareUpdateManager
     * even when no dialog exists.
     */
    final void finishFirmwareUpdate(){
        if( firmwareDialog != null) {
            firmwareDialog.setProgress(1.0);
            firmwareDialog.dismiss();
        }
        FirmwareUpdateManager.getInstance().onUpdateFinished();
    }
}
