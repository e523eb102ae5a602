/*
 * Shows step or sleep history as a scrollable bar graph, with a panel of summary figures for the
 * selected bar. Two radio groups choose the data kind and the day, week or month range, which are
 * kept in static fields; each change calls startDataLoad, which queries HealthDataManager on a new
 * thread and posts the resulting list to handler. The handler stores the list, builds bars for
 * showBarData and asks loadSummaryAsync for figures. That method formats one list entry into
 * strings on another thread and posts them back for bindSummaryTexts. Scrolling the graph reloads
 * the summary for the new position, and onSelectClick opens a detail page for the selected entry's
 * date.
 */
package com.fenvetix.cardwatch.activity.home;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.common.HealthDataManager;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.TwoLineTextView;
import com.fenvetix.ui.module.holographlibrary.Bar;
import com.fenvetix.ui.module.holographlibrary.BarGraph;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SportFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, BarGraph.OnBarEventListener {

    /**
     * Both fields are static, so the chosen kind and range are shared by every instance and
     * outlast a recreated fragment. The handler and the summary thread read them when they run,
     * not when the load was requested.
     */
    static int dataKind = 0; // 0: sport, 1: sleep
    static int dateType = 0; // 0: day, 1: week, 2: month

    private HomeActivity homeActivity;
    private ViewGroup rootView;
    private Resources resources;
    BarGraph barGraph;

    User user;
    HealthDataManager dataManager;
    /**
     * Filled by loadDeviceId from the default device's serial number. When no default device
     * exists, the previous value stays.
     */
    String deviceId; // 数据所在手环ID


    private RadioGroup navCenterLayout, dateLayout;
    private LinearLayout topLayout, walkingTextLayout, sleepingTextLayout;
    private TwoLineTextView[] sportTexts, sleepTexts;

    /**
     * Lists from the last load of each kind. They are replaced only when a message carries a
     * non-null list, and loadSummaryAsync and onSelectClick index into them.
     */
    ArrayList sportList = null;
    ArrayList sleepList = null;
    /**
     * Bars now on the graph, set by showBarData. onScrolled reads their size and labels, so this
     * must be non-null before the first scroll event.
     */
    ArrayList bars;
    /**
     * Position in sportList or sleepList of the selected entry. onSelectClick uses it to pick the
     * date sent to the detail page.
     */
    int selectedIndex = 0;
    int pageOffset = 0; // 加载数据的偏移量

    /**
     * The what codes that tell handler which kind of result a worker thread posted.
     */
    private final int msgSport = 80; // 计步柱图数据加载完毕，显示之
    private final int msgSleep = 81; // 睡眠柱图数据加载完毕，显示之
    private final int msgSummary = 82; // 某一真实数据加载完毕，显示之

    /**
     * Bound to the looper of the thread that constructs the fragment, so the worker threads'
     * results reach the views on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgSport:
                    if (msg.obj != null)
                        sportList = (ArrayList) msg.obj;
                    if (dataManager == null)
                        dataManager = HealthDataManager.getInstance();
                    // Bars are built with the dateType current when the message arrives. Summary
                    // index 4 is asked for first, and loadSummaryAsync clamps it: a list of 6
                    // gives index 3.
                    ArrayList sportBars = dataManager.buildSportBars(getActivity(), dateType, sportList);
                    showBarData(0, sportBars);
                    loadSummaryAsync(dataKind, 4);
                    break;
                case msgSleep:
                    if (msg.obj != null)
                        sleepList = (ArrayList) msg.obj;
                    if (dataManager == null)
                        dataManager = HealthDataManager.getInstance();
                    // Same flow as the sport case. A null obj, which startDataLoad sends for an
                    // unknown range, redraws from the previously stored sleepList.
                    ArrayList sleepBars = dataManager.buildSleepBars(dateType, sleepList);
                    showBarData(1, sleepBars);
                    loadSummaryAsync(dataKind, 4);
                    break;
                case msgSummary:
                    // Values are bound only while the kind that produced them (msg.arg1) is
                    // still the current dataKind, so a summary that arrives after the user
                    // switches tabs is dropped.
                    String[] summaryData = (String[]) msg.obj;
                    if (summaryData != null && msg.arg1 == dataKind) {
                        try {
                            bindSummaryTexts(dataKind, summaryData);
                        } catch (Exception ex) {
                            LogUtil.log();
                        }
                    }
                    break;
            }
        }

    };

    /**
     * new BigDecimal(double) keeps the exact binary value before rounding half-up. So 1.234
     * becomes 1.23, but 1.005 becomes 1.0, because the stored double lies just below 1.005.
     */
    static double roundTwoPlaces(double value) {
        BigDecimal bd = new BigDecimal(value);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        homeActivity = (HomeActivity) getActivity();
        user = ApplicationEx.getInstance().getSession().getUser();
        resources = ApplicationEx.getInstance().getResources();
        // Inflated without a parent; the fragment's container attaches the returned view.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sport, null);
        TextView setBack = (TextView) rootView.findViewById(R.id.nav_item_back);
        TextView nav_item_right = (TextView) rootView.findViewById(R.id.nav_item_right);
        topLayout = (LinearLayout) rootView.findViewById(R.id.sport_top_layout);
        dateLayout = (RadioGroup) rootView.findViewById(R.id.date_layout);
        navCenterLayout = (RadioGroup) rootView.findViewById(R.id.nav_center_layout);
        barGraph = (BarGraph) rootView.findViewById(R.id.mBargraph);
        walkingTextLayout = (LinearLayout) rootView.findViewById(R.id.walking_text_layout);
        sleepingTextLayout = (LinearLayout) rootView.findViewById(R.id.sleeping_text_layout);

        navCenterLayout.setOnCheckedChangeListener(this);
        dateLayout.setOnCheckedChangeListener(this);
        setBack.setOnClickListener(this);
        nav_item_right.setOnClickListener(this);
        barGraph.setOnBarEventListener(this);
        nav_item_right.setVisibility(View.GONE);
        sleepingTextLayout.setVisibility(View.GONE);
        dataManager = HealthDataManager.getInstance();
        // Paints the header for the activity's current time of day; topLayout was found above, so
        // the null check in applyTimeBackground passes.
        applyTimeBackground(homeActivity.timeType);
        // The first load starts 750 ms after the view is created, and bars is created here as an
        // empty list just before it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bars = new ArrayList();
                startDataLoad(dataKind, dateType, pageOffset);
            }
        }, 750);
        return rootView;
    }

    /**
     * Runs on the loader thread before each query.
     */
    final void loadDeviceId() {
        Device device = DeviceDao.getInstance().getDefaultDevice();
        if (device != null)
            deviceId = device.getSn();
    }

    /**
     * Any of the three range ids also resets pageOffset to 0. An unknown id leaves both dateType
     * and pageOffset as they were.
     */
    private void setDateType(int checkedId) {
        //dateType 0 日  1 周   2 月
        switch (checkedId) {
            case R.id.item_day:
                dateType = 0;
                pageOffset = 0;
                break;
            case R.id.item_week:
                dateType = 1;
                pageOffset = 0;
                break;
            case R.id.item_month:
                dateType = 2;
                pageOffset = 0;
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A check in either group triggers a reload with the static kind and range. A group other
        // than these two still reloads with unchanged values.
        if (group == dateLayout)
            setDateType(checkedId);
        else if (group == navCenterLayout)
            setDataKind(checkedId);
        startDataLoad(dataKind, dateType, pageOffset);
    }

    /**
     * The summary requested here reads whichever list of the new kind was loaded before;
     * onCheckedChanged then reloads, and that load requests a fresh summary. Only the sleep case
     * forces the graph visible.
     */
    private void setDataKind(int checkedId) {
        //dataKind 0 计步   1  睡眠
        switch (checkedId) {
            case R.id.item_left:
                dataKind = 0;
                walkingTextLayout.setVisibility(View.VISIBLE);
                sleepingTextLayout.setVisibility(View.GONE);
                loadSummaryAsync(0, 4);
                pageOffset = 0;
                break;
            case R.id.item_right:
                dataKind = 1;
                barGraph.setVisibility(View.VISIBLE);
                walkingTextLayout.setVisibility(View.GONE);
                sleepingTextLayout.setVisibility(View.VISIBLE);
                loadSummaryAsync(1, 4);
                pageOffset = 0;
                break;
        }
    }

    /**
     * Does nothing until onCreateView has found topLayout, or when timeType is null. An enum value
     * other than the four listed also leaves the background as it was.
     */
    public final void applyTimeBackground(HomeActivity.TimeType timeType) {
        if (topLayout != null && timeType != null)
            switch (timeType) {
                case MORNING:
                    topLayout.setBackgroundResource(R.drawable.bg_morning);
                    break;
                case DAYTIME:
                    topLayout.setBackgroundResource(R.drawable.bg_noon);
                    break;
                case SUNSET:
                    topLayout.setBackgroundResource(R.drawable.bg_dusk);
                    break;
                case NIGHT:
                    topLayout.setBackgroundResource(R.drawable.bg_night);
                    break;
            }
    }

    /**
     * datekind picks both the view ids and the titles: 4 sleep fields or 9 step fields. Any other
     * value matches neither branch below, so nothing is bound. data must hold at least as many
     * entries as there are fields.
     */
    private void bindSummaryTexts(int datekind, String[] data) {
        int[] textIds;
        if (datekind == 1) {
            int[] textSleepIds = {R.id.sleepFirstText, R.id.sleepSecondText, R.id.sleepThirdText
                    , R.id.sleepFourthText};
            textIds = textSleepIds;
        } else if (datekind == 0) {

            int[] textSportIds = {R.id.stepFirstText, R.id.stepSecondText, R.id.stepThirdText
                    , R.id.stepFourthText, R.id.stepFifthText, R.id.stepSixthText
                    , R.id.stepSeventhText, R.id.stepEighthText, R.id.stepNinthText};
            textIds = textSportIds;
        } else
            textIds = null;

        int[] titleSleepIds = {R.string.total_sleeping_time, R.string.sleeping_deep_time, R.string.sleeping_shadow_time, R.string.sleeping_quality};
        int[] titleSportIds = {R.string.total_time, R.string.total_distance, R.string.total_consume
                , R.string.walking_time, R.string.walking_distance, R.string.walking_consume
                , R.string.running_time, R.string.running_distance, R.string.running_consume};
        int[] titleIds = datekind == 1 ? titleSleepIds : titleSportIds;

        // For week and month the per-day prefix goes before each title; for the day range titles
        // are shown bare.
        String averagePart = resources.getString(R.string.per_day);
        if (dateType == 0)
            averagePart = "";

        // The font is loaded from the app's assets on every call.
        Typeface mFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNextLTPro-Regular.ttf");
        int number = 9; // 计步文字的数目
        if (datekind == 1) {  // 睡眠数据
            walkingTextLayout.setVisibility(View.GONE);
            sleepingTextLayout.setVisibility(View.VISIBLE);
            // The array is new on each call, so every text view is looked up again by id.
            sleepTexts = new TwoLineTextView[4];
            for (int i = 0; i < 4; i++) {
                if (sleepTexts[i] == null)
                    sleepTexts[i] = (TwoLineTextView) rootView.findViewById(textIds[i]);

                // Entries 0 to 2 get range-dependent titles. Entry 3 switches between the quality
                // title for a day and the good-sleep-days title for week and month, matching what
                // formatSleepInfo produces.
                if (i <= 2) {  // 标题文字
                    if (dateType == 0)
                        sleepTexts[i].setFirstLineTextResource(titleIds[i]);
                    else
                        sleepTexts[i].setFirstLineText(averagePart + getString(titleIds[i]));
                } else if (i == 3) {
                    if (dateType == 0)
                        sleepTexts[i].setFirstLineTextResource(R.string.sleeping_quality);
                    else
                        sleepTexts[i].setFirstLineTextResource(R.string.sleep_fine_day);
                }
                // An index past the end of data throws here; the handler catches and logs it.
                sleepTexts[i].setSecondLineText(data[i]);
                sleepTexts[i].getSecondLineView().setTypeface(mFont);
            }
        } else if (datekind == 0) { // 计步数据
            walkingTextLayout.setVisibility(View.VISIBLE);
            sleepingTextLayout.setVisibility(View.GONE);
            sportTexts = new TwoLineTextView[number];
            for (int i = 0; i < number; i++) {
                if (sportTexts[i] == null)
                    sportTexts[i] = (TwoLineTextView) rootView.findViewById(textIds[i]);

                // Only entries 3 to 8, the walking and running rows, get titles; the first three
                // keep the titles set in the layout.
                if (i > 2) {
                    if (dateType == 0)
                        sportTexts[i].setFirstLineTextResource(titleIds[i]);
                    else
                        sportTexts[i].setFirstLineText(averagePart + getString(titleIds[i]));
                }
                sportTexts[i].setSecondLineText(data[i]);
                sportTexts[i].getSecondLineView().setTypeface(mFont);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The graph also sends its clicks here, set in showBarData; they fall through to default
        // and do nothing.
        switch (v.getId()) {
            case R.id.nav_item_back:
                BusinessLauncher.getInstance().goBack(1);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onSelectClick() {
        Intent intent = new Intent();
        intent.putExtra("dateType", dateType);
        intent.putExtra("type", dataKind);

        //传递 所点击item的日期
        if (dataKind == 0) {
            if (sportList != null) {
                intent.putExtra("date", ((Sport) sportList.get(selectedIndex)).getDate());
            }
        } else if (dataKind == 1) {
            if (sleepList != null) {
                intent.putExtra("date", ((Sleep) sleepList.get(selectedIndex)).getDate());
            }
        }

        // Only the day range opens the day page; week and month both open the week page, with
        // dateType telling them apart.
        if (dateType == 0) {
            BusinessLauncher.getInstance().launch(".activity.home.SportDay", intent);
        } else {
            BusinessLauncher.getInstance().launch(".activity.home.SportWeek", intent);
        }
    }

    /**
     * 点击 柱图
     *
     * @param index 当前选中项目的序号
     */
    @Override
    public final void onScrolled(int index) {
        // The graph's index is shifted by one before use. With 10 bars, index 8 selects bar 9 and
        // loads summary 9, while index 9 or -1 is ignored.
        if (index != -1 && bars.size() > 0 && index < bars.size() - 1) {
            barGraph.setSelectText(((Bar) bars.get(index + 1)).getLabel());
            loadSummaryAsync(dataKind, (index + 1)); // 显示真实值
            selectedIndex = index + 1;
        }
    }

    /**
     * 开始加载
     */
    final void startDataLoad(final int dataKind, final int dateType, final int loadOffset) {
        // The values are passed in as snapshots, so a range change during the query does not alter
        // this request.
        new Thread(new Runnable() {
            //根据 dataKind datetype 请求数据。同时将数据及请求类型 传递给handler显示（showBarData）
            @Override
            public void run() {
                loadDeviceId();
                // With no device serial, no message is posted, and the graph keeps what it showed
                // before.
                if (!StringUtil.isEmpty(deviceId)) {
                    if (user == null)
                        user = ApplicationEx.getInstance().getSession().getUser();
                    if (dataManager == null)
                        dataManager = HealthDataManager.getInstance();
                    if (user == null || dataManager == null)
                        return;
                    ArrayList list;
                    Message msg = new Message();
                    switch (dataKind) {
                        case 0:
                            // For steps, an unknown range still posts an empty list. For sleep the
                            // list starts null, and the handler then reuses the old sleepList.
                            list = new ArrayList();
                            if (dateType == 0) {
                                StatisticManager.getInstance().onEvent("SportDay");
                                // The day range asks for per-day records across a month, with the
                                // page offset. Week and month ask for summaries by range type.
                                list = dataManager.getSportMonthRecords(user.getUserId(), deviceId, loadOffset);
                            } else if (dateType == 1) {
                                StatisticManager.getInstance().onEvent("SportWeek");
                                list = dataManager.getSportSummaries(user.getUserId(), deviceId, dateType, loadOffset);
                            } else if (dateType == 2) {
                                StatisticManager.getInstance().onEvent("SportMonth");
                                list = dataManager.getSportSummaries(user.getUserId(), deviceId, dateType, loadOffset);
                            }
                            msg.what = msgSport;
                            msg.obj = list;
                            handler.sendMessage(msg);
                            break;
                        case 1:
                            list = null;
                            if (dateType == 0) {
                                StatisticManager.getInstance().onEvent("SleepDay");
                                list = dataManager.getSleepMonthRecords(user.getUserId(), deviceId, loadOffset);
                            } else if (dateType == 1) {
                                StatisticManager.getInstance().onEvent("SleepWeek");
                                list = dataManager.getSleepSummaries(user.getUserId(), deviceId, dateType, loadOffset);
                            } else if (dateType == 2) {
                                StatisticManager.getInstance().onEvent("SleepMonth");
                                list = dataManager.getSleepSummaries(user.getUserId(), deviceId, dateType, loadOffset);
                            }
                            msg.what = msgSleep;
                            msg.obj = list;
                            handler.sendMessage(msg);
                            break;
                    }
                }
            }
        }).start();
    }

    /**
     * @param dataKind 0 计步, 1 睡眠
     */
    private void showBarData(int dataKind, ArrayList bars) {
        // A null or empty result is ignored, so the previous bars, labels and selection stay on
        // screen.
        if (bars != null && bars.size() > 0) {
            barGraph.clearBars();
            final int dataKindNew = dataKind;
            final ArrayList finalBars = bars;
            this.bars = bars;
            // Shows the fifth bar's label at once. The delayed task below replaces it with the
            // third-from-last bar's label.
            if (bars.size() > 4)
                barGraph.setSelectText(((Bar) bars.get(4)).getLabel());

            if (dataKind == 0)
                barGraph.setSelectImage(R.drawable.sportlist_ico);
            else if (1 == dataKind)
                barGraph.setSelectImage(R.drawable.sleeplist_ico);
            barGraph.setValueTextColor(resources.getColor(R.color.color_white_70));
            barGraph.setBars(bars);
            barGraph.enableSelect();
            // Graph clicks go to onClick, which has no case for them.
            barGraph.setOnClickListener(this);
            // After 500 ms the third-from-last bar is selected. For example, with 10 bars index 7
            // is selected. With fewer than 3 bars nothing is selected.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (finalBars.size() < 3) return;
                    barGraph.scrollToItem(finalBars.size() - 3);
                    barGraph.setSelectText(((Bar) finalBars.get(finalBars.size() - 3)).getLabel());
                    loadSummaryAsync(dataKindNew, finalBars.size() - 3);
                    selectedIndex = finalBars.size() - 3;
                }
            }, 500);
        }
    }

    /**
     * 显示某一个柱图内的数据
     */
    final void loadSummaryAsync(final int dataKind, final int index) {
        // Runs off the handler's thread and reads sportList, sleepList and dateType as they are at
        // that moment. The result carries dataKind in arg1 so the handler can drop it if the tab
        // changed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HealthDataManager dataManager = HealthDataManager.getInstance();
                if (dataKind == 0) {
                    if (sportList != null) {
                        int position = index;
                        // Clamps to size - 3, the same slot showBarData selects, so the last two
                        // entries are never shown as a summary. A list with fewer than 3 entries
                        // gives a negative index and nothing is sent.
                        if (index > sportList.size() - 3)
                            position = sportList.size() - 3;
                        if (position < 0) return;

                        Sport sport = (Sport) sportList.get(position);
                        String[] sports = new String[9];
                        int count = sport.getRealCount();
                        // A real count of 0 is treated as 1, so the divisions below never divide
                        // by zero.
                        count = count == 0 ? 1 : count;
                        //总热量
                        int totalConsume = SportFragment.calcCalories(sport.getRunCount(), sport.getWalkCount());


                        //跑步总热量
                        int runConsume = SportFragment.calcCalories(sport.getRunCount(), 0);

                        // 总时长 距离 耗能 走路时间 距离 耗能 跑步时间 距离 耗能
                        sports[0] = dataManager.formatDuration(sport.getRunTime() + sport.getWalkTime());
                        // The first three figures are totals and are not divided by count. A run
                        // distance of 1500 plus a walk distance of 2734 gives 4.23 km.
                        sports[1] = roundTwoPlaces((sport.getRunDistance() + sport.getWalkDistance()) / 1000.0) + "公里";
                        sports[2] = totalConsume + "千卡";
                        sports[3] = dataManager.formatDuration(sport.getWalkTime() / count);
                        // Walking and running figures are averages per count. 6000 divided by 1000
                        // and by a count of 3 gives "2.0公里".
                        sports[4] = roundTwoPlaces(sport.getWalkDistance() / 1000.0 / count) + "公里";
                        // Walking energy is the total less the running-only value, divided using
                        // integers. Totals of 250 and 100 with a count of 3 give 50.
                        sports[5] = (totalConsume - runConsume) / count + "千卡";
                        sports[6] = dataManager.formatDuration(sport.getRunTime() / count);
                        sports[7] = roundTwoPlaces(sport.getRunDistance() / 1000.0 / count) + "公里";
                        sports[8] = runConsume / count + "千卡";
                        Message msg = new Message();
                        msg.what = msgSummary;
                        msg.obj = sports;
                        msg.arg1 = dataKind;
                        handler.sendMessage(msg);
                    }
                } else if (1 == dataKind && sleepList != null) {
                    if (sleepList == null)
                        return;

                    int position = index;
                    if (index > sleepList.size() - 3)
                        position = sleepList.size() - 3;
                    if (position < 0) return;

                    Sleep sleep = (Sleep) sleepList.get(position);
                    String[] sleeps = new String[4];
                    int count = sleep.getRealCount();
                    // Same zero guard as the step case; all three sleep durations are averaged by
                    // count.
                    count = count == 0 ? 1 : count;
                    sleeps[0] = dataManager.formatDuration(sleep.getTotalSleep() / count);
                    sleeps[1] = dataManager.formatDuration(sleep.getDeepSleep() / count);
                    sleeps[2] = dataManager.formatDuration(sleep.getShallowSleep() / count);
                    sleeps[3] = formatSleepInfo(sleep, dateType);
                    Message msg = new Message();
                    msg.what = msgSummary;
                    msg.obj = sleeps;
                    msg.arg1 = dataKind;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Called on the summary thread. The week and month cases query the data manager again for the
     * number of good-sleep days.
     */
    private String formatSleepInfo(Sleep sleep, int dateType) {
        String sleepinfo = "";

        HealthDataManager dataManager = HealthDataManager.getInstance();
        if (dateType == 0) {
            int sleepMinutes = sleep.getDeepSleep();
            // For one day the deep-sleep value is graded: 0 or less gives 未知, up to 60 gives 差, up
            // to 120 gives 一般, above that 好. For example, 90 gives 一般.
            sleepinfo = sleepMinutes <= 0 ? "未知" : sleepMinutes <= 60 ? "差" :
                    sleepMinutes <= 120 ? "一般" : "好";
        } else if (dateType == 1) {
            // A week entry's date must contain "/". The part after the first "/" is parsed as
            // yyyy-MM-dd to find the week offset; without it, the result stays an empty string.
            if (sleep.getDate().contains("/")) {
                String dateSub = sleep.getDate().split("/")[1];
                int days = dataManager.getSaturdayWeekOffset(dateSub, "yyyy-MM-dd");
                getActivity();
                int goodDays = dataManager.countGoodSleepDays(user.getUserId(), deviceId, dateType, days);
                sleepinfo = (goodDays) + "天";
            }
        } else if (dateType == 2) {
            // For a month the offset is the month difference from the entry's date, parsed as
            // yyyy-MM-dd.
            int days = dataManager.getMonthDiff(sleep.getDate(), "yyyy-MM-dd");
            getActivity();
            int goodDays = dataManager.countGoodSleepDays(user.getUserId(), deviceId, dateType, days);
            sleepinfo = (goodDays) + "天";
        }
        return sleepinfo;
    }

    /**
     * Passing 0 walks, as loadSummaryAsync does, gives the running-only value used for the running
     * energy.
     */
    static int calcCalories(int runCount, int walkCount) {
        return HealthDataManager.getInstance().getDeviceMetric(runCount, walkCount);
    }
}
