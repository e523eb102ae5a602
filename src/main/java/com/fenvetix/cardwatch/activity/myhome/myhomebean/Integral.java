/*
 * Parses a JSON array of points-rule objects into the shared static integralList, one Integral per
 * element. Constructing with an array and an index only runs the parse; the new object's own
 * fields stay null, so results are read from integralList. Index 1 clears the list first, and any
 * other index appends to what earlier calls left.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomebean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Integral{
	
	private String title;
	private String descript;
	private String content;
	private String imgUrl;
	private String type;
	private String ruleId;
	private String pointsCount;
	private String beginTime;
	private String endTime;
	
	/**
	 * Static, so every parse and every caller share this one list for the life of the process.
	 */
	public static List integralList = new ArrayList();
	
	public Integral() {
		
	}
	
	public Integral(JSONArray jsonArray, int index) {
		parseIntegrals(jsonArray, index);
	}
	
	@SuppressWarnings("null")
	private static List parseIntegrals(JSONArray jsonArray, int index) {
		if ( index == 1) {
			integralList.clear();
		}
		// Each key is copied as a string only when present, so an absent key leaves that field
		// null; optString gives the text form of numbers.
		for (int i = 0; i < jsonArray.length(); i++) {
			Integral integral = new Integral();
			JSONObject integralJSON = null;
			try {
				integralJSON = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (integralJSON.has("title")) {
				integral.title = integralJSON.optString("title");
			}if (integralJSON.has("descript")) {
				integral.descript = integralJSON.optString("descript");
			}if (integralJSON.has("content")) {
				integral.content = integralJSON.optString("content");
			}if (integralJSON.has("imgurl")) {
				integral.imgUrl = integralJSON.optString("imgurl");
			}if (integralJSON.has("type")) {
				integral.type = integralJSON.optString("type");
			}if (integralJSON.has("ruleid")) {
				integral.ruleId = integralJSON.optString("ruleid");
			}if (integralJSON.has("pointscount")) {
				integral.pointsCount = integralJSON.optString("pointscount");
			}if (integralJSON.has("begintime")) {
				integral.beginTime = integralJSON.optString("begintime");
			}if (integralJSON.has("endtime")) {
				integral.endTime = integralJSON.optString("endtime");
			}
			integralList.add(integral);
		}
		// Returns the static list itself, not a copy; the constructor ignores it.
		return integralList;
	}

	public final String getDescript() {
		return descript;
	}

	public final String getRuleId() {
		return ruleId;
	}

	public final String getPointsCount() {
		return pointsCount;
	}

	public final String getBeginTime() {
		return beginTime;
	}

	public final String getEndTime() {
		return endTime;
	}
	
	
	
}
