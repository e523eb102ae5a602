/*
 * Shows one day's steps, distance, calorie and active time above a bar chart with one bar per list
 * entry. initViews reads the "type" and "date" extras, then a runnable posted with a delay
 * measures the layout and starts two worker threads. Each thread posts a Message to the shared
 * handler: what=1 carries one Sport for the totals, and what=0 carries a list for the chart and
 * the two arrow buttons. dayOffset is shared state read by the loaders, chart label, arrows and
 * share text, and the arrow clicks change it before reloading. Sharing builds a query string and a
 * percentage from the cached totals and opens SNSActivity.
 */
package com.fenvetix.cardwatch.activity.home;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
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
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.dao.HealthSportDao;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.platform.wxapi.SNSActivity;
import com.fenvetix.ui.common.Dimension;
import com.fenvetix.ui.common.ViewUtil;
import com.fenvetix.ui.component.BarChartViewSport;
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
 * Sport statistics from db
 */
public class NewSportDayActivity extends AppBaseActivity {
	private TextView titleText;
	private LinearLayout statisticsLayout;
	private TextView hoursText, minutesText;
	private TextView stepCountText;
	private TextView calorieText;
	private TextView distanceText;
	/**
	 * 日期
	 */
	TextView dateText;
	/**
	 * 柱形图
	 */
	BarChartViewSport barChart;
	LinearLayout chartContainer;
	ImageView prevDayButton, nextDayButton;
	LinearLayout bottomLayout;

	User user;
	String intentDate;
	private HealthDataManager healthDataManager;
	/**
	 * Values of the "type" extra. Only typeDay starts loading and fills the totals; typeWeek only
	 * shifts which bar index counts as an hour in drawBars.
	 */
	private final int typeDay = 0;
	private final int typeWeek = 1;
	Typeface typeface;
	int type;
	String dateLabel = "";
	String userName = "";
	String lastText = "";
	private int cardHeight;
	int chartHeight;
	/**
	 * Days back from today, where 0 means today. drawBars and isDateSynced turn it into a date by
	 * adding -dayOffset days to today's yyyy-MM-dd. Worker threads read it, and the arrow clicks
	 * change it on the UI thread.
	 */
	int dayOffset = 0;
	private String extraText = "";
	String sportTimeText;
	/**
	 * Set by showSport and cacheSport and later read by shareSport. It is divided by 1000 for the
	 * kilometre figure, both on screen and in the share text.
	 */
	double walkDistance;
	int stepCount;
	double calorie;
	int bottomLayoutHeight;
	/**
	 * Refilled from scratch by every drawBars call and then passed to the chart.
	 */
	private ArrayList barList;

	@Override
	protected final void initContent(Bundle bundle) {
		setContentView(R.layout.new_sport_day_activity);
		initViews();
	}

