/*
 * Parses a JSON array of points records into the shared static recordList, one IntegralRecord per
 * element, through the constructor, whose own fields stay null. Index 1 clears the list first; any
 * other index appends, so repeated calls accumulate entries.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomebean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralRecord {
	
	private String description;
	private String createTime;
	private String pointsValue;
	
	public static List recordList = new ArrayList();
	
	/**
	 * Private, so outside code can only create instances through the parsing constructor.
	 */
	private IntegralRecord(){
		
	}
	
	public IntegralRecord(JSONArray j, int index) {
		parseRecords(j, index);
	}
	
	@SuppressWarnings("null")
	private static List parseRecords(JSONArray jsonArray, int index){
		if (index == 1) {
			recordList.clear();
		}
		
		for (int i = 0; i < jsonArray.length(); i++) {
			IntegralRecord record = new IntegralRecord();
			JSONObject recordJSON = null;
			try {
				recordJSON = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			 // Present keys are copied as strings; absent ones leave the field null.
			 if (recordJSON.has("description")){
				record.description = recordJSON.optString("description");
			}
			if (recordJSON.has("createtime")) {
				record.createTime = recordJSON.optString("createtime");
			}
			if (recordJSON.has("pointsvalue")) {
				record.pointsValue = recordJSON.optString("pointsvalue");
			}
			recordList.add(record);
		}
		return recordList;
	}

	public final String getCreateTime() {
		return createTime;
	}

	public final String getPointsValue() {
		return pointsValue;
	}

	public final String getDescription() {
		return description;
	}
	
}
