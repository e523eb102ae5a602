/*
 * Shows sport or sleep statistics for a day, week or month range as a scrollable bar graph with a
 * block of text values underneath. initContent wires the views and, after 750 ms, calls
 * loadStatistics, which queries HealthDataManager on a new thread and posts the list to handler.
 * On the main thread, handler turns the list into bars and passes them to showBars. showBars later
 * selects the third-from-last bar and calls loadStatTexts. loadStatTexts computes the strings on
 * another thread and posts them back for showStatTexts. periodType, dataType, offset, the loaded
 * lists, bars and selectedIndex are fields shared by these steps and by the worker threads.
 */
package com.fenvetix.cardwatch.activity.home;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.common.HealthDataManager;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.BaseActionBarActivity;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.TwoLineTextView;
import com.fenvetix.ui.module.holographlibrary.Bar;
import com.fenvetix.ui.module.holographlibrary.BarGraph;

import java.math.BigDecimal;
import java.util.ArrayList;

public class StatisticActivity extends BaseActionBarActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, BarGraph.OnBarEventListener {

	/** 内容区 */
	private LinearLayout contentLayout;
	/** 运动 */
	private LinearLayout sportStatsLayout;
	/** 睡眠 */
	private LinearLayout sleepStatsLayout;
	
	/** 	日（0）/周（1）/月(2) */
	int periodType = 0; // 日，周，月
	/** 数据类型  运动（0） ／睡眠（1）*/
	int dataType = 0;

	/**
	 * Filled in the order of the SPORT_STATS_ITEM_IDS array in showStatTexts, so index j shows
	 * texts[j]; the array is rebuilt on every call there.
	 */
	private TwoLineTextView[] sportStatViews;
	private TwoLineTextView[] sleepStatViews;

	/** 柱状图 */
	BarGraph barGraph;
	/**
	 * Raw list of Bar objects now drawn; it is created in the delayed start-up run and replaced by
	 * showBars only with a non-empty list, and onScrolled indexes into it.
	 */
	ArrayList bars;

	/**
	 * user, healthDataManager and deviceSn are filled lazily on the loader thread and fetched
	 * again there when still null or empty.
	 */
	User user;
	HealthDataManager healthDataManager;
	String deviceSn;
	
	
	private RadioGroup periodGroup;
	/**
	 * new BigDecimal(double) takes the exact binary value before rounding half-up to two places,
	 * e.g. 3456 / 1000 = 3.456 gives 3.46.
	 */
	private static double roundTwoDecimals(double d) {
        BigDecimal bd = new BigDecimal(d);
        BigDecimal bd2 = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd2.doubleValue();
    }
	