	private void initViews() {
		ImageView backImage = (ImageView) findViewById(R.id.buttonLeft);
		final ImageView shareImage = (ImageView) findViewById(R.id.buttonRight);

		dateText = (TextView) findViewById(R.id.textSportDay);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("每日运动");
		nextDayButton = (ImageView) findViewById(R.id.nextDayButton);
		prevDayButton = (ImageView) findViewById(R.id.prevDayButton);
		barChart = (BarChartViewSport) findViewById(R.id.firstBarChart);
		chartContainer = (LinearLayout) findViewById(R.id.chartContainer);

		// 顶部统计信息
		statisticsLayout = (LinearLayout) findViewById(R.id.layoutStatistics);
		stepCountText = (TextView) findViewById(R.id.textSteps);
		calorieText = (TextView) findViewById(R.id.textCalorie);
		distanceText = (TextView) findViewById(R.id.textDistance);
		hoursText = (TextView) findViewById(R.id.textHour);
		minutesText = (TextView) findViewById(R.id.textMinute);
		// 底部卡路里距离统计
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

		hideNavigationBar();

		int size = 20;
		shareImage.setImageDrawable(getResources().getDrawable(
				R.drawable.new_sport_day_activity_image_1));
		shareImage.setVisibility(View.VISIBLE);
		prevDayButton.setVisibility(View.VISIBLE);
		ViewUtil.expandTouchArea(nextDayButton, size, size, size, size);
		ViewUtil.expandTouchArea(prevDayButton, size, size, size, size);

		// 设置点击监听事件
		backImage.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		nextDayButton.setOnClickListener(this);
		prevDayButton.setOnClickListener(this);
		// The key is used exactly as spelled. The moreInfo view appears and gets a click listener
		// only when the caller sets this boolean to true.
		if(getIntent().getBooleanExtra("showtatistics", false)){
			findViewById(R.id.moreInfo).setVisibility(View.VISIBLE);
			findViewById(R.id.moreInfo).setOnClickListener(this);
		}

		cardHeight = DimenUtil.dip2px(this, 155.0F);
		barList = new ArrayList();

		Calendar cal = Calendar.getInstance(Locale.getDefault());
		long time = System.currentTimeMillis();
		cal.setTimeInMillis(time);
		
		healthDataManager = HealthDataManager.getInstance();
		user = ApplicationEx.getInstance().getSession().getUser();
		if (getIntent() != null) {
			type = getIntent().getIntExtra("type", 0);
			intentDate = getIntent().getStringExtra("date");
			// A non-empty "date" in yyyy-MM-dd sets dayOffset to the negated DateUtil.daysBetween
			// result against today, so the screen opens on that day. Without it, dayOffset stays
			// 0.
			if (StringUtil.isNotEmpty(intentDate)) {
				long day = DateUtil.daysBetween(intentDate,
						DateUtil.formatDate(new Date(), "yyyy-MM-dd"),
						"yyyy-MM-dd");
				dayOffset = (int) -day;
			}
		}

		// In day mode the bottom layout is shown, a statistics event is logged, and a placeholder
		// date text is set until the delayed runnable replaces it.
		if (type == typeDay) {
			bottomLayout.setVisibility(View.VISIBLE);
			StatisticManager.getInstance();
			StatisticManager.onEvent("SportDay-1");
			dateText.setText(String.format("%s(%s)", getString(R.string.new_sport_day_activity_text_1),
					getString(R.string.new_sport_day_activity_text_2)));
		}

		// The 300 ms delay lets the layout run a measure pass before getMeasuredHeight is read;
		// before that pass, measured heights are 0.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				typeface = Typeface.createFromAsset(getAssets(),
						"fonts/AvenirNextLTPro-Regular.ttf");
				int screenSize = Dimension.getDisplayMetrics(NewSportDayActivity.this).heightPixels;
				int chartViewHeight = chartContainer.getMeasuredHeight();
				bottomLayoutHeight = bottomLayout.getMeasuredHeight();
				Rect rect = new Rect();
				Window window = NewSportDayActivity.this.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				int statusBarHeight = rect.top;
				// Worked example: a 1920 px screen, a 72 px status bar, a 600 px chart container
				// and a 300 px bottom layout give 1920 - 72 - 600 - 300 = 948.
				chartHeight = screenSize - statusBarHeight - chartViewHeight
						- bottomLayoutHeight;

