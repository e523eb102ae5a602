/*
 * Shows a watch's heart-rate history and runs single heart-rate measurements on the connected
 * device. initContent binds views, resolves terminalId and userId, wires the paged list and loads
 * page 1. Pull-to-refresh and load-more pass pageIndex to loadData, whose callback replaces or
 * appends adapter items in showList. A control tap queues a measurement on DeviceManger; its
 * callbacks post to the main looper, where showResult saves the reading through HeartRateDao, adds
 * it to the list and starts a sync. The measuring, idle and finishPending flags make a back
 * request during a measurement wait behind a progress dialog until stopMeasure finishes the
 * activity.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.home.main.view.ScrollLayout;
import com.fenvetix.cardwatch.activity.home.main.view.SineView;
import com.fenvetix.cardwatch.adapter.HeartRateAdapter;
import com.fenvetix.cardwatch.common.SynchronizeHeatRateManager;
import com.fenvetix.cardwatch.common.SynchronizeWatchManager;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.DataBean;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.HeartRateListBean;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.dao.HeartRateDao;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.utils.DateUtil;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.dialog.ProgressDialog;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HeartRateActivity extends AppBaseActivity implements
        RefreshListView.OnRefreshListViewListener {
    static String logTag = HeartRateActivity.class.getSimpleName();
    public TextView tvHeartRate;
    public ImageView imgControl;
    public TextView tvControl;
    public RefreshListView mListView;
    public SineView sine;
    public TextView lastMeasureHint;
    public RelativeLayout rlShow;
    public LinearLayout llFail;
    public ScrollLayout slHeartRate;
    public ImageView imgSeriesMeasure;
    HeartRateAdapter adapter;
    /**
     * True from a control tap until stopMeasure; while set, control taps, series taps and list
     * item taps are ignored.
     */
    volatile boolean measuring = false;
    /**
     * Main-looper handler that device callbacks use to run their view updates on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 1-based page number for loadData: reset to 1 by onRefresh, incremented by onLoadMore, and
     * stepped back by showList when a later page comes back empty.
     */
    private int pageIndex = 1;
    private View footerView;
    private SynchronizeHeatRateManager heatRateManager;
    /**
     * Starts true, is cleared in onResume and set again in onDestroy; the device callbacks post no
     * UI work while it is true.
     */
    boolean destroyed = true;
    private int currentValue = 0;
    private String userId = "";
    private HeartRateDao heartRateDao;
    private SynchronizeWatchManager watchManager;
    private String terminalId;
    /**
     * Single-reading list that showResult clears, refills and attaches to currentRecord as its
     * items.
     */
    private List<DataBean> dataList = new ArrayList<DataBean>();
    /**
     * Record started in startMeasure with its end time and completed in showResult.
     */
    private HeartRateListBean currentRecord;

    /**
     * False while a device measurement is in flight; a back request during that time sets
     * finishPending so that stopMeasure finishes the activity once the measurement ends.
     */
    public volatile boolean idle = true;
    public volatile boolean finishPending = false;
    private DeviceManger deviceManager;
    /**
     * Non-cancelable dialog shown while a back request waits for the measurement to end.
     */
    private ProgressDialog progressDialog = new ProgressDialog();

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_heart_rate);
        navigationBar.setTitle(getString(R.string.home_watch_heart_rate_test));
        // Must run before the listeners and setupList below, which use the bound view fields.
        bindViews();
        // footerview
        footerView = LayoutInflater.from(this).inflate(
                R.layout.list_refresh_view_footer, null);

        imgControl.setOnClickListener(this);
        imgSeriesMeasure.setOnClickListener(this);


        heartRateDao = HeartRateDao.getInstance();
        heatRateManager = new SynchronizeHeatRateManager();
        watchManager = SynchronizeWatchManager.getInstance();
        deviceManager = DeviceManger.getInstance();
        adapter = new HeartRateAdapter(this);
        progressDialog.setMessage("正在关闭测量中...");
        progressDialog.setCancelable(false);
        // Runs before setupList and onRefresh because loadData fetches nothing while terminalId is
        // empty.
        loadDeviceAndUser();
        setupList();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions are one ahead of adapter indices, so position 1 maps to item 0.
                if (position <= adapter.getCount() && !measuring) {
                    HeartRateListBean heartRate = (HeartRateListBean) adapter
                            .getItem(position - 1);

                    // A record holding a single reading has nothing more to show, so no detail
                    // screen opens.
                    if (heartRate.getCount() == 1 || heartRate.getItems() != null && heartRate.getItems().size() == 1) {
                        return;
                    }

                    Intent intent = new Intent(HeartRateActivity.this,
                            HeartRateDetailActivity.class);
                    intent.putExtra("HeartRate", heartRate);
                    startActivity(intent);
                }
            }
        });

        // The action button shows the help icon, which onNavItemClick opens as a web page.
        navigationBar.setActionBtnVisibility(0);
        navigationBar.setActionBtnText("");
        navigationBar.setActionIcon(R.drawable.wallet_info_title_help);
        // Starts with the result area visible and the failure area hidden, then loads page 1.
        showMeasureLayout();
        onRefresh();
    }

    private void bindViews() {
        tvHeartRate = (TextView) findViewById(R.id.tv_heart_rate);
        imgControl = (ImageView) findViewById(R.id.img_control);
        tvControl = (TextView) findViewById(R.id.tv_control);
        mListView = (RefreshListView) findViewById(R.id.mListView);
        sine = (SineView) findViewById(R.id.sine);
        lastMeasureHint = (TextView) findViewById(R.id.tv_last_measure_hint);
        rlShow = (RelativeLayout) findViewById(R.id.rl_show);
        llFail = (LinearLayout) findViewById(R.id.ll_measure_fail);
        slHeartRate = (ScrollLayout) findViewById(R.id.sl_heart_rate);
        imgSeriesMeasure = (ImageView) findViewById(R.id.img_series_measure);
    }

    /**
     * terminalId comes from the connected device's serial. Without a connected device, it first
     * takes the default stored device's serial, then is replaced by the preference stored under
     * "<userId>_pre_watch" when a session user exists. userId comes from the session user, falling
     * back to UserDao's stored user when there is no session user or its id is empty.
     */
    private void loadDeviceAndUser() {
        Device device = DeviceManger.getInstance().getDevice();
        if (device != null) {
            terminalId = device.getSn();
        } else {
            device = DeviceDao.getInstance().getDefaultDevice();
            if (device != null) {
                terminalId = device.getSn();
            }
            User user = ApplicationEx.getInstance().getSession().getUser();
            if (user != null) {
                String uid = user.getUserId();
                terminalId = LklPreferences.getInstance().getString(String.format("%s_pre_watch", uid));
            } else {
                Device dv = DeviceDao.getInstance().getDefaultDevice();
                if (dv != null) {
                    terminalId = dv.getSn();
                }
            }
        }

        User user = ApplicationEx.getInstance().getSession().getUser();
        if (user != null) {
            userId = user.getUserId();
            if (!StringUtil.isEmpty(userId)) {
                return;
            }
        }
        userId = UserDao.getInstance().getUser().getUserId();

    }

    /**
     * Hands the list, hint text and sine view to ScrollLayout, and registers this activity for
     * refresh and load-more callbacks.
     */
    private void setupList() {
        slHeartRate.setListView(mListView);
        slHeartRate.setHintView(lastMeasureHint);
        slHeartRate.setSineView(sine);
        // listview
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setOnRefreshListViewListener(this);
        mListView.setAdapter(adapter);
    }

    @Override
    public final void onRefresh() {
        if (footerView != null) {
            mListView.removeFooterView(footerView);
        }
        if (mListView != null) {
            mListView.setPullLoadEnable(true);
        }
        pageIndex = 1;
        loadData(pageIndex);
    }

    @Override
    public final void onLoadMore() {
        pageIndex = pageIndex + 1;
        loadData(pageIndex);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_control:
                onHeartClick();
                break;
            case R.id.img_series_measure:
                onSeriesMeasureClick();
                break;
            default:
                break;
        }
        super.onViewClick(view);
    }

    /**
     * 处理导航栏事件
     */
    @Override
    public final void onNavItemClick(
            NavigationBar.NavigationBarItem item) {


        if (item == NavigationBar.NavigationBarItem.action) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("type", "url");
            intent.putExtra("title", "测量心率的正确姿势");
            intent.putExtra("url", "https://ips.example:9080/advertise/static/heart_help/index.html");
            intent.putExtra("backToClose", true);
            BusinessLauncher.getInstance().launch("webView", intent);
        } else if (item == NavigationBar.NavigationBarItem.back) {
            // Same rule as onBackPressed: finish at once when idle, otherwise defer the finish to
            // stopMeasure.
            if (idle) {
                finish();
            } else {
                finishPending = true;
                showProgressDialog();
            }
        }
    }

    /**
     * Opens the series screen with request code 200 only when no measurement runs, the device is
     * connected, terminalId is known and device flag 9 is set; otherwise it shows a toast.
     */
    private void onSeriesMeasureClick() {
        if (!measuring) {
            if (!isDeviceReady() || TextUtils.isEmpty(terminalId)) {
                ToastUtil.show(this, getString(R.string.watch_not_exist));
            } else {
                if (!deviceManager.hasFlag(9)) {
                    ToastUtil.show(this, "设备不支持该功能");
                } else {
                    Intent intent = new Intent(this, HeartRateSeriesActivity.class);
                    intent.putExtra("TerminalId", terminalId);
                    startActivityForResult(intent, 200);
                }
            }
        }
    }

    private void onHeartClick() {
        if (!measuring) {
            // measuring is false at this point, so it becomes true and startMeasure runs;
            // startMeasure clears it again if the device cannot measure.
            measuring = !measuring;
            if (measuring) {
                startMeasure();
            }
            mListView.smoothScrollToPosition(0);
        }
    }

    private boolean isDeviceReady() {
        return deviceManager.isConnected();
    }

    /**
     * Checks the connection, then flag 9, and resets measuring with a toast if either fails.
     * Otherwise it seeds currentRecord with the current second as end time, switches the control
     * to its stop state, starts the sine animation, marks the activity busy and queues the device
     * operation. That operation's callbacks report back through handler.
     */
    private void startMeasure() {
        showMeasureLayout();
        if (!isDeviceReady()) {
            measuring = false;
            ToastUtil.show(this, getString(R.string.watch_not_exist));
        } else if (!deviceManager.hasFlag(9)) {
            measuring = false;
            ToastUtil.show(this, "设备不支持该功能");
        } else {
            // 初始化
            currentRecord = new HeartRateListBean();
            currentRecord.setEndTime(DateUtil.getCurrentSecondMillis());
            currentRecord.setCount(1);

            rlShow.setVisibility(View.INVISIBLE);
            imgControl.setImageResource(R.drawable.stop_button);
            tvControl.setText(getString(R.string.stop_measuring_heart_rate));
            sine.start();
            // From here on, a back press sets finishPending and waits; finishPending is cleared so
            // that an earlier request does not carry over.
            idle = false;
            finishPending = false;
            deviceManager.queueOpJ(new ExecutingHandler() {
                @Override
                public final void onSuccess(Device host, Object result) {
                    // The device result is cast to Integer and used as the heart-rate value.
                    showRate((Integer) result);
                }

                @Override
                public final void onFailure(final Exception e) {
                    if (!destroyed) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // stopMeasure runs before showFailView, so the controls reset and
                                // any pending finish happens on failure too.
                                stopMeasure();
                                showFailView();
                                if (e == null) {
                                    LogUtil.logMessage(logTag);
                                } else {
                                    new StringBuilder("getHeartRate onFailure:").append(e.getMessage());
                                    LogUtil.logMessage(logTag);
                                }
                            }
                        });
                    }
                }

                private void showRate(final Integer value) {
                    new StringBuilder(" getHeartRate onSucceed: ").append(value);
                    LogUtil.logMessage(logTag);
                    if (!destroyed) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // showResult runs before stopMeasure, so the reading is saved and
                                // synced before a pending finish closes the activity.
                                showMeasureLayout();
                                showResult(value);
                                stopMeasure();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code used by onSeriesMeasureClick; on success the result area is
        // reset and page 1 reloads.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            showMeasureLayout();
            onRefresh();
        }
    }

    /**
     * Null checks on the views let this also run from onDestroy. Restoring idle and then honouring
     * finishPending completes a back request made during the measurement.
     */
    final void stopMeasure() {
        measuring = false;

        if (sine != null) {
            sine.stop();
        }

        if (imgControl != null) {
            imgControl.setImageResource(R.drawable.start_button);
        }

        if (tvControl != null) {
            tvControl.setText(getString(R.string.heart_rate_measure));
        }
        idle = true;
        if (finishPending)
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the posting of device callbacks to the UI.
        destroyed = false;
        idle = true;
    }

    private void showProgressDialog() {
        if (!progressDialog.isVisible()) {
            progressDialog.showDialog(getSupportFragmentManager());
        }
    }

    /**
     * Fills currentRecord as a one-reading record with average, maximum and minimum all equal to
     * the value and a count of 1. Its only item is a DataBean whose start and end are the measure
     * time and whose count holds the heart rate. For example, a value of 72 gives average = max =
     * min = 72 and items [count 72].
     */
    private void showResult(int value) {
        dataList.clear();

        currentValue = value;
        tvHeartRate.setText(String.valueOf(value));

        currentRecord.setDate(DateUtil.getCurrentDate());
        currentRecord.setMeasureTime(DateUtil.getCurrentSecondMillis());

        currentRecord.setAverage(value);
        currentRecord.setMaximum(value);
        currentRecord.setMinimum(value);
        currentRecord.setCount(1);
        currentRecord.setSource(terminalId);

        DataBean bean = new DataBean();
        bean.setEndTime(currentRecord.getMeasureTime());
        bean.setStartTime(currentRecord.getMeasureTime());
        bean.setCount(value);
        dataList.add(bean);
        currentRecord.setItems(dataList);

        // saveBean returns -1 when nothing is saved; only a saved record is added to the list,
        // while the sync below runs either way.
        if (heartRateDao.saveBean(currentRecord, false) != -1) {
            adapter.addItem(currentRecord);
        }

        // 同步上传平台
        watchManager.startSync(this,
                userId, terminalId);
    }

    /**
     * Uses the session user's id, not the userId field, and fetches nothing when that id or
     * terminalId is empty.
     */
    private void loadData(int pageIndex) {

        User user = ApplicationEx.getInstance().getSession().getUser();
        String uid = user == null ? null : user.getUserId();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(terminalId)) {
            return;
        }

        // Both callbacks stop the refresh and load-more indicators; only onDataLoaded passes a
        // page on to showList.
        heatRateManager.fetchHeartRatePage(uid, terminalId, pageIndex,
                new SynchronizeHeatRateManager.SynchronizeHeartRateDataLister() {
                    @Override
                    public final void onDataLoaded(ArrayList dataList) {
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        showList(dataList);
                    }

                    @Override
                    public final void onFinished() {
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                    }
                });
    }

    /**
     * A page shorter than 10 items is treated as the last one, so the footer is added and
     * load-more disabled; for example, 4 items gives that result. For pages after the first, items
     * are appended, or pageIndex steps back when the page is empty so that the next load-more asks
     * for it again. Page 1 replaces the adapter contents and shows the newest value.
     */
    private void showList(ArrayList dataList) {
        if (dataList != null) {
            if (dataList.size() < 10) {
                mListView.addFooterView(footerView);
                mListView.setPullLoadEnable(false);
            }
            if (pageIndex > 1) {
                if (dataList.size() > 0) {
                    adapter.addItems(dataList);
                } else {
                    pageIndex = pageIndex - 1;
                }
            } else {
                mListView.setRefreshTime(StringUtil.formatTime(this, System.currentTimeMillis()));
                adapter.setItems(dataList);
                if (dataList != null && dataList.size() > 0) {
                    if (((HeartRateListBean) dataList.get(0)).getItems() != null) {
                        // The newest value is the count of the last DataBean in the first record's
                        // items; for example, items [70, 75] shows 75.
                        currentValue = ((DataBean) ((HeartRateListBean) dataList.get(0)).getItems().get(((HeartRateListBean) dataList.get(0)).getItems().size() - 1)).getCount();
                        tvHeartRate.setText("" + currentValue);
                    } else {
                        // A first record without items shows its minimum instead.
                        currentValue = ((HeartRateListBean) dataList.get(0)).getMinimum();
                        tvHeartRate.setText("" + currentValue);
                    }
                }
            }
        }
    }

    /**
     * Shows the failure area in place of the result area; showMeasureLayout does the reverse.
     */
    final void showFailView() {
        llFail.setVisibility(View.VISIBLE);
        rlShow.setVisibility(View.INVISIBLE);
    }

    final void showMeasureLayout() {
        if (llFail != null)
            llFail.setVisibility(View.INVISIBLE);
        if (rlShow != null)
            rlShow.setVisibility(View.VISIBLE);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Finishes at once when no measurement runs.
        if (idle) {
            finish();
        } else {
            // 结束流程,等待关闭
            finishPending = true;
            showProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Set first so device callbacks still pending post nothing; stopMeasure then stops the
        // animation and resets the flags.
        destroyed = true;
        stopMeasure();
        super.onDestroy();
    }
}
