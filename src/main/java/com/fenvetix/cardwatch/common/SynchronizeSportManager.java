/*
 * Keeps activity data in step between the watch, two local tables (hourly "lkl_sport_original"
 * rows and per-day "lkl_sport_day" summaries) and the server. saveRecords turns device hour items
 * into hourly rows on a background thread, rebuilds the day summaries for every unanalysed date,
 * then posts saveWhat to the main thread. startSync uploads pending rows batch by batch, with each
 * success looping back through uploadWhat until none are left, and then downloads. The download
 * asks the server for its timestamp bounds, stores a pending range, and pages through the newest
 * range (index 0 of timeStamps) using currentPage, saving each page before asking for the next,
 * until no ranges remain and onEmpty fires. timeStamps, currentPage, curPageFirstTimeStamp and
 * sportDao are plain fields shared by executor threads and the main-looper handler, and the one
 * shared instance comes from getInstance.
 */
package com.fenvetix.cardwatch.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.HealthTimeStamp;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.HealthSportDao;
import com.fenvetix.platform.dao.HealthTimeStampDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.entity.SportsRecord;
import com.fenvetix.platform.device.entity.SportsRecord.SportsRecordHourItem;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.health.SportRequestFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sport sync manager.
 */
public class SynchronizeSportManager {
	/**
	 * Holder idiom: the JVM creates the single instance the first time getInstance touches this
	 * class, with no explicit locking.
	 */
	private static class InstanceHolder {
		public static final SynchronizeSportManager instance = new SynchronizeSportManager();
	}

	/**
	 * Fired on the main thread once saveRecords has finished writing and summarizing.
	 */
	public interface SaveDataCallBack {
		void onSaved();
	}

	public interface GetDataCallBack {
		void onResult(Object result);
	}

	/**
	 * onFailed covers a missing token, missing ids and any failed request; onEmpty fires when no
	 * download range is left, which is also how a complete sync ends.
	 */
	public interface SynchronizeSportDataLister {
		void onFailed();
		void onEmpty();
	}

	/**
	 * Handler message codes; every such message carries the Context in obj and userId/terminalId
	 * in its Bundle (see sendSyncMessage).
	 */
	private final int saveWhat = 10;
	private final int downloadPageWhat = 11;
	private final int downloadStartWhat = 12;
	private final int uploadWhat = 13;
	SynchronizeSportDataLister dataLister;
	SaveDataCallBack saveCallBack;
	/**
	 * Dates written by the last saveRecords call; null when that call converted nothing, and left
	 * unchanged when the terminal is this phone.
	 */
	LinkedHashSet savedDates;
	/**
	 * Preference key holding the latest server timestamp per user and device, e.g. userId "u1" and
	 * terminalId "t9" give "u1_t9_Sport_TimeStamp".
	 */
	private final String timeStampKeyFormat = "%s_%s_Sport_TimeStamp";
	private HealthSportDao sportDao;
	/**
	 * Pending download ranges (HealthTimeStamp), newest end first after loadTimeStamps; element 0
	 * is the range being paged and is removed once it is fully downloaded.
	 */
	ArrayList timeStamps;
	/**
	 * First timestamp of the last page received; if a later page request fails, the stored range's
	 * start is moved here so the next sync resumes near that page.
	 */
	String curPageFirstTimeStamp = "";
	private final String logTag = "WSCLOG_SynchronizeSportManager";
	/**
	 * Cached pool, so background tasks can overlap; the fields they touch have no synchronization.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * 1-based page number sent with each page request; set back to 1 when a range finishes or a
	 * request fails.
	 */
	int currentPage = 1;