				if (type == typeDay) {
					if (dayOffset == 0) {
						dateLabel = getString(R.string.new_sport_day_activity_text_3);
					} else {
						dateLabel = intentDate;
					}
					dateText.setText(dateLabel);
					// An empty Sport fills the totals with its default values until the what=1
					// message arrives.
					showSport(new Sport());
					cacheSport(new Sport());
				}
				// The two loaders run on separate threads, so their messages can reach the handler
				// in either order.
				loadSportList(user);
				loadSportSummary(user);
			}
		}, 300);

	}

	private void showSport(Object object) {
		if (type == typeDay) {
			Sport sport = (Sport) object;
			// Active time is run time plus walk time, split into hours and minutes by
			// setHourMinuteText.
			int duration = sport.getRunTime() + sport.getWalkTime();
			int walkCount = sport.getWalkCount();
			int count = sport.getRunCount() + walkCount;
			walkDistance = sport.getWalkDistance() + sport.getRunDistance();
			double calorieFromDB = sport.getCalorie();
			double distanceFromDB = sport.getDistance();
			// When the record has neither a stored calorie nor a stored distance, calorie comes
			// from getDeviceMetric on the run and walk counts and distance stays the walk + run
			// sum. Otherwise both stored values are used, with calorie cut to a whole number.
			if (calorieFromDB == 0 && distanceFromDB == 0) {
				HealthDataManager healthDataManager = HealthDataManager
						.getInstance();
				int runCount = sport.getRunCount();
				int walkCount2 = sport.getWalkCount();
				calorie = HealthDataManager.getDeviceMetric(runCount, walkCount2);
			} else {
				calorie = (int) calorieFromDB;
				walkDistance = distanceFromDB;
			}
			stepCountText.setText(String.valueOf(count));
			// Example: 3456 becomes 3.456, which rounds to 3.46.
			distanceText.setText("" + round2(walkDistance / 1000));
			calorieText.setText("" + calorie);
			HealthDataManager.setHourMinuteText(hoursText, minutesText, duration);
		}
	}

	/**
	 * Keeps the distance and step count that shareSport uses. Distance follows the same rule as
	 * showSport: the stored value unless stored calorie and distance are both zero.
	 */
	private void cacheSport(Object object) {
		if (type == typeDay) {
			Sport sport = (Sport) object;
			if (sport.getCalorie() == 0 && sport.getDistance() == 0) {
				walkDistance = sport.getWalkDistance() + sport.getRunDistance();
			} else {
				walkDistance = sport.getDistance();
			}
			stepCount = sport.getWalkCount() + sport.getRunCount();
			int targetCount = HomePageFragment.sportGoal;
		}
	}

	/**
	 * 保留两位小数
	 */
	private static double round2(double d) {
		// Rounding mode 4 is BigDecimal.ROUND_HALF_UP. new BigDecimal(double) keeps the exact
		// binary value, so 2.675, which is stored slightly below 2.675, rounds to 2.67.
		BigDecimal b = new BigDecimal(d);
		return b.setScale(2, 4).doubleValue();
	}

	/**
	 * On a worker thread, fetches the list for dayOffset with the last flag false and posts it as
	 * what=0 for drawBars and the arrow states. Nothing is posted unless type is typeDay.
	 */
	private void loadSportSummary(final User user) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				DeviceDao dao = DeviceDao.getInstance();
				Device device = dao.getDefaultDevice();
				String s;
				if (device != null) {
					s = device.getSn();					
				}else{
					LklPreferences keyValueDb = LklPreferences.getInstance();
					s = keyValueDb.getString("defaultDeviceSN");
				}
				if (type == typeDay) {
					getApplicationContext();
					msg.obj = HealthDataManager.getSleepRecords(user.getUserId(), dayOffset, false);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Same flow with the flag true. It takes the first entry, or a new Sport when the list is null
	 * or empty, and posts it as what=1 for the totals.
	 */
	private void loadSportList(final User user) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				DeviceDao dao = DeviceDao.getInstance();
				Device device = dao.getDefaultDevice();
				String s;
				if (device != null) {
					s = device.getSn();
				}else{
					LklPreferences keyValueDb = LklPreferences.getInstance();
					s = keyValueDb.getString("defaultDeviceSN");
				}
				if (type == typeDay) {
					getApplicationContext();
					ArrayList list = HealthDataManager.getSleepRecords(user.getUserId(), dayOffset, true);
					Sport sport = null;
					if (list != null && list.size() > 0) {
						sport = (Sport) list.get(0);
					}else{
						sport = new Sport();
					}
					msg.obj = sport;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Hour of day from 0 to 23 in the default time zone. drawBars compares it against bar indexes
	 * to pick the highlighted bar.
	 */
	private static int currentHour() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		int hour = c.get(Calendar.HOUR_OF_DAY);
		return hour;
	}

	/**
	 * Built during activity construction with the no-argument constructor, so it uses the main
	 * looper. All view updates below therefore run on the UI thread, even though the messages come
	 * from worker threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				drawBars(barChart, (ArrayList) (msg.obj));
				// At today or earlier in offset terms (0 or below), prevDayButton gets image_2 and
				// stops taking clicks. This matches onViewClick, which never moves dayOffset below
				// 0.
				if (dayOffset <= 0) {
					// next button
					int backArrowResId = R.drawable.new_sport_day_activity_image_2;
					Drawable drawable = getResources()
							.getDrawable(backArrowResId);
					prevDayButton.setImageDrawable(drawable);
					prevDayButton.setClickable(false);
				} else {
					int backArrowResId = R.drawable.new_sport_day_activity_image_3;
					Drawable drawable = getResources()
							.getDrawable(backArrowResId);
					prevDayButton.setImageDrawable(drawable);
					prevDayButton.setClickable(true);
				}
				// back button

				String deviceSN = user.getUserId();
				// The user id is what gets passed as the key here. When isDateSynced returns true,
				// nextDayButton is locked so dayOffset cannot grow further.
				if (isDateSynced(deviceSN)) {
					int forwardArrowResId = R.drawable.new_sport_day_activity_image_4;
					Drawable drawable = getResources().getDrawable(
							forwardArrowResId);
					nextDayButton.setImageDrawable(drawable);
					nextDayButton.setClickable(false);

				} else {
					int forwardArrowResId = R.drawable.new_sport_day_activity_image_5;
					Drawable drawable = getResources().getDrawable(
							forwardArrowResId);
					nextDayButton.setImageDrawable(drawable);
					nextDayButton.setClickable(true);
				}
				break;

			case 1:
				showSport(msg.obj);
				cacheSport(msg.obj);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Recomputes the shown date as today plus -dayOffset days, which also overwrites dateLabel. It
	 * returns false when HealthSportDao has no earliest sport date, and otherwise true only when
	 * daysBetween(shown date, that date) is 0 or less.
	 */
	private boolean isDateSynced(String deviceSN) {
		dateLabel = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
		dateLabel = DateUtil.addDays(dateLabel, -dayOffset, "yyyy-MM-dd");
		LklPreferences keyValueDb = LklPreferences.getInstance();
		HealthSportDao healthDao = HealthSportDao.getInstance();
		String syncDate = healthDao.getMinSportDate(deviceSN);
		if (syncDate == null) {
			return false;
		} else {
			long daysBetween = DateUtil
					.daysBetween(dateLabel, syncDate, "yyyy-MM-dd");
			if (daysBetween <= 0) {
				return true;
			} else {
				return false;
			}

		}
	}

	final void drawBars(BarChartViewSport barChart, ArrayList list) {
		// A null or empty list is replaced by 24 blank Bars, so a day with no data still draws a
		// full chart.
		if (list == null || list.size() <= 0) {
			list = new ArrayList();
			for (int i = 0; i < 24; i++) {
				list.add(new Bar());
			}
		}

		barList.clear();

		Bar bar;

		// Each bar starts with a grey fill. In day mode only indexes 0, 12 and 23 get bottom
		// labels: "00:00", "12:00" and "23:00".
		for (int i = 0; i < list.size(); i++) {
			bar = new Bar();
			int color = getResources().getColor(R.color.color_gray_d8dcde);
			bar.setFillColor(color);

			if (type == typeDay) {
				if (i == 0) {
					bar.showBottomLabel();
					bar.setBottomLabel("00:00");
				}
				if (i == 12 || i == 23) {
					bar.showBottomLabel();
					bar.setBottomLabel(i + ":00");
				}
			}
			bar.showValueLabel();
			// according to data to set the bar's height
			Object objectData = list.get(i);
			// A Sport bar's height is its run count plus walk count, a Sleep bar's height is its
			// total sleep, and any other entry gets 0.
			int value = 0;
			if (objectData instanceof Sport) {
				Sport sportData = (Sport) objectData;
				value = sportData.getRunCount() + sportData.getWalkCount();
			} else if (objectData instanceof Sleep) {
				Sleep sleepData = (Sleep) objectData;
				int totalSleep = sleepData.getTotalSleep();
				value = totalSleep;
			}
			bar.setValue((float) value);

			int barHour;
			if (type == typeWeek) {
				barHour = i - 4;
			} else {
				barHour = i;
			}

			// Only when viewing today, the bar whose hour equals the current hour is selected; for
			// example, at 14:30 that is bar 14.
			if (dayOffset == 0) {
				int hour = currentHour();
				if (barHour == hour) {
					// highlight current hour bar
					bar.select();
				}
			}
			int colorResId = R.color.color_sport_49efa6;
			int color2 = getResources().getColor(colorResId);
			int color3 = getResources().getColor(colorResId);
			bar.setBackgroundColor(color2);
			bar.setHighlightColor(color3);
			barList.add(bar);
		}

		// The strict < keeps the first index among equal maxima; for example, values 0, 5, 9, 9
		// pick index 2. That bar gets a label only when its value is above 0.
		int maxIndex = 0;
		for (int i = 0; i < barList.size(); i++) {
			maxIndex = ((Bar) barList.get(maxIndex)).getValue() < ((Bar) barList
					.get(i)).getValue() ? i : maxIndex;
		}
		if (((Bar) barList.get(maxIndex)).getValue() > 0) {
			((Bar) barList.get(maxIndex)).setValueLabel(""
					+ (int) ((Bar) barList.get(maxIndex)).getValue());
			((Bar) barList.get(maxIndex)).showValueLabel();
		}

		// The chart's old bars, selection and scroll are reset before the new count and list are
		// set.
		barChart.clearBars();
		barChart.resetSelection();
		barChart.resetScroll();
		barChart.setBarCount(list.size());
		barChart.setBars(barList);

		// Removing the first five characters turns yyyy-MM-dd into MM-dd. In day mode, today's
		// label is replaced by the text_3 string.
		dateLabel = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
		dateLabel = DateUtil.addDays(dateLabel, -dayOffset, "yyyy-MM-dd");
		if (dateLabel != null && dateLabel.length() > 5) {
			dateLabel = dateLabel.substring(5, dateLabel.length());
		}
		if (type == typeDay && dayOffset == 0) {
			dateLabel = getString(R.string.new_sport_day_activity_text_3);
		}
		dateText.setText(dateLabel);
	}

	@Override
	protected void onViewClick(View view) {
		// 按钮的点击事件
		super.onViewClick(view);
		switch (view.getId()) {
		case R.id.buttonLeft:
			finish();
			break;
		case R.id.nextDayButton:
			// nextDayButton raises dayOffset, which moves one day further from today, then reloads
			// both parts. The handler locks this button when isDateSynced is true.
			dayOffset++;
			loadSportList(user);
			loadSportSummary(user);
			break;
		case R.id.prevDayButton:
			// prevDayButton moves one day toward today and never takes dayOffset below 0.
			if (dayOffset != 0) {
				dayOffset--;
				loadSportList(user);
				loadSportSummary(user);
			}
			break;
		case R.id.moreInfo:
			BusinessLauncher.getInstance().launch("statisticSport");
			break;
		case R.id.buttonRight:
			shareSport();
			break;
		default:
			break;
		}
	}

	private void shareSport() {
		String shareContent = "";
		String dateText2 = "";
		String urlGuid = "";
		// Takes whatever the date label currently shows, either MM-dd or today's text, and uses it
		// in the share sentence.
		dateText2 = dateText.getText().toString();
		String snsImgePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/kaolaLogo.png";
		userName = user.getUserAlias();
		if (StringUtil.isEmpty(userName)) {
			userName = "悦途runner";
		}
		try {
			// 判断sport,sleep,heart的type
			if (type == 0) {
				sportTimeText = hoursText.getText().toString() + "小时"
						+ minutesText.getText().toString() + "分钟";
				if (StringUtil.isEmpty(sportTimeText)
						|| sportTimeText == "null") {
					sportTimeText = "0分钟";
				}
				String urlMobile = user.getMobile();
				// Alias, date and the four labelled figures are URL-encoded as UTF-8. The distance
				// here is the raw walkDistance / 1000, not rounded.
				urlGuid = "PlatType=Android&Mobile=" + urlMobile
						+ "&UserAlisName="
						+ URLEncoder.encode(userName, "UTF-8") + "&Date="
						+ URLEncoder.encode(dateText.getText().toString(),"UTF-8")
						+ "&State=0&One="
						+ URLEncoder.encode("计步步数*" + stepCount + "步", "UTF-8")
						+ "&Two="
						+ URLEncoder.encode("计步距离*" + walkDistance / 1000 + "公里", "UTF-8")
						+ "&Three="
						+ URLEncoder.encode("消耗能量*" + calorie + "千卡", "UTF-8")
						+ "&Four="
						+ URLEncoder.encode("运动时长*" + sportTimeText, "UTF-8");
				// 百分比
				double baifenbi = 0;
				// Piecewise-linear map from steps to a percentage of users beaten, where each band
				// interpolates between its end points. For example, 5000 steps gives 31.25 + 18.75
				// × 1000 / 2000 = 40.625, and 200000 steps or more gives 99.
				if (stepCount >= 0 && stepCount < 2000) {
					baifenbi = 12.5 * stepCount / 2000;
				} else if (stepCount >= 2000 && stepCount < 4000) {
					baifenbi = 12.5 + 18.75 * (stepCount - 2000) / 2000;
				} else if (stepCount >= 4000 && stepCount < 6000) {
					baifenbi = 31.25 + 18.75 * (stepCount - 4000) / 2000;
				} else if (stepCount >= 6000 && stepCount < 8000) {
					baifenbi = 50 + 6.25 * (stepCount - 6000) / 2000;
				} else if (stepCount >= 8000 && stepCount < 10000) {
					baifenbi = 56.25 + 18.75 * (stepCount - 8000) / 2000;
				} else if (stepCount >= 10000 && stepCount < 12000) {
					baifenbi = 75 + 6.25 * (stepCount - 10000) / 2000;
				} else if (stepCount >= 12000 && stepCount < 15000) {
					baifenbi = 81.25 + 12.5 * (stepCount - 12000) / 3000;
				} else if (stepCount >= 15000 && stepCount < 200000) {
					baifenbi = 93.75 + 5.25 * (stepCount - 15000) / 185000;
				} else {
					baifenbi = 99;
				}
				// 数据格式化百分比
				String xy = "";
				// DecimalFormat rounds half-even by default, so 40.625 prints as "40.62". A value
				// under 10, such as 6.25, uses "#0.00" and prints as "6.25".
				DecimalFormat df;
				if (baifenbi < 10) {
					df = new DecimalFormat("#0.00");
					xy = df.format(baifenbi);
				} else {
					df = new DecimalFormat("#00.00");
					xy = df.format(baifenbi);
				}
				shareContent = "您" + dateText2 + "共行走" + stepCount + "步，"
						+ "击败" + xy + "%的悦途用户!";
			}

			// 分享的网页地址
			String url = "https://ips.share.example:9080/advertise/static/share/sportShare.html?"
					+ urlGuid;
			// Maps each platform key to its share fields. Wechat gets title, text, URL and image
			// path, while WechatMoments uses the share sentence as its title. SNSActivity receives
			// the whole object as the "snsPlatform" string.
			JSONObject jsonobject = new JSONObject();
			// 设置微信分享
			JSONObject jsonweixin = new JSONObject();
			jsonweixin.put("snsTitle", "悦途手环 运动 支付 信用");
			jsonweixin.put("snsText", shareContent);
			jsonweixin.put("snsURL", url);
			jsonweixin.put("snsImagePath", snsImgePath);
			jsonobject.put("Wechat", jsonweixin);
			// 设置微信朋友圈分享
			JSONObject jsonZone = new JSONObject();
			jsonZone.put("snsTitle", shareContent);
			jsonZone.put("snsURL", url);
			jsonZone.put("snsImagePath", snsImgePath);
			jsonobject.put("WechatMoments", jsonZone);
			// 启动分享的ACTIVITY
			Intent intent = new Intent(NewSportDayActivity.this,
					SNSActivity.class);
			intent.putExtra("snsPlatform", jsonobject.toString());
			startActivity(intent);
		} catch (Exception e) {
			// A failure from URLEncoder's UnsupportedEncodingException or JSONObject.put's
			// JSONException lands here, and the share screen is not started.
			e.getMessage();
			LogUtil.log();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
