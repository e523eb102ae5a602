/*
 * LingnanCity holds one city name and product code, both read from a JSON object in the
 * constructor.
 */
package com.fenvetix.cardwatch.bean;

import org.json.JSONObject;

/**
 * 羚南交通城市对象
 */
public class LingnanCity {

    private String productCityName;         //城市名称
    private String productCode;             //产品编号

    public final String getProductCityName() {
        return productCityName;
    }

    public final String getProductCode() {
        return productCode;
    }

    public LingnanCity(JSONObject jsonObject){
        // optString gives "" for a missing key, so neither field is ever null after construction.
        productCode = jsonObject.optString("productCode");
        productCityName = jsonObject.optString("productCityName");

    }
}