	/**
	 * Handler used to call back to UI.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Background threads post here so the next network request always starts from the main
			// looper; the two download codes do the same work and differ only in logging.
			switch (msg.what) {
				case saveWhat:
					LogUtil.log();
					if (saveCallBack != null) {
						saveCallBack.onSaved();
					}
					break;
				case downloadPageWhat: {
					Context context = (Context) msg.obj;
					String userId = msg.getData().getString("userId");
					String terminalId = msg.getData().getString("terminalId");
					downloadFromTimeStamp(context, userId, terminalId);
				}
				break;
				case downloadStartWhat: {
					Context context = (Context) msg.obj;
					String userId = msg.getData().getString("userId");
					String terminalId = msg.getData().getString("terminalId");
					LogUtil.log();
					downloadFromTimeStamp(context, userId, terminalId);
				}
				break;
				// Re-entering uploadPending after each successful batch is what makes uploads
				// continue until nothing is pending, after which the download phase starts.
				case uploadWhat: {
					Context context = (Context) msg.obj;
					String userId = msg.getData().getString("userId");
					String terminalId = msg.getData().getString("terminalId");
					uploadPending(context, userId, terminalId);
				}
				break;
			}
		}
	};

	public static SynchronizeSportManager getInstance() {
		return InstanceHolder.instance;
	}

	private SynchronizeSportManager() {
	}

	public final void setDataLister(SynchronizeSportDataLister lister) {
		this.dataLister = lister;
	}

	public final void setSaveDataCallBack(SaveDataCallBack callback) {
		this.saveCallBack = callback;
	}

	// ================================= Synchronize pending data to local
	// DB start =============================================//

	public final void saveRecords(final Context context, final String userId, final String terminalId, final List records) {
		// Conversion, DB writes and summarizing run off the main thread, and only the final
		// notification goes back to it.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				LogUtil.log();
				// Device records are written only when terminalId differs from this phone's own
				// device id; otherwise the step skips straight to summarizing rows already stored.
				if (!DeviceUtil.getDeviceId(context).equals(terminalId)) {
					savedDates = new LinkedHashSet();
					savedDates = saveRecordSports(convertRecords(userId, terminalId, records));
				}
				// Summarizes every date that still has unanalysed rows, not only the dates just
				// written, so rows left unprocessed by earlier runs are picked up too.
				LinkedHashSet filterDates = collectDates(loadUnanalysedSports(userId, terminalId));
				updateDaySummaries(userId, terminalId, filterDates);
				sendSyncMessage(context, saveWhat, userId, terminalId);
			}
		});
	}

	private void sendSyncMessage(Context context, int what, String userId, String terminalId) {
		// obtainMessage takes a pooled Message bound to this handler, so sendMessage delivers it
		// on the main looper.
		Message msg = handler.obtainMessage(what);
		msg.obj = context;
		Bundle data = new Bundle();
		data.putString("userId", userId);
		data.putString("terminalId", terminalId);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Convert the data read from device into local DB style.
	 */
	private static ArrayList convertRecords(String userId, String terminalId, List records) {
		// Produces one Sport row per hour item; the item's list index j becomes the row's time, so
		// items are read as hours 0, 1, 2 and so on of the record's date.
		ArrayList sports = new ArrayList();
		// An empty userId falls back to the logged-in session user; terminalId is used as given.
		if (StringUtil.isEmpty(userId)) {
			userId = ApplicationEx.getInstance().getSession().getUser().getUserId();
		}
		if (records != null && records.size() > 0) {
			for (int i = 0; i < records.size(); i++) {
				SportsRecord record = (SportsRecord) records.get(i);
				if (record == null) {
					continue;
				}
				String date = DateUtil.formatDate(record.getDate(), "yyyy-MM-dd");
				List hours = record.getHourItems();
				if (hours == null || hours.size() <= 0) {
					continue;
				}
				for (int j = 0; j < hours.size(); j++) {
					SportsRecordHourItem hour = (SportsRecordHourItem) hours.get(j);
					Sport sport = new Sport();
					sport.setDate(date);
					sport.setUserId(userId);
					sport.setTerminalId(terminalId);
					sport.setTime(j);
					sport.setWalkCount(hour.getSteps());
					sport.setRunCount(hour.getDistance());
					sport.setWalkDistance(hour.getCalories());
					sport.setRunDistance(hour.getHeartRate());
					sport.setWalkTime(hour.getStatus());
					sport.setRunTime(hour.getIntensity());
					sport.setAnalysis(false);
					sport.setUpload(false);
					sport.setDistance(hour.getSedentaryMinutes());
					sport.setCalorie(hour.getActiveMinutes());
					// no calorie or distance from the device: compute the calorie from the counts
					if (hour.getActiveMinutes() == 0 && hour.getSedentaryMinutes() == 0) {
						HealthDataManager manager = HealthDataManager.getInstance();
						sport.setCalorie(manager.getDeviceMetric(sport.getRunCount(), sport.getWalkCount()));
					}
					sports.add(sport);
				}
			}
		}
		return sports;
	}

