package com.fenvetix.cardwatch.activity.myhome.myhomebean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One leaderboard row. Avatar and cover default to "", so avatar checks never meet null on a new
 * row.
 */
public class SportRankinfo implements Serializable {

	private String avatar;
	private String userName;
	private int walkCount;
	private int praiseCount;//点赞的数量
	private String coverUrl;
	private String notifyFlag;
	private int rank;//名次
	private String userId;
	private String praiseFlag;
	private String date;
	private String districtName;
	private String signature;
	private boolean top;
	private String rankMsg;
	
	public SportRankinfo() {
		this.avatar = "";
		this.coverUrl = "";
	}
	
	public final String getAvatar() {
		return this.avatar;
	}

	public final void setAvatar(String str) {
		this.avatar = str;
	}

	public final String getUserName() {
		return this.userName;
	}

	public final void setUserName(String str) {
		this.userName = str;
	}

	public final int getWalkCount() {
		return this.walkCount;
	}

	public final void setWalkCount(int i) {
		this.walkCount = i;
	}

	public final int getPraiseCount() {
		return this.praiseCount;
	}

	public final void setPraiseCount(int i) {
		this.praiseCount = i;
	}

	public final int getRank() {
		return this.rank;
	}

	public final void setRank(int i) {
		this.rank = i;
	}

	public final String getUserId() {
		return this.userId;
	}

	public final void setUserId(String str) {
		this.userId = str;
	}

	public final boolean isTop() {
		return this.top;
	}

	public final void markTop() {
		this.top = true;
		return;
	}

	public final String getDate() {
		return this.date;
	}

	public final String getRankMsg() {
		return this.rankMsg;
	}

	public final void setRankMsg(String str) {
		this.rankMsg = str;
	}

	public final String getPraiseFlag() {
		return this.praiseFlag;
	}

	public final void setPraiseFlag(String str) {
		this.praiseFlag = str;
	}

	public final String getNotifyFlag() {
		return this.notifyFlag;
	}

	public final void setNotifyFlag(String str) {
		this.notifyFlag = str;
	}

	/**
	 * Shared across every parse. It is cleared only when flag is "1", so later pages append.
	 */
	public static List<SportRankinfo> rankinfoList = new ArrayList<SportRankinfo>();

	public static List parseList(JSONArray jSONArray, String flag) {
		if ("1".equals(flag)) {
			rankinfoList.clear();
		}
		
		for (int i = 0; i < jSONArray.length(); i++) {
			SportRankinfo rankinfo = new SportRankinfo();
			JSONObject localJSONObject = null;
			try {
				// A non-object element is only logged, and the next line then throws a
				// NullPointerException.
				localJSONObject = jSONArray.getJSONObject(i);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (localJSONObject.has("Avatar")) {
				rankinfo.avatar = localJSONObject.optString("Avatar");
			}
			if (localJSONObject.has("UserAlisName")) {
				rankinfo.userName = localJSONObject.optString("UserAlisName");
			}
			if (localJSONObject.has("NotifyFlag")) {
				rankinfo.notifyFlag = localJSONObject.optString("NotifyFlag");
			}
			if (localJSONObject.has("WalkCount")) {
				// A WalkCount that is not numeric reads as 0 through optInt.
				rankinfo.walkCount = localJSONObject.optInt("WalkCount");
			}
			if (localJSONObject.has("PraiseCount")) {
				rankinfo.praiseCount = localJSONObject.optInt("PraiseCount");
			}
			if (localJSONObject.has("Rank")) {
				// A missing Rank leaves 0, which the adapter shows as no rank.
				rankinfo.rank = localJSONObject.optInt("Rank");
			}
			if (localJSONObject.has("DistrictName")) {
				rankinfo.districtName = localJSONObject
						.optString("DistrictName");
			}
			if (localJSONObject.has("Signature")) {
				rankinfo.signature = localJSONObject.optString("Signature");
			}
			if (localJSONObject.has("UserId")) {
				rankinfo.userId = localJSONObject.optString("UserId");
			}
			if (localJSONObject.has("PraiseFlag")) {
				rankinfo.praiseFlag = localJSONObject.optString("PraiseFlag");
			}
			if (localJSONObject.has("Date")) {
				rankinfo.date = localJSONObject.optString("Date");
			}
			if (localJSONObject.has("CoverUrl")) {
				rankinfo.coverUrl = localJSONObject
						.optString("CoverUrl");
			}
			if (localJSONObject.has("RankMsg")) {
				rankinfo.rankMsg = localJSONObject.optString("RankMsg");
			}
			rankinfoList.add(rankinfo);
		}
		return rankinfoList;
	}
	
}
