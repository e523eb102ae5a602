package com.fenvetix.platform.bean;

import android.database.Cursor;

/**
 * A card application on the watch's secure element, one row of t_cardapp (CardAppDao). The owner is
 * the user id; the FCI data that the web pages save is kept in value0 and the whole FCI in value1.
 */
public class CardApp {
    private String userId;
    private String seId;
    private String aid;
    private String cardNo;
    private String expiredDate;
    private String value0;
    private String value1;
    private String value2;
    private String value3;
    private String value4;

    public CardApp() {
    }

    public CardApp(Cursor cursor) {
        userId = cursor.getString(cursor.getColumnIndex("userId"));
        seId = cursor.getString(cursor.getColumnIndex("seId"));
        aid = cursor.getString(cursor.getColumnIndex("aid"));
        cardNo = cursor.getString(cursor.getColumnIndex("cardNo"));
        expiredDate = cursor.getString(cursor.getColumnIndex("expiredDate"));
        value0 = cursor.getString(cursor.getColumnIndex("value0"));
        value1 = cursor.getString(cursor.getColumnIndex("value1"));
        value2 = cursor.getString(cursor.getColumnIndex("value2"));
        value3 = cursor.getString(cursor.getColumnIndex("value3"));
        value4 = cursor.getString(cursor.getColumnIndex("value4"));
    }

    public final String getUserId() {
        return userId;
    }

    public final void setOwner(String owner) {
        this.userId = owner;
    }

    public final String getSeId() {
        return seId;
    }

    public final void setSeId(String seId) {
        this.seId = seId;
    }

    public final String getAid() {
        return aid;
    }

    public final void setAid(String aid) {
        this.aid = aid;
    }

    public final String getCardNo() {
        return cardNo;
    }

    public final String getExpiredDate() {
        return expiredDate;
    }

    public final void setFciData(String fciData) {
        this.value0 = fciData;
    }

    public final void setFciAll(String fciAll) {
        this.value1 = fciAll;
    }

    /**
     * The whole FCI saved for this application.
     */
    public final String getContent() {
        return value1;
    }

    public final String getValue0() {
        return value0;
    }

    public final String getValue1() {
        return value1;
    }

    public final String getValue2() {
        return value2;
    }

    public final String getValue3() {
        return value3;
    }

    public final String getValue4() {
        return value4;
    }
}