	/**
	 * Summarize the dedicated records.
	 */
	public static Sport summarizeRecord(String userId, String terminalId, SportsRecord record) {
		// Returns null only for a null record; a record with no hour items yields a Sport with
		// just date, userId and terminalId set.
		Sport recordSport = null;
		if (record != null) {
			String date = DateUtil.formatDate(record.getDate(), "yyyy-MM-dd");
			List hours = record.getHourItems();
			recordSport = new Sport();
			recordSport.setDate(date);
			recordSport.setUserId(userId);
			recordSport.setTerminalId(terminalId);
			if (hours != null && hours.size() > 0) {
				// summary
				int walkCount = 0;
				int runCount = 0;
				int walkDistance = 0;
				int runDistance = 0;
				int walkTime = 0;
				int runTime = 0;
				int distance = 0;
				int calorie = 0;
				// Six counters are summed over all hours, while distance and calorie keep the
				// largest hourly value, e.g. sedentary minutes 0, 5, 3 give distance 5.
				for (int i = 0; i < hours.size(); i++) {
					SportsRecordHourItem hour = (SportsRecordHourItem) hours.get(i);
					walkDistance += hour.getSteps();
					runCount += hour.getDistance();
					walkCount += hour.getCalories();
					runDistance += hour.getHeartRate();
					walkTime += hour.getStatus();
					runTime += hour.getIntensity();
					// save the biggest value
					if (distance == 0) {
						distance = hour.getSedentaryMinutes();
					}
					if (distance < hour.getSedentaryMinutes()) {
						distance = hour.getSedentaryMinutes();
					}
					if (calorie == 0) {
						calorie = hour.getActiveMinutes();
					}
					if (calorie < hour.getActiveMinutes()) {
						calorie = hour.getActiveMinutes();
					}
				}
				recordSport.setWalkCount(walkDistance);
				recordSport.setRunCount(runCount);
				recordSport.setWalkTime(walkTime);
				recordSport.setRunTime(runTime);
				recordSport.setWalkDistance(walkCount);
				recordSport.setRunDistance(runDistance);
				recordSport.setDistance(distance);// set the biggest value
				recordSport.setCalorie(calorie);// set the biggest value
				// Same fallback as convertRecords: with both maxima at zero, the calorie comes
				// from getDeviceMetric using the summed counts.
				if (calorie == 0 && distance == 0) {
					// no calorie or distance from the device: compute the calorie from the counts
					HealthDataManager manager = HealthDataManager.getInstance();
					double cal = manager.getDeviceMetric(runCount, walkDistance);
					recordSport.setCalorie(cal);
				}
			}
		}
		return recordSport;
	}

	/**
	 * Save original data to local DB.
	 */
	static LinkedHashSet saveRecordSports(ArrayList sports) {
		// Returns null for a null or empty list, otherwise the distinct dates in first-seen order;
		// each row is saved in "lkl_sport_original".
		LinkedHashSet dates = null;
		if (sports != null && sports.size() > 0) {
			dates = new LinkedHashSet();
			for (int i = 0; i < sports.size(); i++) {
				Sport sport = (Sport)sports.get(i);
				dates.add(sport.getDate());
				HealthSportDao.getInstance().saveSport("lkl_sport_original", sport);
			}
		}
		return dates;
	}

	/**
	 * Load unanalyzed data from local DB.
	 */
	final ArrayList loadUnanalysedSports(String userId, String terminalId) {
		// DAO lookup is lazy here because several entry points can be the first to need it.
		if (sportDao == null) {
			sportDao = HealthSportDao.getInstance();
		}
		String cols[] = { "userId", "terminalId", "isAnalysis" };
		String vals[] = { userId, terminalId, "0" };
		// Selects this user's and device's rows still flagged isAnalysis "0", newest date first.
		return sportDao.querySportListWithGaps("lkl_sport_original", cols, vals, null, null, null, null, null, "date DESC", false);
	}

