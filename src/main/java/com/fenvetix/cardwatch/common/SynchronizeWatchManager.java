/*
 * Runs one watch-data sync for a user and terminal. It asks the server for the first and last
 * timestamp of each data category, stores the part not yet synced as a row in a local timestamp
 * table, then starts the sport, sleep, new-sleep and heart-rate managers. All callbacks share the
 * done/failed flags on the single instance, so whichever stream reports last turns them into one
 * SynchronizeDataListener outcome. Once sport and sleep data pushed from the watch have both been
 * saved, syncRecords and uploadRecords call syncTimeStamps. startSync only drives heart rate.
 */
package com.fenvetix.cardwatch.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.HealthTimeStamp;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.HealthTimeStampDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.health.SportRequestFactory;
import com.fenvetix.platform.watch.adapter.WatchType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SynchronizeWatchManager {

	/**
	 * Filled from the local timestamp table, newest endTimeStamp first, each time a sport or sleep
	 * sync path starts; the getters return whatever the last query produced.
	 */
	private ArrayList sportTimeStamps;
	private ArrayList sleepTimeStamps;

	/**
	 * Preference key templates whose two %s are filled with userId then terminalId, e.g. user "u1"
	 * and terminal "t9" give "u1_t9_Sport_TimeStamp"; each key holds the last end timestamp
	 * already queued for that category.
	 */
	private final String sportTimeStampKey = "%s_%s_Sport_TimeStamp";
	private final String sleepTimeStampKey = "%s_%s_Sleep_TimeStamp";
	private final String sleepNewTimeStampKey = "%s_%s_SleepNew_TimeStamp";
	private final String heartRateTimeStampKey = "%s_%s_Heart_Rate_TimeStamp";
	/**
	 * Boolean preference that syncSleepOnly sets once the old sleep download finishes; while it is
	 * true, syncTimeStamps no longer queues or advances old sleep ranges and goes to the new-sleep
	 * path instead.
	 */
	private final String oldSleepDataKey = "%s_%s_sychronizeSleep_OldData3";
	private final String currentKey = "%s_%s_Current";
	private final String insertTestDataKey = "%s_%s__InsertTestData";
	/**
	 * The message code the handler reacts to; any other code is ignored.
	 */
	private final int syncMessage = 15;
	private final String TAG = "WSCLOG_SynchronizeWatchManager";
	/**
	 * Keeps syncTimeStamps from starting a second round while one is running; it is cleared when a
	 * combined outcome is reported or a timestamp request fails.
	 */
	boolean requestInProgress = false;
	/**
	 * Set by the save callbacks; whichever save finishes second sees the other flag set and
	 * triggers onSaveSuccess and syncTimeStamps. Only syncRecords clears them.
	 */
	boolean sportSaved = false, sleepSaved = false;
	SaveDataCallBack saveCallBack;
	private SynchronizeSportManager sportManager;
	private SynchronizeSleepManager sleepManager;
	private SynchronizeSleepManagerNew sleepManagerNew;
	private SynchronizeHeatRateManager heartRateManager;

	/**
	 * Per-stream outcome flags. Each sync path resets the flags of the streams it starts, and each
	 * listener reads the other streams' flags to decide whether it is the last one to report.
	 */
	boolean sportDone = false, sleepDone = false, sleepNewDone = false;

	boolean sleepNewFailed = false;
	boolean sportFailed = false, sleepFailed = false;

	// 收到同步消息时，同步运动和睡眠数据
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case syncMessage:
				Context context = (Context) msg.obj;
				String userId = msg.getData().getString("userId");
				String terminalId = msg.getData().getString("terminalId");
				syncSportAndSleep(context, userId, terminalId);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * The only instance comes from InstanceHolder, which is created on first getInstance through
	 * class initialization.
	 */
	private SynchronizeWatchManager() {
	}

	private static class InstanceHolder {
		public static final SynchronizeWatchManager instance = new SynchronizeWatchManager();
	}

	public static SynchronizeWatchManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Reports whether both sport and sleep records received from the watch were saved.
	 */
	public static interface SaveDataCallBack {
		public void onSaveSuccess();

		public void onSaveFailed();
	}

	public final SynchronizeDataListener getDataListener() {
		return dataListener;
	}

	public final void setDataListener(
			final SynchronizeDataListener dataListener) {
		this.dataListener = dataListener;
	}

	SynchronizeDataListener dataListener;

	/**
	 * 设置数据回调 (同步手表数据时)
	 * 
	 * @param saveCallBack
	 */
	public final void setSaveCallBack(final SaveDataCallBack saveCallBack) {
		this.saveCallBack = saveCallBack;
	}

	/**
	 * 同步结果回调
	 */
	public static interface SynchronizeDataListener {
		public void onSuccess();

		public void onFailed();

		public void onHeartRateFinished();
	}

	/**
	 * 同步记录 开始同步
	 * 
	 * @param context
	 * @param userId
	 * @param terminalId
	 * @param records
	 */

	public final void syncRecords(final Context context, final String userId,
			final String terminalId, final List records) {
		// The manager fields stay null until initManagers runs, so every entry point calls it
		// first.
		initManagers();
		// Clears both save flags so that only saves from this round count toward onSaveSuccess.
		sportSaved = false;
		sleepSaved = false;
		// If sleep has already been saved, this save completes the pair, so it reports success and
		// fetches timestamps. Otherwise, if the watch reported its sleep fetch as failed while the
		// link is still up, it reports a save failure at once.
		sportManager
				.setSaveDataCallBack(new SynchronizeSportManager.SaveDataCallBack() {
					@Override
					public final void onSaved() {
						sportSaved = true;
						if (sleepSaved) {
							if (saveCallBack != null) {
								saveCallBack.onSaveSuccess();
							}

							syncTimeStamps(context, userId, terminalId);
							return;
						}

						if (LinkWatchManager.getInstance().getSleepGetStatus() == LinkWatchManager.SleepGetStatus.GET_FAILED) {
							if (LinkWatchManager.getInstance()
									.checkLinkState()) {
								if (saveCallBack != null) {
									saveCallBack.onSaveFailed();
								}
								LogUtil.log();
							}
						}
					}
				});
		sportManager.saveRecords(context, userId, terminalId, records);
	}

	/**
	 * 开始同步
	 * 
	 * @param context
	 * @param userId
	 * @param terminalId
	 */

	public final void startSync(Context context, String userId,
			String terminalId) {

		// Both ids are required; if either is empty, nothing happens and no listener is called.
		if (!(TextUtils.isEmpty(userId) || TextUtils.isEmpty(terminalId))) {
			initManagers();

			// Only the heart-rate timestamps are fetched here, and that chain ends in
			// syncHeartRate.
			fetchHeartRateTimeStamps(context, userId, terminalId);
		}
	}

	/**
	 * 保存睡眠数据
	 * 
	 * @param context
	 * @param userId
	 * @param terminalId
	 * @param records
	 */

	public final void uploadRecords(final Context context,
			final String userId, final String terminalId,
			final List records) {
		initManagers();

		// B3 watches save sleep through the new sleep manager and other types through the old one.
		// Both callbacks mirror the sport one: set sleepSaved, succeed if sport is already saved,
		// else fail if the watch's sport fetch failed and the link is up.
		if (isFenvetixB3()) {
			sleepManagerNew
					.setSaveDataCallBack(new SynchronizeSleepManagerNew.SaveDataCallBack() {
						@Override
						public final void onSaveComplete() {
							sleepSaved = true;
							if (sportSaved) {
								if (saveCallBack != null) {
									saveCallBack.onSaveSuccess();
								}
								syncTimeStamps(context, userId, terminalId);
								return;
							}

							if (LinkWatchManager.getInstance()
									.getSportGetStatus() == LinkWatchManager.SportGetStatus.GET_FAILED) {
								if (LinkWatchManager.getInstance()
										.checkLinkState()) {
									if (saveCallBack != null) {
										saveCallBack.onSaveFailed();
									}
									LogUtil.log();
								}
							}
						}
					});
			sleepManagerNew.syncSleepDataAsync(context, userId, terminalId,
					records);
		} else {
			sleepManager
					.setSaveCallBack(new SynchronizeSleepManager.SaveDataCallBack() {
						@Override
						public final void onSaveDone() {
							sleepSaved = true;
							if (sportSaved) {
								if (saveCallBack != null) {
									saveCallBack.onSaveSuccess();
								}
								syncTimeStamps(context, userId, terminalId);
								return;
							}

							if (LinkWatchManager.getInstance()
									.getSportGetStatus() == LinkWatchManager.SportGetStatus.GET_FAILED) {
								if (LinkWatchManager.getInstance()
										.checkLinkState()) {
									if (saveCallBack != null) {
										saveCallBack.onSaveFailed();
									}
									LogUtil.log();
								}
							}
						}
					});
			sleepManager.syncSleepRecords(context, userId, terminalId, records);
		}
	}

	/**
	 * Asks the current watch controller for its type, so the answer follows whichever watch is
	 * connected at call time.
	 */
	static boolean isFenvetixB3() {
		return DeviceManger.getInstance().getWatchController()
				.getWatchType() == WatchType.FENVETIX_B3;
	}

	/**
	 * 获取数据的时间戳 类型：运动（Sport）， 睡眠（Sleep）
	 * 
	 * @param context
	 * @param userId
	 * @param terminalId
	 */

	final void syncTimeStamps(final Context context, final String userId,
			final String terminalId) {
		// If an id or the session access token is missing, it reports failure without a request
		// and leaves requestInProgress unchanged.
		if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(terminalId)
				|| StringUtil.isEmpty(ApplicationEx.getInstance().getSession()
						.getUser().getAccessToken())) {
			if (dataListener != null)
				dataListener.onFailed();
			return;
		}

		// The flag is read once here and the same value is used for the whole response, even if
		// syncSleepOnly sets it during the round.
		String oldSleepDataKey = String.format(this.oldSleepDataKey, userId,
				terminalId);
		final boolean oldSleepDataOn = LklPreferences.getInstance().getBoolean(
				oldSleepDataKey, false);

		// A call made while a round is running returns without any listener callback.
		if (requestInProgress)
			return;

		requestInProgress = true;

		LogUtil.log();

		// The response is expected to hold "Sports" and "Health" objects, each with FirstTimeStamp
		// and LastTimeStamp.
		BusinessRequest businessRequest = SportRequestFactory.getCreatedTimeStamp(context, userId,
				terminalId);
		businessRequest.setShowProgress(false);
		businessRequest.setShowToast(false);
		businessRequest.setRequestEvents(new IHttpRequestEvents() {

			@Override
			public final void onSuccess(HttpRequest rawRequest) {
				super.onSuccess(rawRequest);
				JSONObject responseJson = (JSONObject) rawRequest.getResponse().getData();
				JSONObject sportData = responseJson.optJSONObject("Sports");
				JSONObject sleepData = responseJson.optJSONObject("Health");
				LklPreferences preferences = LklPreferences.getInstance();
				String sportKey = String.format(sportTimeStampKey, userId, terminalId);
				String sleepKey = String.format(sleepTimeStampKey, userId, terminalId);

				// Defaults to empty strings, so a category missing from the response compares as
				// empty and queues nothing.
				String sportKey2 = "";
				String sleepKey2 = "";
				String sportTimeStamp = "";
				String sportEndTimeStamp = "";
				String sleepTimeStamp = "";
				String sleepEndTimeStamp = "";
				if (sportData != null) {
					sportKey2 = preferences.getString(sportKey);
					sportTimeStamp = sportData.optString("FirstTimeStamp");
					sportEndTimeStamp = sportData.optString("LastTimeStamp");
				}
				if (sleepData != null) {
					sleepKey2 = preferences.getString(sleepKey);
					sleepTimeStamp = sleepData.optString("FirstTimeStamp");
					sleepEndTimeStamp = sleepData.optString("LastTimeStamp");
				}

				if (StringUtil.isEmpty(sportEndTimeStamp))
					sportEndTimeStamp = "";
				if (StringUtil.isEmpty(sleepEndTimeStamp))
					sleepEndTimeStamp = "";
				// Queues only the range not yet synced. Example: stored "100", server first "10"
				// and last "250"; these differ, so the start becomes 100 and the row (100, 250) is
				// upserted. On a first run nothing is stored, so the server's first timestamp is
				// used. When the stored value equals last, no row is written.
				if (!sportKey2.equals(sportEndTimeStamp)) { 
					if (!StringUtil.isEmpty(sportKey2))
						sportTimeStamp = sportKey2;
					if (StringUtil.isNotEmpty(sportEndTimeStamp)) {
						HealthTimeStamp entity = createTimeStamp(userId,
								terminalId, sportTimeStamp, sportEndTimeStamp);
						HealthTimeStampDao.getInstance().upsert(
								"lkl_sport_timestamp",
								entity);
					}
				}
				boolean mark = false;
				// Old sleep is skipped when nothing is new or when the old-sleep flag is set; in
				// that case the new-sleep path owns sleep ranges.
				if ((sleepKey2.equals(sleepEndTimeStamp)) || (oldSleepDataOn)) {
					mark = true;
				}
				if (!mark) { // ignoring since sleep data inited
					if (!StringUtil.isEmpty(sleepKey2))
						sleepTimeStamp = sleepKey2;
					if (StringUtil.isNotEmpty(sleepEndTimeStamp)) {
						HealthTimeStamp healthTimeStamp = createTimeStamp(
								userId, terminalId, sleepTimeStamp,
								sleepEndTimeStamp);
						HealthTimeStampDao.getInstance().upsert(
								"lkl_sleep_timestamp",
								healthTimeStamp);
					}
				}

				// Advances the stored end to the server's last value so the next round starts
				// there. Sleep is not advanced once the old-sleep flag is set.
				if (StringUtil.isNotEmpty(sportEndTimeStamp)) {
					preferences.setString(
							String.format(sportTimeStampKey, userId, terminalId),
							sportEndTimeStamp);
				}
				if ((StringUtil.isNotEmpty(sleepEndTimeStamp)) && (!oldSleepDataOn)) {
					preferences.setString(
							String.format(sleepTimeStampKey, userId, terminalId),
							sleepEndTimeStamp);
				}

				LogUtil.log();

				// Non-B3 watches sync sport and old sleep together. B3 watches sync sport, then
				// either old sleep (before the flag is set) or new sleep, after fetching its own
				// timestamps.
				if (!isFenvetixB3()) {
					syncSportAndSleep(context, userId, terminalId);
					return;
				}

				syncSportOnly(context, userId, terminalId);

				if (oldSleepDataOn == true) {
					fetchSleepNewTimeStamps(context, userId, terminalId);
				} else {
					syncSleepOnly(context, userId, terminalId);
				}
			}

			@Override
			public final void onFailure(HttpRequest rawRequest,
					BaseException exception) {
				// Clears the guard so a later call can start a new round.
				super.onFailure(rawRequest, exception);
				LogUtil.log();
				requestInProgress = false;
				if (dataListener != null)
					dataListener.onFailed();
			}
		});
		businessRequest.execute();

	}

	/**
	 * Applies the same range rule as syncTimeStamps to the "HeartRate" object, queues rows in the
	 * heart table and then starts the heart-rate sync. It never sets requestInProgress but clears
	 * it on failure.
	 */
	private void fetchHeartRateTimeStamps(final Context context,
			final String userId, final String terminalId) {
		if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(terminalId)
				|| StringUtil.isEmpty(ApplicationEx.getInstance().getSession()
						.getUser().getAccessToken())) {
			if (dataListener != null)
				dataListener.onFailed();
			return;
		}

		BusinessRequest businessRequest = SportRequestFactory.getTimeStamp(context,
				terminalId);
		businessRequest.setShowProgress(false);
		businessRequest.setShowToast(false);
		businessRequest.setRequestEvents(new IHttpRequestEvents() {

			@Override
			public final void onSuccess(HttpRequest rawRequest) {
				super.onSuccess(rawRequest);
				JSONObject responseJson = (JSONObject) rawRequest.getResponse().getData();
				JSONObject heartRateData = responseJson
						.optJSONObject("HeartRate");
				LklPreferences preferences = LklPreferences.getInstance();

				String heartRateLastStamp = preferences.getString(String
						.format(heartRateTimeStampKey, userId, terminalId));
				String heartRateStamp = heartRateData
						.optString("FirstTimeStamp");
				String heartRateEndStamp = heartRateData
						.optString("LastTimeStamp");

				if (StringUtil.isEmpty(heartRateEndStamp)) {
					heartRateEndStamp = "";
				}

				// Same comparison as for sport: if the stored end differs from the server's last,
				// the range from the stored end (or the server's first on a first run) to last is
				// queued.
				if (!heartRateLastStamp.equals(heartRateEndStamp)) {

					if (!StringUtil.isEmpty(heartRateLastStamp)) {
						heartRateStamp = heartRateLastStamp;
					}

					if (StringUtil.isNotEmpty(heartRateEndStamp)) {
						HealthTimeStamp entity = createTimeStamp(userId,
								terminalId, heartRateStamp, heartRateEndStamp);

						HealthTimeStampDao.getInstance().upsert(
								"lkl_heart_timestamp",
								entity);
					}
				}

				// Stores the new end even when no row was written, so an unchanged range stays
				// unchanged.
				if (StringUtil.isNotEmpty(heartRateEndStamp)) {
					preferences.setString(
							String.format(heartRateTimeStampKey, userId,
									terminalId), heartRateEndStamp);
				}

				syncHeartRate(context, userId, terminalId);

			}

			@Override
			public final void onFailure(HttpRequest rawRequest,
					BaseException exception) {
				super.onFailure(rawRequest, exception);
				requestInProgress = false;
				if (dataListener != null)
					dataListener.onFailed();
			}
		});
		businessRequest.execute();
	}

	/**
	 * Reads "Health" again, this time through getTimeStamp, and tracks it under its own preference
	 * key while writing rows to the same sleep table as old sleep. Here the preference advances
	 * only together with an upserted row. syncSleepNew runs afterwards whether or not a row was
	 * written.
	 */
	final void fetchSleepNewTimeStamps(final Context context,
			final String userId, final String terminalId) {
		if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(terminalId)
				|| StringUtil.isEmpty(ApplicationEx.getInstance().getSession()
						.getUser().getAccessToken())) {
			if (dataListener != null)
				dataListener.onFailed();
			return;
		}
		BusinessRequest businessRequest = SportRequestFactory.getTimeStamp(context,
				terminalId);
		businessRequest.setShowProgress(false);
		businessRequest.setShowToast(false);
		businessRequest.setRequestEvents(new IHttpRequestEvents() {

			@Override
			public final void onSuccess(HttpRequest rawRequest) {
				super.onSuccess(rawRequest);
				JSONObject responseJson = (JSONObject) rawRequest.getResponse().getData();

				JSONObject sleepData = responseJson.optJSONObject("Health");

				LklPreferences preferences = LklPreferences.getInstance();
				String sleepNewKey = String.format(sleepNewTimeStampKey,
						userId, terminalId);
				String sleepNewKey2 = preferences.getString(sleepNewKey);
				String sleepNewTimeStamp = "";
				String sleepNewEndTimeStamp = "";
				if (sleepData != null) {

					sleepNewTimeStamp = sleepData.optString("FirstTimeStamp");
					sleepNewEndTimeStamp = sleepData.optString("LastTimeStamp");
				}
				if (StringUtil.isEmpty(sleepNewEndTimeStamp))
					sleepNewEndTimeStamp = "";
				if (!sleepNewKey2.equals(sleepNewEndTimeStamp)) {
					if (!StringUtil.isEmpty(sleepNewKey2))
						sleepNewTimeStamp = sleepNewKey2;
					if (StringUtil.isNotEmpty(sleepNewEndTimeStamp)) {
						HealthTimeStamp healthTimeStamp = createTimeStamp(
								userId, terminalId, sleepNewTimeStamp,
								sleepNewEndTimeStamp);
						HealthTimeStampDao.getInstance().upsert(
								"lkl_sleep_timestamp",
								healthTimeStamp);

						preferences.setString(
								String.format(sleepNewTimeStampKey, userId,
										terminalId), sleepNewEndTimeStamp);
					}
				}

				syncSleepNew(context, userId, terminalId);
			}

			@Override
			public final void onFailure(HttpRequest rawRequest,
					BaseException exception) {
				super.onFailure(rawRequest, exception);
				requestInProgress = false;
				if (dataListener != null)
					dataListener.onFailed();
			}
		});
		businessRequest.execute();
	}

	/**
	 * Returns the list from the last query, or null before any sync path has run.
	 */
	public final ArrayList getSportTimeStamps() {
		return sportTimeStamps;
	}

	public final ArrayList getSleepTimeStamps() {
		return sleepTimeStamps;
	}

	/**
	 * Despite the parameter names, it builds the row for every category: sport, sleep, new sleep
	 * and heart rate.
	 */
	private static HealthTimeStamp createTimeStamp(String userId,
			String terminalId, String sportTimeStamp, String sportEndTimeStamp) {
		HealthTimeStamp healthTimeStamp = new HealthTimeStamp();
		healthTimeStamp.setUserId(userId);
		healthTimeStamp.setTerminalId(terminalId);
		healthTimeStamp.setStartTimeStamp(sportTimeStamp);
		healthTimeStamp.setEndTimeStamp(sportEndTimeStamp);
		return healthTimeStamp;
	}

	/**
	 * Non-B3 path. It loads the queued ranges, resets all four sport/sleep flags, installs
	 * listeners and starts both managers. A listener that completes reports success if the other
	 * stream is done, or failure if it failed. A failing listener reports failure only once the
	 * other stream has reported either way.
	 */
	final void syncSportAndSleep(final Context context, final String userId,
			final String terminalId) {
		// Column names and values pair up by position: userId with userId, terminalId with
		// terminalId.
		String[] preferredConditions = new String[] { "userId", "terminalId" };
		String[] terminalIds = new String[] { userId, terminalId };
		sportTimeStamps = HealthTimeStampDao.getInstance().query(
				"lkl_sport_timestamp", preferredConditions,
				terminalIds, "endTimeStamp" + " DESC");
		sleepTimeStamps = HealthTimeStampDao.getInstance().query(
				"lkl_sleep_timestamp", preferredConditions,
				terminalIds, "endTimeStamp" + " DESC");

		initManagers();

		// Flags are reset before the listeners are installed and the managers started, so stale
		// values from a previous round cannot finish this one.
		sportDone = false;
		sleepDone = false;
		sportFailed = false;
		sleepFailed = false;

		// Example: sport onEmpty comes first with neither sleep flag set, so it only marks
		// sportDone; when sleep later calls onDownloadFinished it sees sportDone and reports
		// onSuccess.
		sportManager.setDataLister(new SynchronizeSportManager.SynchronizeSportDataLister() {
					@Override
					public final void onEmpty() {
						sportDone = true;
						LogUtil.log();
						if (sleepDone) {
							LogUtil.log();
							requestInProgress = false;
							if (dataListener != null)
								dataListener.onSuccess();
						}
						if (sleepFailed) {
							LogUtil.log();
							requestInProgress = false;
							if (dataListener != null)
								dataListener.onFailed();
						}
					}

					@Override
					public final void onFailed() {
						LogUtil.log();
						sportFailed = true;
						if ((sleepDone) || (sleepFailed)) {
							requestInProgress = false;
							if (dataListener != null)
								dataListener.onFailed();
						}
					}
				});

		sleepManager.setDataLister(new SynchronizeSleepManager.SynchronizeSleepDataLister() {
			@Override
			public final void onDownloadFinished() {
				LogUtil.log();
				sleepDone = true;
				if (sportDone) {
					LogUtil.log();
					requestInProgress = false;
					if (dataListener != null)
						dataListener.onSuccess();
				}
				if (sportFailed) {
					LogUtil.log();
					requestInProgress = false;
					if (dataListener != null)
						dataListener.onFailed();
				}
			}

			@Override
			public final void onFailed() {
				sleepFailed = true;
				LogUtil.log();

				if ((sportDone) || (sportFailed)) {
					requestInProgress = false;
					if (dataListener != null)
						dataListener.onFailed();
				}
			}
		});

		// Both managers start one after the other, but their callbacks may come in either order,
		// which is why every listener checks the other's flags.
		sportManager.startSync(context, userId, terminalId);
		LogUtil.log();

		sleepManager.startSync(context, userId, terminalId);
		LogUtil.log();
	}

	/**
	 * B3 path for old sleep. Only the sleep and new-sleep flags are reset; the sport flags belong
	 * to syncSportOnly, which syncTimeStamps calls just before this.
	 */
	final void syncSleepOnly(final Context context, final String userId,
			final String terminalId) {
		String[] preferredConditions = new String[] { "userId", "terminalId" };
		String[] terminalIds = new String[] { userId, terminalId };
		sleepTimeStamps = HealthTimeStampDao.getInstance().query(
				"lkl_sleep_timestamp", preferredConditions,
				terminalIds, "endTimeStamp" + " DESC");

		initManagers();

		sleepDone = false;
		sleepFailed = false;
		sleepNewDone = false;
		sleepNewFailed = false;

		sleepManager.setDataLister(new SynchronizeSleepManager.SynchronizeSleepDataLister() {
			@Override
			public final void onDownloadFinished() {
				LogUtil.log();
				sleepDone = true;

				String oldSleepDataKey = String.format(
						SynchronizeWatchManager.this.oldSleepDataKey, userId,
						terminalId);
				// Marks old sleep as complete for this user and terminal so that later rounds go
				// to the new-sleep path directly.
				LklPreferences.getInstance().setBoolean(oldSleepDataKey, true);

				// Success is not reported here; the chain continues to new-sleep timestamps, and
				// syncSleepNew's listener reports the combined outcome.
				fetchSleepNewTimeStamps(context, userId, terminalId);
			}

			@Override
			public final void onFailed() {
				sleepFailed = true;
				LogUtil.log();

				// Fails only once another stream has already reported, so the result is reported
				// once, after the others.
				if ((sportDone) || (sportFailed) || (sleepNewDone)
						|| (sleepNewFailed)) {
					requestInProgress = false;
					if (dataListener != null)
						dataListener.onFailed();
				}
			}
		});
		sleepManager.startSync(context, userId, terminalId);
		LogUtil.log();
	}

	/**
	 * B3 new-sleep stage. Its listener completes the round if sport has finished, and fails it if
	 * sport has already reported.
	 */
	final void syncSleepNew(final Context context, final String userId,
			final String terminalId) {
		initManagers();
		// New sleep runs only once the old sleep stage is over: finished just before by
		// syncSleepOnly, or no longer needed. So old sleep counts as done for this round.
		sleepDone = true;
		sleepFailed = false;
		sleepNewDone = false;
		sleepNewFailed = false;
		sleepManagerNew
				.setDataListener(new SynchronizeSleepManagerNew.SynchronizeSleepDataLister() {
					@Override
					public final void onSyncFinished() {
						LogUtil.log();
						sleepNewDone = true;

						// Success needs sport and old sleep both done. sleepNewFailed cannot be
						// true here, since onSyncFinished itself runs only without an error.
						if ((sportDone) && (sleepDone)) {
							LogUtil.log();
							requestInProgress = false;

							if (dataListener != null)
								dataListener.onSuccess();
						}

						// Fails the round here if sport already failed, since new sleep finishing
						// cannot make up for that.
						if ((sportFailed) || (sleepNewFailed)) {
							LogUtil.log();
							requestInProgress = false;

							if (dataListener != null)
								dataListener.onFailed();
						}
					}

					@Override
					public final void onError() {
						sleepNewFailed = true;
						LogUtil.log();

						// On error it reports failure only if sport or old sleep has already
						// reported; otherwise the sport listener will see sleepNewFailed and fail
						// the round.
						if ((sportDone) || (sportFailed)
								|| (sleepFailed)) {
							requestInProgress = false;

							if (dataListener != null)
								dataListener.onFailed();
						}
					}
				});
		sleepManagerNew.syncSleep(context, userId, terminalId);
		LogUtil.log();
	}

	/**
	 * Uses heartRateManager, which is set by initManagers in startSync before this chain can run.
	 * The outcome goes only to onHeartRateFinished.
	 */
	final void syncHeartRate(final Context context, final String userId,
			final String terminalId) {
		heartRateManager.startSync(context, userId, terminalId,
				new SynchronizeHeatRateManager.SysDataLister() {
					@Override
					public final void onSysDataFinished() {
						if (dataListener != null)
							dataListener.onHeartRateFinished();
					}
				});
	}

	/**
	 * B3 sport path. Success needs both old sleep and new sleep done, because on B3 the sleep side
	 * ends with the new-sleep stage. It also resets the new-sleep flags, since the sleep stage is
	 * started right after it.
	 */
	final void syncSportOnly(final Context context, final String userId,
			final String terminalId) {
		String[] preferredConditions = new String[] { "userId", "terminalId" };
		String[] terminalIds = new String[] { userId, terminalId };
		sportTimeStamps = HealthTimeStampDao.getInstance().query(
				"lkl_sport_timestamp", preferredConditions,
				terminalIds, "endTimeStamp" + " DESC");

		initManagers();

		sportDone = false;
		sportFailed = false;
		sleepNewDone = false;
		sleepNewFailed = false;

		sportManager
				.setDataLister(new SynchronizeSportManager.SynchronizeSportDataLister() {
					@Override
					public final void onEmpty() {
						sportDone = true;
						LogUtil.log();
						if ((sleepDone) && (sleepNewDone)) {
							LogUtil.log();
							requestInProgress = false;
							if (dataListener != null)
								dataListener.onSuccess();
						}
						// If either sleep stage has already failed, the round ends in failure once
						// sport finishes.
						if ((sleepFailed) || (sleepNewFailed)) {
							LogUtil.log();
							requestInProgress = false;
							if (dataListener != null)
								dataListener.onFailed();
						}
					}

					@Override
					public final void onFailed() {
						LogUtil.log();
						sportFailed = true;
						// Fails once the sleep side has reported, either as a failure or with new
						// sleep done.
						if ((sleepFailed) || (sleepNewDone)
								|| (sleepNewFailed)) {
							requestInProgress = false;
							if (dataListener != null)
								dataListener.onFailed();
						}
					}
				});
		sportManager.startSync(context, userId, terminalId);
		LogUtil.log();
	}

	/**
	 * Gets the shared sport, sleep and new-sleep manager instances the first time; the heart-rate
	 * manager is a new object kept for the life of this instance.
	 */
	private void initManagers() {
		if (sportManager == null)
			sportManager = SynchronizeSportManager.getInstance();

		if (sleepManager == null)
			sleepManager = SynchronizeSleepManager.getInstance();

		if (sleepManagerNew == null)
			sleepManagerNew = SynchronizeSleepManagerNew.getInstance();

		if (heartRateManager == null)
			heartRateManager = new SynchronizeHeatRateManager();
	}

}
