/*
 * Shows one continuous heart-rate record received in the intent extra "HeartRate": its summary
 * values, the date and time range, the elapsed duration and a chart of its readings. When the
 * record arrives without readings, they are read from HeartRateDao on a background executor, and
 * if that yields none the server is asked once. Both paths send message 44 to a main-thread
 * handler, which either starts the server request or draws the chart. Server readings are parsed,
 * saved locally and then drawn.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.home.main.view.CubicLineChart;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.DataBean;
import com.fenvetix.platform.bean.HeartRateListBean;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.HeartRateDao;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.health.HeartRateRequestFactory;
import com.fenvetix.platform.utils.DateUtil;
import com.fenvetix.platform.utils.GzipUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeartRateDetailActivity extends AppBaseActivity {
    private ExecutorService executor = Executors.newCachedThreadPool();

    public TextView titleTimeView;
    public CubicLineChart chart;

    public TextView maxRateView;
    public TextView avgRateView;
    public TextView minRateView;

    public TextView hourView;
    public TextView minuteView;
    public TextView secondView;
    /**
     * Permits a single server request. The handler clears it after the first request, so a later
     * empty result draws the chart instead of asking again.
     */
    boolean needsLoad = true;
    HeartRateListBean heartRateBean;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_heart_rate_detail);
        navigationBar.setTitle("连续心率");
        showRecord();
    }

    private void showRecord() {
        heartRateBean = (HeartRateListBean) getIntent().getSerializableExtra("HeartRate");
        if (heartRateBean != null) {
            chart.setVisibility(View.GONE);
            // finishMeasure in HeartRateSeriesActivity stores the maximum through setAverage, the
            // minimum through setMaximum and the average through setMinimum, so these getters fill
            // the maximum, average and minimum views in that order.
            maxRateView.setText(heartRateBean.getAverage() + "");
            avgRateView.setText(heartRateBean.getMinimum() + "");
            minRateView.setText(heartRateBean.getMaximum() + "");

            // getEndTime holds the moment measuring began and getMeasureTime the moment it
            // stopped, as HeartRateSeriesActivity records them.
            long startTime = heartRateBean.getEndTime();
            long endTime = heartRateBean.getMeasureTime();
            long millis = endTime - startTime;
            // The date and the first clock time come from the start; only the closing HH:mm uses
            // the stop time.
            String title = DateUtil.formatDateWithPattern(startTime, "MM 月 dd 日") + "  " + DateUtil.formatDateWithPattern(
                startTime, "HH:mm") + "-" + DateUtil.formatDateWithPattern(endTime, "HH:mm");
            titleTimeView.setText(title);
            // Splits the span into clock parts. For example, 3,725,000 ms is 3725 s, which gives 5
            // seconds, 2 minutes and 1 hour.
            int seconds = (int) (millis / 1000 % 60);
            int minute = (int) (millis / 1000 / 60 % 60);
            // The modulo drops whole days, so a span of 25 hours shows as 1.
            int hour = (int) (millis / 1000 / 60 / 60 % 24);
            hourView.setText(String.valueOf(hour));
            minuteView.setText(String.valueOf(minute));
            secondView.setText(String.valueOf(seconds));

            if (heartRateBean.getItems() != null && heartRateBean.getItems().size() > 0) {
                chart.setData(heartRateBean);
                chart.setVisibility(View.VISIBLE);
            } else {
                needsLoad = true;
                loadFromDatabase();
            }
        }
    }

    private void loadFromDatabase() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Selects stored readings for this user, this device source and the record's time
                // range. The result replaces the bean's items even when it is empty.
                ArrayList list = HeartRateDao.getInstance().queryData(ApplicationEx.getInstance().getSession().getUser().getUserId(),
                    heartRateBean.getSource(), heartRateBean.getEndTime(), heartRateBean.getMeasureTime());
                heartRateBean.setItems(list);
                // Hands control back to the main-thread handler, which decides between drawing and
                // a server request.
                handler.sendEmptyMessage(44);
            }
        });

    }

    final void requestFromServer() {
        BusinessRequest request = HeartRateRequestFactory.queryHeartRateDetail(this, heartRateBean.getRemark());
        request.setShowProgress(true);
        request.setShowToast(true);
        request.setRequestEvents(new IHttpRequestEvents() {
            // A failure leaves the chart hidden, and nothing is retried.
            @Override
            public final void onFailure(HttpRequest request, BaseException e) {
            }

            @Override
            public final void onSuccess(HttpRequest request) {
                JSONObject jsonObject = (JSONObject) request.getResponse().getData();
                // When Compressed is "1", CompressData holds gzip-compressed JSON with times as
                // date text. When it is "0", the plain Data array holds numeric times. Any other
                // value leaves jsonArray null.
                String compressed = jsonObject.optString("Compressed");
                String data = jsonObject.optString("CompressData");
                JSONArray jsonArray = null;
                if (StringUtil.isNotEmpty(compressed)) {
                    boolean dateFormatted = false;
                    if ("1".equals(compressed)) {
                        try {
                            String uncompress = GzipUtil.decompress(data);
                            if (StringUtil.isNotEmpty(uncompress)) {
                                jsonArray = new JSONArray(uncompress);
                            }
                            dateFormatted = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            dateFormatted = true;
                        }
                    } else if ("0".equals(compressed)) {
                        jsonArray = jsonObject.optJSONArray("Data");
                        dateFormatted = false;
                    }

                    // If decompression or parsing failed, jsonArray is still null and no message
                    // is sent, so the chart stays hidden.
                    if (jsonArray != null) {
                        ArrayList dataBeans = parseDataBeans(jsonArray, dateFormatted);
                        heartRateBean.setItems(dataBeans);
                        saveToDatabase(dataBeans);

                        handler.sendEmptyMessage(44);
                    }
                }

            }
        });
        request.execute();
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so messages sent
     * from executor threads are handled on the main thread, where the chart may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 44:

                    // For example, the database returns nothing while needsLoad is true, so the
                    // server is asked and needsLoad is cleared. The next 44 then draws whatever
                    // items exist, even an empty list.
                    if (needsLoad && (heartRateBean == null || heartRateBean.getItems() == null || heartRateBean.getItems().size() == 0)) {
                        requestFromServer();
                        needsLoad = false;
                    } else {
                        chart.setData(heartRateBean);
                        chart.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Saves each parsed reading on the executor, tagged with the current user id and the record's
     * source.
     */
    private void saveToDatabase(final ArrayList list) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    HeartRateDao.getInstance().saveData((DataBean) list.get(i),
                                                        ApplicationEx.getInstance().getSession().getUser().getUserId(),
                                                        heartRateBean.getSource());
                }
            }
        });
    }

    /**
     * Returns null for a null array. Each "Begin" goes to endTime and each "End" to startTime,
     * matching how HeartRateSeriesActivity fills DataBean. dateFormatted selects text parsing over
     * raw longs. A missing "Rate" becomes 0.
     */
    static ArrayList parseDataBeans(JSONArray jsonArray, boolean dateFormatted) {
        ArrayList dataBeans = null;
        if (jsonArray != null) {
            dataBeans = new ArrayList();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                DataBean dataBean = new DataBean();
                if (dateFormatted) {
                    dataBean.setEndTime(DateUtil.parseDateTime(jsonObject.optString("Begin")));
                    dataBean.setStartTime(DateUtil.parseDateTime(jsonObject.optString("End")));
                } else {
                    dataBean.setEndTime(jsonObject.optLong("Begin"));
                    dataBean.setStartTime(jsonObject.optLong("End"));
                }
                dataBean.setCount(jsonObject.optInt("Rate"));
                dataBeans.add(dataBean);
            }
        }
        return dataBeans;
    }

}