	/**
	 * Collect all the dates that contains sport data.
	 */
	static LinkedHashSet collectDates(ArrayList sports) {
		// Returns null for no input, which updateDaySummaries treats as nothing to do.
		LinkedHashSet dates = null;
		if (sports != null && sports.size() > 0) {
			dates = new LinkedHashSet();
			for (int i = 0; i < sports.size(); i++) {
				Sport sport = (Sport) sports.get(i);
				dates.add(sport.getDate());
			}
		}
		return dates;
	}

	/**
	 * Update the summary data in local DB.
	 */
	public final void updateDaySummaries(String userId, String terminalId, LinkedHashSet dates) {
		// For each date, the DAO's summary of that date's hourly rows is saved to the day table,
		// then all of that date's hourly rows are flagged as analysed so loadUnanalysedSports
		// stops returning them.
		sportDao = HealthSportDao.getInstance();
		if (dates != null && dates.size() > 0) {
			Iterator iter = dates.iterator();
			while (iter.hasNext()) {
				String date = (String) iter.next();
				// query the summary data of current date
				Sport summarySport = null;
				String cols[] = { "userId", "terminalId", "date" };
				String vals[] = { userId, terminalId, date };
				summarySport = sportDao.querySummarySport("lkl_sport_original", cols, vals, "date");
				// use default value when return null
				if (summarySport == null) {
					summarySport = new Sport();
					summarySport.setUserId(userId);
					summarySport.setTerminalId(terminalId);
					summarySport.setDate(vals[2]);
				}
				// set userId,terminalId,date when the value is empty
				if (StringUtil.isEmpty(summarySport.getUserId())) {
					summarySport.setUserId(userId);
				}
				if (StringUtil.isEmpty(summarySport.getTerminalId())) {
					summarySport.setTerminalId(terminalId);
				}
				if (StringUtil.isEmpty(summarySport.getDate())) {
					summarySport.setDate(date);
				}
				sportDao.saveSport("lkl_sport_day", summarySport);
				// update all data of current date to analyzed status.
				ArrayList sports = null;
				// Re-queries every hourly row of the date, not just the unanalysed ones, and flags
				// them all.
				sports = sportDao.querySportListWithGaps("lkl_sport_original", cols, vals, null, null, null, null, null, "date", false);
				String[] keys = new String[] { "isAnalysis" };
				String[] values = new String[] { "1" };
				updateSportRows("lkl_sport_original", keys, values, sports);
			}
		}
	}

	// ================================= Synchronize pending data to local
	// DB end =============================================//

	/**
	 * Get realtime data from the device.
	 */
	public final void getSportData(final Context context, final String userId, final GetDataCallBack callback) {
		// When the watch is connected, the live record is read and compared with the stored day
		// summary; the one with the larger walk plus run total wins, ties going to the live
		// record.
		if (DeviceManger.getInstance().isConnected()) {
			DeviceManger.getInstance().queueOpF(new ExecutingHandler() {
				@Override
				public void onSuccess(Device device, Object result) {
					super.onSuccess(device, result);
					// With a null device no result is delivered to the callback.
					if (device != null) {
						SportsRecord record = (SportsRecord) result;
						Sport recordSport = summarizeRecord(userId, device.getSn(), record);
						Sport sportDay = getDaySport(userId);
						if (recordSport == null) {
							callback.onResult(sportDay);
						} else {
							if (sportDay == null) {
								callback.onResult(recordSport);
							} else {
								// Example: live 1200 + 300 = 1500 against stored 1400 + 0 = 1400,
								// so the live summary is returned.
								int steps = recordSport.getWalkCount() + recordSport.getRunCount();
								int total = sportDay.getWalkCount() + sportDay.getRunCount();
								if (steps >= total) {
									callback.onResult(recordSport);
								} else {
									callback.onResult(sportDay);
								}
							}
						}
					}
				}

				@Override
				public void onFailure(Exception paramException) {
					// A failed device read falls back to the stored day summary.
					super.onFailure(paramException);
					callback.onResult(getDaySport(userId));
				}
			});
		} else {
			callback.onResult(SynchronizeSportManager.getInstance().getDaySport(userId));
		}
	}