	/**
	 * Prefers the serial of the default device from DeviceDao and otherwise uses the stored
	 * "defaultDeviceSN" preference; loadStatistics falls back to the device id when both give an
	 * empty value.
	 */
	final void loadDeviceSn()
    {
        Device defaultDevice = DeviceDao.getInstance().getDefaultDevice();
        if (defaultDevice != null)
        {
            deviceSn = defaultDevice.getSn();
        }
        else
        {
            deviceSn = LklPreferences.getInstance().getString("defaultDeviceSN");
        }
    }
	/**
	 * 根据当前选中的 水平选择器传入的值来选取对应的数据范围（日/周/月）
	 * */
	private void selectPeriod(int checkid) {
		// Each known radio id sets the period and resets offset to 0, so a new period starts at
		// the current range; an unknown id leaves both fields unchanged.
		switch (checkid) {
		case R.id.rb_day:
			periodType = 0;
			offset = 0;
			break;
		case R.id.rb_week:
			periodType = 1;
			offset = 0;
			break;
		case R.id.rb_month:
			periodType = 2;
			offset = 0;
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the period group changes the range, but any group change reloads with the current
		// dataType, periodType and offset fields.
		if (group == periodGroup) {
			selectPeriod(checkedId);
		}

		loadStatistics(dataType, periodType, offset);
	}

	private Resources resources;
	/**
	 * Message what codes that tell handler whether a sport list, a sleep list or the stat strings
	 * arrived.
	 */
	private final int MSG_SPORT_LOADED = 80;
	private final int MSG_SLEEP_LOADED = 81;
	private final int MSG_STAT_TEXTS = 82;

	/**
	 * Last loaded lists, indexed with the same positions as the bars; selectedIndex is the entry
	 * onSelectClick reads, and handler keeps the previous list when a load posts null.
	 */
	ArrayList sportList = null;
	ArrayList sleepList = null;
	int selectedIndex = 0;
	int offset=0;
	@Override
	protected final void initContent(Bundle bundle) {
		setContentView(R.layout.activity_statistic);
		hideNavigationBar();
		user = ApplicationEx.getInstance().getSession().getUser();
		resources = ApplicationEx.getInstance().getResources();

		ImageView back = (ImageView) findViewById(R.id.img_back);
		TextView actionText = (TextView) findViewById(R.id.tv_action);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		periodGroup = (RadioGroup) findViewById(R.id.rb_statictic_period);
		barGraph = (BarGraph) findViewById(R.id.bar_graph);
		sportStatsLayout = (LinearLayout) findViewById(R.id.statictic_sport_stats_layout);
		sleepStatsLayout = (LinearLayout) findViewById(R.id.statictic_sleep_stats_layout);
		TextView titleTV = (TextView) findViewById(R.id.tv_title);
		titleTV.setText(R.string.statistic);

		periodGroup.setOnCheckedChangeListener(this);
		back.setOnClickListener(this);
		actionText.setOnClickListener(this);
		
		barGraph.setOnBarEventListener(this);
		// The action text is hidden, and the sleep block starts hidden because dataType starts at
		// 0 (sport).
		actionText.setVisibility(View.GONE);// 不显示
		sleepStatsLayout.setVisibility(View.GONE);
		healthDataManager = HealthDataManager.getInstance();
		// The first load runs 750 ms later on the main looper, and the bar list is created there
		// just before it.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				bars = new ArrayList<Bar>();
				loadStatistics(dataType, periodType, offset);

			}
		}, 750);
	}

	@Override
	public void onClick(View view) {
		// Only the back image is handled; the bar graph also registers this listener, but its
		// clicks fall through the switch.
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			break;

		}
	}

	@Override
	public final void onSelectClick() {

		// Passes the period and data type and, once a list has loaded, the date of the selected
		// entry; the day view opens SportDay, while week and month both open SportWeek.
		Intent intent = new Intent();
		intent.putExtra("dateType", periodType);
		intent.putExtra("type", dataType);
		if (dataType == 0) {
			if (sportList != null) {
				Sport sport = (Sport) sportList.get(selectedIndex);
				intent.putExtra("date", sport.getDate());
			}
		} else if (dataType == 1) {
			if (sleepList != null) {
				Sleep sleep = (Sleep) sleepList.get(selectedIndex);
				intent.putExtra("date", sleep.getDate());
			}
		}

		if (periodType == 0) {
			BusinessLauncher.getInstance().launch(".activity.home.SportDay", intent);
			
		} else {
			BusinessLauncher.getInstance().launch(".activity.home.SportWeek", intent);
		}
	}

	/**
	 * 点击柱状图
	 * */
	@Override
	public final void onScrolled(int position) {

		// -1 means nothing is selected, and an empty bar list has nothing to select.
		if (position == -1 || bars.size() <= 0) {
			return;
		}

		// The graph reports one less than the bar to select, so bar position + 1 is chosen; with
		// 10 bars, position 8 selects bar 9 and position 9 is ignored.
		if (position < (bars.size() - 1)) {
			this.barGraph.setSelectText(((Bar) bars.get(position + 1)).getLabel());
			loadStatTexts(dataType, position + 1);
			selectedIndex = position + 1;
		}
	}

	/**
	 * 加载统计数据
	 * 
	 * @param statType
	 *            数据类型 运动／睡眠
	 * @param periodType
	 *            选择器所指的 日，周，月
	 * */
	final void loadStatistics(final int statType, final int periodType,
			final int offset) {

		// Each call starts its own thread; the parameters are captured at call time, while user,
		// deviceSn and healthDataManager are fields written from this thread.
		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadDeviceSn();
                if (StringUtil.isEmpty(deviceSn))
                {
                    deviceSn = DeviceUtil.getDeviceId(getApplicationContext());
                }
				if (user == null) {
					user = ApplicationEx.getInstance().getSession().getUser();
				}

				if (healthDataManager == null) {
					healthDataManager = HealthDataManager.getInstance();
				}
	            
				// With no session user nothing is posted, so the graph keeps its previous
				// contents.
				if (user != null && healthDataManager != null) {
					
					Message msg = new Message();

					switch (statType) {
					case 0: // 运动
						ArrayList sportList = new ArrayList();

						// The day view loads per-day records, while week and month load summaries
						// chosen by periodType; the event name records which view was opened.
						if (periodType == 0) { // 日
							StatisticManager.getInstance();
				            StatisticManager.onEvent("SportDay");
							sportList = HealthDataManager.getSportMonthRecords(user.getUserId(), deviceSn, offset);
						} else if (periodType == 1) { // 周
							StatisticManager.getInstance();
				            StatisticManager.onEvent("SportWeek");
							sportList = HealthDataManager.getSportSummaries(user.getUserId(), deviceSn,
									periodType, offset);
						} else if (periodType == 2) { // 月
							StatisticManager.getInstance();
				            StatisticManager.onEvent("SportMonth");
							sportList = HealthDataManager.getSportSummaries(user.getUserId(), deviceSn,
									periodType, offset);
						}

						// The result goes through handler so that bars and views are touched only
						// on the main thread.
						msg.what = MSG_SPORT_LOADED;
						msg.obj = sportList;
						handler.sendMessage(msg);
						break;
					case 1: // 睡眠
						// Stays null for a periodType other than 0–2, and handler then keeps the
						// previous sleepList.
						ArrayList sleepList = null;
						
						if (periodType == 0) { // 日
							StatisticManager.getInstance();
				            StatisticManager.onEvent("SleepDay");
							sleepList = HealthDataManager.getSleepMonthRecords(
									user.getUserId(), deviceSn, offset);
						} else if (periodType == 1) { // 周
							StatisticManager.getInstance();
				            StatisticManager.onEvent("SleepWeek");
							sleepList = HealthDataManager.getSleepSummaries(user.getUserId(), deviceSn, periodType, offset);
						} else if (periodType == 2) { // 月
							StatisticManager.getInstance();
				            StatisticManager.onEvent("SleepMonth");
							sleepList = HealthDataManager.getSleepSummaries(user.getUserId(), deviceSn, periodType, offset);
						}

						msg.what = MSG_SLEEP_LOADED;
						msg.obj = sleepList;
						handler.sendMessage(msg);
						break;
					}
				}
			}
		});
		loadThread.start();
	}

	/**
	 * Built at field initialisation on the main thread, so handleMessage runs on the UI looper.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SPORT_LOADED:

				if (msg.obj != null) {
					sportList = (ArrayList) msg.obj;
				}
				if (healthDataManager == null) {
					healthDataManager = HealthDataManager.getInstance();
				}
				// Bars are built from the stored list with the current periodType field.
				ArrayList sportBars = healthDataManager.buildSportBars(getBaseContext(),
						periodType, sportList);
				showBars(0, sportBars);
				// Fills the texts for index 4 right away, clamped in loadStatTexts: a 6-entry list
				// gives index 3; showBars selects the third-from-last entry again after 500 ms.
				loadStatTexts(dataType, 4);
				break;

			case MSG_SLEEP_LOADED:
				if (msg.obj != null) {
					sleepList = (ArrayList) msg.obj;
				}
				if (healthDataManager == null) {
					healthDataManager = HealthDataManager.getInstance();
				}
				ArrayList sleepBars = healthDataManager
						.buildSleepBars(periodType, sleepList);
				showBars(1, sleepBars);
				loadStatTexts(dataType, 4);
				break;

			case MSG_STAT_TEXTS:

				// Any exception thrown while filling the views is caught and logged, so a
				// too-short text array does not crash the screen.
				final String[] texts = (String[]) msg.obj;
				if (texts != null) {
					try {
						showStatTexts(dataType, texts);
					} catch (Exception e) {
						e.getMessage();
						LogUtil.log();
					}
				}
				break;
			}
		}
	};

	/**
	 * 展示柱状图下地文字
	 * */
	private void showStatTexts(int dataType, String[] texts) {
		// Item and label arrays share their order with the texts array built in loadStatTexts:
		// totals first, then walk, then run for sport; total, deep, shallow and a fourth value for
		// sleep.
		int[] SPORT_STATS_ITEM_IDS = {
			R.id.sport_stat_sport_duration, R.id.sport_stat_sport_distance,
			R.id.sport_stat_sport_calorie, R.id.sport_stat_walk_duration,
			R.id.sport_stat_walk_distance, R.id.sport_stat_walk_calorie,
			R.id.sport_stat_run_duration, R.id.sport_stat_run_distance,
			R.id.sport_stat_run_calorie
		};

        int[] SLEEP_STATS_ITEM_IDS = {
			R.id.sleep_stat_total, R.id.sleep_stat_deep, R.id.sleep_stat_good,
			R.id.sleep_stat_bad
		};
        int[] SPORT_STATS_LABEL_IDS = {
			R.string.sport_stat_sport_duration_label, R.string.sport_stat_sport_distance_label,
			R.string.sport_stat_sport_calorie_label, R.string.sport_stat_walk_duration_label,
			R.string.sport_stat_walk_distance_label, R.string.sport_stat_walk_calorie_label,
			R.string.sport_stat_run_duration_label, R.string.sport_stat_run_distance_label,
			R.string.sport_stat_run_calorie_label
		};
        int[] SLEEP_STATS_LABEL_IDS = {
			R.string.sleep_stat_total_label, R.string.sleep_stat_deep_label,
			R.string.sleep_stat_good_label, R.string.sleep_stat_bad_label
		};
        // For week and month the labels get this date prefix; for the day view it is empty.
        String dateLabelPre = resources.getString(R.string.statistic_sleep_stat_date);
        
        if (periodType == 0) {
			dateLabelPre = "";
		}
        
        // 修改当前自定义TextView的字体样式
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextLTPro-Regular.ttf");
        
        if (dataType == 1) {
			sportStatsLayout.setVisibility(View.GONE);
			sleepStatsLayout.setVisibility(View.VISIBLE);
			// The array is new on each call, so every slot is null and each view is looked up
			// again.
			sleepStatViews = new TwoLineTextView[4];
			for (int i = 0; i < 4; i++) {
				if (sleepStatViews[i] == null) {
					sleepStatViews[i] = ((TwoLineTextView) findViewById(SLEEP_STATS_ITEM_IDS[i]));
				}

				// The first three sleep labels gain the prefix in week and month views; the fourth
				// switches to the good-days label there.
				if (i <= 2) {
					if (periodType == 0) {
						sleepStatViews[i].setFirstLineTextResource(SLEEP_STATS_LABEL_IDS[i]);
					} else {
						sleepStatViews[i].setFirstLineText(dateLabelPre
								+ getString(SLEEP_STATS_LABEL_IDS[i]));
					}
				} else if (i == 3) {
					if (periodType == 0) {
						sleepStatViews[i]
								.setFirstLineTextResource(SLEEP_STATS_LABEL_IDS[3]);
					} else {
						sleepStatViews[i]
								.setFirstLineTextResource(R.string.sleep_stat_good_days_label);
					}
				}
				// texts must have at least four entries here and at least nine in the sport loop.
				sleepStatViews[i].setSecondLineText(texts[i]);
				sleepStatViews[i].getSecondLineView().setTypeface(typeFace);
			}
		} else if (dataType == 0) {
			sportStatsLayout.setVisibility(View.VISIBLE);
			sleepStatsLayout.setVisibility(View.GONE);
			sportStatViews = new TwoLineTextView[9];
			for (int j = 0; j < 9; j++) {
				if (sportStatViews[j] == null) {
					sportStatViews[j] = ((TwoLineTextView) findViewById(SPORT_STATS_ITEM_IDS[j]));
				}

				// The first three sport labels (totals) keep their layout text; only the walk and
				// run labels change with the period.
				if (j > 2) {
					if (periodType == 0) {
						sportStatViews[j].setFirstLineTextResource(SPORT_STATS_LABEL_IDS[j]);
					} else {
						sportStatViews[j].setFirstLineText(dateLabelPre
								+ getString(SPORT_STATS_LABEL_IDS[j]));
					}
				}
				sportStatViews[j].setSecondLineText(texts[j]);
				sportStatViews[j].getSecondLineView().setTypeface(typeFace);
			}
		}
	}

   
    /**
     * Runs on a new thread and reads sportList or sleepList as last stored by handler; the strings
     * are posted back as MSG_STAT_TEXTS.
     */
    final void loadStatTexts(final int dataType, final int position) {
        
        Thread loadThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HealthDataManager healthEntityMgr = HealthDataManager.getInstance();

                if (dataType == 0)
                {
                    if (sportList != null)
                    {
                        // Caps the index at size − 3, e.g. size 10 and position 9 give 7; a list
                        // with fewer than 3 entries gives a negative index and nothing is sent.
                        int validPos = position > sportList.size() - 3 ? sportList
                                .size() - 3 : position;

                        if (validPos >= 0)
                        {
                            Sport sport = (Sport) sportList.get(validPos);
                            String[] texts = new String[9];
                            int calorieInt = 0;
                            int runCalorie = 0;
                            int walkCalorie = 0;
                            double allDistance;
                            double runDistance = 0.0;
                            double walkDistance = 0.0;

                            // realCount divides the per-mode values below into averages; 0 is
                            // treated as 1 to avoid division by zero.
                            int realCount = sport.getRealCount();
                            if (realCount == 0) realCount = 1;

                            double allCalorie = sport.getCalorie();  // 总卡路里
                            allDistance = sport.getDistance();      // 总距离
                            
                            // When total calories or distance is missing, calories come from step
                            // counts, with running counted alone and walking taking the rest, and
                            // distance is the sum of run and walk distances.
                            if (allCalorie == 0  || allDistance == 0.0)
                            {
                                calorieInt = calcCalorie(sport.getRunCount(), sport.getWalkCount());
                                allDistance = sport.getRunDistance() + sport.getWalkDistance();
                                runCalorie = calcCalorie(sport.getRunCount(), 0);
                                walkCalorie = calorieInt - runCalorie;
                                walkDistance = allDistance - sport.getRunDistance();
                                runDistance = sport.getRunDistance();
                            } else {
                                // Otherwise the reported total is split by distance, led by
                                // whichever mode has more distance (ties go to the run branch);
                                // e.g. total 5000, walk 3000, run 1000 with runs recorded gives
                                // walk 3000, run 2000, and 300 calories give walk 180, run 120.
                                calorieInt = (int) allCalorie;
                                if(sport.getWalkDistance()>sport.getRunDistance()){
                                    // A walk distance above the total is capped: all of the
                                    // distance and all of the calories go to walking.
                                    if(sport.getWalkDistance()>allDistance){
                                        walkDistance = allDistance;
                                        runDistance=0;
                                        walkCalorie = (int)(calorieInt*(walkDistance/allDistance));
                                        runCalorie=calorieInt-walkCalorie;
                                    }else{
                                        if(sport.getRunCount()==0||sport.getRunTime()==0){//跑步次数或时间为0时全部距离计为步行距离
                                            walkDistance =  allDistance;
                                        }else{
                                            walkDistance= sport.getWalkDistance();
                                        }
                                        runDistance = allDistance-walkDistance;
                                        walkCalorie = (int)(calorieInt*(walkDistance/allDistance));
                                        runCalorie=calorieInt-walkCalorie;
                                    }
                                }else{
                                    // Mirror of the walk branch: a run distance above the total
                                    // sends everything to running, since walkCalorie is then 0.
                                    if(sport.getRunDistance()>allDistance){
                                        runDistance = allDistance;
                                        walkDistance=0;
                                        walkCalorie = (int)(calorieInt*(walkDistance/allDistance));
                                        runCalorie=calorieInt-walkCalorie;
                                    }else{ 
                                        if(sport.getWalkCount()==0||sport.getWalkTime()==0){//步行次数或时间为0时全部距离计为跑步距离
                                            runDistance = allDistance;
                                        }else{
                                            runDistance =sport.getRunDistance();
                                        }
                                        walkDistance = allDistance-runDistance;
                                        walkCalorie = (int)(calorieInt*(walkDistance/allDistance));
                                        runCalorie=calorieInt-walkCalorie;
                                    }
                                }
                            }
                            
                            // The first three texts are totals; the walk and run values are
                            // divided by realCount with integer division for calories, e.g. 180 /
                            // 7 gives 25; distances are divided by 1000 for the 公里 label.
                            texts[0] = healthEntityMgr.formatDuration(sport.getRunTime() + sport.getWalkTime());
                            texts[1] = roundTwoDecimals(allDistance/1000) + "公里";
                            texts[2] = calorieInt + "千卡";
                            texts[3] = healthEntityMgr.formatDuration(sport.getWalkTime() / realCount);
                            texts[4] = roundTwoDecimals(walkDistance / 1000 / realCount) + "公里";
                            texts[5] = walkCalorie / realCount + "千卡";
                            texts[6] = healthEntityMgr.formatDuration(sport.getRunTime() / realCount);
                            texts[7] = roundTwoDecimals(runDistance / 1000 / realCount) + "公里";
                            texts[8] = runCalorie / realCount + "千卡";
                            Message msg = new Message();
                            msg.what = MSG_STAT_TEXTS;
                            msg.obj = texts;
                            handler.sendMessage(msg);
                        }
                    }
                } else if (1 == dataType)
                {
                    if (sleepList != null && sleepList != null)
                    {
                        // Same clamp as the sport branch. A sleep list with fewer than 3 entries
                        // gives a negative index and nothing is sent.
                        int validPos = position > sleepList.size() - 3 ? sleepList
                                .size() - 3 : position;
                        if (validPos < 0) return;
                        Sleep sleep = (Sleep) sleepList.get(validPos);

                        String[] texts = new String[4];
                        // As in the sport branch, realCount turns week and month sums into
                        // averages and is never 0 here.
                        int realCount = sleep.getRealCount();
                        if (realCount == 0) realCount = 1;

                        texts[0] = healthEntityMgr.formatDuration(sleep.getTotalSleep() / realCount);
                        texts[1] = healthEntityMgr.formatDuration(sleep.getDeepSleep() / realCount);
                        texts[2] = healthEntityMgr.formatDuration(sleep.getShallowSleep() / realCount);
                        // The fourth value is a quality word for the day view or a count of good
                        // days for week and month.
                        texts[3] = formatSleepStat(sleep, periodType);
                        Message msg = new Message();
                        msg.what = MSG_STAT_TEXTS;
                        msg.obj = texts;
                        handler.sendMessage(msg);
                    }
                }
            }
          });
        loadThread.start();
    }
    
    /**
     * Gives an empty string for a periodType outside 0–2 or for a week date without a slash; the
     * week and month queries run on the caller's loader thread.
     */
    private String formatSleepStat(Sleep sleep, final int periodType)
    {
        String stat = "";
        String partMonthType = "yyyy-MM-dd";

        HealthDataManager healthEntityMgr = HealthDataManager.getInstance();
        if (periodType == 0)
        {
            // Thresholds on deep sleep: 0 or less gives 未知, up to 60 gives 差, up to 120 gives 一般,
            // and more gives 好; e.g. 90 gives 一般.
            int deepSleep = sleep.getDeepSleep();
            if (deepSleep <= 0) {
				stat = "未知";
			} else if (deepSleep <= 60) { // smaller
			    stat = "差";
			} else if (deepSleep <= 120) { // normal
			    stat = "一般";
			} else { // good
			    stat = "好";
			}
        } else if (periodType == 1)
        {
            // The part after the slash is parsed as yyyy-MM-dd to find the week offset that is
            // passed to countGoodSleepDays.
            String date=sleep.getDate();
            if(date.contains("/")){
            int weekOffset = healthEntityMgr.getSundayWeekOffset(
                    date.split("/")[1],
                            partMonthType);
            stat = healthEntityMgr.countGoodSleepDays(user.getUserId(), deviceSn,periodType, weekOffset) + "天";
            }
        } else if (periodType == 2)
        {
            // The month date is turned into a month difference that serves as the query offset.
            int monthDiff = healthEntityMgr.getMonthDiff(sleep.getDate(), partMonthType);
            stat = healthEntityMgr.countGoodSleepDays(user.getUserId(), deviceSn,periodType,  monthDiff) + "天";
        }
        return stat;
    }

    /**
     * Delegates to HealthDataManager.getDeviceMetric; calling it with a walk count of 0 gives the
     * running share.
     */
    static int calcCalorie(int runCount, int walkCount)
    {
        HealthDataManager healthEntityMgr = HealthDataManager.getInstance();
        return healthEntityMgr.getDeviceMetric(runCount, walkCount);
    }

	/**
	 * 显示柱状图
	 * */
	@SuppressWarnings({ "unchecked", "unused" })
	private void showBars(final int dataType, final ArrayList bars) {

		// A null or empty result leaves the current graph in place.
		if (bars == null || bars.size() <= 0) {
			return;
		}
		barGraph.clearBars();
		// Stored so that onScrolled and the delayed selection index the same list the graph draws.
		this.bars = bars;
		// The label of bar 4 shows first, which matches the immediate loadStatTexts call with
		// position 4 in handler.
		if (bars.size() > 4) {
			barGraph.setSelectText(((Bar) bars.get(4)).getLabel());
		}
		if (dataType == 0) {
			barGraph.setSelectImage(R.drawable.sport_point_img);
		} else if (1 == dataType) {
			barGraph.setSelectImage(R.drawable.sleep_point_day);
		}
		barGraph.setValueTextColor(resources.getColor(R.color.color_856fee));
		barGraph.setBars(bars);
		barGraph.enableSelect();
		barGraph.setOnClickListener(this);
		// After 500 ms the graph scrolls to the third-from-last bar, shows its label, loads its
		// texts and records it for onSelectClick; with 10 bars that is index 7, and with fewer
		// than 3 bars this step is skipped.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (bars.size() < 3) return;
				barGraph.scrollToItem(bars.size() - 3);
				barGraph.setSelectText(((Bar) bars.get(bars.size() - 3)).getLabel());
				loadStatTexts(dataType, bars.size() - 3);
				selectedIndex = bars.size() - 3;
			}
		}, 500);

	}
}
