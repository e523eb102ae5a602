package com.fenvetix.platform.bean;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

/**
 * A card shown in the card package: an application of the card shop list (category "fenvetix", read
 * from its JSON with the keys the shop list uses) or a UnionPay token (category "token", filled by
 * its setters).
 */
public class MyCard {
    private String id;
    private String realId;
    private String name;
    private String type;
    private String category;
    private boolean isDefault;
    private String mPan;
    private String mPanId;
    private String status;
    private String bankName;
    private String sPan;
    private String cardType;
    private String imageUrl;
    private String smallCardUrl;
    private int drawable;
    private String url;
    private String content;
    private String note;
    private String desc;
    private String callNumberCenter;
    private boolean errFlag;
    private String appProvider;
    private int tsmType;
    private String isAtsUpdate;
    private boolean imageFailed;
    private Drawable icon;

    public MyCard() {
    }

    public MyCard(JSONObject json) {
        id = json.optString("appAid", "");
        realId = json.optString("realAid", id);
        name = json.optString("appName", "");
        type = json.optString("appType", "");
        status = json.optString("appStatus", "");
        desc = json.optString("appDesc", "");
        appProvider = json.optString("appProvider", "");
        bankName = json.optString("appProviderName", appProvider);
        imageUrl = json.optString("fullCardUrl", "");
        smallCardUrl = json.optString("smallCardUrl", "");
        url = json.optString("appShowUrl", "");
        isAtsUpdate = json.optString("isAtsUpdate", "");
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getRealId() {
        return realId;
    }

    public final void setRealId(String realId) {
        this.realId = realId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getCategory() {
        return category;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final boolean isDefault() {
        return isDefault;
    }

    public final void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public final String getmPan() {
        return mPan;
    }

    public final void setmPan(String mPan) {
        this.mPan = mPan;
    }

    public final String getmPanId() {
        return mPanId;
    }

    public final void setmPanId(String mPanId) {
        this.mPanId = mPanId;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getBankName() {
        return bankName;
    }

    public final void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public final String getsPan() {
        return sPan;
    }

    public final void setsPan(String sPan) {
        this.sPan = sPan;
    }

    public final String getCardType() {
        return cardType;
    }

    public final void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getSmallCardUrl() {
        return smallCardUrl;
    }

    public final int getDrawable() {
        return drawable;
    }

    public final String getUrl() {
        return url;
    }

    public final String getContent() {
        return content;
    }

    public final String getNote() {
        return note;
    }

    public final String getDesc() {
        return desc;
    }

    public final String getCallNumberCenter() {
        return callNumberCenter;
    }

    public final void setCallNumberCenter(String callNumberCenter) {
        this.callNumberCenter = callNumberCenter;
    }

    public final boolean isErrFlag() {
        return errFlag;
    }

    public final String getAppProvider() {
        return appProvider;
    }

    public final int getTsmType() {
        return tsmType;
    }

    public final void setTsmType(int tsmType) {
        this.tsmType = tsmType;
    }

    public final String getIsAtsUpdate() {
        return isAtsUpdate;
    }

    public final boolean isImageFailed() {
        return imageFailed;
    }

    public final void setImageFailed(boolean imageFailed) {
        this.imageFailed = imageFailed;
    }

    public final Drawable getIcon() {
        return icon;
    }
}