	/**
	 * Query current day summary sport data.
	 */
	public final Sport getDaySport(String userId) {
		if (sportDao == null) {
			sportDao = HealthSportDao.getInstance();
		}
		// Today's date in yyyy-MM-dd picks the day row through HealthDataManager.
		String date = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
		HealthDataManager manager = HealthDataManager.getInstance();
		return manager.getSportDay(userId, date);
	}

	/**
	 * Start sync sport data.
	 */
	public final void startSync(Context context, String userId, String terminalId) {
		// Seeds the download queue from SynchronizeWatchManager; downloadSports replaces it later
		// through loadTimeStamps.
		timeStamps = SynchronizeWatchManager.getInstance().getSportTimeStamps();
		uploadPending(context, userId, terminalId);
	}

	// ================================= Upload local to server start
	// =============================================//

	private ArrayList loadPendingUploads(String userId, String terminalId) {
		if (sportDao == null) {
			sportDao = HealthSportDao.getInstance();
		}
		String cols[] = { "userId", "terminalId", "isUpload" };
		String vals[] = { userId, terminalId, "0" };
		// Picks rows flagged isUpload "0" for this user and device, ordered by date, and drops
		// hours that have not happened yet.
		return filterUploadable(sportDao.querySportListWithGaps("lkl_sport_original", cols, vals, null, null, null, "0", "48", "date", false));
	}

	/**
	 * Filter out all data of the future.
	 */
	private static ArrayList filterUploadable(ArrayList sports) {
		// Never returns null: a null input gives an empty list.
		ArrayList uploadSports = new ArrayList();
		if (sports != null) {
			String date = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
			HealthDataManager manager = HealthDataManager.getInstance();
			int curHour = manager.getCurrentHour();
			for (int i = 0; i < sports.size(); i++) {
				Sport sport = (Sport) sports.get(i);
				if (sport.getDate().equals(date)) {
					// Rows of today are kept only up to the current hour, e.g. at hour 14 a row
					// with time 14 goes and time 15 stays behind; rows of other dates always go.
					if (sport.getTime() <= curHour) {
						uploadSports.add(sport);
					}
				} else {
					uploadSports.add(sport);
				}
			}
		}
		return uploadSports;
	}

	/**
	 * Upload the pending data to server.
	 */
	final void uploadPending(Context context, String userId, String terminalId) {
		ArrayList pending = loadPendingUploads(userId, terminalId);
		// An empty batch ends the upload phase and starts the download; otherwise the batch is
		// sent and the success path comes back here.
		if (pending != null && pending.size() != 0) {
			new StringBuilder(logTag + "^^^^ upload SPORT  data size = ").append(pending.size());
			LogUtil.log();
			uploadToServer(context, userId, terminalId, pending);
		} else {
			LogUtil.log();
			downloadSports(context, userId, terminalId);
		}
	}

	/**
	 * Upload pending data to server.
	 */
	private void uploadToServer(final Context context, final String userId, final String terminalId, final ArrayList sports) {
		// An empty session token reports failure without sending any request.
		boolean isToken = StringUtil.isEmpty(ApplicationEx.getInstance().getSession().getUser().getToken());
		if (isToken) {
			if (dataLister != null) {
				dataLister.onFailed();
			}
			return;
		}
		BusinessRequest request = SportRequestFactory.uploadSports(context, sports);
		request.setShowProgress(false);
		request.setShowToast(false);
		request.setRequestEvents(new IHttpRequestEvents() {
			@Override
			public void onSuccess(HttpRequest request) {
				super.onSuccess(request);
				// The server's CreatedTimeStamp for this upload is kept as the latest known server
				// timestamp.
				JSONObject data = (JSONObject) request.getResponse().getData();
				String timeStamp = data.optString("CreatedTimeStamp");
				storeUploadTimeStamp(context, userId, terminalId, timeStamp, sports);
			}

			@Override
			public void onFailure(HttpRequest request, BaseException error) {
				super.onFailure(request, error);
				if (dataLister != null) {
					dataLister.onFailed();
				}
			}
		});
		request.execute();
	}

