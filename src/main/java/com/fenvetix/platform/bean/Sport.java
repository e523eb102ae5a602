package com.fenvetix.platform.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sport record of a user and terminal: a day (lkl_sport_day) or one time slot of a day
 * (lkl_sport_original). realCount is the number of real rows behind a list or sum. It travels in
 * intents (the step service hands the phone's steps to StepCountReceiver).
 */
public class Sport implements Parcelable {
    private String userId;
    private String terminalId;
    private String date;
    private int time;
    private int walkCount;
    private int runCount;
    private double walkDistance;
    private double runDistance;
    private double distance;
    private int walkTime;
    private int runTime;
    private double calorie;
    private int realCount;
    private boolean analysis;
    private boolean upload;

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getTerminalId() {
        return terminalId;
    }

    public final void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public final String getDate() {
        return date;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final int getTime() {
        return time;
    }

    public final void setTime(int time) {
        this.time = time;
    }

    public final int getWalkCount() {
        return walkCount;
    }

    public final void setWalkCount(int walkCount) {
        this.walkCount = walkCount;
    }

    public final int getRunCount() {
        return runCount;
    }

    public final void setRunCount(int runCount) {
        this.runCount = runCount;
    }

    public final double getWalkDistance() {
        return walkDistance;
    }

    public final void setWalkDistance(double walkDistance) {
        this.walkDistance = walkDistance;
    }

    public final double getRunDistance() {
        return runDistance;
    }

    public final void setRunDistance(double runDistance) {
        this.runDistance = runDistance;
    }

    public final double getDistance() {
        return distance;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final int getWalkTime() {
        return walkTime;
    }

    public final void setWalkTime(int walkTime) {
        this.walkTime = walkTime;
    }

    public final int getRunTime() {
        return runTime;
    }

    public final void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public final double getCalorie() {
        return calorie;
    }

    public final void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public final int getRealCount() {
        return realCount;
    }

    public final void setRealCount(int realCount) {
        this.realCount = realCount;
    }

    public final boolean isAnalysis() {
        return analysis;
    }

    public final void setAnalysis(boolean analysis) {
        this.analysis = analysis;
    }

    public final boolean isUpload() {
        return upload;
    }

    public final void setUpload(boolean upload) {
        this.upload = upload;
    }

    public static final Creator<Sport> CREATOR = new Creator<Sport>() {
        @Override
        public Sport createFromParcel(Parcel in) {
            Sport sport = new Sport();
            sport.userId = in.readString();
            sport.terminalId = in.readString();
            sport.date = in.readString();
            sport.time = in.readInt();
            sport.walkCount = in.readInt();
            sport.runCount = in.readInt();
            sport.walkDistance = in.readDouble();
            sport.runDistance = in.readDouble();
            sport.distance = in.readDouble();
            sport.walkTime = in.readInt();
            sport.runTime = in.readInt();
            sport.calorie = in.readDouble();
            sport.realCount = in.readInt();
            sport.analysis = in.readInt() == 1;
            sport.upload = in.readInt() == 1;
            return sport;
        }

        @Override
        public Sport[] newArray(int size) {
            return new Sport[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userId);
        out.writeString(terminalId);
        out.writeString(date);
        out.writeInt(time);
        out.writeInt(walkCount);
        out.writeInt(runCount);
        out.writeDouble(walkDistance);
        out.writeDouble(runDistance);
        out.writeDouble(distance);
        out.writeInt(walkTime);
        out.writeInt(runTime);
        out.writeDouble(calorie);
        out.writeInt(realCount);
        out.writeInt(analysis ? 1 : 0);
        out.writeInt(upload ? 1 : 0);
    }
}
