/*
 * Shows a device's sport statistics as a bar graph plus nine total and average figures, for day,
 * week or month periods. initContent wires the views and, after a 750 ms delay, calls
 * loadSportData, which fetches records on a worker thread and posts msgDataLoaded to the handler.
 * The handler stores them in sportList, builds the bars through showBarData and starts
 * loadSportStats, which computes nine strings on another thread and posts msgStatsReady for
 * updateItems to display. Radio changes and graph scrolling re-enter this path, with sportList,
 * graphData, dateType, pageIndex and selectedIndex shared between the main thread and the workers.
 */
package com.fenvetix.cardwatch.activity.home;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.common.HealthDataManager;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.BaseActionBarActivity;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.TwoLineTextSportView;
import com.fenvetix.ui.module.holographlibrary.BarGraphSport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the listener for its own radio group, buttons and bar graph, and all view updates from
 * worker threads come back through the handler field.
 */
public class StatisticSportActivity extends BaseActionBarActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, BarGraphSport.OnBarEventListener {

    private FrameLayout frameLayout;
    private LinearLayout itemsLayout;
    private RadioGroup typeGroup;

    TextView countText;
    TextView dateText;
    BarGraphSport barGraph;
    /**
     * The bars currently drawn, replaced by showBarData; onScrolled uses its size to bound the
     * scrolled index, and it is null until the delayed task in initContent creates it.
     */
    ArrayList graphData;

    /**
     * The nine statistic views, in the same order as the strings built by loadSportStats.
     */
    private TwoLineTextSportView[] statItems;
    User user;
    HealthDataManager healthManager;
    String deviceSn;

    /**
     * Period shown: 0 day, 1 week, 2 month, set by applyCheckedId; sportType stays 0 here, and
     * loadSportData fetches nothing for any other value.
     */
    int dateType = 0;
    int sportType = 0;

    /**
     * The handler's switch acts on msgDataLoaded and msgStatsReady.
     */
    private final int msgDataLoaded = 80;
    private final int msgReserved = 81;
    private final int msgStatsReady = 82;

    private Resources resources;
    /**
     * Page passed to the data queries; every period change resets it to 0.
     */
    int pageIndex = 0;
    /**
     * Records of the current page, replaced on each msgDataLoaded; a bar index is used directly as
     * an index into this list by formatTitle, formatDateLabel, loadSportStats and onBarClicked.
     */
    ArrayList<Sport> sportList = null;
    private ArrayList cachedList = null;
    /**
     * Bar whose figures were last requested, set by onScrolled and by the default selection in
     * showBarData.
     */
    int selectedIndex = 0;

    /**
     * Estimates calories from run and walk step counts through HealthDataManager.getDeviceMetric;
     * loadSportStats passes 0 walk steps to get the run part alone.
     */
    static int calcCalories(int runSteps, int walkSteps) {
        HealthDataManager.getInstance();
        return HealthDataManager.getDeviceMetric(runSteps, walkSteps);
    }

