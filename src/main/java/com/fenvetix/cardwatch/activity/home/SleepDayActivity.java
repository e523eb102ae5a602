/*
 * Shows one day of sleep records for the user's watch as a bar chart, and can also show a rating,
 * stage totals, a per-bar time popup and a share action. Setup resolves the device serial and
 * views, then scheduleDataLoad fixes dayOffset and maxOffset and, after a 300 ms delay, calls
 * loadDataAsync. loadDataAsync reads the merged records on an executor thread and posts them to
 * the main-thread handler. The handler draws the chart, fills the summary and sets the visibility
 * of the prev and next buttons. dayOffset is the shared cursor: the shown date is today passed
 * through DateUtil.addDays with -dayOffset. The prev and next clicks move that cursor and reload.
 */
package com.fenvetix.cardwatch.activity.home;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.sportcircle.CircleMaskActivity;
import com.fenvetix.cardwatch.common.HealthDataManager;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.DimenUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.SleepDay;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.dao.HealthSleepingDao;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.platform.wxapi.SNSActivity;
import com.fenvetix.ui.common.Dimension;
import com.fenvetix.ui.common.ViewUtil;
import com.fenvetix.ui.component.BarChartViewSleep;
import com.fenvetix.ui.module.holographlibrary.Bar;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Implements OnInsideTouchListener so the chart reports bar presses and touch releases to
 * onBarPressed and onTouchReleased.
 */
public class SleepDayActivity extends AppBaseActivity implements BarChartViewSleep.OnInsideTouchListener {
    private int chartMinHeight;

