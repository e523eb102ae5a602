/*
 * Parses one ranking response into public fields and an assembled rankList of SportRankinfo rows.
 * With flag "1" a new list is started and, when checkOwnState is true, a synthetic row for the
 * signed-in user goes first, built from the Own* fields. Entries from "SportRankList" are then
 * appended. That first row carries the session user's id and the top mark, which the adapter's
 * position-0 handling checks.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomebean;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SportRank implements Serializable{
	
	public int ownWalkCount;
	
	public String ownRank;
	
	public String ownRankMsg;
	
	public int ownPraiseCount;
	
	public List rankList;
	
	public String pageTotal;
	
	public String rankState;
	
	public String promptMesg;
	
	/**
	 * This default is kept when the response has no "TargetStepNum" key.
	 */
	public int targetStepNum = 5000;
	
	public int targetStepState;

	private boolean hidden = false;
	
	public String coverUrl;
	
	public String date;
	
	public String ownAvatar;
	
	public final int getOwnWalkCount() {
		return this.ownWalkCount;
	}

	public final String getOwnRank() {
		return this.ownRank;
	}

	public final int getOwnPraiseCount() {
		return this.ownPraiseCount;
	}

	public final List getRankList() {
		return this.rankList;
	}

	public final String getRankState() {
		return this.rankState;
	}

	public final String getPromptMesg() {
		return this.promptMesg;
	}

	public final String getDate() {
		return this.date;
	}

	public final String getCoverUrl() {
		return this.coverUrl;
	}

	public final int getTargetStepState() {
		return this.targetStepState;
	}

	public final int getTargetStepNum() {
		return this.targetStepNum;
	}

	public final String getOwnRankMsg() {
		return this.ownRankMsg;
	}
	
	/**
	 * Fields are set only for keys that are present, so ints otherwise stay 0 and strings stay
	 * null. The flag is passed on to SportRankinfo.parseList, where "1" also resets its static
	 * list.
	 */
	public static SportRank parse(JSONObject jSONObject, String flag,
			boolean checkOwnState) {
		SportRank sportRank = new SportRank();

		if (jSONObject.has("OwnWalkCount")) {
			sportRank.ownWalkCount = jSONObject.optInt("OwnWalkCount");
		}

		if (jSONObject.has("OwnRank")) {
			sportRank.ownRank = jSONObject.optString("OwnRank");
		}

		if (jSONObject.has("OwnRankMsg")) {
			sportRank.ownRankMsg = jSONObject.optString("OwnRankMsg");
		}

		if (jSONObject.has("PageTotal")) {
			sportRank.pageTotal = jSONObject.optString("PageTotal");
		}

		if (jSONObject.has("RankState")) {
			sportRank.rankState = jSONObject.optString("RankState");
		}

		if (jSONObject.has("PromptMesg")) {
			sportRank.promptMesg = jSONObject.optString("PromptMesg");
		}

		if (jSONObject.has("Date")) {
			sportRank.date = jSONObject.optString("Date");
		}

		if (jSONObject.has("OwnAvatar")) {
			sportRank.ownAvatar = jSONObject.optString("OwnAvatar");
		}

		if (jSONObject.has("OwnPraiseCount")) {
			sportRank.ownPraiseCount = jSONObject.optInt("OwnPraiseCount");
		}

		if (jSONObject.has("CoverUrl")) {
			sportRank.coverUrl = jSONObject.optString("CoverUrl");
		}

		if (jSONObject.has("TargetStepNum")) {
			sportRank.targetStepNum = jSONObject.optInt("TargetStepNum");
		}

		if (jSONObject.has("TargetStepState")) {
			sportRank.targetStepState = jSONObject.optInt("TargetStepState", 0);
		}

		// For example, flag "1", checkOwnState true and three list entries give a rankList of four
		// rows, with the own row at index 0.
		if ("1".equals(flag)) {
			ArrayList arrayList = new ArrayList();
			sportRank.rankList = arrayList;

			if (checkOwnState) {
				SportRankinfo ownRankInfo = buildSelfRankinfo(sportRank);
				arrayList.add(ownRankInfo);
			}
		}
		if (jSONObject.has("SportRankList")) {
			try {
				List sportRankList = SportRankinfo.parseList(
						jSONObject.getJSONArray("SportRankList"), flag);

				// With a flag other than "1" no list exists yet, so one is created here; without a
				// "SportRankList" key, rankList stays null in that case.
				if (sportRank.rankList == null) {
					sportRank.rankList = new ArrayList();
				}

				// addAll copies the entries out of SportRankinfo's shared static list, so later
				// parses there do not change this rankList.
				if (sportRankList != null && sportRankList.size() > 0) {
					sportRank.rankList.addAll(sportRankList);
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		return sportRank;
	}

	/**
	 * Builds the own row from the session user: it uses the alias, or the default name resource
	 * when the alias is empty, plus the Own* avatar, rank message, step count and praise count.
	 * Its rank is -1 and its praiseFlag stays null.
	 */
	private static SportRankinfo buildSelfRankinfo(SportRank sportRank) {
		SportRankinfo ownRankInfo = new SportRankinfo();
		User user = ApplicationEx.getInstance().getSession().getUser();
		ownRankInfo.setUserId(user.getUserId());
		String userName = user.getUserAlias();
		if (StringUtil.isEmpty(userName)) {
			userName = ApplicationEx.getInstance().getResources()
					.getString(R.string.my_neme_default);
		}
		ownRankInfo.setUserName(userName);
		ownRankInfo.setAvatar(sportRank.ownAvatar);
		ownRankInfo.setRankMsg(sportRank.ownRankMsg);
		ownRankInfo.setRank(-1);
		ownRankInfo.markTop();
		ownRankInfo.setWalkCount(sportRank.ownWalkCount);
		ownRankInfo.setPraiseCount(sportRank.ownPraiseCount);
		ownRankInfo.setAvatar(sportRank.ownAvatar);
		return ownRankInfo;
	}
}
