/*
 * Holds one row of a step ranking, plus a parser that turns a JSON array into rows. parseList
 * reuses the shared static rankinfoList: flag "1" clears it first, any other flag appends, and the
 * same list object is returned each time, so a caller that keeps it sees later parses. SportRank
 * copies the returned entries into its own list, and the adapter reads rows through the getters.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomebean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportRankinfo implements Serializable {

	private String avatar;
	private String userName;
	private int walkCount;
	private int praiseCount;//点赞的数量
	private String coverUrl;
	private String notifyFlag;
	private int rank;//名次
	private String userId;
	/**
	 * The adapter compares this against "1" and "0"; it is null until parsed or set.
	 */
	private String praiseFlag;
	private String date;
	private String districtName;
	private String signature;
	/**
	 * Only markTop sets this flag and nothing clears it; the adapter uses it to keep the medal off
	 * a marked row at position 0.
	 */
	private boolean top;
	private String rankMsg;
	
	/**
	 * The avatar and cover URL start as empty strings, so they are non-null unless setAvatar is
	 * given null.
	 */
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

	public static List<SportRankinfo> rankinfoList = new ArrayList<SportRankinfo>();

	/**
	 * Keys are copied only when present, so an absent "Rank" or "WalkCount" leaves 0. optInt turns
	 * a numeric string into an int and gives 0 for a non-numeric value.
	 */
	public static List parseList(JSONArray jSONArray, String flag) {
		if ("1".equals(flag)) {
			rankinfoList.clear();
		}
		
		for (int i = 0; i < jSONArray.length(); i++) {
			SportRankinfo rankinfo = new SportRankinfo();
			JSONObject item = null;
			try {
				item = jSONArray.getJSONObject(i);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (item.has("Avatar")) {
				rankinfo.avatar = item.optString("Avatar");
			}
			if (item.has("UserAlisName")) {
				rankinfo.userName = item.optString("UserAlisName");
			}
			if (item.has("NotifyFlag")) {
				rankinfo.notifyFlag = item.optString("NotifyFlag");
			}
			if (item.has("WalkCount")) {
				rankinfo.walkCount = item.optInt("WalkCount");
			}
			if (item.has("PraiseCount")) {
				rankinfo.praiseCount = item.optInt("PraiseCount");
			}
			if (item.has("Rank")) {
				rankinfo.rank = item.optInt("Rank");
			}
			if (item.has("DistrictName")) {
				rankinfo.districtName = item
						.optString("DistrictName");
			}
			if (item.has("Signature")) {
				rankinfo.signature = item.optString("Signature");
			}
			if (item.has("UserId")) {
				rankinfo.userId = item.optString("UserId");
			}
			if (item.has("PraiseFlag")) {
				rankinfo.praiseFlag = item.optString("PraiseFlag");
			}
			if (item.has("Date")) {
				rankinfo.date = item.optString("Date");
			}
			if (item.has("CoverUrl")) {
				rankinfo.coverUrl = item
						.optString("CoverUrl");
			}
			if (item.has("RankMsg")) {
				rankinfo.rankMsg = item.optString("RankMsg");
			}
			// Each parsed row is appended to the static list, not to a list made for this call.
			rankinfoList.add(rankinfo);
		}
		return rankinfoList;
	}
	
}
