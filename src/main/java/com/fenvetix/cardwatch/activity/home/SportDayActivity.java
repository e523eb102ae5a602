/*
 * Shows one day of either step or sleep data, chosen by the "type" extra, as an hourly bar chart
 * plus summary figures. It lets the user step back and forward by day and share the result.
 * initViews binds the views, reads the extras and posts InitDataRunnable; that runnable and the
 * day buttons start LoadDetailDataRunnable and LoadChartDataRunnable on worker threads. Those
 * threads post their results to SportDayHandler on the main thread, which calls showData and
 * updateSportSummary for the summary, and drawBarChart and isDateSynced for the chart and arrows.
 * dataType and dayOffset are the shared state every step reads.
 */
package com.fenvetix.cardwatch.activity.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.home.main.HomePageFragment;
import com.fenvetix.cardwatch.common.HealthDataManager;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.DimenUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.HealthSportDao;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.platform.wxapi.SNSActivity;
import com.fenvetix.ui.common.ViewUtil;
import com.fenvetix.ui.component.BarChartView;
import com.fenvetix.ui.module.holographlibrary.Bar;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 运动天
 */
public class SportDayActivity extends AppBaseActivity {

    private TextView stepCountView;
    private TextView distanceView;
    private TextView calorieView;
    private TextView durationHoursView;
    private TextView durationMinutesView;
    LinearLayout sportLayout;

    private TextView deepSleepHoursView;
    private TextView deepSleepMinutesView;
    private TextView shallowSleepHoursView;
    private TextView shallowSleepMinutesView;
    private TextView awakeHoursView;
    private TextView awakeMinutesView;
    private TextView sleepQualityView;

    private LinearLayout sleepLayout;
    private LinearLayout topLayout;

    /**
     * Holds the bars built by drawBarChart; it is cleared and refilled on each draw and then
     * handed to the chart view.
     */
    private ArrayList barList;
    private int chartHeightPx;

    private HealthDataManager healthDataManager;
    /**
     * These are the values compared against dataType: 0 selects steps and 1 selects sleep, here
     * and in the runnables.
     */
    private final int kindSport = 0;
    private final int kindSleep = 1;
    // 运动数据 计步数 距离 消耗卡路里 运动时长
    int totalSteps, dataType;
    /**
     * Metres and calories shown in the summary and reused by the share text; showData may
     * overwrite the distance that updateSportSummary also sets.
     */
    double totalDistance, totalCalorie;
    // 睡眠数据 总睡眠 深睡 浅睡 醒
    String durationText, deepSleepText = "", shallowSleepText = "", awakeText = "", totalSleepText = "",
            sleepQualityText = "";
    // 分享
    String userAlias = "";

    User user;
    int availableHeight;
    BarChartView barChartView;

    int dayOffset = 0; // 0 今天 1 前一天 依次类推
    /**
     * Raw "date" extra in yyyy-MM-dd form; it is used to compute dayOffset and as the first title
     * when the requested day is not today.
     */
    String requestedDate;
    /**
     * Title text for the day. drawBarChart and isDateSynced both reassign it, and isDateSynced
     * leaves it in full yyyy-MM-dd form.
     */
    String selectedDate = "";
    int sportLayoutHeight;

    private String pendingText = "";
    Typeface digitTypeface;

    LinearLayout chartLayout;
    TextView dateView;
    ImageView previousDayButton;
    ImageView nextDayButton;