    private TextView dateText;
    private TextView emptyHint;
    private TextView weekLabel;
    LinearLayout chartContainer;
    BarChartViewSleep chartView;
    ImageView prevButton, nextButton;
    private LinearLayout detailLayout;
    private TextView totalTimeView;
    private TextView deepHoursText, deepMinutesText;
    private TextView lightHoursText, lightMinutesText;
    private TextView awakeHoursText, awakeMinutesText;
    private TextView commentText;
    private TextView ratingText;
    private TextView totalText;
    LinearLayout statsLayout;
    /**
     * Taken from the "type" intent extra, default 0; only the value 1 makes showSleepData compute
     * totals and shows the stats layout.
     */
    private int sourceType;
    /**
     * From the "hide" extra; when true the week link is hidden and the evening shift of dayOffset
     * in scheduleDataLoad is skipped.
     */
    private boolean hideDetail;
    private ArrayList bars;
    private final int zeroValue = 0;
    private final int oneValue = 1;
    private HealthDataManager healthDataManager;
    User user;
    /**
     * The exact list last given to drawChart, which is null or empty when there are no records;
     * onBarPressed indexes it by bar position.
     */
    private ArrayList sleepDays;
    private PopupWindow popupWindow;
    /**
     * The chart's screen position, the popup's half-width basis and the vertical offset are
     * measured once when a popup is first built and reused by later updates.
     */
    private int[] chartLocation;
    private int popupOffset;
    private TextView popupText;
    private int popupWidth;
    private String dateString;
    Typeface typeface;
    String currentDate = "";
    int contentHeight;
    int statsLayoutHeight;
    /**
     * These four duration strings are set by showSleepData only when sourceType is 1; shareSleep
     * substitutes "0" for any that are still empty.
     */
    String deepSleepTime = "";
    String lightSleepTime = "";
    String awakeTime = "";
    String ratingLevel = "";
    String userAlias = "";
    String totalSleepTime = "";
    /**
     * Runs loadDataAsync jobs off the main thread; results come back through handler.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * maxOffset is the smallest dayOffset the next button may reach (0, or -1 after the evening
     * cutoff); dayOffset is how many days the shown date lies behind today as computed in
     * scheduleDataLoad.
     */
    int maxOffset = 0;
    int dayOffset = 0;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.sleep_day);
        try {

            // Must run before initViews, because initViews triggers loading and
            // isDateNotAfterRecord reads the deviceId field; any setup exception is only printed.
            loadDeviceId();
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolved once at startup and used by isDateNotAfterRecord; loadDataAsync resolves its own
     * copy on every load.
     */
    private String deviceId = "";

    private void loadDeviceId() {
        Device device = DeviceDao.getInstance().getDefaultDevice();
        if (device != null) {
            this.deviceId = device.getSn();
        } else {
            // 读取上次选择的手表
            String userId = ApplicationEx.getInstance().getSession().getUser().getUserId();
            // With no default device, falls back to the serial saved under the key
            // "<userId>_pre_watch".
            this.deviceId = LklPreferences.getInstance().getString(String.format("%s_pre_watch", userId));
        }
    }

    private void initViews() {
        ImageView back = (ImageView) this.findViewById(R.id.topbar_back_iv);
        ImageView share = (ImageView) this.findViewById(R.id.topbar_right_view);
        dateText = (TextView) this.findViewById(R.id.tv_top_title);
        emptyHint = (TextView) this.findViewById(R.id.tv_sleep_empty);
        commentText = (TextView) this.findViewById(R.id.tv_day_comment);
        prevButton = (ImageView) this.findViewById(R.id.btn_sleep_day_prev);
        nextButton = (ImageView) this.findViewById(R.id.btn_sleep_day_next);
        chartView = (BarChartViewSleep) this.findViewById(R.id.bcv_sleep_day);
        chartContainer = (LinearLayout) this.findViewById(R.id.ll_sleep_day);
        detailLayout = (LinearLayout) this.findViewById(R.id.ll_sleep_detail);
        totalTimeView = (TextView) this.findViewById(R.id.tv_sleep_total);
        deepHoursText = (TextView) this.findViewById(R.id.tv_deep_hours);
        deepMinutesText = (TextView) this.findViewById(R.id.tv_deep_minutes);
        lightHoursText = (TextView) this.findViewById(R.id.tv_light_hours);
        lightMinutesText = (TextView) this.findViewById(R.id.tv_light_minutes);
        awakeHoursText = (TextView) this.findViewById(R.id.tv_awake_hours);
        awakeMinutesText = (TextView) this.findViewById(R.id.tv_awake_minutes);
        ratingText = (TextView) this.findViewById(R.id.tv_sleep_rating);
        totalText = (TextView) this.findViewById(R.id.tv_sleep_day_total);
        weekLabel = (TextView) this.findViewById(R.id.tv_sleep_week);
        statsLayout = (LinearLayout) this.findViewById(R.id.ll_stats);
        hideNavigationBar();
        share.setImageDrawable(getResources().getDrawable(R.drawable.share_btn_selector));
        share.setVisibility(View.VISIBLE);
        // The handler sets the real visibility once data arrives, by comparing dayOffset with
        // maxOffset.
        nextButton.setVisibility(View.INVISIBLE); // 默认隐藏“下一天”
        ViewUtil.expandTouchArea(prevButton, 20, 20, 20, 20);
        ViewUtil.expandTouchArea(nextButton, 20, 20, 20, 20);
        chartView.setOnInsideTouchListener(this);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        weekLabel.setOnClickListener(this);
        // 计算最小高度
        chartMinHeight = DimenUtil.dip2px(this, 155.0F);
        bars = new ArrayList();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        healthDataManager = HealthDataManager.getInstance();
        user = ApplicationEx.getInstance().getSession().getUser();
        // Extras are read before scheduleDataLoad because that method depends on dateString and
        // hideDetail.
        if (getIntent() != null) {
            sourceType = getIntent().getIntExtra("type", 0); // 默认为0
            dateString = getIntent().getStringExtra("date");
            hideDetail = getIntent().getBooleanExtra("hide", false);
        }
        // Loading starts here, and the later visibility and statistic steps run before any data
        // arrives, since the load is delayed and asynchronous.
        scheduleDataLoad();
        if (hideDetail)
            weekLabel.setVisibility(View.INVISIBLE);
        if (sourceType == 1) {
            statsLayout.setVisibility(View.VISIBLE);
            StatisticManager.getInstance();
            StatisticManager.onEvent("SleepDay-1");
            dateText.setText("今日睡眠");
        }
    }

    final void scheduleDataLoad() {
        // Reset first so a repeated call does not keep a previous evening value.
        maxOffset = 0;
        if (StringUtil.isEmpty(dateString)) {
            dateString = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        } else if (StringUtil.isNotEmpty(dateString)) {
            // With a date from the intent, the offset comes from DateUtil.daysBetween between that
            // date and today, negated; without one, dateString becomes today and dayOffset keeps
            // its current value.
            dayOffset = (int) -DateUtil.daysBetween(dateString, DateUtil.formatDate(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd");
        }
        // When getTimeDifference of the current time against 20:00:00 is positive, the label
        // "今日睡眠" is tied to offset -1. An unset offset of 0 is moved to -1 so the opening view
        // lands on that day.
        if (com.fenvetix.platform.utils.DateUtil.getTimeDifference(DateUtil.formatDate(new Date(), "HH:mm:ss"), "20:00:00", "HH:mm:ss") > 0) {
            maxOffset = -1;
            if (!hideDetail && dayOffset == 0) dayOffset = -1;
        } else {
            maxOffset = 0;
        }
        // The delay lets the first layout pass finish, so getMeasuredHeight returns laid-out sizes
        // rather than 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextLTPro-Regular.ttf"); // 字体
                int screenHeight = Dimension.getDisplayMetrics(SleepDayActivity.this).heightPixels;
                int titleHeight = chartContainer.getMeasuredHeight();
                statsLayoutHeight = statsLayout.getMeasuredHeight();
                Rect outRect = new Rect();
                SleepDayActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                int statusBarHeight = outRect.top;
                // Screen height minus the visible frame's top, the chart container height and the
                // stats layout height; for example 1920 - 60 - 900 - 300 = 660 px.
                contentHeight = screenHeight - statusBarHeight - titleHeight - statsLayoutHeight;
                loadDataAsync(user);
            }
        }, 300);
    }

    /**
     * The parameter shadows the sleepDays field, so the placeholder created for empty input never
     * reaches onBarPressed; when sourceType is not 1 nothing is changed.
     */
    final void showSleepData(ArrayList sleepDays) {
        if (sourceType == 1) {
            // The placeholder is a zero-length awake record (00:00:00 to 00:00:00), which adds 0
            // minutes and leads to the "未知" branch with the empty hint shown.
            if (null == sleepDays || sleepDays.size() <= 0) {
                sleepDays = new ArrayList<>();
                SleepDay sd = new SleepDay();
                sd.setStartTime("00:00:00");
                sd.setEndTime("00:00:00");
                sd.setStatus(3);
                sleepDays.add(sd);
            }
            int deep, light, awake, other;
            deep = light = awake = other = 0;
            for (SleepDay tmp : (ArrayList<SleepDay>) sleepDays) {
                // A "24:00:00" end is rewritten on the record itself through formatEndTime.
                // drawChart has already stored this same list, so later popups show the rewritten
                // end time.
                if ("24:00:00".equals(tmp.getEndTime()))
                    tmp.setEndTime(formatEndTime(tmp.getEndTime().substring(0, 5), tmp.getDate()));
                switch (tmp.getStatus()) {
                    case 0:
                        deep += minutesBetween(tmp.getEndTime(), tmp.getStartTime());
                        break;
                    case 1:
                        light += minutesBetween(tmp.getEndTime(), tmp.getStartTime());
                        break;
                    case 2:
                        // Status 2 counts as light sleep. Status 4 only adds to "other", and that
                        // value is not displayed.
                        light += minutesBetween(tmp.getEndTime(), tmp.getStartTime()); // 将非深度等级的睡眠算作浅睡眠
                        break;
                    case 3:
                        awake += minutesBetween(tmp.getEndTime(), tmp.getStartTime());
                        break;
                    case 4:
                        other += minutesBetween(tmp.getEndTime(), tmp.getStartTime());
                        break;
                }
            }
            // The total counts only deep plus light; awake minutes are left out of it.
            totalSleepTime = HealthDataManager.formatDuration(deep + light);
            deepSleepTime = HealthDataManager.formatDuration(deep);
            lightSleepTime = HealthDataManager.formatDuration(light);
            awakeTime = HealthDataManager.formatDuration(awake);
            deepHoursText.setText("" + deep / 60);
            deepMinutesText.setText("" + deep % 60);
            lightHoursText.setText("" + light / 60);
            lightMinutesText.setText("" + light % 60);
            awakeHoursText.setText("" + awake / 60);
            awakeMinutesText.setText("" + awake % 60);
            // 评分
            int total = deep + light;
            String comment = "";
            emptyHint.setVisibility(View.GONE);
            // Bands go first by deep minutes (120 and over, 60 to 119, under 60), then by total
            // (480, 360 and 240 cut points). For example deep 90 and light 300 give total 390, so
            // the middle band's 360 to 479 case gives "中等".
            if (deep <= 0 && light <= 0) {
                ratingLevel = "未知";
                comment = "";
                emptyHint.setVisibility(View.VISIBLE);
            } else if (deep >= 120) {
                if (total >= 480) {
                    ratingLevel = "优";
                    comment = "\"自然\"给予人们的甘露是睡眠。";
                } else if (total >= 360 && total < 480) {
                    ratingLevel = "良好";
                    comment = "一切有生之物，都少不了睡眠的调剂。";
                } else if (total >= 240 && total < 360) {
                    ratingLevel = "中等";
                    comment = "\"自然\"给予人们的甘露是睡眠。";
                } else {
                    ratingLevel = "差";
                    comment = "生活就是你睡不着的时候发生的一些事。";
                }
            } else if (deep >= 60 && deep < 120) {
                if (total >= 480) {
                    ratingLevel = "良好";
                    comment = "睡眠是对醒着时的苦恼的最佳治疗。";
                } else if (total >= 360 && total < 480) {
                    ratingLevel = "中等";
                    comment = "睡眠啊!多么优雅，全世界都钟爱它。";
                } else if (total >= 240 && total < 360) {
                    ratingLevel = "差";
                    comment = "生前何必久睡，死后定当长眠。";
                } else {
                    ratingLevel = "极差";
                    comment = "太累了也该歇歇了~";
                }
            } else if (deep < 60) {
                if (total >= 480) {
                    ratingLevel = "中等";
                    comment = "我除了睡觉和休息，从没有其它的锻炼。（眼睛一闭一睁一天就过去了哈~）";
                } else if (total >= 360 && total < 480) {
                    ratingLevel = "差";
                    comment = "浅浅的睡眠，沉沉的梦幻。醒来，你已在彼岸。";
                } else if (total < 360) {
                    ratingLevel = "极差";
                    comment = "数羊看来已经不管用了，试试数水饺。";
                }
            }
            ratingText.setText(ratingLevel);
            if (StringUtil.isNotEmpty(comment)) {
                commentText.setText(comment);
            } else {
                commentText.setText("");
            }
            // Splits total minutes into hours and minutes; 390 minutes shows as 6小时30分钟.
            totalText.setText("- 总睡眠：" + ((deep + light) / 60) + "小时" + ((deep + light) % 60) + "分钟");
        }
    }

    /**
     * dayOffset is read when the job runs, not when it is queued, and the result is always posted
     * with what = 0.
     */
    private void loadDataAsync(final User user) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                // 读取上次选择的手表
                String deviceId = "";
                Device device = DeviceDao.getInstance().getDefaultDevice();
                if (device != null) {
                    deviceId = device.getSn();
                } else {
                    String userId = ApplicationEx.getInstance().getSession().getUser().getUserId();
                    deviceId = LklPreferences.getInstance().getString(String.format("%s_pre_watch", userId));
                }
                // Fetches the records for dayOffset and strips awake or status-4 entries from both
                // ends before handing them to the main thread.
                msg.obj = trimEdgeSleep(HealthDataManager.getSleepRecordsMerged(user.getUserId(), deviceId, dayOffset));
                handler.sendMessage(msg);
            }

        });
    }

    /**
     * Works in place and returns the same list; null or empty is returned unchanged. For example
     * statuses [3, 4, 0, 1, 3] become [0, 1], and a list of only 3s and 4s becomes empty.
     */
    static ArrayList trimEdgeSleep(ArrayList sleeps) {
        if (null == sleeps || sleeps.size() <= 0) return sleeps;
        while (sleeps.size() > 0) {
            if (((SleepDay) sleeps.get(0)).getStatus() == 3 || ((SleepDay) sleeps.get(0)).getStatus() == 4) {
                sleeps.remove(0);
            } else break;
        }
        while (sleeps.size() > 0) {
            if (((SleepDay) sleeps.get(sleeps.size() - 1)).getStatus() == 3 || ((SleepDay) sleeps.get(sleeps.size() - 1)).getStatus() == 4) {
                sleeps.remove(sleeps.size() - 1);
            } else break;
        }
        return sleeps;
    }

    /**
     * Built as a field, so it is bound to the thread that creates the activity, the main thread,
     * and the view updates below run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // drawChart must run first: it stores the list in sleepDays before
                    // showSleepData rewrites end times on those same records.
                    drawChart(chartView, (ArrayList) msg.obj);
                    showSleepData((ArrayList) msg.obj);
                    // Next is hidden once the cursor is at or beyond maxOffset, which matches the
                    // guard in onViewClick.
                    if (dayOffset <= maxOffset)
                        nextButton.setVisibility(View.INVISIBLE);
                    else
                        nextButton.setVisibility(View.VISIBLE);
                    // Prev is hidden when the shown date is not after the earliest stored record,
                    // which stops paging past the oldest data.
                    if (SleepDayActivity.this.isDateNotAfterRecord(user.getUserId())) {
                        prevButton.setVisibility(View.INVISIBLE);
                    } else {
                        prevButton.setVisibility(View.VISIBLE);
                    }
                    break;
                // Reruns the whole offset calculation and delayed load.
                case 1:
                    scheduleDataLoad();
                    break;
            }
        }
    };

    /**
     * Also stores the shown date in currentDate. It returns true when DateUtil.daysBetween from
     * that date to the earliest recorded date for this account and deviceId is 0 or less.
     */
    private boolean isDateNotAfterRecord(String accountId) {
        currentDate = DateUtil.addDays(DateUtil.formatDate(new Date(), "yyyy-MM-dd"), -dayOffset, "yyyy-MM-dd");
        HealthSleepingDao dao = HealthSleepingDao.getInstance();
        String earl = dao.getEarliestDate(accountId, deviceId);
        // 是否最早记录日期不在当前计算日期之后
        return DateUtil.daysBetween(currentDate, earl, "yyyy-MM-dd") <= 0;
    }

    // 绘制睡眠柱状图并更新日期标题
    private void drawChart(BarChartViewSleep v, ArrayList sleeps) {
        // The field keeps the original list, even null or empty, so bar presses on the placeholder
        // chart below find no records.
        sleepDays = sleeps;
        // With no records, 24 plain Bars are drawn; they are not SleepDay objects, so each gets
        // value 0 and the deep colours of level 0.
        if (null == sleeps || sleeps.size() <= 0) {
            sleeps = new ArrayList();
            for (int i = 0; i < 24; i++) {
                sleeps.add(new Bar());
            }
        }
        bars.clear();
        // Each bar's value is the record's length in minutes, and its colour follows the status: 0
        // deep, 1 light, anything else awake.
        for (int i = 0; i < sleeps.size(); i++) {
            Bar Bar = new Bar();
            Bar.setFillColor(getResources().getColor(R.color.common_bg_color));
            Bar.showValueLabel();
            int dur = 0;
            int level = 0;
            Object object = sleeps.get(i);
            if (object instanceof SleepDay) {
                SleepDay tmp = (SleepDay) object;
                if (null != tmp && "24:00:00".equals(tmp.getEndTime()))
                    dur = minutesBetween(formatEndTime(tmp.getEndTime().substring(0, 5), tmp.getDate()), tmp.getStartTime());
                else
                    dur = minutesBetween(tmp.getEndTime(), tmp.getStartTime());
                level = tmp.getStatus();
                // Because the first-bar test comes first, a single record gets only the start
                // label here; the block after the loop adds its end label.
                if (i == 0) { // 第一个bar要在下侧标注时间
                    Bar.showBottomLabel();
                    Bar.mark();
                    Bar.setFillColor(getResources().getColor(R.color.common_font_color7));
                    Bar.setBottomLabel(tmp.getStartTime().substring(0, 5));
                } else if (i == sleeps.size() - 1) { // 最后一个bar也要在下侧标注时间
                    Bar.showBottomLabel();
                    Bar.lock();
                    Bar.setFillColor(getResources().getColor(R.color.common_font_color7));
                    Bar.setBottomLabel(formatEndTime(tmp.getEndTime().substring(0, 5), tmp.getDate()));
                }
            }
            Bar.setValue((float) dur);
            if (level == 0) {
                Bar.setBackgroundColor(getResources().getColor(R.color.day_sleep_deep));
                Bar.setHighlightColor(getResources().getColor(R.color.day_sleep_deep));
            } else if (level == 1) {
                Bar.setBackgroundColor(getResources().getColor(R.color.day_sleep_light));
                Bar.setHighlightColor(getResources().getColor(R.color.day_sleep_light));
            } else {
                Bar.setBackgroundColor(getResources().getColor(R.color.day_sleep_sober));
                Bar.setHighlightColor(getResources().getColor(R.color.day_sleep_sober));
            }
            bars.add(Bar);
        }
        // add a fake Bar carrying the end time when there is only one record
        if (sleeps.size() == 1) {
            Bar Bar = new Bar();
            Bar.setFillColor(getResources().getColor(R.color.common_bg_color));
            Bar.showValueLabel();
            Bar.setValue(0.0F);
            Bar.showBottomLabel();
            Bar.lock();
            Object object = sleeps.get(0);
            if (object instanceof SleepDay) {
                SleepDay tmp = (SleepDay) object;
                Bar.lock();
                Bar.setFillColor(getResources().getColor(R.color.common_font_color7));
                Bar.setBottomLabel(formatEndTime(tmp.getEndTime().substring(0, 5), tmp.getDate()));
                bars.add(Bar);
            }
        }
        // display the maximum value
        int max = 0;
        // Finds the index of the largest value; the strict comparison keeps the earliest index on
        // ties, so values [30, 90, 90] give index 1.
        for (int j = 0; j < bars.size(); j++) {
            max = ((Bar) bars.get(max)).getValue() < ((Bar) bars.get(j)).getValue() ? j : max;
        }
        // Only a positive maximum gets a value label, so an all-zero chart shows none.
        if (((Bar) bars.get(max)).getValue() > 0) {
            ((Bar) bars.get(max)).setValueLabel("" + (int) ((Bar) bars.get(max)).getValue());
            ((Bar) bars.get(max)).showValueLabel();
        }
        v.setBarWidthDefault();
        v.setBottomPaddingDefault();
        v.setValueTextSizeDefault();
        // The count passed is the record count, not bars.size().
        v.setBarCount(sleeps.size());
        v.setBars(bars);
        String date = DateUtil.addDays(DateUtil.formatDate(new Date(), "yyyy-MM-dd"), -dayOffset, "yyyy-MM-dd");
        // Drops the "yyyy-" prefix; "2024-03-15"-shaped input gives "03-15", and strings of 5
        // characters or fewer pass through unchanged.
        String formerDate = null != date && date.length() > 5 ? date.substring(5, date.length()) : date;
        // The title reads "今日睡眠" only when the cursor equals maxOffset, so after the evening
        // cutoff that is offset -1.
        String label = dayOffset == maxOffset ? "今日睡眠" : formerDate;
        dateText.setText(label);
    }

    /**
     * 手表提供的结束时间需要做一定的处理
     */
    private static String formatEndTime(String endTime, String currentDate) {
        // Empty input, and any length other than 5 or 8, returns null.
        if (StringUtil.isEmpty(endTime)) {
            endTime = null;
        } else if (endTime.length() == 5) {
            int end = Integer.parseInt(endTime.substring(0, 2));
            if (!DateUtil.formatDate(new Date(), "yyyy-MM-dd").equals(currentDate)) {
                endTime = endTime.substring(0, 5);
            } else {
                if (end == 24 && com.fenvetix.platform.utils.DateUtil.getTimeDifference(DateUtil.formatDate(new Date(), "HH:mm"), endTime, "HH:mm") < 0) // 当前日期为今天且还没到endTime时取当前时间
                    endTime = DateUtil.formatDate(new Date(), "HH:mm");
                else
                    endTime = endTime.substring(0, 5);
            }
        } else if (endTime.length() == 8) {
            int end = Integer.parseInt(endTime.substring(0, 2));
            if (DateUtil.formatDate(new Date(), "yyyy-MM-dd").equals(currentDate)) {
                if (end == 24) { // 当前日期是今日并且还没到endTime时取当前时间
                    if (com.fenvetix.platform.utils.DateUtil.getTimeDifference(DateUtil.formatDate(new Date(), "HH:mm:ss"), endTime, "HH:mm:ss") < 0)
                        endTime = DateUtil.formatDate(new Date(), "HH:mm:ss");
                }
            }
        } else {
            endTime = null;
        }
        return endTime;
    }

    /**
     * Callers pass the later time first. Only the first five characters are read, so "HH:mm" and
     * "HH:mm:ss" both work.
     */
    private static int minutesBetween(String start, String end) {
        int startHour = Integer.parseInt(start.substring(0, 2));
        int endHour = Integer.parseInt(end.substring(0, 2));
        int endMinute = Integer.parseInt(end.substring(3, 5));
        int hours;
        if (startHour < endHour) { // 跨过零点时补足24小时
            hours = startHour + (24 - endHour);
        } else {
            hours = startHour - endHour;
        }
        // For example start "07:30" and end "23:10": 7 < 23 gives 7 + 24 - 23 = 8 hours, and 8*60
        // + 30 - 10 = 500 minutes.
        return hours * 60 + Integer.parseInt(start.substring(3, 5)) - endMinute;
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            // Opens the week view with type 1 and the date currently shown, computed the same way
            // as in drawChart.
            case R.id.tv_sleep_week:
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                intent.putExtra("date", DateUtil.addDays(DateUtil.formatDate(new Date(), "yyyy-MM-dd"), -dayOffset, "yyyy-MM-dd"));
                BusinessLauncher.getInstance().launch(".activity.home.SleepWeek", intent);
                break;
            case R.id.topbar_back_iv:
                finish();
                break;
            case R.id.btn_sleep_day_prev:
                // No lower bound is checked here; the handler hides this button once the earliest
                // record is reached.
                dayOffset++; // back一天
                loadDataAsync(user);
                break;
            case R.id.btn_sleep_day_next:
                // Guards against moving past maxOffset even if the button is still tapped while
                // visible.
                if (dayOffset != maxOffset) {
                    dayOffset--; // forward一天
                    loadDataAsync(user);
                }
                break;
            case R.id.topbar_right_view:
                shareSleep();
                break;
        }
    }

    private void shareSleep() {
        // The month-day text for the shown date is used in the share description; the "Date" query
        // parameter instead takes the title text, which may read "今日睡眠".
        String dateString = HealthDataManager.formatMonthDay(DateUtil.addDays(DateUtil.formatDate(new Date(), "yyyy-MM-dd"), -dayOffset, "yyyy-MM-dd"));
        String imgUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kaolaLogo.png";

        userAlias = user.getUserAlias();
        // Empty stat strings default to "0", which covers a page opened with sourceType other than
        // 1, where showSleepData fills nothing.
        if (StringUtil.isEmpty(userAlias))
            userAlias = "云雀skylark";
        if (StringUtil.isEmpty(deepSleepTime))
            deepSleepTime = "0";
        if (StringUtil.isEmpty(lightSleepTime))
            lightSleepTime = "0";
        if (StringUtil.isEmpty(awakeTime))
            awakeTime = "0";
        if (StringUtil.isEmpty(totalSleepTime))
            totalSleepTime = "0";
        try {
            // Each free-text value is URL-encoded as UTF-8; each stage value is sent as label,
            // "*", then duration.
            String encodeParams = "PlatType=Android&Mobile=" + user.getMobile() + "&UserAlisName=" + URLEncoder.encode(userAlias, "UTF-8") + "&Date=" + URLEncoder.encode(dateText.getText().toString(), "UTF-8") + "&State=1" + "&One=" + URLEncoder.encode("深睡*" + deepSleepTime, "UTF-8") + "&Two=" + URLEncoder.encode("浅睡*" + lightSleepTime, "UTF-8") + "&Three=" + URLEncoder.encode("清醒时长*" + awakeTime, "UTF-8") + "&Four=" + URLEncoder.encode("睡眠时长*" + totalSleepTime, "UTF-8");
            // Joins the month-day date, totalSleepTime and deepSleepTime into one sentence used as
            // the share text.
            String desString = "您" + dateString + "\u603B\u7761\u7720" + totalSleepTime + "\uff0C\u6df1\u7761\u7720" + deepSleepTime + "\uff01";
            String targetUrl = "https://share.example:9080/advertise/static/share/sleep.html?" + encodeParams;
            JSONObject snsPlatform = new JSONObject();
            JSONObject wechatJson = new JSONObject();
            wechatJson.put("snsTitle", "星河手环 运动 支付 信用");
            wechatJson.put("snsText", desString);
            wechatJson.put("snsURL", targetUrl);
            wechatJson.put("snsImagePath", imgUrl);
            // Two targets are built: "Wechat" with title, text, URL and image, and "WechatMoments"
            // using the description as its title.
            snsPlatform.put("Wechat", wechatJson);

            JSONObject WechatMomentsJson = new JSONObject();
            WechatMomentsJson.put("snsTitle", desString);
            WechatMomentsJson.put("snsURL", targetUrl);
            WechatMomentsJson.put("snsImagePath", imgUrl);
            snsPlatform.put("WechatMoments", WechatMomentsJson);

            // The platform map goes to SNSActivity as one JSON string extra named "snsPlatform".
            Intent intent = new Intent(SleepDayActivity.this, SNSActivity.class);
            intent.putExtra("snsPlatform", snsPlatform.toString());
            SleepDayActivity.this.startActivity(intent);
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
        }
    }

    @Override
    public final void onBarPressed(int barIndex, int posX) {
        // Nothing happens without real records, and any exception from the lookup or popup
        // handling is printed and swallowed.
        if (null != sleepDays && sleepDays.size() > 0) try {
            SleepDay sleep = (SleepDay) sleepDays.get(barIndex);
            if (null != sleep) {
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupText.setText(sleep.getStartTime().substring(0, 5) + "-" + sleep.getEndTime().substring(0, 5));
                    // An open popup is reused: only its text and horizontal position change, while
                    // the vertical position keeps the chart location captured when it was built.
                    popupWindow.update(posX - popupWidth / 2, chartLocation[1] - popupOffset, -1, -1, true);
                } else {
                    View popView = LayoutInflater.from(context).inflate(R.layout.popup_window, null);
                    popupText = (TextView) popView.findViewById(R.id.tv_pop_text);
                    popupText.setText(sleep.getStartTime().substring(0, 5) + "-" + sleep.getEndTime().substring(0, 5));
                    popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    // 设置背景，否则点击弹框外时弹框不会消失
                    popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.common_bg_color2)));
                    // Measuring with unspecified specs gives the popup's natural size before it is
                    // shown, so it can be centred on posX.
                    popView.measure(0, 0);
                    popupWidth = popView.getMeasuredWidth();
                    // The popup's top is set one popup height, less 5 dp, above the chart's top
                    // edge, so it overlaps the chart by 5 dp.
                    popupOffset = popView.getMeasuredHeight() - Dimension.dipToPx(5.0f, SleepDayActivity.this);
                    chartLocation = new int[2];
                    chartView.getLocationOnScreen(chartLocation);
                    popupWindow.showAtLocation(chartView, Gravity.NO_GRAVITY, posX - popupWidth / 2, chartLocation[1] - popupOffset);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onTouchReleased() {
        // Setting the field to null forces the next press to inflate and measure a fresh popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
		// The flag is cleared before the mask screen starts, so it opens only on the first resume
		// with the default true value.
		if(LklPreferences.getInstance().getBoolean("MASK_SLEEP_DAY", true)){
			LklPreferences.getInstance().setBoolean("MASK_SLEEP_DAY", false);
      startActivity(new Intent(this, CircleMaskActivity.class)
			      .putExtra("orig", 2));
		}
    }
}
