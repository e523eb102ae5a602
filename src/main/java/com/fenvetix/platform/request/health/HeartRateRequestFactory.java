/*
 * Builds BusinessRequest objects for the heart-rate endpoints: uploading recorded sessions, paging
 * through stored sessions for a user and terminal, and fetching one session's detail by document
 * id. Each public method creates a progress-showing POST request, puts one JSON object into its
 * params and returns it unexecuted, so the caller attaches events and runs it. Uploads pass each
 * session through heartRateListToJson, which passes each of its samples through dataBeanToJson.
 * Exceptions while building JSON are printed and swallowed, so the request is still returned,
 * possibly without a JSON body.
 */
package com.fenvetix.platform.request.health;

import android.content.Context;
import android.text.TextUtils;

import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.DataBean;
import com.fenvetix.platform.bean.HeartRateListBean;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.utils.DateUtil;
import com.fenvetix.platform.utils.GzipUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeartRateRequestFactory {
    /**
     * Sends every session in list together with the mobile of the session's current user; an empty
     * list gives an empty HeartRateList. A null list, or no user in the session, throws inside the
     * try, so putJson is skipped and the request carries no body.
     */
    public static BusinessRequest uploadHeartRate(Context context, String userId, ArrayList<HeartRateListBean> list) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "uploadHeartRate.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        String mobile = "";
        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); ++i) {
                array.put(i, heartRateListToJson(list.get(i)));
            }

            object.put("UserId", userId);
            object.put("HeartRateList", array);
            mobile = ApplicationEx.getInstance().getSession().getUser().getMobile();
            object.put("Mobile", mobile);
            params.putJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    public static BusinessRequest queryHeartRate(Context context, String userId, String terminalId, String startTimeStamp, String endTimeStamp, int pageNo, int pageSize) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "queryHeartRate.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();

        try {
            JSONObject object = new JSONObject();
            object.put("UserId", userId);
            object.put("TerminalId", terminalId);
            // The range is sent only when both bounds are non-empty; a start value with an empty
            // end drops both keys, so the query runs without a time window.
            if (!TextUtils.isEmpty(startTimeStamp) && !TextUtils.isEmpty(endTimeStamp)) {
                object.put("StartTimeStamp", startTimeStamp);
                object.put("EndTimeStamp", endTimeStamp);
            }

            object.put("PageNo", pageNo);
            // Flag is always the string "1", while PageNo and PageSize go as numbers.
            object.put("Flag", "1");
            object.put("PageSize", pageSize);
            params.putJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    public static BusinessRequest queryHeartRateDetail(Context context, String docId) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "queryHeartRateDetail.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();

        try {
            JSONObject object = new JSONObject();
            object.put("DocId", docId);
            params.putJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Keys and getters do not match by name: MaxRate takes getAverage, MinRate getMaximum,
     * AverageRate getMinimum, DocId getRemark, and Type getCount, the same count that chooses
     * compression below. On an exception the partly filled object is still returned.
     */
    private static JSONObject heartRateListToJson(HeartRateListBean heartRateList) {
        JSONObject object = new JSONObject();

        try {
            object.put("Date", heartRateList.getDate());
            object.put("TerminalId", heartRateList.getSource());
            // Start and end times pass through DateUtil.formatDateTime, so they reach the server
            // as formatted strings rather than raw values. The fields are read crosswise, as
            // HeartRateDao stores them (StartTime in endTime, EndTime in measureTime, ...).
            object.put("StartTime", DateUtil.formatDateTime(heartRateList.getEndTime()));
            object.put("EndTime", DateUtil.formatDateTime(heartRateList.getMeasureTime()));
            object.put("MaxRate", heartRateList.getAverage());
            object.put("MinRate", heartRateList.getMaximum());
            object.put("AverageRate", heartRateList.getMinimum());
            object.put("DocId", heartRateList.getRemark());
            object.put("Type", heartRateList.getCount());
            JSONArray array = new JSONArray();

            // Each item is cast to DataBean, so any other element type throws ClassCastException,
            // which is caught below and leaves this session with neither Data nor CompressData.
            for (int i = 0; i < heartRateList.getItems().size(); ++i) {
                array.put(i, dataBeanToJson((DataBean) heartRateList.getItems().get(i)));
            }

            // type 2 sends the samples gzip-compressed
            if (heartRateList.getCount() == 2) {
                // The array is turned into its JSON text before compression, so CompressData
                // carries whatever GzipUtil.compress returns rather than an array; every other
                // Type sends the array itself under Data.
                object.put("CompressData", GzipUtil.compress(array.toString()));
            } else {
                object.put("Data", array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Begin is read from getEndTime, End from getStartTime and Rate from getCount. The object is
     * created before any put, so a later failure returns it partly filled rather than null.
     */
    private static JSONObject dataBeanToJson(DataBean dataBean) {
        JSONObject object = null;

        try {
            object = new JSONObject();
            object.put("Begin", DateUtil.formatDateTime(dataBean.getEndTime()));
            object.put("End", DateUtil.formatDateTime(dataBean.getStartTime()));
            object.put("Rate", dataBean.getCount());
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
        }

        return object;
    }
}
