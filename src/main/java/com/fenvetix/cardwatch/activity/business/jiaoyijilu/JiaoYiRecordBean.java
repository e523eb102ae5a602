/*
 * Holds one group of transactions parsed from a JSON object: expense and income totals, a month
 * label, and the detail beans built from its TransInfo array, with their count. Callers set and
 * read a checked flag on it.
 */
package com.fenvetix.cardwatch.activity.business.jiaoyijilu;

import com.fenvetix.library.util.StringUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表项.
 */
public class JiaoYiRecordBean {
    private boolean checked = false;

    private double expenses = 0;

    private double income = 0;

    private List<JiaoYiDetailBean> details;

    private String month = "";

    private int count = 0;

    public JiaoYiRecordBean() {

    }

    public JiaoYiRecordBean(JSONObject json) {
        if (json == null) {
            return;
        }
        // Amounts are scaled by 0.01, so an Expenses value of 12345 becomes 123.45, and a missing
        // field gives 0.
        expenses = json.optDouble("Expenses", 0) * 0.01;
        income = json.optDouble("Income", 0) * 0.01;
        month = json.optString("TransMonth");
        // optString returns the text "null" for a JSON null, which is cleared to an empty label.
        if (month.equals("null")) {
            month = "";
        }
        // details stays null when TransInfo is missing, and count is the array's length.
        final JSONArray info = json.optJSONArray("TransInfo");
        if (info != null) {
            final int infoLength = info.length();
            count = infoLength;
            details = new LinkedList<JiaoYiDetailBean>();
            if (infoLength > 0) {
                for (int i = 0; i < infoLength; i++) {
                    JSONObject item = info.optJSONObject(i);
                    details.add(new JiaoYiDetailBean(item));
                }
            }
        }
    }

    public final double getExpenses() {
        return expenses;
    }

    public final double getIncome() {
        return income;
    }

    public final List<JiaoYiDetailBean> getDetails() {
        return details;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final String getMonth() {
        return month;
    }

    public final int getCount() {
        return count;
    }

    public static String formatAmount(double dValue) {
        // Zero is shown as "0" and never passed to formatAmount.
        if (dValue == 0) {
            return "0";
        }
        // A non-zero amount is passed to StringUtil.formatAmount as its Double string, so 123.45
        // is passed as "123.45".
        return StringUtil
                .formatAmount(String.valueOf(dValue));
    }

}
