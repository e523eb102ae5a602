package com.fenvetix.cardwatch.activity.home;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.bean.PushMsgInfo;
import com.fenvetix.cardwatch.common.AlarmSetManager;
import com.fenvetix.cardwatch.common.LinkWatchManager;
import com.fenvetix.cardwatch.common.PushMessageManager;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.MenuMessage;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.FirmwareUpdateManager;
import com.fenvetix.platform.dao.MenuMessageDao;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.slidingmenu.SlidingMenu;

import java.util.Calendar;

/**
 * 主页：底部四个标签（首页、卡包、生活、我的），每个标签一个 fragment。
 * Opened by the route "home" (action com.fenvetix.cardwatch.action.main); the "tab" extra picks the
 * tab, also when the screen is already open (BusinessLauncher.openTab).
 */
public class HomeActivity extends AppBaseActivity {

    /** Time of the last connect attempt of the home page; 0 lets the next refresh try again. */
    public static long lastRefreshTime = 0;
    /** Set by CardConnectInfoManager from the binding relation of the watch. */
    public static boolean watchReady = false;
    /** True while the firmware update alert or the update it started is going on. */
    public static boolean alertShowing = false;
    /** Set once the card list was loaded or its loading was started. */
    public static boolean cardInitPending = false;
    /** Tells DeviceActivity to start the firmware update as soon as it opens. */
    public static boolean directUpdating = false;

    public boolean isUpgrading = false;
    public boolean isFirstResume = true;
    public boolean showLinkGuide = false;
    public boolean showPersonalInfo = false;
    public boolean isLoadingPage = false;
    public boolean canShowDialog = true;
    /** Edit mode of the message list (MessageActivity). */
    public boolean isStarted = false;
    /** Data source of the step count shown on the home page: 0 the watch, 1 this phone. */
    public int lastTabIndex = -1;

    /**
     * The older sliding-menu home's state, read by its screens (HomeFragment, CardFragment, ...),
     * which nothing here opens: this tab home has no sliding menu, so slidingMenu and menuFragment
     * stay null.
     */
    public SlidingMenu slidingMenu;
    public MenuFragment menuFragment;
    public TimeType timeType = AlarmSetManager.getTimeType(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    public boolean timeTypeChanged;
    public boolean linkFromHome;
    public boolean openedFromHome;
    public int menuState;
    public int deviceEntryCount;
    public int fragmentCount;

    public enum TimeType {
        MORNING, DAYTIME, SUNSET, NIGHT
    }

    private static final int[] TAB_IDS = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
    /** The fragment of each tab, made by class name as the menu of the older home did. */
    private static final String[] TAB_FRAGMENTS = {
            "com.fenvetix.cardwatch.activity.home.main.HomePageFragment",
            "com.fenvetix.cardwatch.activity.home.main.NewCardFragment",
            "com.fenvetix.cardwatch.activity.home.main.LifeFragment",
            "com.fenvetix.cardwatch.activity.home.main.MyHomeFragment"};
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private int currentTab = -1;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.main);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        selectTab(getIntent().getIntExtra("tab", 0));
        // the card words of the card tab and the credit login
        startService(new Intent(this, HomeService.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra("tab") && navigationBar != null) {
            selectTab(intent.getIntExtra("tab", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!alertShowing) {
            isUpgrading = false;
        }
        showFirmwareAlert();
        // a push tapped while the app was closed, in the background or signed out opens now; one
        // parked before its details were read (type 0) is dispatched again to read them
        PushMessageManager push = PushMessageManager.getInstance();
        PushMsgInfo pending = push.getPendingInfo();
        if (pending != null && !push.handlePending(this) && pending.getMsgType() == 0) {
            push.clearPending();
            push.dispatch(this, pending);
        }
    }

    @Override
    protected void onViewClick(View view) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == view.getId()) {
                selectTab(i);
            }
        }
    }

    public final int getCurrentTab() {
        return currentTab;
    }

    public final NavigationBar getNavigationBar() {
        return navigationBar;
    }

    /**
     * Shows or clears the red dot of the "my" tab (new messages).
     */
    public final void updateMyTabIcon(boolean hasNew) {
        findViewById(R.id.tab4tips).setVisibility(hasNew ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the red dot of the "my" tab while a menu message of the user is unread.
     */
    public final void refreshMessageStatus() {
        String userId = ApplicationEx.getInstance().getSession().getUser().getUserId();
        boolean unread = false;
        for (Object message : MenuMessageDao.getInstance().queryMessages(userId, "", MenuMessageDao.getInstance().countMessages(userId), true)) {
            unread |= ((MenuMessage) message).readFlag == 0;
        }
        updateMyTabIcon(unread);
    }

    /**
     * Shows a screen of the older home (className, made with args) in the container in place of
     * the tab's fragment.
     */
    public final void switchFragment(int index, String title, String className, Bundle args) {
        currentTab = -1;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, Fragment.instantiate(this, className, args))
                .commitAllowingStateLoss();
    }

    /**
     * Puts the fragment of the tab (made on first use, then kept) in the container; each fragment
     * sets up the navigation bar when its view is made.
     */
    final void selectTab(int index) {
        if (index < 0 || index >= TAB_IDS.length || index == currentTab) {
            return;
        }
        if (fragments[index] == null) {
            fragments[index] = Fragment.instantiate(this, TAB_FRAGMENTS[index]);
        }
        currentTab = index;
        navigationBar.setVisibility(View.VISIBLE);
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragments[index])
                .commitAllowingStateLoss();
    }

    /**
     * A firmware update found for the linked watch is offered once; "update now" opens the device
     * screen, which starts it (directUpdating) and clears alertShowing when it has ended.
     */
    private void showFirmwareAlert() {
        FirmwareUpdateManager manager = FirmwareUpdateManager.getInstance();
        if (alertShowing || !canShowDialog || !manager.hasUpdate() || manager.getUpdateType() != 0) {
            return;
        }
        LinkWatchManager.getInstance();
        if (!LinkWatchManager.isLinked()) {
            return;
        }
        Resources resources = getResources();
        String title = manager.getWatchUpdateTitle();
        String message = manager.getWatchUpdateMessage();
        AlertDialog dialog = new AlertDialog();
        dialog.setTopMessage(StringUtil.isEmpty(title) ? resources.getString(R.string.firmware_update_tips) : title);
        dialog.setMiddleMessage(StringUtil.isEmpty(message) ? resources.getString(R.string.firmware_update_need) : message);
        dialog.setButtonTexts(resources.getString(R.string.firmware_update_later), resources.getString(R.string.firmware_update_soon));
        dialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
            @Override
            public void onButtonClick(AlertDialog alertDialog, View view, int which) {
                alertDialog.dismiss();
                if (which == 1) {
                    isUpgrading = true;
                    directUpdating = true;
                    BusinessLauncher.getInstance().launch("device");
                } else {
                    alertShowing = false;
                }
            }
        });
        alertShowing = true;
        dialog.showDialog(getSupportFragmentManager());
    }
}
