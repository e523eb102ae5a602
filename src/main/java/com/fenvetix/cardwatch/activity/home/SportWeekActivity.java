/*
 * Displays a week or month report of a user's sport or sleep data as a bar chart, with summary
 * figures and a way to share them. Intent extras pick the statistic type, the period type and a
 * base date, and from those the initial period offset. Loading runs in two background passes:
 * loadData fetches the records and a period summary into fields, then posts message 0 or 1 to the
 * handler. On the main thread the handler draws the chart, starts computeStats and updates the
 * navigation arrows. computeStats posts message 2, whose strings updateStats writes into the views
 * that share later reads back.
 */
package com.fenvetix.cardwatch.activity.home;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.common.HealthDataManager;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.dao.HealthSportDao;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.platform.wxapi.SNSActivity;
import com.fenvetix.ui.common.ViewUtil;
import com.fenvetix.ui.component.TwoLineTextView;
import com.fenvetix.ui.module.holographlibrary.BarGraph;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The view fields are filled in initViews, and the stat arrays in updateStats, so they are null
 * until the first load has finished.
 */
public class SportWeekActivity extends AppBaseActivity{

	private LinearLayout chartLayout;
	private LinearLayout sportStatsLayout;
	private LinearLayout sleepStatsLayout;
	private ImageView nextButton;
	private ImageView prevButton;
	private BarGraph barGraph;
	private TextView dateText;
	/**
	 * The index order follows sportIds in updateStats: 0 total time, 1 total distance, 2 total
	 * calorie, then daily walk values at 3 to 5 and daily run values at 6 to 8; share reads this
	 * order.
	 */
	private TwoLineTextView[] sportStats;
	/**
	 * The index order follows sleepIds: daily total, deep and light sleep, then good-sleep days.
	 */
	private TwoLineTextView[] sleepStats;

	/**
	 * sport, sleep and dayCount are written by the loadData worker thread and read later by the
	 * computeStats worker, which starts only after the handler has received loadData's message.
	 */
	HealthDataManager dataManager;
	User user;
	
	String avgRunTime;
	String totalDistance;
	String totalCalorie;
	String totalRunTime;

	String deviceId;
	Sport sport;
	Sleep sleep;

	/**
	 * Holds the last non-empty bar list passed to updateChart; an empty result leaves the previous
	 * chart and list in place.
	 */
	private ArrayList chartData;

	private String date; // 基准日期
	private String startDate; // 图表数据开始日期
	private String endDate; // 图表数据结束日期
	
	int dateType; // 类型：周、月
	int statType; // 统计类型
	/**
	 * Counts periods back from the current one: 0 is this week or month. The navigation handlers
	 * keep it at zero or above.
	 */
	int dateOffset;
	/**
	 * The real day count of the loaded period, used as the divisor for daily averages;
	 * computeStats raises 0 to 1.
	 */
	int dayCount;

	/**
	 * These values match statType, 0 for sport and 1 for sleep, and are compared against it in
	 * updateStats.
	 */
	private final int defaultState = 0;
	private final int stateOne = 1;
	private final int stateTwo = 2;
	
	String avgSleepTime = "";
	String avgDeepSleepTime = "";
	String avgLightSleepTime = "";
	String goodSleepDays = "";
	String userAlias = "";

	

    /**
     * Entry point called by the base activity. The session user must be present, because the
     * loads, the navigation check and share all use it.
     */
    @Override
    protected final void initContent(Bundle savedInstanceState) {
    	setContentView(R.layout.activity_health_week);
    	user = ApplicationEx.getInstance().getSession().getUser();
    	initViews();
       
    }
    
