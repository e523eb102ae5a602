/*
 * Shows one week of sleep records as a bar chart with deep, other and total sleep summaries, and
 * lets the user page between weeks. After layout, a delayed task measures the screen and starts
 * the first load. Each load reads the week on a pooled background thread and posts the list to the
 * main-thread handler, which fills the summary, binds the bars and sets arrow visibility. The week
 * shown is chosen by weekOffset: the next arrow raises it, the previous arrow lowers it to no less
 * than zero, and both trigger a reload. Tapping a bar with recorded sleep opens the day screen for
 * that date.
 */
package com.fenvetix.cardwatch.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.common.HealthDataManager;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.DimenUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.dao.HealthSleepingDao;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.common.Dimension;
import com.fenvetix.ui.common.ViewUtil;
import com.fenvetix.ui.module.holographlibrary.BarGraphSleep;
import com.fenvetix.ui.module.holographlibrary.BarGraphSleep.OnBarEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 睡眠 周 Activity
 */
public class SleepWeekActivity extends AppBaseActivity implements OnBarEventListener {
    private ImageView backBtn;
    private TextView topTitleTextView;

    private TextView titleText;
    private LinearLayout headerLayout;

    private LinearLayout summaryLayout;

    private TextView deepSleepDaysText;
    private TextView totalHours;
    private TextView totalMinutes;

    private TextView deepHours;
    private TextView deepMinutes;

    private TextView otherHours;
    private TextView otherMinutes;

    private TextView dateRangeText;

    ImageView nextButton;
    ImageView prevButton;
    BarGraphSleep barGraph;

    private final int mode = 1;
    LinearLayout detailLayout;
    private int chartMinHeight;
    int chartHeight;
    Typeface fontTypeface;

    int type;

    int detailHeight;
    HealthDataManager dataManager;
    User currentUser;
    private String selectedDate;
    String lastDate = "";
    /**
     * Last week of Sleep records delivered by the handler; index 0 supplies the first date of the
     * range and index 6 the last.
     */
    ArrayList sleepList = null;

    /**
     * Loads run on this pool, so repeated arrow taps can have several reads in flight at once.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private int pendingLoads = 0;

    /**
     * Zero is the week labelled as the most recent one; the previous arrow never takes it below
     * zero.
     */
    int weekOffset = 0;

    /**
     * Read only by isLastDateStale when it queries the earliest stored sleep date.
     */
    private String watchAddress = "";

