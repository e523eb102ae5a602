/*
 * Turns a device sport record into a date and a list of hourly summary items. The constructor does
 * all the work: it parses the record's year, month and day into a Date, then folds the record's
 * items, in blocks of 12, into one hour item per block, splitting steps into walk and run totals.
 * The getters return the stored results.
 */
package com.fenvetix.platform.util;

import com.fenvetix.platform.device.entity.SportsRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.landibandb3sdk.bean.LDStepSize;
import com.landicorp.android.landibandb3sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LDSportRecordLKLDecorator {
    private final String tag = this.getClass().getSimpleName();

    private Date date;
    private List hourItems;

    private LDSportRecord sportRecord;
    private LDStepSize stepSize;

    public LDSportRecordLKLDecorator(LDSportRecord sportRecord, LDStepSize stepSize) {
        this.sportRecord = sportRecord;
        this.stepSize = stepSize;
        short nowYear = sportRecord.getYear();
        byte nowMonth = sportRecord.getMonth();
        byte nowDay = sportRecord.getDayOfMonth();
        // Month 3 and day 7 are zero-padded to "03" and "07" so the string matches the yyyyMMdd
        // pattern used to parse it.
        this.date = DateUtils.stringToDate(String.format("%04d%02d%02d", nowYear, nowMonth, nowDay), "yyyyMMdd");

        List<SportsRecord.SportsRecordHourItem> sportsRecordHourItems = new ArrayList<SportsRecord.SportsRecordHourItem>();
        // 每12条记录汇总为一个小时的数据，按顺序添加
        for (int i = 0; i < sportRecord.getSportRecordItems().size(); i = i + 12) {
            // The item count must be a multiple of 12; otherwise subList throws
            // IndexOutOfBoundsException on the last block.
            List<LDSportRecord.LDSportRecordItem> recordItems = sportRecord.getSportRecordItems().subList(i, i + 12);
            int walkStep = 0;
            int walkTime = 0;
            int walkCalorie = 0;
            int runStep = 0;
            int runTime = 0;
            int runCalorie = 0;
            for (int j = 0; j < recordItems.size(); j++) {
                LDSportRecord.LDSportRecordItem item = recordItems.get(j);
                // Step values of 1 to 600 count as walking, above 600 as running, and 0 or less as
                // neither; each counted item adds 5 to its time total. For example, 200 steps with
                // a walk step size of 70 add 14000, which is stored as 140 after the division by
                // 100.
                if (item.getWalkStep() > 0 && item.getWalkStep() <= 600) {
                    walkStep += item.getWalkStep();
                    walkTime = walkTime + 5;
                    walkCalorie = walkCalorie + item.getWalkStep() * stepSize.getWalkStep();
                } else if (item.getWalkStep() > 600) {
                    runStep += item.getWalkStep();
                    runTime = runTime + 5;
                    runCalorie = runCalorie + item.getWalkStep()* stepSize.getRunStep();
                }
            }
            SportsRecord.SportsRecordHourItem sportsRecordHourItem = new SportsRecord.SportsRecordHourItem();
            sportsRecordHourItem.setDistance(runStep);
            sportsRecordHourItem.setIntensity(runTime);
            sportsRecordHourItem.setHeartRate(runCalorie/ 100);
            sportsRecordHourItem.setSteps(walkStep);
            sportsRecordHourItem.setStatus(walkTime);
            sportsRecordHourItem.setCalories(walkCalorie/ 100);
            // Every hour item repeats the whole record's distance and calorie values.
            sportsRecordHourItem.setSedentaryMinutes(sportRecord.getDistance());
            sportsRecordHourItem.setActiveMinutes(sportRecord.getCalorie());
            sportsRecordHourItems.add(sportsRecordHourItem);
        }
        this.hourItems = sportsRecordHourItems;
    }

    public final Date getDate() {
        return date;
    }

    public final List getHourItems() {
        return hourItems;
    }

}