    /**
     * Is created with the activity on the main thread, so messages from the loader threads are
     * handled where views may be touched.
     */
    Handler handler = new SportDayHandler(this);

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sport_day);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.tv_back);
        ImageView shareButton = (ImageView) findViewById(R.id.tv_right);
        dateView = (TextView) findViewById(R.id.tv_activity_title);

        previousDayButton = (ImageView) findViewById(R.id.iv_before);
        nextDayButton = (ImageView) findViewById(R.id.iv_next);
        barChartView = (BarChartView) findViewById(R.id.histogram_view);
        chartLayout = (LinearLayout) findViewById(R.id.chart_layout);
        topLayout = (LinearLayout) findViewById(R.id.top_layout);

        stepCountView = (TextView) findViewById(R.id.tv_step_count);
        calorieView = (TextView) findViewById(R.id.tv_cal);
        distanceView = (TextView) findViewById(R.id.tv_dis);
        durationHoursView = (TextView) findViewById(R.id.tv_exercise_time_h);
        durationMinutesView = (TextView) findViewById(R.id.tv_exercise_time_min);

        deepSleepHoursView = (TextView) findViewById(R.id.tv_deep_sleep_hour);
        deepSleepMinutesView = (TextView) findViewById(R.id.tv_deep_sleep_min);
        shallowSleepHoursView = (TextView) findViewById(R.id.tv_light_sleep_hour);
        shallowSleepMinutesView = (TextView) findViewById(R.id.tv_light_sleep_min);
        awakeHoursView = (TextView) findViewById(R.id.tv_wake_hour);
        awakeMinutesView = (TextView) findViewById(R.id.tv_wake_min);
        sleepQualityView = (TextView) findViewById(R.id.tv_sleep_quality);

        sleepLayout = (LinearLayout) findViewById(R.id.sport_summary_sleep_layout);
        sportLayout = (LinearLayout) findViewById(R.id.sport_list_layout);

        hideNavigationBar();
        shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share_icon));
        shareButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.header_back);

        // Today is the newest viewable day, so the forward arrow starts hidden; the handler shows
        // it once dayOffset is above zero.
        nextDayButton.setVisibility(View.INVISIBLE);
        // Enlarges each arrow's tappable area by 20 on every side.
        ViewUtil.expandTouchArea(previousDayButton, 20, 20, 20, 20);
        ViewUtil.expandTouchArea(nextDayButton, 20, 20, 20, 20);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        previousDayButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);

        // The statistics link appears only when the caller passes this boolean extra as true.
        if (getIntent().getBooleanExtra("showtatistics", false)) {
            findViewById(R.id.tv_sport_statistics).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_sport_statistics).setOnClickListener(this);
        }

        chartHeightPx = DimenUtil.dip2px(this, 155.0f);

        barList = new ArrayList();
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeInMillis(System.currentTimeMillis());

        healthDataManager = HealthDataManager.getInstance();
        user = ApplicationEx.getInstance().getSession().getUser();

        // 接收传过来的参数
        if (getIntent() != null) {
            // Missing extras give type 0 (steps) and a null date, which leaves dayOffset at 0 for
            // today.
            dataType = getIntent().getIntExtra("type", 0);
            requestedDate = getIntent().getStringExtra("date");
            if (StringUtil.isNotEmpty(requestedDate)) {
                // The offset is minus the day count that DateUtil.daysBetween gives between the
                // requested date and today, both parsed as yyyy-MM-dd.
                dayOffset = (int) -DateUtil.daysBetween(requestedDate,
                        DateUtil.formatDate(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd");
            }
        }

        // The two summary blocks swap with INVISIBLE rather than GONE, so the hidden one keeps its
        // space. This keeps sportLayout's measured height usable in InitDataRunnable even for
        // sleep.
        if (dataType == kindSport) {
            sportLayout.setVisibility(View.VISIBLE);
            sleepLayout.setVisibility(View.INVISIBLE);
            StatisticManager.getInstance().onEvent("SportDay-1");
            dateView.setText(String.format("%s(%s)", getString(R.string.sport_title),
                    getString(R.string.sport_record)));
        } else if (dataType == kindSleep) {
            sportLayout.setVisibility(View.INVISIBLE);
            sleepLayout.setVisibility(View.VISIBLE);
            StatisticManager.getInstance().onEvent("SleepDay-1");
            dateView.setText(String.format("%s(%s)", getString(R.string.sleep_title),
                    getString(R.string.sport_record)));
        }

        // 延时一下绘制柱状图
        new Handler().postDelayed(new InitDataRunnable(this), 300);
    }

    /**
     * Fills the summary views from one Sport or Sleep bean, depending on dataType; the caller must
     * pass the matching type or the cast fails. It is called with an empty bean first and later
     * with the loaded record.
     */
    void showData(Object data) {
        if (dataType == kindSport) {
            Sport sport = (Sport) data;

            // Duration and steps add the run and walk parts; for example, 20 run minutes and 35
            // walk minutes give 55.
            final int duration = sport.getRunTime() + sport.getWalkTime();
            totalDistance = sport.getWalkDistance() + sport.getRunDistance();
            int stepCount = sport.getWalkCount() + sport.getRunCount();

            double calorie = sport.getCalorie();
            double distance = sport.getDistance();

            // When the bean has no calorie or distance of its own, calories come from the device
            // metric over the run and walk counts, and distance stays the walk-plus-run sum.
            // Otherwise the bean's own distance wins and calories are cut to a whole number,
            // though the double field still prints as, say, 120.0.
            if (calorie == 0 && distance == 0) {
                totalCalorie = HealthDataManager.getInstance().getDeviceMetric(sport.getRunCount(),
                        sport.getWalkCount());
            } else {
                totalCalorie = (int) calorie;
                totalDistance = distance;
            }

            stepCountView.setText(String.valueOf(stepCount));
            // Converts metres to kilometres; for example, 1234 m gives 1.234, shown as 1.23.
            distanceView.setText(roundToTwoDecimals(totalDistance / 1000.0) + ""); // 保留两位小数
            calorieView.setText(totalCalorie + "");
            HealthDataManager.setHourMinuteText(durationHoursView, durationMinutesView, duration);

        } else if (dataType == kindSleep) {
            Sleep sleep = (Sleep) data;
            int deepSleepMinutes, shallowSleepMinutes, awakeMinutes, totalSleepMinutes;

            deepSleepMinutes = sleep.getDeepSleep();
            shallowSleepMinutes = sleep.getShallowSleep();
            totalSleepMinutes = sleep.getTotalSleep();

            // 格式化时间
            totalSleepText = HealthDataManager.formatDuration(totalSleepMinutes);
            // Durations are formatted once here and kept in fields so the share text can reuse
            // them.
            deepSleepText = HealthDataManager.formatDuration(deepSleepMinutes);
            shallowSleepText = HealthDataManager.formatDuration(sleep.getShallowSleep());

            // 清醒时间
            if (StringUtil.isEmpty(sleep.getDate())) { // 没有睡眠
                // Without a date, the awake time is the bean's aware minutes plus its activity
                // minutes.
                awakeText = HealthDataManager.formatDuration(sleep.getAwareSleep() + sleep.getActivityTime());
                awakeMinutes = sleep.getAwareSleep() + sleep.getActivityTime();
            } else {
                // A past night counts as awake everything in the day's 1440 minutes that was not
                // sleep; for example, 420 minutes asleep leaves 1020, shown as 17 and 0.
                if (!sleep.getDate().equals(DateUtil.formatNow("yyyy-MM-dd"))) {
                    awakeText = HealthDataManager.formatDuration(1440 - sleep.getTotalSleep());
                    awakeMinutes = 1440 - sleep.getTotalSleep();
                } else {
                    int date = currentHour();
                    int minutes = currentMinute();
                    int dateToMinute;
                    // For tonight, elapsed minutes are counted from 20:00. At 22:15 that is 135,
                    // and at 03:30 it is (3+4)*60+30 = 450. Exactly 20:xx takes the first branch
                    // and gives just the minutes.
                    if (date >= 20) {
                        dateToMinute = (date - 20) * 60 + minutes;
                    } else {
                        dateToMinute = (date + 4) * 60 + minutes;
                    }
                    // Tonight's awake time is the elapsed minutes since 20:00 minus the sleep so
                    // far; for example, 450 - 300 = 150.
                    awakeMinutes = dateToMinute - sleep.getTotalSleep();
                    awakeText = HealthDataManager.formatDuration(awakeMinutes);
                }
            }

            // Splits minutes into hour and minute text; for example, 95 gives 1 and 35.
            deepSleepHoursView.setText(deepSleepMinutes / 60 + "");
            deepSleepMinutesView.setText(deepSleepMinutes % 60 + "");
            shallowSleepHoursView.setText(shallowSleepMinutes / 60 + "");
            shallowSleepMinutesView.setText(shallowSleepMinutes % 60 + "");
            awakeHoursView.setText(awakeMinutes / 60 + "");
            awakeMinutesView.setText(awakeMinutes % 60 + "");

            // Quality depends only on deep sleep: none is unknown, up to 60 minutes is poor, up to
            // 120 is fair and above that is good. The label is also kept for sharing.
            if (deepSleepMinutes <= 0) {
                sleepQualityText = "未知";
            } else if (deepSleepMinutes <= 60) {
                sleepQualityText = "差";
            } else if (deepSleepMinutes <= 120) {
                sleepQualityText = "一般";
            } else {
                sleepQualityText = "好";
            }
            sleepQualityView.setText(sleepQualityText);

        }
    }

    /**
     * Keeps the step and distance totals that the share text needs; for sleep data it changes no
     * field.
     */
    void updateSportSummary(Object sportData) {
        if (dataType == kindSport) {
            Sport sport = (Sport) sportData;
            totalDistance = sport.getWalkDistance() + sport.getRunDistance();
            totalSteps = sport.getWalkCount() + sport.getRunCount();
            int stepGoal = HomePageFragment.sportGoal;
        }
    }

    /**
     * Rounds half up at two decimals through a BigDecimal built from the double's exact binary
     * value. A value stored just under a half, such as 1.005, therefore rounds down to 1.0.
     */
    private static double roundToTwoDecimals(double val) {
        BigDecimal bigDecimal = new BigDecimal(val);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Each call starts a new worker thread; its list reaches drawBarChart through the handler with
     * what = 0.
     */
    void loadChartData(User user) {
        new Thread(new LoadChartDataRunnable(this,user)).start();
    }

    /**
     * Each call starts a new worker thread; its record reaches showData through the handler with
     * what = 1.
     */
    void loadDetailData(User user) {
        new Thread(new LoadDetailDataRunnable(this,user)).start();
    }

    /**
     * Resets selectedDate to today minus dayOffset days in yyyy-MM-dd. It returns true only when a
     * minimum sport date is stored for the user and daysBetween from the selected date to it is
     * zero or less; the handler then hides the back arrow. With no stored date it returns false,
     * even when sleep is shown.
     */
    boolean isDateSynced(String userId) {
        selectedDate = DateUtil.addDays(DateUtil.formatDate(new Date(), "yyyy-MM-dd"),
                -dayOffset, "yyyy-MM-dd");
        LklPreferences service = LklPreferences.getInstance();
        String minAvailableDate = HealthSportDao.getInstance().getMinSportDate(userId);

        if (minAvailableDate != null && DateUtil.daysBetween(selectedDate,
                minAvailableDate, "yyyy-MM-dd") <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns the loaded hourly records into styled bars, labels the tallest one with its value and
     * sets the day title. It runs on the main thread from the handler.
     */
    final void drawBarChart(BarChartView chart, ArrayList dataList) {
        // Without data, 24 plain Bar objects stand in. They are neither Sport nor Sleep, so each
        // gets the value 0 and the grey style.
        if (dataList == null || dataList.size() <= 0) {
            dataList = new ArrayList();
            for (int i = 0; i < 24; i++) {
                dataList.add(new Bar());
            }
        }
        barList.clear();
        Object dataObject;
        for (int i = 0; i < dataList.size(); i++) {

            Bar bar = new Bar();
            bar.setFillColor(getResources().getColor(R.color.theme_grey_color));
            // Step charts label the first and last bar 00:00, and bars 6, 12 and 18 as 6:00, 12:00
            // and 18:00. Sleep charts start at 20:00, so bar 6 reads 2:00, bar 12 reads 8:00 and
            // bar 18 reads 14:00.
            if (dataType == kindSport) {
                if (i == 0 || i == (dataList.size() - 1)) {
                    bar.showBottomLabel();
                    bar.setBottomLabel("00:00");
                }
                if (i == 6 || i == 12 || i == 18) {
                    bar.showBottomLabel();
                    bar.setBottomLabel(i + ":00");
                }
            } else if (dataType == kindSleep) {
                if (i == 0 || i == (dataList.size() - 1)) {
                    bar.showBottomLabel();
                    bar.setBottomLabel("20:00");
                }
                if (i == 6 || i == 12 || i == 18) {
                    bar.showBottomLabel();
                    bar.setBottomLabel((i - 4) + ":00");
                }
            }
            bar.showValueLabel();
            int data = 0;
            dataObject = dataList.get(i);
            // A step bar's value is its walk count plus its run count; a sleep bar's value is its
            // total sleep.
            if (dataObject instanceof Sport) {
                Sport sport = (Sport) dataObject;
                int runCount = sport.getRunCount();
                data = sport.getWalkCount() + runCount;
            } else if (dataObject instanceof Sleep) {
                Sleep sleep = (Sleep) dataObject;
                data = sleep.getTotalSleep();
            }
            bar.setValue((float) data);
            // Sleep bar i stands for clock hour i - 4; for example, bar 7 is 03:00, so on today's
            // view at 3 a.m. that bar is highlighted.
            int hour = dataType == kindSleep ? (i - 4) : i;
            if (dayOffset == 0 && hour == currentHour()) {// 当前小时高亮
                bar.setBackgroundColor(getResources().getColor(R.color.textview_text_selector));
                bar.setHighlightColor(getResources().getColor(R.color.textview_text_selector));
            } else if (bar.getValue() > 0) {
                bar.setBackgroundColor(getResources().getColor(R.color.light_blueview_normal));
                bar.setHighlightColor(getResources().getColor(R.color.light_blueview_selected));
            } else {
                bar.setBackgroundColor(getResources().getColor(R.color.grayview_normal));
                bar.setHighlightColor(getResources().getColor(R.color.grayview_normal));
            }

            barList.add(bar);

        }
        // Finds the index of the largest value; the strict comparison keeps the earliest bar on
        // ties. Only that bar gets its number as label text, and only when the value is above
        // zero.
        int max = 0;
        for (int i = 0; i < barList.size(); i++) {
            if (((Bar) barList.get(max)).getValue() < ((Bar) barList.get(i)).getValue()) {
                max = i;
            }
        }
        if (((Bar) barList.get(max)).getValue() > 0) {
            ((Bar) barList.get(max)).setValueLabel((((int) ((Bar) barList.get(max)).getValue())) + "");
            ((Bar) barList.get(max)).showValueLabel();
        }
        chart.setBarWidthDefault();
        chart.setTopOffsetDefault();
        chart.setValueTextSizeDefault();
        // The bar count follows the list size, so a non-empty list of any length sets the number
        // of bars.
        chart.setBarCount(dataList.size());
        chart.setBars(barList);


        // The title is today minus dayOffset, trimmed from yyyy-MM-dd to its last five characters
        // (month and day). It is then replaced by the "today" or "last night" string when
        // dayOffset is 0.
        selectedDate = DateUtil.addDays(DateUtil.formatDate(new Date(), "yyyy-MM-dd"),
                -dayOffset, "yyyy-MM-dd");
        if (selectedDate != null && selectedDate.length() > 5) {
            selectedDate = selectedDate.substring(5, selectedDate.length());
        }
        if (dataType == kindSport) {
            if (dayOffset == 0) {
                selectedDate = getString(R.string.histogram_case_today);
            }
        } else if (dataType == kindSleep) {
            if (dayOffset == 0) {
                selectedDate = getString(R.string.histogram_case_last_night);
            }
        }
        dateView.setText(selectedDate);
    }

    /**
     * Returns the hour of day, 0 to 23, in the default time zone; it is used for bar highlighting
     * and for tonight's awake time.
     */
    private static int currentHour() {
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(new Date());
        return mCal.get(Calendar.HOUR_OF_DAY);
    }

    private static int currentMinute() {
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(new Date());
        return mCal.get(Calendar.MINUTE);
    }

    @Override
    protected void onViewClick( View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.tv_back:// 返回
                finish();
                break;
            case R.id.tv_right:// 分享
                shareResult();
                break;
            case R.id.tv_sport_statistics:
                BusinessLauncher.getInstance().launch("sportStatistic");
                break;
            // Going back a day has no bound here; the handler hides the back arrow once
            // isDateSynced returns true. Both loads read the new dayOffset when their threads run.
            case R.id.iv_before:
                dayOffset++;
                loadDetailData(user);
                loadChartData(user);

                break;
            case R.id.iv_next:
                // Moves forward only while not at today, so clicks never push dayOffset below 0.
                if (dayOffset != 0) {
                    dayOffset--;
                    loadDetailData(user);
                    loadChartData(user);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds share data for two targets from the values on screen and the cached totals, then
     * hands it to SNSActivity as a JSON string under "snsPlatform". Any exception, for example
     * from encoding or JSON, ends the method without starting the share screen.
     */
    private void shareResult() {
        String dateText = dateView.getText().toString();
        String imgUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kaolaLogo.png";
        userAlias = user.getUserAlias();
        // A user without an alias is shared under a fixed default name.
        if (StringUtil.isEmpty(userAlias)) {
            userAlias = "小熊bear";
        }
        try {
            String shareText;
            String snsURL;
            if (dataType == kindSport) {
                // The duration is rebuilt from the two text views, with hour and minute units
                // added.
                durationText = durationHoursView.getText().toString() + "小时" + durationMinutesView.getText().toString()
                        + "分钟";
                if (StringUtil.isEmpty(durationText) || durationText == "null") {
                    durationText = "0分钟";
                }
                // Builds the query for the share page: State is 0 for steps and 1 for sleep, and
                // One to Four carry label*value pairs, each URL-encoded as UTF-8.
                snsURL = "PlatType=" + "Android" + "&Mobile=" + user.getMobile() + "&UserAlisName="
                        + URLEncoder.encode(userAlias, "UTF-8") + "&Date="
                        + URLEncoder.encode(dateView.getText().toString(), "UTF-8") + "&State=" + "0" + "&One="
                        + URLEncoder.encode("计步步数*" + totalSteps + "步", "UTF-8") + "&Two="
                        + URLEncoder.encode("计步距离*" + totalDistance / 1000 + "公里", "UTF-8") + "&Three="
                        + URLEncoder.encode("消耗能量*" + totalCalorie + "千卡", "UTF-8") + "&Four="
                        + URLEncoder.encode("运动时长*" + durationText, "UTF-8");

                // Maps the step count to a percentage through linear pieces that meet at each
                // boundary: 12.5 at 2000, 31.25 at 4000, 50 at 6000, 56.25 at 8000, 75 at 10000,
                // 81.25 at 12000 and 93.75 at 15000. For example, 1000 steps gives 6.25 and 10000
                // gives 75.00. A count of 200000 or more, or any negative count, gives 99.
                double stepNum = totalSteps;
                double stepFinal = 0.0;
                if (stepNum >= 0 && stepNum < 2000) {
                    stepFinal = stepNum * 12.5 / 2000;
                } else if (stepNum >= 2000 && stepNum < 4000) {
                    stepFinal = 12.5 + (stepNum - 2000) * 18.75 / 2000;
                } else if (stepNum >= 4000 && stepNum < 6000) {
                    stepFinal = 31.25 + (stepNum - 4000) * 18.75 / 2000;
                } else if (stepNum >= 6000 && stepNum < 8000) {
                    stepFinal = 50.0 + (stepNum - 6000) * 6.25 / 2000;
                } else if (stepNum >= 8000 && stepNum < 10000) {
                    stepFinal = 56.25 + (stepNum - 8000) * 18.75 / 2000;
                } else if (stepNum >= 10000 && stepNum < 12000) {
                    stepFinal = 75.0 + (stepNum - 10000) * 6.25 / 2000;
                } else if (stepNum >= 12000 && stepNum < 15000) {
                    stepFinal = 81.25 + (stepNum - 12000) * 12.5 / 3000;
                } else if (stepNum >= 15000 && stepNum < 200000) {
                    stepFinal = 93.75 + (stepNum - 15000) * 5.25 / 185000;
                } else {
                    stepFinal = 99;
                }
                String stepFinalString;
                // Both patterns print two decimals; the second pads the result to at least two
                // integer digits.
                if (stepFinal < 10) {
                    DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                    stepFinalString = decimalFormat.format(stepFinal);
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("#00.00");
                    stepFinalString = decimalFormat.format(stepFinal);
                }

                // The share text names the day title, the step count and the percentage.
                shareText = "您" + dateText + "共行走" + totalSteps + "步，击败" + stepFinalString + "%的星途用户!";// 微信，朋友圈等

            } else {
                String deepSleep = deepSleepText;
                String shallowSleep = shallowSleepText;
                String awakeSleep = awakeText;
                String quality = sleepQualityText;
                String totalSleepTime = totalSleepText;
                snsURL = "PlatType=" + "Android" + "&Mobile=" + user.getMobile() + "&UserAlisName="
                        + URLEncoder.encode(userAlias, "UTF-8") + "&Date="
                        + URLEncoder.encode(dateView.getText().toString(), "UTF-8") + "&State=" + "1" + "&One="
                        + URLEncoder.encode("深度睡眠*" + deepSleep, "UTF-8") + "&Two="
                        + URLEncoder.encode("浅度睡眠*" + shallowSleep, "UTF-8") + "&Three="
                        + URLEncoder.encode("未睡*" + awakeSleep, "UTF-8") + "&Four="
                        + URLEncoder.encode("睡眠质量*" + quality, "UTF-8");
                shareText = "您" + dateText + "总睡眠" + totalSleepTime + "，深睡眠" + deepSleep + "！";// 微信，朋友圈等
            }
            // The encoded query is appended to the share page address.
            String shareURL = "https://ips.example:9080/advertise/static/share/sportShare.html?" + snsURL;

            // Wechat gets a title, text, link and image; WechatMoments uses the share text as its
            // title and has no separate text.
            JSONObject snsObject = new JSONObject();
            JSONObject shareObject = new JSONObject();
            shareObject.put("snsTitle", "星途手环 " + "运动" + " " + "支付 " + "信用");
            shareObject.put("snsText", shareText);
            shareObject.put("snsURL", shareURL);
            shareObject.put("snsImagePath", imgUrl);
            snsObject.put("Wechat", shareObject);

            JSONObject friendsSnsObject = new JSONObject();
            friendsSnsObject.put("snsTitle", shareText);
            friendsSnsObject.put("snsURL", shareURL);
            friendsSnsObject.put("snsImagePath", imgUrl);
            snsObject.put("WechatMoments", friendsSnsObject);
            Intent intent = new Intent(this, SNSActivity.class);
            intent.putExtra("snsPlatform", snsObject.toString());
            startActivity(intent);
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
        }

    }
}