    /**
     * Created on the main thread during construction, so handleMessage runs there and may touch
     * views. Message code 1 carries the week's list from loadSleepWeek.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showSleepSummary(msg.obj);
                    if (msg.obj != null) {
                        sleepList = (ArrayList) msg.obj;
                        // Bars are rebuilt only for a non-null list, and sleepList is updated
                        // first so later bar taps index into the week now on screen.
                        bindBarGraph(barGraph, dataManager.buildSleepBars(0, sleepList));
                    }

                    if (weekOffset <= 0) {
                        prevButton.setVisibility(View.INVISIBLE);
                    } else {
                        prevButton.setVisibility(View.VISIBLE);
                    }

                    // isLastDateStale also refreshes lastDate as a side effect, so it must run
                    // after sleepList has been replaced above.
                    if (isLastDateStale(currentUser.getUserId())) {
                        nextButton.setVisibility(View.INVISIBLE);
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
    };

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.layout_sleep_widget_single);
        loadWatchAddress();
        initViews();
    }

    /**
     * Prefers the serial of the default device; with no device it falls back to the preference
     * keyed "<userId>_pre_watch".
     */
    private void loadWatchAddress() {
        Device device = DeviceDao.getInstance().getDefaultDevice();
        if (device != null) {
            watchAddress = device.getSn();
        } else {
            String userId = ApplicationEx.getInstance().getSession().getUser().getUserId();
            watchAddress = LklPreferences.getInstance().getString(String.format("%s_pre_watch", userId));
        }
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        backBtn = (ImageView) findViewById(R.id.title_image_left);
        topTitleTextView = (TextView) findViewById(R.id.title_text_right);
        titleText = (TextView) findViewById(R.id.title_sliding);
        nextButton = (ImageView) findViewById(R.id.b_next);
        prevButton = (ImageView) findViewById(R.id.b_pre);
        barGraph = (BarGraphSleep) findViewById(R.id.bargraphSleep);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        summaryLayout = (LinearLayout) findViewById(R.id.ll_sleep_summary);
        deepHours = (TextView) findViewById(R.id.tv_sleep_summary_deep_hours);
        deepMinutes = (TextView) findViewById(R.id.tv_sleep_summary_deep_minutes);
        otherHours = (TextView) findViewById(R.id.tv_sleep_summary_other_hours);
        otherMinutes = (TextView) findViewById(R.id.tv_sleep_summary_other_minutes);
        totalHours = (TextView) findViewById(R.id.tv_sleep_summary_hours);
        totalMinutes = (TextView) findViewById(R.id.tv_sleep_summary_minutes);
        deepSleepDaysText = (TextView) findViewById(R.id.tv_sleep_days_count);
        dateRangeText = (TextView) findViewById(R.id.period);
        detailLayout = (LinearLayout) findViewById(R.id.layoutSleepDetailWidget);

        hideNavigationBar();

        backBtn.setImageResource(R.drawable.button_back_w_bg);
        backBtn.setVisibility(View.VISIBLE);
        topTitleTextView.setVisibility(View.GONE);

        ViewUtil.expandTouchArea(nextButton, 20, 20, 20, 20);
        ViewUtil.expandTouchArea(prevButton, 20, 20, 20, 20);

        backBtn.setOnClickListener(this);
        barGraph.setOnBarEventListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        chartMinHeight = DimenUtil.dip2px(this, 155f);

        Calendar today = Calendar.getInstance(Locale.getDefault());
        today.setTimeInMillis(System.currentTimeMillis());

        dataManager = HealthDataManager.getInstance();
        currentUser = ApplicationEx.getInstance().getSession().getUser();

        if (this.getIntent() != null) {
            // 初始化图标数据的类型
            type = getIntent().getIntExtra("type", 0);

            selectedDate = getIntent().getStringExtra("date");
            if (StringUtil.isNotEmpty(selectedDate)) {
                // Turns the yyyy-MM-dd date passed in the intent into the week offset, so the
                // screen opens on the week containing that day.
                weekOffset = HealthDataManager.getSaturdayWeekOffset(selectedDate, "yyyy-MM-dd");
            }
        }
        // Only type 1 shows the detail panel, logs the statistics event and sets the week title;
        // loadSleepWeek also posts results only for this type.
        if (type == 1) {
            detailLayout.setVisibility(View.VISIBLE);
            StatisticManager.getInstance();
            StatisticManager.onEvent("SleepWeek-1");
            titleText.setText(String.format("%s(%s)", getString(R.string.sleep), getString(R.string.week)));
        }

        // 布局测量完成后再计算图表高度并加载数据
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs 300 ms after initViews, giving the header and detail layouts time
                        // to be measured so getMeasuredHeight does not return zero.
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextLTPro-Regular.ttf");
                        int height = Dimension.getDisplayMetrics(SleepWeekActivity.this).heightPixels;
                        int headerHeight = headerLayout.getMeasuredHeight();
                        detailHeight = detailLayout.getMeasuredHeight();
                        Rect rectangle = new Rect();
                        Window window = getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                        // The top of the window's visible frame equals the status bar height.
                        int statusBarHeight = rectangle.top;
                        // Height left for the chart, e.g. a 1920 px screen with a 60 px status
                        // bar, 200 px header and 800 px detail panel gives 860 px.
                        chartHeight = height - statusBarHeight - headerHeight - detailHeight;
                        loadSleepWeek(currentUser);
                    }
                }, 300
        );
    }

    @SuppressLint("SetTextI18n")
    private void showSleepSummary(Object obj) {
        ArrayList sleepList = (obj != null) ? ((ArrayList) obj) : null;
        int deepDays = 0;
        int totalMinute = 0;
        int deepMinute = 0;
        int otherMinute = 0;
        for (Object item : sleepList) {
            Sleep sleep = (Sleep) item;
            if (sleep.getDeepSleep() >= 120) {
                deepDays++;
            }
            int timeInBed = sleep.getDeepSleep() + sleep.getShallowSleep() + sleep.getAwareSleep();
            totalMinute += timeInBed;
            deepMinute += sleep.getDeepSleep();
            otherMinute += sleep.getShallowSleep() + sleep.getAwareSleep();
        }

        deepSleepDaysText.setText(String.valueOf(deepDays));
        totalHours.setText(totalMinute / 60 + "");
        totalMinutes.setText(totalMinute % 60 + "");

        deepHours.setText(deepMinute / 60 + "");
        deepMinutes.setText(deepMinute % 60 + "");

        otherHours.setText(otherMinute / 60 + "");
        otherMinutes.setText(otherMinute % 60 + "");
    }

    /**
     * The watch id is looked up again on each load, the same way as loadWatchAddress, so a newly
     * chosen default device is used. weekOffset is read when the task runs, not when it is queued.
     */
    private void loadSleepWeek(User user) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Device device = DeviceDao.getInstance().getDefaultDevice();

                String watchId;

                if (device != null) {
                    watchId = device.getSn();
                } else {
                    String userId = ApplicationEx.getInstance().getSession().getUser().getUserId();
                    watchId = LklPreferences.getInstance().getString(String.format("%s_pre_watch", userId));
                }
                // For any other type no message is sent and the summary and chart stay empty.
                if (type == 1) {
                    msg.obj = HealthDataManager.getSleepWeekRecords(user.getUserId(), watchId, weekOffset);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Returns true when there are no records; otherwise compares the day before the first record
     * with the earliest stored date for this user and watch, and returns true when
     * DateUtil.daysBetween gives a negative count. A true result hides the next arrow.
     */
    private boolean isLastDateStale(String userId) {
        boolean isLast;
        if (this.sleepList == null || this.sleepList.size() <= 0) {
            isLast = true;
        } else {
            lastDate = DateUtil.addDays(((Sleep) sleepList.get(0)).getDate(), -1, "yyyy-MM-dd"); // 前一天
            String earliestDate = HealthSleepingDao.getInstance().getEarliestDate(userId, watchAddress);
            long days = DateUtil.daysBetween(lastDate, earliestDate, "yyyy-MM-dd");
            isLast = days < 0;
        }
        return isLast;
    }

    /**
     * An empty or null bar list leaves the chart and date label as they were.
     */
    private void bindBarGraph(BarGraphSleep barGraph, ArrayList sleepBars) {
        if (null != sleepBars && sleepBars.size() > 0) {
            barGraph.clear();
            barGraph.setHighlightColor(getResources().getColor(R.color.sleep_activity_bg));
            barGraph.setBars(sleepBars);
            barGraph.setOnBarEventListener(this);
            String dateRange = "最近一周";
            if (weekOffset == 0) {
                dateRange = "最近一周";
            } else {
                // Earlier weeks are labelled with the first and seventh records' dates; with fewer
                // than seven records the latest-week label stays.
                if (sleepList != null && sleepList.size() >= 7) {
                    dateRange = formatDateRange(((Sleep) sleepList.get(0)).getDate(), ((Sleep) sleepList.get(6)).getDate());
                }
            }
            dateRangeText.setText(dateRange);
        }
    }

    /**
     * Expects yyyy-MM-dd strings: splitting on "-" yields year, month and day, and only the month
     * and day parts are used, formatted in Chinese as month月day日-month月day日.
     */
    private static String formatDateRange(String fromDate, String endDate) {
        String[] fromDateFormatted = (fromDate).split("-");
        String[] endDateFormatted = (endDate).split("-");
        return fromDateFormatted[1] + "月" + fromDateFormatted[2] + "日-" +
                endDateFormatted[1] + "月" + endDateFormatted[2] + "日";

    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.b_next:
                this.weekOffset++;
                loadSleepWeek(currentUser);
                break;
            case R.id.b_pre:
                // At offset zero the tap is ignored; the arrow is also hidden there by the
                // handler.
                if (this.weekOffset != 0) {
                    this.weekOffset--;
                    loadSleepWeek(currentUser);
                }
                break;
            case R.id.title_image_left:
                finish();
                break;
        }
    }

    @Override
    public final void onBarSelected(final int itemSelected) {

        if (sleepList != null && sleepList.size() > 0) {
            // Clamps the bar index to 6, the last day of the week, e.g. a selection of 9 reads the
            // record at index 6.
            int index = itemSelected >= 7 ? 6 : itemSelected;

            int deep = ((Sleep) sleepList.get(index)).getDeepSleep();
            int shallow = ((Sleep) sleepList.get(index)).getShallowSleep();
            int minute = deep + shallow;
            int aware = ((Sleep) sleepList.get(index)).getAwareSleep();
            minute += aware;

            // Days with no recorded minutes open nothing; otherwise the day screen gets the same
            // type, the hide flag and that record's date.
            if (minute > 0) {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("hide", true);
                intent.putExtra("date", ((Sleep) sleepList.get(index)).getDate());
                BusinessLauncher.getInstance().launch(".activity.home.SleepDay", intent);
            }
        }
    }
}
