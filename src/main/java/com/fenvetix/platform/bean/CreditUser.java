/*
 * Keeps one credit-score profile per user key: five part scores and a total, held in a single
 * shared instance. The scores are persisted through LklPreferences as one underscore-joined
 * string. getInstance swaps the instance when the key changes and reloads the stored scores on
 * every call. updateFromJson maps letter ranks to numbers, rebalances the parts against the total,
 * and saves them. rankToScore and scoreToRank convert between numbers and ranks using the same
 * bands.
 */
package com.fenvetix.platform.bean;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.LklPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditUser {
    private static CreditUser instance = null;
    private String userKey;
    private int performanceScore;
    private int degreeScore;
    private int creditRecordScore;
    private int societyScore;
    private int transScore;
    private int totalScore;
    public static String scoreUpdateKey = "isCreditScoreNeedUpdate";
    public static String authKeyFormat = "%s_isCreditAuth";
    public static String realNameKeyFormat = "%s_creditRealName";
    public static String needLoginKey = "creditNeedLogin";
    /**
     * The %s is filled with the user key, so each user's scores sit under a separate preference
     * entry. saveScore and loadScore both build the key this way.
     */
    public static String scoreDetailKeyFormat = "%s_creditScoreDetail";

    private CreditUser() {
    }

    public static synchronized CreditUser getInstance(String userKey) {
        // A new, zeroed instance is made when none exists or the key differs. For the same key,
        // the existing object and its scores are reused.
        if (instance == null || !userKey.equals(instance.userKey)) {
            instance = new CreditUser();
            instance.userKey = userKey;
        }
        // Runs on every call. If nothing is stored under the key, the fields keep their current
        // values.
        instance.loadScore(userKey);
        return instance;
    }

    public final Map toMap() {
        Map map = new HashMap();
        map.put("totalScore", totalScore);
        map.put("iPerformance", performanceScore);
        map.put("iDegree", degreeScore);
        map.put("iCreditRecord", creditRecordScore);
        map.put("iSociety", societyScore);
        map.put("iTrans", transScore);
        return map;
    }

    private void saveScore() {
        StringBuffer encrypted = new StringBuffer();
        // Produces a string such as "_680_680_730_530_880_700": a leading underscore, the five
        // parts in field order, and the total last.
        encrypted.append("_").append(performanceScore).append("_").append(degreeScore).append("_").append(creditRecordScore).append("_").append(societyScore).append("_").append(transScore).append("_").append(totalScore);
        LklPreferences.getInstance().setString(String.format(scoreDetailKeyFormat, userKey), encrypted.toString());
    }

    private void loadScore(String userKey) {
        final String creditScoreDetail = LklPreferences.getInstance().getString(String.format(scoreDetailKeyFormat, userKey));
        if (!StringUtil.isEmpty(creditScoreDetail)) {
            try {
                // The leading underscore makes index 0 an empty string, so the six numbers sit at
                // indexes 1 to 6. A short or non-numeric string throws and is caught below,
                // leaving any earlier fields already assigned.
                String[] scoreValues = creditScoreDetail.split("_");
                this.performanceScore = Integer.parseInt(scoreValues[1]);
                this.degreeScore = Integer.parseInt(scoreValues[2]);
                this.creditRecordScore = Integer.parseInt(scoreValues[3]);
                this.societyScore = Integer.parseInt(scoreValues[4]);
                this.transScore = Integer.parseInt(scoreValues[5]);
                this.totalScore = Integer.parseInt(scoreValues[6]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void updateFromJson(String param) {
        JSONObject json = null;
        try {
            json = new JSONObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A reply that fails to parse leaves every score untouched, and nothing is saved.
        if (json != null) {
            this.totalScore = json.optInt("score");
            this.performanceScore = rankToScore(json.optString("rank1"));
            this.degreeScore = rankToScore(json.optString("rank2"));
            this.creditRecordScore = rankToScore(json.optString("rank3"));
            this.societyScore = rankToScore(json.optString("rank4"));
            this.transScore = rankToScore(json.optString("rank5"));
            // spread the gap between five times the total score and the rank sum over the five parts
            int rankSum = performanceScore + degreeScore + creditRecordScore + societyScore + transScore;
            // Example: score 700 with ranks A, A, AA, B, AAA gives a rank sum of
            // 650+650+700+500+850 = 3350. The difference is 150 and the share is 30, so the parts
            // become 680, 680, 730, 530 and 880, which sum to 3500.
            int difference = totalScore * 5 - rankSum;
            int share = difference / 5;
            performanceScore += share;
            degreeScore += share;
            creditRecordScore += share;
            societyScore += share;
            // The last part also absorbs what integer division dropped, so the five parts always
            // sum to five times the total. For example, a difference of -7 gives a share of -1 and
            // adds -3 here.
            transScore = difference - share * 4 + transScore;
            saveScore();
        }
    }

    private static int rankToScore(String rank) {
        int score;
        // optString returns an empty string for a missing key. That value, like "A" and any
        // unknown rank, falls into the 650 branch.
        switch (rank) {
            case "B":
                score = 500;
                break;
            case "AA":
                score = 700;
                break;
            case "BB":
                score = 550;
                break;
            case "BBB":
                score = 600;
                break;
            case "CC":
                score = 400;
                break;
            case "C":
                score = 300;
                break;
            case "AAA":
                score = 850;
                break;
            case "A":
            default:
                score = 650;
                break;
            case "CCC":
                score = 450;
                break;
        }
        return score;
    }

    public final int getTotalScore() {
        return this.totalScore;
    }

    public static String scoreToRank(int score) {
        // Bands are 50 wide from 400 up to 750; anything below 400 is "C" and anything from 750 up
        // is "AAA". Every value rankToScore returns maps back to its own rank, for example 600
        // gives "BBB".
        String rank = score < 400 ? "C" : (score < 450 ? "CC" : (score < 500 ? "CCC" : (score < 550 ? "B" : (score < 600 ? "BB" : (score < 650 ? "BBB" : (score < 700 ? "A" : (score < 750 ? "AA" : (score < 850 ? "AAA" : "AAA"))))))));
        return rank;
    }
}