	/**
	 * Store the latest upload timestamp.
	 */
	private void storeUploadTimeStamp(final Context context, final String userId, final String terminalId, final String timeStamp, final ArrayList sports) {
		// Runs on the executor: it overwrites the per-device timestamp preference, flags exactly
		// the rows just sent as uploaded, then posts uploadWhat to fetch the next batch.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				LklPreferences options = LklPreferences.getInstance();
				String timeStampKey = String.format(timeStampKeyFormat, userId, terminalId);
				options.setString(timeStampKey, timeStamp);
				// mark the uploaded rows
				String[] keys = new String[] { "isUpload" };
				String[] values = new String[] { "1" };
				updateSportRows("lkl_sport_original", keys, values, sports);
				sendSyncMessage(context, uploadWhat, userId, terminalId);
			}
		});
	}

	private static void updateSportRows(String tableName, String[] columns, String[] values, ArrayList sports) {
		// Does nothing for an empty table name, an empty row list or empty column/value arrays;
		// otherwise the same column values are written to each row.
		if (!StringUtil.isEmpty(tableName) && sports != null && sports.size() > 0 && columns != null && columns.length != 0 && values != null && values.length != 0) {
			for (int i = 0; i < sports.size(); i++) {
				Sport sport = (Sport) sports.get(i);
				HealthSportDao.getInstance().updateSport(tableName, columns, values, sport);
			}
		}
	}

	// ================================= Upload local to server end
	// =============================================//

	// ================================= Download server to local start
	// =============================================//
	private void downloadSports(final Context context, final String userId, final String terminalId) {
		LogUtil.log();
		// Needs userId, terminalId and a token; any missing one reports failure and stops the
		// sync.
		boolean isAuthErro = StringUtil.isEmpty(ApplicationEx.getInstance().getSession().getUser().getToken());
		if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(terminalId) || isAuthErro) {
			if (dataLister != null) {
				dataLister.onFailed();
			}
			return;
		}
		// Asks the server for the first and last timestamps it holds for this user and device.
		BusinessRequest request = SportRequestFactory.getCreatedTimeStamp(context, userId, terminalId);
		request.setShowProgress(false);
		request.setShowToast(false);
		request.setRequestEvents(new IHttpRequestEvents() {
			@Override
			public void onSuccess(HttpRequest request) {
				super.onSuccess(request);
				JSONObject data = (JSONObject) request.getResponse().getData();
				JSONObject object = data.optJSONObject("Sports");
				LklPreferences options = LklPreferences.getInstance();
				String timeStampKey = String.format(timeStampKeyFormat, userId, terminalId);
				String localTimeStamp = options.getString(timeStampKey);
				String firstTimeStamp = "";
				String endTimeStamp = "";
				if (object != null) {
					firstTimeStamp = object.optString("FirstTimeStamp");
					endTimeStamp = object.optString("LastTimeStamp");
				}
				if (StringUtil.isEmpty(endTimeStamp)) {
					endTimeStamp = "";
				}
				// Nothing new on the server when the stored local timestamp equals its last one;
				// otherwise a range is upserted from the local timestamp (or the server's first
				// one when no local one is stored) up to the server's last, e.g. local "A", first
				// "F", last "Z" gives A..Z.
				if (!localTimeStamp.equals(endTimeStamp)) {
					if (!StringUtil.isEmpty(localTimeStamp)) {
						firstTimeStamp = localTimeStamp;
					}
					if (StringUtil.isNotEmpty(endTimeStamp)) {
						HealthTimeStamp timeStamp = newTimeStamp(userId, terminalId, firstTimeStamp, endTimeStamp);
						HealthTimeStampDao timeStampDao = HealthTimeStampDao.getInstance();
						timeStampDao.upsert("lkl_sport_timestamp", timeStamp);
					}
				}
				// Moving the preference to the server's last timestamp makes the next sync start
				// where this one's range ends.
				if (StringUtil.isNotEmpty(endTimeStamp)) {
					options.setString(timeStampKey, endTimeStamp);
				}
				// Reloads every stored range, including unfinished ones from earlier failed syncs,
				// then continues paging on the main thread.
				loadTimeStamps(userId, terminalId);
				sendSyncMessage(context, downloadStartWhat, userId, terminalId);
			}

			@Override
			public void onFailure(HttpRequest request, BaseException error) {
				super.onFailure(request, error);
				if (dataLister != null) {
					dataLister.onFailed();
				}
			}
		});
		request.execute();
	}

	final void loadTimeStamps(String userId, String terminalId) {
		String[] cols = new String[] { "userId", "terminalId" };
		String[] vals = new String[] { userId, terminalId };
		// Newest range end first, so downloadFromTimeStamp always works on the most recent range.
		String order = "endTimeStamp DESC";
		ArrayList timeStamps = HealthTimeStampDao.getInstance().query("lkl_sport_timestamp", cols, vals, order);
		this.timeStamps = timeStamps;
	}

	final void downloadFromTimeStamp(Context context, String userId, String terminalId) {
		// Always pages the head range; an empty or null list means all ranges are done and onEmpty
		// fires.
		if (timeStamps != null && timeStamps.size() > 0) {
			new StringBuilder(logTag + "^^^^ download SPORT ,sportTimeStamps size =").append(timeStamps.size());
			LogUtil.log();
			requestSportPage(context, userId, terminalId, ((HealthTimeStamp) timeStamps.get(0)).getStartTimeStamp(), ((HealthTimeStamp) timeStamps.get(0)).getEndTimeStamp());
		} else {
			LogUtil.log();
			if (dataLister != null) {
				dataLister.onEmpty();
			}
		}
	}

	/**
	 * Request a page of data.
	 */
	private void requestSportPage(final Context context, final String userId, final String terminalId, final String startTimeStamp, final String endTimeStamp) {
		boolean isAuthErro = StringUtil.isEmpty(ApplicationEx.getInstance().getSession().getUser().getToken());
		if (isAuthErro) {
			if (dataLister != null) {
				dataLister.onFailed();
			}
			return;
		}
		// Requests page currentPage of the head range between its start and end timestamps.
		BusinessRequest request = SportRequestFactory.querySportsHealth(context, userId, terminalId, "1", startTimeStamp, endTimeStamp, currentPage);
		request.setShowProgress(false);
		request.setShowToast(false);
		request.setRequestEvents(new IHttpRequestEvents() {
			@Override
			public void onSuccess(HttpRequest request) {
				super.onSuccess(request);
				JSONObject data = (JSONObject) request.getResponse().getData();
				curPageFirstTimeStamp = data.optString("CurPageFirstTimeStamp");
				int pageTotal = data.optInt("PageTotal");
				JSONArray array = data.optJSONArray("SportsList");
				new StringBuilder(logTag + "^^^^ download SPORT data success sportPage = ").append(currentPage).append(" pageTotal =").append(pageTotal);
				LogUtil.log();
				saveDownloadedPage(context, pageTotal, array, userId, terminalId);
			}

			@Override
			public void onFailure(HttpRequest request, BaseException error) {
				super.onFailure(request, error);
				// Shrinks the stored range's start to the last page seen, matching the row by the
				// original start and end, then resets paging so the next sync starts at page 1.
				if (StringUtil.isNotEmpty(curPageFirstTimeStamp)) {
					// store the current page's first timestamp as the start of the stored range
					HealthTimeStamp timeStamp = newTimeStamp(userId, terminalId, startTimeStamp, endTimeStamp);
					HealthTimeStampDao timeStampDao = HealthTimeStampDao.getInstance();
					String[] cols = new String[] { "startTimeStamp" };
					String[] vals = new String[] { curPageFirstTimeStamp };
					timeStampDao.update("lkl_sport_timestamp", cols, vals, timeStamp);
				}
				currentPage = 1;
				curPageFirstTimeStamp = "";
				LogUtil.log();
				if (dataLister != null) {
					dataLister.onFailed();
				}
			}
		});
		request.execute();
	}

	/**
	 * Save downloaded pages to local DB.
	 */
	private void saveDownloadedPage(final Context context, final int pageTotal, final JSONArray array, final String userId, final String terminalId) {
		// Runs on the executor: parse, save, summarize the page's dates, then flag its rows as
		// uploaded and analysed so they are neither sent back nor summarized again.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList sports = parseSports(userId, array);
				LinkedHashSet dates = saveDownloadedSports(sports);
				updateDaySummaries(userId, terminalId, dates);
				String[] keys = new String[] { "isUpload", "isAnalysis" };
				String[] values = new String[] { "1", "1" };
				updateSportRows("lkl_sport_original", keys, values, sports);
				// The range is finished on its last page, when the server reports zero pages, or
				// when the page came back empty; its row is deleted and it leaves the queue.
				if (currentPage == pageTotal || pageTotal == 0 || sports == null || sports.size() == 0) {
					// delete current download finished timestamp row
					if (timeStamps.size() > 0) {
						HealthTimeStampDao timeStampDao = HealthTimeStampDao.getInstance();
						HealthTimeStamp timeStamp = (HealthTimeStamp) timeStamps.get(0);
						timeStampDao.delete("lkl_sport_timestamp", timeStamp);
						// delete top one timestamp finished to download
						if (timeStamps != null && timeStamps.size() > 0) {
							timeStamps.remove(0);
						}
					}
					curPageFirstTimeStamp = "";
					// Setting 0 before the increment below starts the next range at page 1; e.g.
					// with pageTotal 3, pages 1 and 2 advance to 2 and 3, and page 3 resets to 1.
					currentPage = 0;// reset
				}
				currentPage++;
				// Loops back through the handler either for the next page or for the next range.
				sendSyncMessage(context, downloadPageWhat, userId, terminalId);
			}
		});
	}

	/**
	 * Parse a list of sport from JSON array.
	 */
	private static ArrayList parseSports(String userId, JSONArray array) {
		ArrayList sports = new ArrayList();
		// Missing user ids in the response fall back to the caller's userId, and every parsed row
		// is marked as already uploaded.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			Sport sport = parseSport(object);
			if (StringUtil.isEmpty(sport.getUserId())) {
				sport.setUserId(userId);
			}
			sport.setUpload(true);
			sports.add(sport);
		}
		return sports;
	}

	/**
	 * Parse one sport from JSON data.
	 */
	private static Sport parseSport(JSONObject object) {
		// org.json opt getters give "" for missing strings, 0 for missing ints and NaN for missing
		// doubles, so absent fields never throw here.
		Sport sport = null;
		if (object != null) {
			sport = new Sport();
			sport.setUserId(object.optString("UserId"));
			sport.setTerminalId(object.optString("TerminalId"));
			sport.setDate(object.optString("Date"));
			sport.setTime(object.optInt("Time"));
			sport.setWalkCount(object.optInt("WalkCount"));
			sport.setRunCount(object.optInt("RunCount"));
			sport.setCalorie(object.optDouble("Calorie"));
			sport.setDistance(object.optDouble("Distance"));
			sport.setWalkDistance(object.optDouble("WalkDistance"));
			sport.setRunDistance(object.optDouble("RunDistance"));
			sport.setWalkTime(object.optInt("WalkTime"));
			sport.setRunTime(object.optInt("RunTime"));
		}
		return sport;
	}

	/**
	 * Save downloaded sports to local DB.
	 */
	static LinkedHashSet saveDownloadedSports(ArrayList sports) {
		// Unlike saveRecordSports, an empty list gives an empty set rather than null.
		LinkedHashSet dates = new LinkedHashSet();
		for (int i = 0; i < sports.size(); i++) {
			Sport sport = (Sport) sports.get(i);
			dates.add(sport.getDate());
			HealthSportDao.getInstance().saveSport("lkl_sport_original", sport);
		}
		return dates;
	}

	/**
	 * Builds a range value used both to upsert a new range and to match an existing row when
	 * updating its start.
	 */
	private static HealthTimeStamp newTimeStamp(String userId, String terminalId, String startTimeStamp, String endTimeStamp) {
		HealthTimeStamp timeStamp = new HealthTimeStamp();
		timeStamp.setUserId(userId);
		timeStamp.setTerminalId(terminalId);
		timeStamp.setStartTimeStamp(startTimeStamp);
		timeStamp.setEndTimeStamp(endTimeStamp);
		return timeStamp;
	}
	// ================================= Download server to local end
	// =============================================//
}