    /**
     * Rounds to two decimals with half-up rounding through BigDecimal, e.g. 1234 m / 1000 = 1.234
     * gives 1.23.
     */
    private static double round2(double x) {
        BigDecimal bd = new BigDecimal(x).setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Prefers the serial of the DAO's default device and falls back to the stored
     * "defaultDeviceSN" preference; if that is empty too, loadSportData substitutes the device id.
     */
    final void loadDeviceSn() {
        Device device = DeviceDao.getInstance().getDefaultDevice();
        if (device != null) {
            deviceSn = device.getSn();
        } else {
            LklPreferences preferences = LklPreferences.getInstance();
            deviceSn = preferences.getString("defaultDeviceSN");
        }
    }

    /**
     * Maps a radio id to dateType and restarts at page 0 so the new period opens on its first
     * page; any other id leaves both fields unchanged.
     */
    private void applyCheckedId(int checkedId) {
        switch (checkedId) {
            case R.id.day_radio:
                dateType = 0;
                pageIndex = 0;
                break;
            case R.id.week_radio:
                dateType = 1;
                pageIndex = 0;
                break;
            case R.id.month_radio:
                dateType = 2;
                pageIndex = 0;
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A change from another group skips the mapping but still reloads with the current period
        // and page.
        if (group == this.typeGroup) {
            applyCheckedId(checkedId);
        }
        loadSportData(sportType, dateType, pageIndex);
    }

    /**
     * Expects data to hold nine strings ordered total, walk, run, each as time, distance and
     * calorie, as loadSportStats builds them; only index 0 changes any view.
     */
    final void updateItems(int index, String[] data) {
        int[] itemTextIds = new int[]{R.id.sport_item_1, R.id.sport_item_2, R.id.sport_item_3,
                R.id.sport_item_4, R.id.sport_item_5, R.id.sport_item_6, R.id.sport_item_7,
                R.id.sport_item_8, R.id.sport_item_9};

        // Parallel to itemTextIds: entry i labels the view at itemTextIds[i].
        int[] hintTextIds = new int[]{R.string.sport_total_time, R.string.sport_total_distance, R.string.sport_total_calorie,
                R.string.sport_walk_time, R.string.sport_walk_distance, R.string.sport_walk_calorie,
                R.string.sport_run_time, R.string.sport_run_distance, R.string.sport_run_calorie};

        String dailyText = resources.getString(R.string.daily_avg);
        String titleText = dailyText;
        if (dateType == 0) {
            titleText = "日均";
        }

        Typeface.createFromAsset(getAssets(), "fonts/AvenirNextLTPro-Regular.ttf");

        if (index == 0) {
            itemsLayout.setVisibility(View.VISIBLE);
            // The array is recreated on each call, so the null check below always passes and every
            // view is looked up again.
            statItems = new TwoLineTextSportView[9];
            String average;
            for (int i = 0; i < statItems.length; i++) {
                if (statItems[i] == null) {
                    statItems[i] = (TwoLineTextSportView) findViewById(itemTextIds[i]);
                }
                // The first three items are period totals and keep their layout labels; items 3 to
                // 8 are divided by the active-day count, so week and month views prefix their
                // labels with the daily-average text while the day view uses the plain label.
                if (i > 2) {
                    if (dateType == 0) {
                        statItems[i].setSecondLineTextResource(hintTextIds[i]);
                    } else {
                        average = getString(hintTextIds[i]);
                        statItems[i].setSecondLineText(titleText + average);
                    }
                }
                statItems[i].setFirstLineText(data[i]);
            }
        }
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.statistic_sport_activity);
        hideNavigationBar();
        user = ApplicationEx.getInstance().getSession().getUser();
        resources = ApplicationEx.getInstance().getResources();
        ImageView backButton = (ImageView) findViewById(R.id.back_button);

        countText = (TextView) findViewById(R.id.count_title);
        dateText = (TextView) findViewById(R.id.date_title);

        TextView listButton = (TextView) findViewById(R.id.listButton);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        typeGroup = (RadioGroup) findViewById(R.id.type_group);
        barGraph = (BarGraphSport) findViewById(R.id.bar_chart_graph);
        itemsLayout = (LinearLayout) findViewById(R.id.items_layout);
        TextView title = (TextView) findViewById(R.id.statistic_title);
        title.setText("");

        typeGroup.setOnCheckedChangeListener(this);
        backButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        barGraph.setOnBarEventListener(this);

        listButton.setVisibility(View.GONE);

        healthManager = HealthDataManager.getInstance();


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                graphData = new ArrayList();
                loadSportData(sportType, dateType, pageIndex);
            }
        }, 750);

    }

    @Override
    public void onClick(View v) {
        // Only the back button acts here; clicks from the bar graph and the hidden list button
        // fall through.
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }

    @Override
    public final void onBarClicked(int index) {
        Intent intent = null;
        if (sportList == null || sportList.size() <= 0) {
            return;
        }
        if (index <= 0 || index >= sportList.size()) {
            return;
        }
        intent = new Intent();
        intent.putExtra("dateType", this.dateType);
        intent.putExtra("type", this.sportType);
        if (this.sportType == 0 && sportList != null) {
            intent.putExtra("date", sportList.get(index).getDate());
        }
        if (dateType == 0) {
            BusinessLauncher.getInstance().launch(".activity.home.SportDay", intent);
        } else {
            BusinessLauncher.getInstance().launch(".activity.home.SportWeek", intent);
        }
    }

    @Override
    public final void onScrolled(int index) {
        if (index != -1 && graphData.size() > 0 && index < graphData.size() - 1) {
            barGraph.setSelectedText(formatTitle(dateType, index + 1));
            dateText.setText(formatDateLabel(dateType, index + 1));
            loadSportStats(sportType, index + 1);
            selectedIndex = index + 1;
        }
    }

    final void loadSportData(final int sportType, final int dateType, final int pageIndex) {
        // Runs on a worker thread, filling in serial, user and manager if missing, then posts the
        // fetched list as msgDataLoaded. Without a user, or for a sport type other than 0, nothing
        // is posted and the screen keeps its previous data.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDeviceSn();
                if (StringUtil.isEmpty(deviceSn)) {
                    deviceSn = DeviceUtil.getDeviceId(getApplicationContext());
                }
                if (user == null) {
                    user = ApplicationEx.getInstance().getSession().getUser();
                }
                if (healthManager == null) {
                    healthManager = HealthDataManager.getInstance();
                }
                if (user != null && healthManager != null) {
                    ArrayList sportData = null;
                    Message msg = new Message();

                    switch (sportType) {
                        case 0:
                            sportData = new ArrayList();
                            // The day view reads monthly records for the page, while week and
                            // month read summaries keyed by dateType; each also reports its own
                            // event name to StatisticManager. Any other dateType posts an empty
                            // list.
                            if (dateType == 0) {
                                StatisticManager.getInstance();
                                StatisticManager.onEvent("SportDay");
                                getApplicationContext();
                                sportData = HealthDataManager.getSportMonthRecords(user.getUserId(), deviceSn, pageIndex);
                            } else if (dateType == 1) {
                                StatisticManager.getInstance();
                                StatisticManager.onEvent("SportWeek");
                                getApplicationContext();
                                sportData = HealthDataManager.getSportSummaries(user.getUserId(), deviceSn, dateType, pageIndex);
                            } else if (dateType == 2) {
                                StatisticManager.getInstance();
                                StatisticManager.onEvent("SportMonth");
                                getApplicationContext();
                                sportData = HealthDataManager.getSportSummaries(user.getUserId(), deviceSn, dateType, pageIndex);
                            }
                            msg.what = msgDataLoaded;
                            msg.obj = sportData;
                            handler.sendMessage(msg);
                            break;
                    }
                }
            }
        }).start();
    }

    private void showBarData(final ArrayList data) {
        // A null or empty list leaves the graph as it was; otherwise the bars are replaced and
        // graphData points at the new list.
        if (data != null && data.size() > 0) {
            barGraph.clear();
            graphData = data;
            barGraph.setHighlightColor(resources.getColor(R.color.btn_all_green));
            barGraph.setBars(data);
            barGraph.showSelect();
            barGraph.setOnClickListener(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The bar at size minus 3 is selected by default, matching the clamp in
                    // loadSportStats. The short delay lets the graph lay out its bars before a
                    // selection is applied. With fewer than 3 bars nothing is selected.
                    if (data.size() < 3) return;
                    barGraph.selectIndex(data.size() - 3);
                    barGraph.setSelectedText(formatTitle(dateType, data.size() - 3));
                    // Stats are requested with data type 0 here, whatever sportType holds.
                    loadSportStats(0, data.size() - 3);
                    dateText.setText(formatDateLabel(dateType, data.size() - 3));
                    selectedIndex = data.size() - 3;
                }
            }, 500);
        }
    }

    /**
     * The first parameter is the period type (0 day, 1 week, 2 month), and the date comes from
     * sportList at the given index. Day gives a zero-padded month such as "03月". Week expects
     * "yyyy-MM-dd/yyyy-MM-dd" and gives one month, or "03/04月" when the range crosses months;
     * without "/" it returns "". Month gives the year part with "年".
     */
    final String formatTitle(int index, int selectedIndex) {
        if (sportList != null && sportList.size() > 0 && sportList.size() > selectedIndex) {
            Sport sport = sportList.get(selectedIndex);
            String dateString = sport.getDate();
            if (index == 0) {
                Date date = DateUtil.parseDate(dateString, "yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int month = calendar.get(Calendar.MONTH) + 1;
                String monthTitle = "";
                if (month < 10) {
                    monthTitle = "0" + month;
                } else {
                    monthTitle = String.valueOf(month);
                }
                return monthTitle + "月";
            } else if (index == 1) {
                if (dateString.contains("/")) {
                    String[] dates = dateString.split("/");
                    String begin = dates[0].split("-")[1];
                    String end = dates[1].split("-")[1];
                    if (begin.equalsIgnoreCase(end)) {
                        return begin + "月";
                    } else {
                        return begin + "/" + end + "月";
                    }
                }
            } else if (index == 2) {
                return dateString.split("-")[0] + "年";
            } else {
                Date date = DateUtil.parseDate(dateString, "yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return calendar.get(Calendar.MONTH) + 1 + "月";
            }
        }
        return "";
    }

    /**
     * Same lookup as formatTitle. Day gives a padded month plus an unpadded day, e.g. "03月5日".
     * Week gives "MM.dd-MM.dd" from both ends of the range, or "" without "/". Month joins the
     * first two dash parts with "年" and "月", and any other type returns the bare month number.
     */
    final String formatDateLabel(int index, int selectedIndex) {
        if (sportList != null && sportList.size() > 0 && sportList.size() > selectedIndex) {
            Sport sport = sportList.get(selectedIndex);
            String dateString = sport.getDate();
            if (index == 0) {
                Date date = DateUtil.parseDate(dateString, "yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int month = calendar.get(Calendar.MONTH) + 1;
                String monthTitle = "";
                if (month < 10) {
                    monthTitle = "0" + month;
                } else {
                    monthTitle = String.valueOf(month);
                }
                return monthTitle + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
            } else if (index == 1) {
                if (dateString.contains("/")) {
                    String[] dates = dateString.split("/");
                    String[] begin = dates[0].split("-");
                    String beginMonth = begin[1];
                    String beginDay = begin[2];

                    String[] end = dates[1].split("-");
                    String endMonth = end[1];
                    String endDay = end[2];
                    return beginMonth + "." + beginDay + "-" + endMonth + "." + endDay;
                }
            } else if (index == 2) {
                String[] dates = dateString.split("-");
                return dates[0] + "年" + dates[1] + "月";
            } else {
                Date date = DateUtil.parseDate(dateString, "yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return calendar.get(Calendar.MONTH) + 1 + "";
            }
        }
        return "";
    }

    /**
     * Runs on a worker thread and only for data type 0. The index is clamped to size - 3, so the
     * last two records never feed the figures, and with fewer than three records nothing is
     * posted. With 10 records, index 9 becomes 7, while index 4 stays 4.
     */
    final void loadSportStats(final int dataType, final int selectedIndex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HealthDataManager.getInstance();

                if (dataType == 0 && sportList != null) {
                    int index = selectedIndex;
                    if (selectedIndex > sportList.size() - 3) {
                        index = sportList.size() - 3;
                    }
                    if (index < 0) {
                        return;
                    }

                    Sport sport = sportList.get(index);

                    String[] dataStrings = new String[9];
                    Message msg = new Message();
                    int totalCal;
                    int runCalory = 0;
                    int walkCal = 0;
                    double runDistance = 0;
                    double walkDistance = 0;

                    // Active-day count used as the divisor for the averages; 0 becomes 1 so an
                    // empty period divides by 1.
                    double realDays = sport.getRealCount();
                    if (realDays == 0) {
                        realDays = 1;
                    }

                    double totalDistance = sport.getDistance();
                    double totalCalory = sport.getCalorie();

                    // When either device total is zero, calories come from step counts: the run
                    // share uses run steps alone, walking gets the rest, and the distances are the
                    // separate run and walk values.
                    if (totalCalory == 0 || totalDistance == 0) {
                        // nothing recorded by the device: estimate from step counts
                        totalCal = StatisticSportActivity.calcCalories(sport.getRunCount(), sport.getWalkCount());
                        double run = sport.getRunDistance();
                        double walk = sport.getWalkDistance();
                        double total = walk + run;
                        runCalory = StatisticSportActivity.calcCalories(sport.getRunCount(), 0);
                        walkCal = totalCal - runCalory;
                        walkDistance = total - sport.getRunDistance();
                        runDistance = sport.getRunDistance();
                        totalDistance = total;
                    } else {
                        totalCal = (int) totalCalory;

                        // With device totals present, the larger of walk and run distance leads.
                        // If it exceeds the total, it takes the whole total. If the other activity
                        // has no count or no time, the total also goes entirely to the larger one.
                        // Otherwise it keeps its own distance and the other gets the remainder:
                        // total 5000, walk 3000, run 1500 with runs recorded gives walk 3000 and
                        // run 2000.
                        if (sport.getWalkDistance() > sport.getRunDistance()) { // walk distance is greater
                            if (sport.getWalkDistance() > totalDistance) {
                                runDistance = 0;
                                walkDistance = totalDistance;
                            } else {
                                if (sport.getRunCount() == 0 || sport.getRunTime() == 0) {
                                    walkDistance = totalDistance;

                                } else {
                                    walkDistance = sport.getWalkDistance();
                                }
                                runDistance = totalDistance - walkDistance;
                            }
                        } else {
                            if (sport.getRunDistance() > totalDistance) {
                                walkDistance = 0;
                                runDistance = totalDistance;

                            } else {
                                if (sport.getWalkCount() == 0 || sport.getWalkTime() == 0) {
                                    runDistance = totalDistance;
                                } else {
                                    runDistance = sport.getRunDistance();
                                }
                                walkDistance = totalDistance - runDistance;
                            }
                        }

                        // split the calories by the walked share of the distance
                        double ratio = walkDistance / totalDistance;
                        // E.g. 300 kcal with 3000 of 5000 m walked gives ratio 0.6, so walk is 180
                        // and run 120; any truncation remainder goes to run.
                        walkCal = (int) (totalCal * ratio);
                        runCalory = totalCal - walkCal;
                    }

                    // Totals are not divided by days; distances are turned from metres into
                    // kilometres with two decimals, and each value carries its unit after a dash.
                    dataStrings[0] = HealthDataManager.formatDurationDashed(sport.getRunTime() + sport.getWalkTime());
                    dataStrings[1] = StatisticSportActivity.round2(totalDistance / 1000) + "-千米";
                    dataStrings[2] = totalCal + "-千卡";

                    // Walk and run averages divide by the day count cast to int, so time and
                    // calories use integer division.
                    dataStrings[3] = HealthDataManager.formatDurationDashed(sport.getWalkTime() / (int) realDays);
                    dataStrings[4] = StatisticSportActivity.round2((walkDistance / 1000 / realDays)) + "-千米";
                    dataStrings[5] = walkCal / (int) realDays + "-千卡";

                    dataStrings[6] = HealthDataManager.formatDurationDashed(sport.getRunTime() / (int) realDays);
                    dataStrings[7] = StatisticSportActivity.round2((runDistance / 1000 / realDays)) + "-千米";
                    dataStrings[8] = runCalory / (int) realDays + "-千卡";

                    msg.what = msgStatsReady;
                    msg.obj = dataStrings;
                    // arg1 carries the combined walk and run count shown in countText.
                    msg.arg1 = sport.getWalkCount() + sport.getRunCount();
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Created on the main thread when the activity is built, so handleMessage runs there; both
     * worker threads post their results here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgDataLoaded: {
                    if (msg.obj != null) {
                        // A null list keeps the previous sportList, and the bars are rebuilt from
                        // it.
                        sportList = (ArrayList) msg.obj;
                    }

                    if (healthManager == null) {
                        healthManager = HealthDataManager.getInstance();
                    }

                    showBarData(HealthDataManager.buildSportBarsWithLabels(getBaseContext(), dateType, sportList));
                    // This request for bar 4 runs alongside the delayed default selection in
                    // showBarData; both post msgStatsReady, and the view shows whichever is
                    // handled last.
                    loadSportStats(sportType, 4);
                }
                break;

                case msgStatsReady: {
                    String[] statsArray = (String[]) msg.obj;

                    if (statsArray != null) {
                        try {
                            int arg1 = msg.arg1;
                            // A count of zero or less is shown as "0".
                            if (arg1 > 0) {
                                countText.setText(String.valueOf(arg1));
                            } else {
                                countText.setText("0");
                            }
                            updateItems(sportType, statsArray);
                        } catch (Exception e) {
                            String errorMessage = e.getMessage();
                            LogUtil.log();
                        }

                    }
                }
                break;
            }
        }
    };
}
