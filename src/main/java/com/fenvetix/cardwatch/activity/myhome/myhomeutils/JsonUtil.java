/*
 * Serializes a list of card beans into a JSONArray, one JSONObject per card, with each bean getter
 * copied under a fixed string key.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomeutils;

import com.fenvetix.platform.bean.MyCard;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * 将卡片信息集合封装成卡片数据数组
     * @param cards 卡片信息集合
     * @return JsonArray 卡片数据数组
     */
    public static JSONArray cardsToJsonArray(List<MyCard> cards) {
        JSONArray array = new JSONArray();

        // A null list throws NullPointerException here, and an empty list yields an empty array.
        for (MyCard myCard : cards) {

            JSONObject card = new JSONObject();

            // Because array.put comes last inside the try, a card whose fields throw JSONException
            // is left out entirely. The loop then continues with the next card.
            try {
                // org.json's put with a null object value removes the key instead of storing null,
                // so getters that return null produce objects without that key.
                card.put("appAid", myCard.getId());
                card.put("type",myCard.getType());
                card.put("realAid", myCard.getRealId());// 定义真实的appaid
                card.put("category", myCard.getCategory());//类型
                card.put("name", myCard.getName());//名字
                card.put("isDefault", myCard.isDefault());

                card.put("mPan",myCard.getmPan());
                card.put("mPanId",myCard.getmPanId());
                card.put("status",myCard.getStatus());
                card.put("bankName",myCard.getBankName());
                card.put("sPan",myCard.getsPan());
                card.put("cardType",myCard.getCardType());
                card.put("imageUrl",myCard.getImageUrl());
                card.put("drawable",myCard.getDrawable());
                card.put("url", myCard.getUrl());
                card.put("content",myCard.getContent());
                card.put("note",myCard.getNote());
                card.put("desc",myCard.getDesc());
                card.put("callNumberCenter",myCard.getCallNumberCenter());

                card.put("errFlag",myCard.isErrFlag());

                // The name is written again under appName, and the bank name again under
                // AppProviderName just below, so both key spellings carry the same value.
                card.put("appName", myCard.getName());

                card.put("AppProviderName",myCard.getBankName());

                card.put("appProvider", myCard.getAppProvider());
                card.put("tsmType", myCard.getTsmType());

                array.put(card);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }
}
