/*
 * Parses a district-search JSON response into a DistrictResult, handing the city code, city name,
 * decoded center and boundary polylines to the result's a overloads. The polyline format depends
 * on "polylines_isgeo". With 0 it is an array of comma-separated coordinate strings parsed inline.
 * With 1 it is a single string, decoded either by the private b below or by
 * CoordUtil.decodeLocationList2D, depending on the city name. Every x,y pair is turned into a
 * LatLng through CoordUtil.mc2ll.
 */
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class b {
    /**
     * Returns null for null or empty input, and a result with error RESULT_NOT_FOUND for invalid
     * JSON. Error is otherwise set only when polylines_isgeo is 0 and the polylines array is
     * missing or empty.
     */
    public static DistrictResult a(String jsonString) {
        if (jsonString == null || "".equals(jsonString)) {
            return null;
        }
        DistrictResult result = new DistrictResult();
        JSONObject jo = null;
        try {
            jo = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        // The opt getters yield 0 or "" for missing keys, so a response lacking these fields still
        // goes on to polyline parsing.
        int centerCode = jo.optInt("city_code");
        result.a(centerCode);
        String cityName = jo.optString("city_name");
        result.a(cityName);
        String center = jo.optString("center");
        LatLng latLngCenter = CoordUtil.decodeLocation(center);
        result.a(latLngCenter);
        // Any value other than 0 or 1 skips polyline parsing, leaving the result without polylines
        // and without an error.
        int isgeo = jo.optInt("polylines_isgeo");
        List<List<LatLng>> ll = new ArrayList<>();
        if (isgeo == 0) {
            JSONArray ja2 = jo.optJSONArray("polylines");
            if (ja2 == null || ja2.length() == 0) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                return result;
            }
            for (int i = 0; i < ja2.length(); i++) {
                List<LatLng> latlngList = new ArrayList<>();
                String polyline = ja2.optString(i);
                if (polyline != null && polyline.length() != 0) {
                    // Example: "10,20,30,40" gives the pairs (10,20) and (30,40). An odd trailing
                    // token makes points[j + 1] throw, and that pair, like any non-numeric pair,
                    // is silently dropped.
                    String[] points = polyline.split("\\,");
                    for (int j = 0; j < points.length; j += 2) {
                        try {
                            double dx = Double.valueOf(points[j]).doubleValue();
                            double dy = Double.valueOf(points[j + 1]).doubleValue();
                            // dy is passed to GeoPoint before dx.
                            LatLng latLng = CoordUtil.mc2ll(new GeoPoint(dy, dx));
                            latlngList.add(latLng);
                        } catch (Exception e2) {
                        }
                    }
                    // Empty polyline strings are skipped, but a string whose pairs all fail to
                    // parse still adds an empty list.
                    ll.add(latlngList);
                }
            }
        } else if (isgeo == 1) {
            List<List<LatLng>> listTemp = null;
            // short names containing 福建 or 浙江 are parsed from the plain coordinate text
            if (cityName != null && ((cityName.indexOf("福建") >= 0 || cityName.indexOf("浙江") >= 0) && cityName.length() <= 3)) {
                listTemp = b(jo.optString("polylines"));
            } else {
                try {
                    // A decoding exception leaves listTemp null, so no polylines are added and no
                    // error is set.
                    listTemp = CoordUtil.decodeLocationList2D(jo.optString("polylines"));
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            if (listTemp != null) {
                for (List<LatLng> latlngList2 : listTemp) {
                    // Each decoded polyline is copied into a fresh ArrayList before being
                    // collected.
                    List<LatLng> list = new ArrayList<>();
                    for (LatLng item : latlngList2) {
                        list.add(item);
                    }
                    ll.add(list);
                }
            }
        }
        // The result gets polylines only if at least one list was collected.
        if (ll.size() > 0) {
            result.a(ll);
        }
        return result;
    }

    // the third '|'-separated part holds ';'-separated polylines of x,y pairs
    private static List<List<LatLng>> b(String polylineStr) {
        // Returns null for empty input or fewer than three '|' parts. Example: "a|b|1,2,3,4;5,6"
        // gives two polylines, the first holding (1,2) and (3,4), the second holding (5,6).
        if (polylineStr == null || polylineStr.length() == 0) {
            return null;
        }
        String[] theBLPPair = polylineStr.split("\\|");
        if (theBLPPair.length < 3) {
            return null;
        }
        String boundaryPL = theBLPPair[2];
        String[] pl = boundaryPL.split("\\;");
        if (pl == null || pl.length == 0) {
            return null;
        }
        List<List<LatLng>> pll = new ArrayList<>();
        for (int k = 0; k < pl.length; k++) {
            String[] points = pl[k].split("\\,");
            List<LatLng> gpl = new ArrayList<>();
            for (int j = 0; j < points.length; j += 2) {
                try {
                    double dx = Double.valueOf(points[j]).doubleValue();
                    double dy = Double.valueOf(points[j + 1]).doubleValue();
                    LatLng latLng = CoordUtil.mc2ll(new GeoPoint(dy, dx));
                    gpl.add(latLng);
                } catch (Exception e) {
                }
            }
            // Each segment adds a list even when none of its pairs parse, unlike the isgeo 0 path,
            // which skips empty strings.
            pll.add(gpl);
        }
        return pll;
    }
}
