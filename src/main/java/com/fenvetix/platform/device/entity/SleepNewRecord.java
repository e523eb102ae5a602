/*
 * Converts a band SDK LDSleepRecord into a formatted date and a list of sleep segments, each with
 * a start time, an end time and a numeric status. fromRecord is the only way to fill in the date
 * and items, since their setters are private.
 */
package com.fenvetix.platform.device.entity;

import com.fenvetix.platform.utils.DateUtil;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;

import java.util.ArrayList;
import java.util.List;

public class SleepNewRecord
{
    private String date;
    private ArrayList<SleepDetailItem> items;

    private void setDate(String date)
    {
        this.date = date;
    }

    public final ArrayList<SleepDetailItem> getItems()
    {
        return this.items;
    }

    private void setItems(ArrayList<SleepDetailItem> items)
    {
        this.items = items;
    }

    public final String getDate() {
        return this.date;
    }

    /**
     * Loops over the SDK items by index and returns once i reaches the list size, so an empty
     * record still yields an empty, non-null items list.
     */
    public static SleepNewRecord fromRecord(LDSleepRecord record)
    {
        SleepNewRecord sleepNewRecord = new SleepNewRecord();
        // The date string comes from the record's year, month and day through
        // DateUtil.formatDateParts.
        sleepNewRecord.setDate(DateUtil.formatDateParts(record.getYear(), record.getMonth(), record.getDayOfMonth()));

        List sleepRecordItems = record.getSleepRecordItems();

        ArrayList sleepDetailItems = new ArrayList();

        int i = 0;
        while (true)
        {
            if (i >= sleepRecordItems.size()) {
                sleepNewRecord.setItems(sleepDetailItems);
                return sleepNewRecord;
            }
            SleepDetailItem sleepDetailItem = new SleepDetailItem();

            byte startHour = ((LDSleepRecord.LDSleepRecordItem)sleepRecordItems.get(i)).getStartHour();
            byte startMinute = ((LDSleepRecord.LDSleepRecordItem)sleepRecordItems.get(i)).getStartMinute();

            byte endHour = ((LDSleepRecord.LDSleepRecordItem)sleepRecordItems.get(i)).getEndHour();
            byte endMinute = ((LDSleepRecord.LDSleepRecordItem)sleepRecordItems.get(i)).getEndMinute();
            LDSleepRecord.LDSleepStatus sleepStatus = ((LDSleepRecord.LDSleepRecordItem)sleepRecordItems.get(i)).getSleepStatus();
            sleepDetailItem.setStartTime(DateUtil.formatTimeParts(startHour, startMinute));
            sleepDetailItem.setEndTime(DateUtil.formatTimeParts(endHour, endMinute));
            // Start and light sleep both map to 1, deep sleep to 0 and end to 4; any other SDK
            // status maps to 3.
            switch (sleepStatus) {
                case SLEEP_STATUS_START:
                case SLEEP_STATUS_LIGHT:
                    sleepDetailItem.setStatus(1);
                    break;
                case SLEEP_STATUS_DEEP:
                    sleepDetailItem.setStatus(0);
                    break;
                case SLEEP_STATUS_END:
                    sleepDetailItem.setStatus(4);
                    break;
                default:
                    sleepDetailItem.setStatus(3);
                    break;
            }
            sleepDetailItems.add(sleepDetailItem);

            i++;
        }
    }

    /**
     * One sleep segment whose times are the strings DateUtil.formatTimeParts produces from hour
     * and minute.
     */
    public static class SleepDetailItem
    {
        private int status;
        private String startTime;
        private String endTime;

        public final String getStartTime()
        {
            return this.startTime;
        }

        public final void setStartTime(String startTime)
        {
            this.startTime = startTime;
        }

        public final String getEndTime()
        {
            return this.endTime;
        }

        public final void setEndTime(String endTime)
        {
            this.endTime = endTime;
        }

        public final int getStatus()
        {
            return this.status;
        }

        public final void setStatus(int status)
        {
            this.status = status;
        }
    }
}
