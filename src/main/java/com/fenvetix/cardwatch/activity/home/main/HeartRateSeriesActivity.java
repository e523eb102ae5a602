/*
 * Runs a continuous heart-rate measurement on the connected device. startMeasure checks the
 * connection and a device capability, stamps the record and calls requestNextReading, which queues
 * one read and queues the next from that read's callback. Each callback is moved to the main
 * thread through uiHandler, where it appends a DataBean to dataList, shows the value or retries.
 * Stopping sets stopRequested and queues a stop op. The next callback then calls finishMeasure,
 * which aggregates the readings, saves the record, starts a watch sync and returns the record to
 * the caller.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.home.main.view.StopWatchView;
import com.fenvetix.cardwatch.common.SynchronizeHeatRateManager;
import com.fenvetix.cardwatch.common.SynchronizeWatchManager;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.DataBean;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.HeartRateListBean;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.HeartRateDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.utils.DateUtil;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HeartRateSeriesActivity extends AppBaseActivity {


    private static String TAG = HeartRateSeriesActivity.class.getSimpleName();

    public ImageView heartImageLeft;
    public ImageView heartImageRight;
    public StopWatchView stopWatchView;
    public ImageView stopMeasureButton;
    public TextView measureResultView;

    private String terminalId;
    private DeviceManger deviceManager = DeviceManger.getInstance();
    private final boolean ready;

    /**
     * Bound to the main looper in the constructor, so device callbacks and showResult can run UI
     * work from any thread.
     */
    Handler uiHandler;

    private SynchronizeHeatRateManager heartRateSync;
    private SynchronizeWatchManager watchSync;
    private ProgressDialog progressDialog;
    List dataList;
    private HeartRateListBean heartRateBean;
    private Timer reminderTimer;
    /**
     * The last accepted reading, starting at 0. A new reading equal to it is dropped unless a stop
     * is pending.
     */
    int lastValue;
    /**
     * Counts consecutive failed reads; every successful read resets it.
     */
    int errorCount;
    public volatile boolean stopRequested; // 是否已经发送了停止测量的请求
    private ExecutorService executor;
    /**
     * Set only once startMeasure passes its checks. While it is false, stopMeasure closes the
     * screen at once.
     */
    private boolean measuring;
    /**
     * Set in onDestroy and checked at the top of requestNextReading, so the read loop stops once
     * the screen is gone.
     */
    private volatile boolean destroyed;


    public HeartRateSeriesActivity() {
        ready = false;
        stopRequested = false;


        uiHandler = new Handler(Looper.getMainLooper());
        heartRateSync = new SynchronizeHeatRateManager();
        watchSync = SynchronizeWatchManager.getInstance();
        progressDialog = new ProgressDialog();
        dataList = new ArrayList();
        heartRateBean = new HeartRateListBean();
        lastValue = 0;
        errorCount = 0;
        executor = Executors.newCachedThreadPool();
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_heart_rate);

        // Becomes the record's source and the terminal passed to the watch sync.
        terminalId = getIntent().getStringExtra("TerminalId");
        startPulseAnimation();
        navigationBar.setTitle("心率");
        stopMeasureButton.setOnClickListener(this);
        progressDialog.setMessage("正在关闭测量中...");
        progressDialog.setCancelable(false);

        reminderTimer = new Timer();
        reminderTimer.schedule(new RemindTask(), 60 * 60 * 100000 /* 100 小时 */);

        startMeasure();
    }

    private class RemindTask extends TimerTask {

        @Override
        public void run() {
        }
    }

    @Override
    protected void onViewClick(View v) {
        // Only the stop button has its own action; super still receives every click.
        switch (v.getId()) {
            case R.id.iv_stop_measure:
                stopMeasure();
                break;
        }
        super.onViewClick(v);
    }

    private void startMeasure() {
        // If either check fails, only a toast appears. measuring stays false, so stop or back
        // closes the screen without saving.
        if (!isDeviceReady()) {
            ToastUtil.show(this, getString(R.string.auth_try_later));
        } else if (!deviceManager.hasFlag(9)) {
            ToastUtil.show(this, "设备不支持该功能");
        } else {
            // 开始测量
            dataList.clear();
            deviceManager.queueOpH(new ExecutingHandler());
            // setEndTime records when measuring starts; HeartRateDetailActivity reads it as the
            // start of the range.
            heartRateBean.setDate(DateUtil.getCurrentDate());
            heartRateBean.setEndTime(DateUtil.getCurrentSecondMillis());
            heartRateBean.setSource(terminalId);
            heartRateBean.setCount(2);
            errorCount = 0;
            measuring = true;
            requestNextReading();
        }
    }

    final void requestNextReading() {
        if (destroyed) {
            return;
        }
        // A lost connection ends the session and keeps the readings already collected.
        if (!DeviceManger.getInstance().isConnected()) {
            ToastUtil.show(this, getString(R.string.auth_try_later));
            finishMeasure();
        } else {
            long beginTime = DateUtil.getCurrentSecondMillis();
            final DataBean bean = new DataBean();
            // endTime is the moment this read was requested.
            bean.setEndTime(beginTime);
            deviceManager.queueOpJ(new ExecutingHandler() {

                @Override
                public final void onSuccess(Device device, Object object) {
                    onReading((Integer) object);
                }

                private void onReading(final Integer value) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            errorCount = 0;
                            // For example, with lastValue at 72, a new 72 is ignored, this bean is
                            // discarded and a fresh read is requested, while a 75 is recorded.
                            // Once a stop is requested, even a repeated value is recorded.
                            if (value == lastValue && !stopRequested) {
                                //取到的数据和上一个一样，直接忽略，继续等待.
                                requestNextReading();
                            } else {
                                lastValue = value;
                                bean.setCount(value);
                                bean.setStartTime(DateUtil.getCurrentSecondMillis());
                                // Closes the previous reading's span at this reading's request
                                // time, so each bean runs from its own request to the next one.
                                // The newest bean keeps its arrival time until another reading
                                // follows it.
                                if (dataList.size() > 0) {
                                    DataBean databean = (DataBean) dataList.get(dataList.size() -
                                            1);
                                    databean.setStartTime(bean.getEndTime());
                                }
                                dataList.add(bean);
                                showResult(value + "");
                                if (stopRequested) {
                                    // With the stop flag set, this reading is the last one
                                    // recorded.
                                    finishMeasure();
                                } else {
                                    requestNextReading();

                                }
                            }
                        }
                    });
                }


                @Override
                public final void onFailure(Exception exception) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Six consecutive failures (more than five) show a toast and reset the
                            // count, so the toast repeats every six failures until a read
                            // succeeds.
                            errorCount++;
                            if (errorCount > 5) {
                                ToastUtil.show(HeartRateSeriesActivity.this, R.string.heart_rate_measure_error_toast);
                                errorCount = 0;
                            }
                            if (!stopRequested) {
                                showResult("-/-");
                                requestNextReading();
                            } else {
                                finishMeasure();
                            }
                        }
                    });
                }


            });

        }
    }

    final void finishMeasure() {

        // With no readings, the screen closes without saving or setting a result.
        if (dataList == null || dataList.size() == 0) {
            hideProgress();
            finish();
            return;
        }
        heartRateBean.setMeasureTime(DateUtil.getCurrentSecondMillis());
        heartRateBean.setItems(dataList);
        // The maximum goes into the average field, the minimum into the maximum field and the
        // average into the minimum field. HeartRateDetailActivity reads them back through the same
        // crossed getters.
        heartRateBean.setAverage(maxRate(dataList));
        heartRateBean.setMaximum(minRate(dataList));
        heartRateBean.setCount(2);
        heartRateBean.setMinimum(averageRate(dataList));
        Intent intent = new Intent();
        // Returns the finished record to the caller under the same key that
        // HeartRateDetailActivity reads.
        intent.putExtra("HeartRate", heartRateBean);
        HeartRateDao.getInstance().saveBean(heartRateBean, false);
        User user = ApplicationEx.getInstance().getSession().getUser();
        // A missing user passes a null user id to the sync.
        watchSync.startSync(this, user == null ? null : user.getUserId(), terminalId);
        setResult(RESULT_OK, intent);
        hideProgress();
        finish();
    }

    /**
     * Flags the stop. The screen closes when the pending read's callback sees the flag and
     * calls finishMeasure, or at once if no measurement was started.
     */
    private void stopMeasure() {
        stopRequested = true;
        if (!measuring) {
            finishMeasure();
            return;
        }
        deviceManager.queueOpI(new ExecutingHandler());
        // The dialog stays up until finishMeasure hides it.
        showProgress();
    }

    private void hideProgress() {
        dismissProgress();
    }

    private boolean isDeviceReady() {
        return deviceManager.isConnected();
    }

    private void showResult(final String text) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                measureResultView.setText(text);
            }
        });
    }

    /**
     * 开始动画
     */

    private void startPulseAnimation() {
        // Each heart shrinks to 60% around its centre over one second and grows back, repeating
        // without end. Each image gets its own animation instance.
        ScaleAnimation anim2 = new ScaleAnimation(1, 0.6f, 1, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim2.setDuration(1000);
        anim2.setInterpolator(this, android.R.anim.decelerate_interpolator);
        anim2.setRepeatMode(Animation.REVERSE);
        anim2.setRepeatCount(Animation.INFINITE);

        ScaleAnimation anim3 = new ScaleAnimation(1, 0.6f, 1, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim3.setDuration(1000);
        anim3.setInterpolator(this, android.R.anim.decelerate_interpolator);
        anim3.setRepeatMode(Animation.REVERSE);
        anim3.setRepeatCount(Animation.INFINITE);
        heartImageLeft.setAnimation(anim2);
        heartImageRight.setAnimation(anim3);
        anim2.start();
        anim3.start();

    }

    private void showProgress() {
        if (!progressDialog.isVisible()) {
            progressDialog.showDialog(getSupportFragmentManager());
        }
    }

    private void dismissProgress() {
        if (progressDialog.isVisible()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Back does not close the screen directly. It goes through stopMeasure, which ends via
     * finishMeasure.
     */
    @Override
    public void onBackPressed() {
        stopMeasure();
    }

    @Override
    public final void onNavItemClick(NavigationBar.NavigationBarItem item) {
        if (item == NavigationBar.NavigationBarItem.back) {
            stopMeasure();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reads that complete after this no longer queue new ones, because requestNextReading
        // returns on this flag.
        destroyed = true;
        hideProgress();
        if (reminderTimer != null) {
            reminderTimer.cancel();
        }

    }

    /**
     * The integer mean of the counts, truncated: 70, 75 and 78 sum to 223, which gives 74. A null
     * or empty list gives 0.
     */
    private static int averageRate(List list) { //平均心率
        int averageRate = 0;
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                averageRate += ((DataBean) list.get(i)).getCount();
            }
            averageRate = averageRate / list.size();
        }
        return averageRate;
    }

    /**
     * Seeded from the first element, so the result is always an actual reading; a null or empty
     * list gives 0. For 70, 75 and 78 it returns 78.
     */
    private static int maxRate(List list) { //最大心率
        int maxRate = 0;
        if (list != null && list.size() != 0) {
            maxRate = ((DataBean) list.get(0)).getCount();
            for (int i = 0; i < list.size(); i++) {
                if (((DataBean) list.get(i)).getCount() > maxRate) {
                    maxRate = ((DataBean) list.get(i)).getCount();
                }
            }
        } else {
            return 0;
        }
        return maxRate;


    }

    /**
     * The same scan for the smallest count: 70, 75 and 78 give 70, and a null or empty list gives
     * 0.
     */
    private static int minRate(List list) { //最小心率
        int minRate = 0;
        if (list != null && list.size() != 0) {
            minRate = ((DataBean) list.get(0)).getCount();
            for (int i = 0; i < list.size(); i++) {
                if (((DataBean) list.get(i)).getCount() < minRate) {
                    minRate = ((DataBean) list.get(i)).getCount();
                }
            }
        } else {
            return 0;
        }
        return minRate;
    }
}