	/**
	 * Resolves the views, the titles and the initial offset, then schedules the first load.
	 * Missing extras fall back to sport statistics and the week view.
	 */
	private void initViews() {
		dateText = (TextView) findViewById(R.id.dateLabelText);
		String title = "";
		// 1.接受传参，获取被点击的条目类型（计步，热量等）以及时间（周、月）
		Intent intent = getIntent();
		if (intent != null) {
			statType = intent.getIntExtra("type", 0);
			dateType = intent.getIntExtra("dateType", 1);
			date = intent.getStringExtra("date");
		}

		// 2:根据统计类型设置标题
		switch (statType) {

		// Each case also reports a statistics event whose name depends on the week/month choice.
		case 0:
			title = getString(R.string.health_sport_record);
			if (dateType == 1) {
				StatisticManager.getInstance();
				StatisticManager.onEvent("SportWeek-1");
			} else {
				StatisticManager.getInstance();
				StatisticManager.onEvent("SportMonth-1");
			}
			break;
		case 1:
			title = getString(R.string.healt_sleep_record);
			if (dateType == 1) {
				StatisticManager.getInstance();
				StatisticManager.onEvent("SleepWeek-1");
			} else {
				StatisticManager.getInstance();
				StatisticManager.onEvent("SleepMonth-1");
			}

			break;
		default:
			break;
		}

		// 3.根据时间类型设置标题
		switch (dateType) {
		// For weeks the date extra holds two dates separated by "/", and only the second one
		// decides the offset. If the value has no "/", dateOffset stays 0 and the label stays
		// empty until updateChart sets it.
		case 1:
			dateText.setText("");
			title = String.format("%s(%s)", title,
					getString(R.string.status_title_week));
			if (StringUtil.isNotEmpty(date)) {
				String[] dates = date.split("/");
				if (dates.length > 1) {
					String latestDate = date.split("/")[1];
					HealthDataManager.getInstance();
					dateOffset = HealthDataManager.getSundayWeekOffset(
							latestDate, "yyyy-MM-dd");
					if (dateOffset == 0) {
						dateText.setText(R.string.base_info_health_this_week);
                    } else {
                        dateText.setText(HealthDataManager.getInstance()
                                .getBarLabel(dateType, latestDate));
                    }
				}
			}
			break;

		// For months the whole date extra is given to getMonthDiff, and an offset of 0 shows the
		// this-month label instead of a formatted one.
		case 2:
			title = String.format("%s(%s)", title,
					getString(R.string.status_title_month));
			HealthDataManager.getInstance();
			dateOffset = HealthDataManager.getMonthDiff(date, "yyyy-MM-dd");
			if (dateOffset == 0) {
				dateText.setText(R.string.base_info_health_this_month);
			} else {
				dateText.setText(HealthDataManager.getInstance().getBarLabel(
						dateType, date));
			}
			break;
		default:
			break;
		}

		ImageView backLeftButton = (ImageView) findViewById(R.id.ib_back_left);
		TextView shareRightButton = (TextView) findViewById(R.id.ib_date);
		TextView title_text = (TextView) findViewById(R.id.tv_fragment_title);
		nextButton = (ImageView) findViewById(R.id.thisWeekButton);
		prevButton = (ImageView) findViewById(R.id.lastWeekButton);
		chartLayout = (LinearLayout) findViewById(R.id.layout_chart);
		barGraph = (BarGraph) findViewById(R.id.bar_graph);
		// A week shows 7 bars of width 10 with no highlights, while a month shows up to 31
		// narrower bars with a highlight count of 7.
		if (dateType == 1) {
			barGraph.setVisibleCount(7);
			barGraph.setBarWidth(10);
			barGraph.setHighlightCount(0);
		} else {
			barGraph.setVisibleCount(31);
			barGraph.setBarWidth(5);
			barGraph.setHighlightCount(7);
		}

		sportStatsLayout = (LinearLayout) findViewById(R.id.sportStatsLayout);
		sleepStatsLayout = (LinearLayout) findViewById(R.id.sleepStatsLayout);

		hideNavigationBar();
		title_text.setText(title);

		backLeftButton.setImageResource(R.drawable.icon_back);
		// The previous button starts hidden because the starting offset is treated as the newest
		// period. updateNavButtons sets its real visibility after the first load.
		prevButton.setVisibility(View.INVISIBLE);
		shareRightButton.setBackgroundResource(R.drawable.address_friend_share);

		ViewUtil.expandTouchArea(nextButton, 10, 10, 10, 10);
		ViewUtil.expandTouchArea(prevButton, 10, 10, 10, 10);
		backLeftButton.setOnClickListener(this);
        shareRightButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);

