/*
 * Drives the sport ranking features: checking whether the user has joined, loading ranking pages,
 * joining, and sending praise. Each method builds a request through SportRankingFactory and
 * executes it asynchronously. On success it either posts a Message to a Handler or calls an
 * AddPraiseCallBack. Join state is kept in LklPreferences under "is_have_join_sport_ranking" and
 * is written both by the state query and by a successful join, so the stored value comes from
 * whichever ran last. Only joining reports a failure to its caller.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomecomment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvetix.cardwatch.activity.myhome.myhomebean.IsJoinSportRank;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRank;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.SportRankingFactory;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.http.BusinessRequest;

import org.json.JSONObject;

public class SportRankingManager {
    private static SportRankingManager instance;

    private SportRankingManager() {
    }

    public static synchronized SportRankingManager getInstance() {
        SportRankingManager sportRankingManager;
        synchronized (SportRankingManager.class) {
            if (instance == null) {
                instance = new SportRankingManager();
            }
            sportRankingManager = instance;
        }
        return sportRankingManager;
    }

    public final void queryJoinState(Context context, final Handler handler) {
        BusinessRequest request = SportRankingFactory.buildJoinStateRequest(context);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                // The parsed state string is stored before what 6 is posted, so the preference is
                // already current when the handler runs.
                IsJoinSportRank parse = IsJoinSportRank.parse((JSONObject) httpRequest.getResponse().getData());
                LklPreferences.getInstance().setString("is_have_join_sport_ranking", parse.getState());
                Message message = new Message();
                message.what = 6;
                message.obj = parse;
                handler.sendMessage(message);
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
                super.onFailure(httpRequest, baseException);
            }
        });
        request.execute();
    }

    /**
     * All filter arguments go to the request builder. rankKey and pageKey are also captured for
     * use when the reply is parsed, with pageKey deciding whether this is the first page.
     */
    public final void loadRanking(Context context, final String rankKey, String year, String period, final Handler handler, final String pageKey, String position) {
        BusinessRequest request = SportRankingFactory.buildSportRankListRequest(context, rankKey, year, period, pageKey, position);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                JSONObject jsonFile = (JSONObject) httpRequest.getResponse().getData();
                // The user's own row heads the sport ranking (no circle id) only: the circle
                // ranking shows it in its header and takes its first row as the leader.
                boolean isFirstTime = StringUtil.isEmpty(pageKey);
                SportRank config = SportRank.parse(jsonFile, rankKey, isFirstTime);
                Message message = new Message();
                // The parsed SportRank travels in obj under what 7. A failed load posts nothing,
                // so the receiver keeps whatever it last showed.
                message.what = 7;
                message.obj = config;
                handler.sendMessage(message);
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
                super.onFailure(httpRequest, baseException);
            }
        });
        request.execute();
    }

    public final void joinRanking(Context context, final Handler handler) {
        BusinessRequest request = SportRankingFactory.buildJoinSportRankRequest(context);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                // A reply only counts as a join when its result code equals "SUCCESS". Any other
                // code in an otherwise successful reply posts nothing and leaves the lock state
                // and preference unchanged.
                if ("SUCCESS".equals(httpRequest.getResponse().getResultCode())) {
                    // The app's lock state is set to true and the preference to "1" before what 8
                    // is posted, so the handler already sees the joined state.
                    ApplicationEx.getInstance().setLockState(Boolean.valueOf(true));
                    LklPreferences.getInstance().setString("is_have_join_sport_ranking", "1");
                    Message message = new Message();
                    message.what = 8;
                    handler.sendMessage(message);
                }
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
                super.onFailure(httpRequest, baseException);
                // Posts what 19 on failure, the only failure this class reports back to a caller.
                Message message = new Message();
                message.what = 19;
                handler.sendMessage(message);
            }
        });
        request.execute();
    }

    /**
     * Sends a praise for targetId with the given type and value. onPraiseAdded runs only on
     * success and is called directly, so callBack must not be null.
     */
    public final void addPraise(Context context, String targetId, String type, String value, final AddPraiseCallBack callBack) {
        BusinessRequest request = SportRankingFactory.buildAddPraiseRequest(context, targetId, type, value);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                callBack.onPraiseAdded();
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
                super.onFailure(httpRequest, baseException);
            }
        });
        request.execute();
    }

    /**
     * Follows the same flow as addPraise, but the request comes from
     * buildNotifyCircleMemberSyncRequest and takes no type argument.
     */
    public final void addRankPraise(Context context, String targetId, String value, final AddPraiseCallBack callBack) {
        BusinessRequest request = SportRankingFactory.buildNotifyCircleMemberSyncRequest(context, targetId, value);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                callBack.onPraiseAdded();
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
                super.onFailure(httpRequest, baseException);
            }
        });
        request.execute();
    }

    /**
     * Callback shared by both praise methods. It is invoked from the request's success handler and
     * never on failure.
     */
    public interface AddPraiseCallBack {
        void onPraiseAdded();
    }
}
