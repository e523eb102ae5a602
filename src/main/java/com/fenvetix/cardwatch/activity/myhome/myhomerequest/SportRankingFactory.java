/*
 * Builds the POST requests for the sport ranking feature: checking and joining ranking
 * participation, fetching a paged ranking list, praising a friend's sport data, and notifying
 * circle members to sync. The join-state and join requests carry no parameters at all. The other
 * builders fill the request's parameter map and return it unsent.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomerequest;

import android.content.Context;

import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.platform.http.BusinessRequest;

/***
 * @Desc：运动排行榜数据请求的业务操作
 */
public class SportRankingFactory {
    /**
     * 查询参赛状态
     */
    public static BusinessRequest buildJoinStateRequest(Context context){

        // No parameters are added, so the request is returned exactly as createWithProgress
        // produced it.
        BusinessRequest joinStateRequest = BusinessRequest.createWithProgress( context,"queryJoinState.do",RequestMethod.POST);
        return joinStateRequest;

    }

    /**
     * 获取运动排行榜数据
     * @param pageNo 当前页数
     * @param pageSize 页面大小
     * @param type 排行榜类别
     * @param circleID 圈子ID
     * @param paging 是否分页
     */
    public static BusinessRequest buildSportRankListRequest(Context mContext,String pageNo,String pageSize,String type,String circleID,String paging){
        BusinessRequest sportRankListRequest = BusinessRequest.createWithProgress(mContext, "queryHtSportRankList.do", RequestMethod.POST);
        HttpRequestParams params = sportRankListRequest.getRequestParams();
        params.put("PageNo",pageNo);
        params.put("PageSize",pageSize);
        // Type and Paging are plain strings that this method does not check, so any value the
        // server expects must be formed by the caller.
        params.put("Type",type);
        params.put("CircleId",circleID);
        params.put("Paging",paging);

        return sportRankListRequest;
    }

    /**
     * 加入运动排行榜
     */
    public static BusinessRequest buildJoinSportRankRequest(Context mContext){
        BusinessRequest joinSportRankRequest = BusinessRequest.createWithProgress(mContext,"joinSportRank.do",RequestMethod.POST);

        return joinSportRankRequest;
    }

    /**
     * 用户对好友的运动数据点赞和取消
     * @param friendUserId 要操作的用户Id
     * @param date 日期
     * @param type 点赞或者取消的类型
     */
    public static BusinessRequest buildAddPraiseRequest(Context mContext,String friendUserId,String date,String type){
        BusinessRequest sportAddPraiseRequest = BusinessRequest.createWithProgress(mContext,"addPraise.do",RequestMethod.POST);
        HttpRequestParams params = sportAddPraiseRequest.getRequestParams();
        // The friend's Id goes under ToUserId, and the date is passed as a string the caller has
        // already formatted.
        params.put("ToUserId",friendUserId);
        params.put("Date",date);
        params.put("Type",type);

        return sportAddPraiseRequest;
    }

    /**
     * 通知圈子成员同步
     * @param circleID 圈子Id
     * @param users 用户Id
     */
    public static BusinessRequest buildNotifyCircleMemberSyncRequest(Context mContext,String circleID,String users){
        BusinessRequest notifyCircleMemberSyncRequest = BusinessRequest.createWithProgress(mContext,"notifyCircleMemberSync.do",RequestMethod.POST);
        HttpRequestParams params = notifyCircleMemberSyncRequest.getRequestParams();
        // The users string fills ToUserId, the same key addPraise uses for a single friend. The
        // method adds no joining or separator of its own, so several Ids must arrive already
        // combined in that one string.
        params.put("ToUserId",users);
        params.put("CircleId",circleID);

        return notifyCircleMemberSyncRequest;

    }
}