		sleepStatsLayout.setVisibility(View.GONE);
		Calendar currentCal = Calendar.getInstance(Locale.getDefault());
		currentCal.setTimeInMillis(System.currentTimeMillis());
		dataManager = HealthDataManager.getInstance();
		chartData = new ArrayList();
		// The first load is posted with a 300 ms delay on a handler bound to the main thread.
		// loadData then moves the work off that thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadData(statType, dateType, dateOffset);
			}
		}, 300);
	}

	/**
	 * 获取默认设备ID
	 */
	final void loadDeviceId() {
		// If there is no default device, deviceId keeps its earlier value, which is null on a
		// first run. The sleep queries receive that value.
		Device device = DeviceDao.getInstance().getDefaultDevice();
		if (device != null)
			deviceId = device.getSn();
	}

    @Override
    protected void onViewClick(View v){
        super.onViewClick(v);
        switch (v.getId()){
            case R.id.ib_date:
                share();
                break;
        case R.id.thisWeekButton:
            // This is the thisWeekButton id, and pressing it increases the offset, which moves one
            // period further into the past.
            dateOffset++;
            loadData(statType, dateType, dateOffset);
            break;
        case R.id.lastWeekButton:
            // This branch decrements only from a positive offset, so the offset never drops below
            // 0 (the current period).
            if (dateOffset != 0) {
            	dateOffset--;
                loadData(statType, dateType, dateOffset);
            }
            break;
        case R.id.ib_back_left:
            finish();
            break;
        }
    }

    /**
     * Builds a share URL and summary text from the values now shown in the stat views, wraps them
     * in JSON keyed by platform, and opens SNSActivity. It depends on a completed load, because it
     * reads sportStats or sleepStats and, for past weeks, startDate and endDate.
     */
    private void share() {

        String secondLabelDate;
        String snsURL = Config.getServerUrl() + "healthShare.html?";
        String snsImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kaolaLogo.png";
        String startHealthDateSingle = dateText.getText().toString();
        // For a past week the date is rebuilt from the yyyy-MM-dd range that updateChart stored.
        // Characters 5–6 hold the month and 8–9 the day, which gives a compact "MM/dd-MM/dd" form
        // and a longer wording for the summary.
        if (dateOffset != 0 && dateType == 1){
            startHealthDateSingle = startDate.substring(5,7)+"/"+startDate.substring(8,10)+"-"+endDate.substring(5,7)+"/"+endDate.substring(8,10);
            secondLabelDate = startDate.substring(5,7)+"月"+startDate.substring(8,10)+"日至"+endDate.substring(5,7)+"月"+endDate.substring(8,10)+"日";
        }else{
            secondLabelDate = startHealthDateSingle;
        }
        String Mobile = "";
        String UserAlisName = "";
        String Date ="";
        String One = "";
        String Two = "";
        String Three = "";
        String Four = "";
        Mobile = user.getMobile();
        Date = startHealthDateSingle;
        userAlias = user.getUserAlias();
        // An empty or null alias is replaced by a fixed default name before being encoded into the
        // URL.
        if(userAlias == null || userAlias.length() == 0){
            userAlias = "星跃用户";
        }
        UserAlisName = userAlias;
        String summary ="";
        String shareURL ="";
        JSONObject obj = new JSONObject();
        try {
            // Each of the four parameters is a label and a value joined by "*" and URL-encoded as
            // UTF-8. State=0 marks sport and State=1 marks sleep.
            if (statType == 0){
                avgRunTime = sportStats[3].getSecondLineText();
    			totalDistance = sportStats[1].getSecondLineText();
    			totalCalorie = sportStats[2].getSecondLineText();
    			totalRunTime = sportStats[0].getSecondLineText();
                One = "One=" +
                        URLEncoder.encode("日均行走时长"+"*" + avgRunTime, "UTF-8");
                Two = "Two=" +
                        URLEncoder.encode("总距离"+"*" + totalDistance, "UTF-8");
                Three = "Three=" +
                        URLEncoder.encode("总消耗能量"+"*" + totalCalorie, "UTF-8");
                Four = "Four=" +
                        URLEncoder.encode("总运动时长"+"*" + totalRunTime, "UTF-8");
                shareURL = snsURL+"PlatType=Android&Mobile="+Mobile+"&UserAlisName="+URLEncoder.encode(UserAlisName,"UTF-8")+"&Date="+URLEncoder.encode(Date,"UTF-8")+"&State=0&"+One+"&"+Two+"&"+Three+"&"+Four;
                summary ="您"+secondLabelDate+"共行走"+totalDistance+"，消耗"+totalCalorie+"！";
            } else {
                avgSleepTime = sleepStats[0].getSecondLineText();
                avgDeepSleepTime = sleepStats[1].getSecondLineText();
                avgLightSleepTime = sleepStats[2].getSecondLineText();
                goodSleepDays = sleepStats[3].getSecondLineText();
                One = "One=" +
                        URLEncoder.encode("日均睡眠时间"+"*" + avgSleepTime, "UTF-8");
                Two = "Two=" +
                        URLEncoder.encode("日均深睡时间"+"*" + avgDeepSleepTime, "UTF-8");
                Three = "Three=" +
                        URLEncoder.encode("日均浅睡时间"+"*" + avgLightSleepTime, "UTF-8");
                Four = "Four=" +
                        URLEncoder.encode("睡眠良好天数"+"*" + goodSleepDays, "UTF-8");
                shareURL = snsURL+"PlatType=Android&Mobile="+Mobile+"&UserAlisName="+URLEncoder.encode(UserAlisName,"UTF-8")+"&Date="+URLEncoder.encode(Date,"UTF-8")+"&State=1&"+One+"&"+Two+"&"+Three+"&"+Four;
                // The sleep summary divides the summary's totals by 60.0 and formats them to two
                // decimals, so a value of 450 is shown as 7.50.
                DecimalFormat df = new DecimalFormat("######0.00");
                summary ="您"+secondLabelDate+"总睡眠"+ df.format(sleep.getTotalSleep()/60.0)+"小时，深睡眠共"+df.format(sleep.getDeepSleep()/60.0)+"小时！";
            }
            // Both platform entries share the URL and the image path. The first keeps a fixed
            // title with the summary as its text, and the second uses the summary itself as its
            // title.
            obj.put("Wechat", new JSONObject()
                            .put("snsTitle","星跃手环 运动 支付 信用")
                            .put("snsText", summary)
                            .put("snsURL", shareURL)
                            .put("snsImagePath",snsImagePath)
            );
            obj.put("WechatMoments", new JSONObject()
                            .put("snsTitle",summary)
                            .put("snsURL",shareURL)
                            .put("snsImagePath",snsImagePath)
            );

            Intent shareIntent = new Intent(this, SNSActivity.class);
            shareIntent.putExtra("snsPlatform", obj.toString());
            startActivity(shareIntent);


        }catch (Exception e){
            // Any exception from encoding, building the JSON or reading the stat views ends up
            // here, so the share screen does not open.
            e.getMessage();
            LogUtil.log();
        }
    }

	/**
	 * 设置运动、睡眠统计信息
	 * 
	 * @param type
	 *            统计类型
	 */
	private void updateStats(int type, String[] statString) {

		// The id arrays line up by index with sleepStats and sportStats, and statString has to be
		// at least as long as the array in use (4 or 9).
		int[] sleepIds = { R.id.averageSleepText, R.id.averageDeepSleepText,
				R.id.averageLightSleepText, R.id.goodSleepDayText };
		int[] sportIds = { R.id.totalRunTimeText, R.id.totalDistanceText,
				R.id.totalCalorieText, R.id.averageRunTimeText,
				R.id.averageWalkDistanceText, R.id.averageWalkCalorieText,
				R.id.averageRunRunTimeText, R.id.averageRunDistanceText,
				R.id.averageRunCalorieText };

		Typeface face = Typeface.createFromAsset(this.getAssets(),
				"fonts/AvenirNextLTPro-Regular.ttf");
		String dayText = getString(R.string.home_daily);

		if (type == stateOne) {
			sportStatsLayout.setVisibility(View.GONE);
			sleepStatsLayout.setVisibility(View.VISIBLE);
			// The array is created anew on every call, so each view is looked up again by id.
			sleepStats = new TwoLineTextView[4];
			for (int i = 0; i < 4; i++) {
				if (sleepStats[i] == null) {
					sleepStats[i] = (TwoLineTextView) findViewById(sleepIds[i]);
				}
				// The first three sleep labels get the daily prefix. The contains check stops the
				// prefix from being added twice when the same view is filled by a later load.
				if (i <= 2) {
					if (!sleepStats[i].getFirstLineText().contains(dayText)) sleepStats[i].setFirstLineText(dayText + sleepStats[i].getFirstLineText());
				}
				if (i == 3){
					sleepStats[i].setSecondLineText(getString(R.string.sport_week_activity_text_1));
				}
				// This line replaces the placeholder text that was set just above for index 3.
				sleepStats[i].setSecondLineText(statString[i]);
				sleepStats[i].getSecondLineView().setTypeface(face);
			}
		}
		//运动
		if (type == defaultState) {
			sportStatsLayout.setVisibility(View.VISIBLE);
			sleepStatsLayout.setVisibility(View.GONE);
			// For sport only indexes 3 to 8, the daily walk and run figures, get the daily prefix,
			// while the totals at 0 to 2 keep their labels.
			sportStats = new TwoLineTextView[9];
			for (int i = 0; i < 9; i++) {
				if (sportStats[i] == null) {
					sportStats[i] = (TwoLineTextView) findViewById(sportIds[i]);
				}
				if (i > 2) {
					if (!sportStats[i].getFirstLineText().contains(dayText)) sportStats[i].setFirstLineText(dayText + sportStats[i].getFirstLineText());
				}
				sportStats[i].setSecondLineText(statString[i]);
				sportStats[i].getSecondLineView().setTypeface(face);
			}
		}
	}
	
	/**
	 * 加载相应统计数据
	 * 
	 * @param statType：统计类型
	 * @param dateType：时间类型
	 * @param dateOffset：时间偏移量
	 */
	final void loadData(final int statType, final int dateType,
			final int dateOffset) {
		// Runs on a new thread per call, so overlapping clicks can start concurrent loads, each
		// writing the shared fields. The parameters are copies of the fields taken at call time.
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();

				// The device id has to be resolved before the sleep branch, because both sleep
				// queries take it.
				loadDeviceId();
				switch (statType) {
				case 0:
					getApplicationContext();
					ArrayList records = HealthDataManager.getSportRecordsByRange(
							user.getUserId(), dateType, dateOffset);
					// dayCount comes from the real count of the last record. If there are no
					// records it keeps its previous value.
					if (records != null && records.size() > 0) {
						dayCount = ((Sport) records.get(records.size() - 1))
								.getRealCount();
					}
					getApplicationContext();
					sport = HealthDataManager.getSportPeriodSummary(
                            user.getUserId(), dateType,
							dateOffset);
					// The message code matches statType, which lets the handler choose the sport
					// or sleep bar builder. The raw records go along as the payload.
					msg.what = 0;
					msg.obj = records;
					handler.sendMessage(msg);
					break;
				case 1:
					ArrayList records2 = HealthDataManager
							.getSleepRecordsByRange(
                                    user.getUserId(), deviceId, dateType,
									dateOffset);
					if (records2 != null && records2.size() > 0) {
						dayCount = ((Sleep) records2.get(records2.size() - 1))
								.getRealCount();
					}
					sleep = HealthDataManager.getSleepPeriodSummary(
                            user.getUserId(), deviceId, dateType,
							dateOffset);
					msg.what = 1;
					msg.obj = records2;
					handler.sendMessage(msg);
					break;

				}
			}
		}).start();
	}

	/**
	 * 计算统计数据（用于显示统计信息）
	 * 
	 * @param type：数据类型
	 */
	private void computeStats(final int type) {
		// Turns the stored summary into display strings on a worker thread and posts them as
		// message 2. It returns without posting when the summary is null, which leaves the
		// previous figures on screen.
		new Thread(new Runnable() {
			public void run() {
				HealthDataManager.getInstance();
				String dataStats[];
				if (0 == type) {
					if (sport == null)
						return;
					dataStats = new String[9];
					// Raising 0 to 1 prevents a division by zero in every daily average below.
					if (dayCount == 0)
						dayCount = 1;
					int totalCount, walkCount, runCount;
					double totalDistance, walkDistance, runDistance;
					// If calorie or distance is zero, the totals are rebuilt from the run and walk
					// parts through queryCount, and walkCount is whatever is left after runCount.
					if (sport.getCalorie() == 0 || sport.getDistance() == 0) {
						totalCount = queryCount(sport.getRunCount(),
								sport.getWalkCount());
						totalDistance = (sport.getWalkDistance() + sport
								.getRunDistance());
						runCount = queryCount(sport.getRunCount(), 0);
						walkCount = totalCount - runCount;
						walkDistance = (totalDistance - sport.getRunDistance());
						runDistance = sport.getRunDistance();
					} else {
						// Here totalCount holds the calorie value. Distance is split between
						// walking and running so that neither part can go over the total distance.
						totalCount = (int) sport.getCalorie();
						totalDistance = sport.getDistance();
						if (sport.getWalkDistance() > sport.getRunDistance()) {
							if (sport.getWalkDistance() > totalDistance) {
								runDistance = 0;
								walkDistance = totalDistance;
							} else {
								if (sport.getRunCount() == 0
										|| (sport.getRunTime() == 0))
									walkDistance = totalDistance;
								else {
									walkDistance = sport.getWalkDistance();
								}
								runDistance = (totalDistance - walkDistance);
							}
						} else {
							if (sport.getRunDistance() > totalDistance) {
								runDistance = totalDistance;
								walkDistance = 0;
							} else {
								if (sport.getWalkCount() == 0
										|| (sport.getWalkTime() == 0))
									runDistance = totalDistance;
								else {
									runDistance = sport.getRunDistance();
								}
								walkDistance = (totalDistance - runDistance);
							}
						}
						// The calories are split in proportion to walk distance. Because this
						// branch runs only when distance is nonzero, the ratio is defined.
						// Example: 300 calories, 5000 total and 4000 walked gives walkCount
						// (int)(300*0.8)=240 and runCount 60.
						walkCount = (int) ((totalCount) * (walkDistance / totalDistance));
						runCount = totalCount - walkCount;
					}
					dataStats[0] = HealthDataManager.formatDuration((sport
							.getRunTime() + sport.getWalkTime()));
					// Distances are divided by 1000 and rounded to two places. With the example
					// above over 7 days, the daily walk distance is 4/7, shown as 0.57.
					dataStats[1] = roundToTwoDecimals(totalDistance / 1000)
							+ "公里";
					dataStats[2] = (totalCount) + "千卡";

					dataStats[3] = HealthDataManager.formatDuration((sport
							.getWalkTime() / dayCount));
					dataStats[4] = roundToTwoDecimals((walkDistance / 1000)
							/ dayCount)
							+ "公里";
					// Integer division truncates the daily calorie figure, so 240 over 7 days
					// shows 34.
					dataStats[5] = (walkCount / dayCount) + "千卡";

					dataStats[6] = HealthDataManager.formatDuration((sport
							.getRunTime() / dayCount));
					dataStats[7] = roundToTwoDecimals((runDistance / 1000)
							/ dayCount)
							+ "公里";
					dataStats[8] = (runCount / dayCount) + "千卡";

					Message msg = new Message();
					msg.what = 2;
					msg.obj = dataStats;

					handler.sendMessage(msg);

				} else if (1 == type) {
					if (sleep == null)
						return;
					dataStats = new String[4];
					if (dayCount == 0)
						dayCount = 1;

					dataStats[0] = HealthDataManager.formatDuration(sleep
							.getTotalSleep() / dayCount);
					dataStats[1] = HealthDataManager.formatDuration(sleep
							.getDeepSleep() / dayCount);
					dataStats[2] = HealthDataManager.formatDuration(sleep
							.getShallowSleep() / dayCount);

					// The good-sleep day count is fetched separately with the same user, device,
					// period type and offset that were used for the summary.
					dataStats[3] = HealthDataManager.countGoodSleepDays(
                            user.getUserId(), deviceId, dateType,
							dateOffset)
							+ "天";

					Message msg = new Message();
					msg.what = 2;
					msg.obj = dataStats;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Hands both counts to the data manager's getDeviceMetric and returns its result unchanged.
	 */
	static int queryCount(int runCount, int walkCount) {
		HealthDataManager.getInstance();
		int dayCount = HealthDataManager.getDeviceMetric(runCount, walkCount);
		return dayCount;
	}

	/**
	 * Rounds half-up to two places on the exact binary value of the double, for example 0.5714
	 * becomes 0.57.
	 */
	static double roundToTwoDecimals(double val) {

		return new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}

	/**
	 * 更新图表视图
	 * 
	 * @param barData
	 *            图表数据集合
	 */
	private void updateChart(ArrayList barData) {

		// A null or empty bar list returns early, keeping the old chart and the old date label.
		if (barData == null || barData.size() <= 0)
			return;
		barGraph.clearBars();
		chartData = barData;
		Resources res = getResources();
		barGraph.setValueTextColor(res.getColor(R.color.health_week_back_color));
		barGraph.setBars(barData);
		barGraph.setOnClickListener(this);
		HashMap<Integer, Double> monthrange = new HashMap<Integer, Double>();
		String barLabel = "";
		// At offset 0 the label is the this-week or this-month text. Otherwise it is built from
		// the range dates: for weeks the two day-of-month values ("dd-dd"), for months the month
		// number.
		if (dateOffset == 0) {
			if (dateType == 1)
				barLabel = getString(R.string.base_info_health_this_week);
			else if (dateType == 2)
				barLabel = getString(R.string.base_info_health_this_month);
		} else {
			if (dateType == 1) {
				HealthDataManager.getInstance();
				// The week range takes the offset as it is, and its START_DATE and END_DATE are
				// stored for share to use.
				HashMap weekRange = HealthDataManager.getWeekRange(dateOffset);
				startDate = (String) weekRange
						.get("START_DATE");
				endDate = (String) weekRange.get("END_DATE");
				barLabel = startDate.substring(8, 10) + "-"
						+ endDate.substring(8, 10);
			} else if (dateType == 2) {
				HealthDataManager.getInstance();
				// The month range is given the negated offset, and only START_DATE is stored.
				HashMap monthRange = HealthDataManager
						.getMonthRange(-dateOffset);
				startDate = (String) monthRange
						.get("START_DATE");
				barLabel = startDate.substring(5, 7) + "月";
			}
		}
		dateText.setText(barLabel);

	}

	/**
	 * 按键显隐设置，根据时间偏移决定
	 */
	final void updateNavButtons() {
		// The previous button appears only away from the current period, matching the lower bound
		// in onViewClick.
		if (dateOffset == 0) {
			prevButton.setVisibility(View.INVISIBLE);
		} else {
			prevButton.setVisibility(View.VISIBLE);
		}
		if (dateType == 1) {
			HealthDataManager.getInstance();
			HashMap weekRange = HealthDataManager
					.getWeekRange(dateOffset);
			startDate = (String) weekRange.get("START_DATE");
		} else if (dateType == 2) {
			HealthDataManager.getInstance();
			HashMap monthRange = HealthDataManager
					.getMonthRange(-dateOffset);
			startDate = (String) monthRange.get("START_DATE");
		}

		// The next button is hidden when isDateBeforeStart reports true for the start of the shown
		// period, which stops navigation into the past from going on indefinitely.
		if (isDateBeforeStart(user.getUserId(), startDate)) {
			nextButton.setVisibility(View.INVISIBLE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false only when an earliest sport date exists for the user and daysBetween from the
	 * given date to it is positive. Without stored sport data it returns true, so the next button
	 * is hidden.
	 */
	private static boolean isDateBeforeStart(String userId, String date) {
		LklPreferences.getInstance();
		String minDate = HealthSportDao.getInstance().getMinSportDate(userId);
		if (minDate != null) {
			long betweenDays = DateUtil.daysBetween(date, minDate, "yyyy-MM-dd");
			if (betweenDays > 0L)
				return false;
		}
		return true;
	}

	/**
	 * This handler is created while the activity is being constructed, so it is bound to the main
	 * thread's looper and every view update below happens there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int dateType2;
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ArrayList barData = (ArrayList) msg.obj;
				// The sport bar builder receives 0 for weeks and 3 for months, while the sleep bar
				// builder always receives 0.
				dateType2 = 0;
				if (dateType == 2) {
					dateType2 = 3;
				}
				updateChart(dataManager.buildSportBars(getApplicationContext(),
						dateType2, barData));
				// Stats are computed after the chart update, using the summary that the same
				// loadData run stored just before it sent this message.
				computeStats(statType);

				updateNavButtons();
				break;
			case 1:
				ArrayList barData2 = (ArrayList) msg.obj;
				updateChart(dataManager.buildSleepBars(
						0, barData2));
				computeStats(statType);
				updateNavButtons();
				break;
			case 2:
				String[] statString = (String[]) msg.obj;
				// A null payload is skipped. Otherwise the strings go to the layout that matches
				// the current statType.
				if (statString != null)
					updateStats(statType, statString);
				break;
			}
		}
	};
}
