/*
 * Builds BusinessRequest objects for the sport, sleep and card-bill endpoints: uploads of step
 * records, sleep data and consumption history, plus timestamp lookups and paged sport/health
 * queries. Each public method creates a progress-showing POST request, fills its params and
 * returns it unexecuted for the caller to attach events and run. Sport and health uploads turn
 * each list element into a JSONObject through a private mapper and add the current user's mobile
 * from the ApplicationEx session; JSON failures are logged and swallowed, so a request can go out
 * with fields missing. The query methods put plain key/value params with a fixed page size.
 */
package com.fenvetix.platform.request.health;

import android.content.Context;

import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.CardBill;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.bean.SleepDay;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportRequestFactory {
    /**
     * All sports go in one SportsList, and Source is a single value for the whole batch.
     */
    public static BusinessRequest uploadSports(Context context, ArrayList<Sport> sports) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "uploadSportsV2.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        String source = "";

        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            String terminalId = "";

            for (int i = 0; i < sports.size(); ++i) {
                Sport sport = sports.get(i);
                // Source is overwritten on every pass, so only the last sport's terminal id
                // decides it; an empty list leaves Source as "". A null terminal id throws on
                // startsWith and the JSON body is never set.
                terminalId = sport.getTerminalId();
                // source is decided by the terminal id prefix of the device
                if (!terminalId.startsWith("B1") && !terminalId.startsWith("B2") && !terminalId.startsWith("B3") && !terminalId.startsWith("1S") && !terminalId.startsWith("ZD")) {
                    // Worked case: ids "B1…" then "A9…" send the batch as "2", since only the last
                    // id counts; an id starting with B1, B2, B3, 1S or ZD gives "1".
                    source = "2";
                } else {
                    source = "1";
                }

                array.put(i, sportToJson(sport));
            }

            object.put("SportsList", array);
            object.put("Source", source);
            String mobile = ApplicationEx.getInstance().getSession().getUser().getMobile();
            object.put("Mobile", mobile);
            params.putJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Distances and calorie are cast to int, dropping any fraction, so 12.9 is sent as 12; the
     * same calorie value is written under both Calorie and Carolie. If a put fails, the partly
     * filled object is returned.
     */
    private static JSONObject sportToJson(Sport sport) {
        JSONObject object = null;

        try {
            object = new JSONObject();
            object.put("UserId", sport.getUserId());
            object.put("TerminalId", sport.getTerminalId());
            object.put("Date", sport.getDate());
            object.put("Time", sport.getTime());
            object.put("WalkCount", sport.getWalkCount());
            object.put("RunCount", sport.getRunCount());
            object.put("WalkDistance", (int) sport.getWalkDistance());
            object.put("RunDistance", (int) sport.getRunDistance());
            object.put("Distance", (int) sport.getDistance());
            object.put("Calorie", (int) sport.getCalorie());
            object.put("Carolie", (int) sport.getCalorie());
            object.put("WalkTime", sport.getWalkTime());
            object.put("RunTime", sport.getRunTime());
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
        }

        return object;
    }

    /**
     * Each element goes through healthItemToJson, so only SleepDay and Sleep elements produce
     * objects.
     */
    public static BusinessRequest uploadHealth(Context context, ArrayList<?> healthData) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "uploadHealth.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();

        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();

            for (int i = 0; i < healthData.size(); ++i) {
                array.put(i, healthItemToJson(healthData.get(i)));
            }

            object.put("HealthList", array);
            String mobile = ApplicationEx.getInstance().getSession().getUser().getMobile();
            object.put("Mobile", mobile);
            params.putJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Builds the same body as uploadHealth and differs only in the endpoint it posts to.
     */
    public static BusinessRequest uploadHealthNew(Context context, ArrayList<?> healthData) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "uploadHealthNew.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();

        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();

            for (int i = 0; i < healthData.size(); ++i) {
                array.put(i, healthItemToJson(healthData.get(i)));
            }

            object.put("HealthList", array);
            String mobile = ApplicationEx.getInstance().getSession().getUser().getMobile();
            object.put("Mobile", mobile);
            params.putJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Chooses the mapping by runtime type, testing SleepDay before Sleep; any other type, or a
     * null item, returns null.
     */
    private static JSONObject healthItemToJson(Object item) {
        JSONObject object = null;
        if (item instanceof SleepDay) {
            SleepDay sleepDay = (SleepDay) item;

            try {
                object = new JSONObject();
                String terminalId = sleepDay.getTerminalId();
                object.put("TerminalId", terminalId);
                object.put("Date", sleepDay.getDate());
                // Start and end are the date joined to each time by one space, so date D with
                // start time T is sent as "D T".
                object.put("StartTime", sleepDay.getDate() + " " + sleepDay.getStartTime());
                object.put("EndTime", sleepDay.getDate() + " " + sleepDay.getEndTime());
                // Trace: 3 is turned into 4 by the first check and back into 3 by the second,
                // while 4 becomes 3, so both 3 and 4 are sent as "3"; other values pass unchanged.
                int status = sleepDay.getStatus();
                if (status == 3) {
                    status = 4;
                }

                if (status == 4) {
                    status = 3;
                }

                object.put("Status", String.valueOf(status));
            } catch (Exception e) {
                e.getMessage();
                LogUtil.log();
            }
        } else if (item instanceof Sleep) {
            Sleep sleep = (Sleep) item;

            try {
                object = new JSONObject();
                object.put("UserId", sleep.getUserId());
                object.put("TerminalId", sleep.getTerminalId());
                object.put("Date", sleep.getDate());
                object.put("Time", sleep.getTime());
                object.put("Quarter0", sleep.getQuarter0());
                object.put("Quarter1", sleep.getQuarter1());
                object.put("Quarter2", sleep.getQuarter2());
                object.put("Quarter3", sleep.getQuarter3());
            } catch (Exception e) {
                e.getMessage();
                LogUtil.log();
            }
        }

        return object;
    }

    /**
     * Unlike the other uploads, fields are put as separate params rather than one JSON object,
     * with the bills as a JSONArray under List. The mobile lookup sits outside the try, so a
     * missing session user throws to the caller instead of being swallowed.
     */
    public static BusinessRequest uploadConsumeHistory(Context context, String sn, String seId, ArrayList<CardBill> bills) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "uploadConsumeHistory.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        String mobile = ApplicationEx.getInstance().getSession().getUser().getMobile();
        params.put("Mobile", mobile);
        params.put("Sn", sn);
        params.put("SeId", seId);

        try {
            JSONArray array = new JSONArray();

            for (int i = 0; i < bills.size(); ++i) {
                array.put(i, cardBillToJson(bills.get(i)));
            }

            params.put("List", array);
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
        }

        return request;
    }

    /**
     * Aid is read from getBillStatus and Data from getBillDate.
     */
    private static JSONObject cardBillToJson(CardBill cardBill) {
        JSONObject object = null;

        try {
            object = new JSONObject();
            object.put("Aid", cardBill.getBillStatus());
            object.put("Data", cardBill.getBillDate());
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
        }

        return object;
    }

    /**
     * Plain params with no JSON body; getTimeStamp below sends only the terminal id.
     */
    public static BusinessRequest getCreatedTimeStamp(Context context, String userId, String terminalId) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "getCreatedTimeStamp.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("UserId", userId);
        params.put("TerminalId", terminalId);
        return request;
    }

    public static BusinessRequest getTimeStamp(Context context, String terminalId) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "getTimeStamp.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("TerminalId", terminalId);
        return request;
    }

    /**
     * PageSize is fixed at 48, so callers choose only PageNo; both timestamps are put even when
     * empty, unlike queryHeartRate, which drops an incomplete range.
     */
    public static BusinessRequest querySportsHealth(Context context, String userId, String terminalId, String type, String startTimeStamp, String endTimeStamp, int pageNo) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "querySportsHealth.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("UserId", userId);
        params.put("TerminalId", terminalId);
        params.put("Type", type);
        params.put("StartTimeStamp", startTimeStamp);
        params.put("EndTimeStamp", endTimeStamp);
        params.put("PageNo", pageNo);
        params.put("PageSize", 48);
        return request;
    }

    /**
     * Same query as querySportsHealth without UserId, posted to the New endpoint.
     */
    public static BusinessRequest querySportsHealthNew(Context context, String terminalId, String type, String startTimeStamp, String endTimeStamp, int pageNo) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "querySportsHealthNew.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("TerminalId", terminalId);
        params.put("Type", type);
        params.put("StartTimeStamp", startTimeStamp);
        params.put("EndTimeStamp", endTimeStamp);
        params.put("PageNo", pageNo);
        params.put("PageSize", 48);
        return request;
    }
}
