/*
 * Advertisement is an ad record that moves between JSON and Java objects. parse reads one JSON
 * object, parseList applies the same key-by-key reading to each element of an array, and
 * toJsonArray writes a list back out under the same lowercase keys. The type field is stored in
 * JSON as a string code, "1" for BUSINESS and "2" otherwise. The extra field is never read from or
 * written to JSON, so it only lives on the object.
 */
package com.fenvetix.cardwatch.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告数据对象
 */
public class Advertisement implements Serializable {

    /**
     * Null until parsed; stays null when the JSON has no "type" key.
     */
    public AdType type;                //广告类型
    public String title;                //广告标题
    public String beginTime;            //开始日期
    public String endTime;              //结束日期
    public String fileName;             //广告 ，本地图片文件名称
    public String imgUrl;               //广告 ，图片的请求URL
    public String descript;             //广告描述
    public String content;              //广告内容
    public String topFlag;              //是否置顶
    /**
     * Set only through setExtra; the JSON methods leave it alone.
     */
    public String extra;                //广告的附加参数


    public final String getExtra() {
        return extra;
    }

    public final void setExtra(String str) {
        extra = str;
    }

    /**
     * @return 广告列表
     */
    public static List parseList(JSONArray jsonArray) {
        // Raw list of Advertisement objects; an empty array gives an empty list.
        List advers = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Advertisement advertisement = new Advertisement();
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only "1" maps to BUSINESS; "2", "0" or any other string becomes URL_PAGE.
            if (jsonObject.has("type")) advertisement.type = jsonObject.optString("type").equals("1") ? AdType.BUSINESS : AdType.URL_PAGE;
            // Each field is assigned only when its key exists, so a missing key leaves the field
            // null rather than empty.
            if (jsonObject.has("title")) advertisement.title = jsonObject.optString("title");
            if (jsonObject.has("begintime")) advertisement.beginTime = jsonObject.optString("begintime");
            if (jsonObject.has("endtime")) advertisement.endTime = jsonObject.optString("endtime");
            if (jsonObject.has("filename")) advertisement.fileName = jsonObject.optString("filename");
            if (jsonObject.has("imgurl")) advertisement.imgUrl = jsonObject.optString("imgurl");
            if (jsonObject.has("descript")) advertisement.descript = jsonObject.optString("descript");
            if (jsonObject.has("content")) advertisement.content = jsonObject.optString("content");
            if (jsonObject.has("topflag")) advertisement.topFlag = jsonObject.optString("topflag");

            advers.add(advertisement);
        }

        return advers;
    }

    /**
     * @return 广告对象
     */
    public static Advertisement parse(JSONObject jsonObject) {
        // Same key mapping as the per-element loop in parseList; a change to the key names must be
        // made in both places.
        Advertisement advertisement = new Advertisement();

        if (jsonObject.has("type")) advertisement.type = jsonObject.optString("type").equals("1") ? AdType.BUSINESS : AdType.URL_PAGE;
        if (jsonObject.has("title")) advertisement.title = jsonObject.optString("title");
        if (jsonObject.has("begintime")) advertisement.beginTime = jsonObject.optString("begintime");
        if (jsonObject.has("endtime")) advertisement.endTime = jsonObject.optString("endtime");
        if (jsonObject.has("filename")) advertisement.fileName = jsonObject.optString("filename");
        if (jsonObject.has("imgurl")) advertisement.imgUrl = jsonObject.optString("imgurl");
        if (jsonObject.has("descript")) advertisement.descript = jsonObject.optString("descript");
        if (jsonObject.has("content")) advertisement.content = jsonObject.optString("content");
        if (jsonObject.has("topflag")) advertisement.topFlag = jsonObject.optString("topflag");

        return advertisement;
    }


    /**
     * Writes each ad as an object with the same lowercase keys that parse reads, so parse can read
     * the output back in.
     */
    public static JSONArray toJsonArray(List list) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Any type other than BUSINESS, including null, is written as "2"; URL_PAGE read
                // back gives URL_PAGE again.
                jsonObject.put("type", ((Advertisement) list.get(i)).type == AdType.BUSINESS ? "1" : "2");
                // JSONObject.put with a null value removes the key, so null fields are left out
                // and read back as null.
                jsonObject.put("title", ((Advertisement) list.get(i)).title);
                jsonObject.put("begintime", ((Advertisement) list.get(i)).beginTime);
                jsonObject.put("endtime", ((Advertisement) list.get(i)).endTime);
                jsonObject.put("filename", ((Advertisement) list.get(i)).fileName);
                jsonObject.put("imgurl", ((Advertisement) list.get(i)).imgUrl);
                jsonObject.put("descript", ((Advertisement) list.get(i)).descript);
                jsonObject.put("content", ((Advertisement) list.get(i)).content);
                jsonObject.put("topflag", ((Advertisement) list.get(i)).topFlag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The object is appended even when a put failed, possibly with only some keys set.
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }


    public final AdType getType() {
        return type;
    }

    public final String getTitle() {
        return title;
    }

    public final String getBeginTime() {
        return beginTime;
    }

    public final void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getImgUrl() {
        return imgUrl;
    }

    public final void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public final String getDescript() {
        return descript;
    }

    public final String getContent() {
        return content;
    }

    public final String getTopFlag() {
        return topFlag;
    }


    @Override
    public String toString() {
        // Falls back to Object's class-name-and-hash form; no field values appear.
        return super.toString();
    }
}
