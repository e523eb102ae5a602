/*
 * Reads one status string from a JSON object: "State" is read first and "Rank" after it into the
 * same field, so when both keys exist getState returns the "Rank" value.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomebean;

import org.json.JSONObject;

public class IsJoinSportRank {
	
	private String state;
	
	public static IsJoinSportRank parse(JSONObject jsonObject) {
		IsJoinSportRank isjoin = new IsJoinSportRank();
		
		if (jsonObject.has("State")) {
			isjoin.state = jsonObject.optString("State");
		}
		if (jsonObject.has("Rank")) {
			isjoin.state = jsonObject.optString("Rank");
		}
		
		return isjoin;
	}

	public final String getState() {
		return state;
	}
}
