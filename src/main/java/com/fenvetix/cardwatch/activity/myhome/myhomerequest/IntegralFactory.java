/*
 * Builds the POST requests for points data: a paged list of points activities, a paged points log
 * filtered by an action type, and a points exchange for one rule. Each builder creates a request
 * through createWithProgress, fills its parameter map and returns it unsent.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomerequest;

import android.content.Context;

import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.platform.http.BusinessRequest;

/***
 * @Desc：积分的业务数据请求
 */
public class IntegralFactory {
    /**
     * 获取积分活动列表
     * @param pageNo 页号
     * @param pageSize 页大小
     */
    public static BusinessRequest buildPointsActivityListRequest(Context mContext,String pageNo,String pageSize){
        BusinessRequest pointsActivityListRequest = BusinessRequest.createWithProgress(mContext, "qryPointsActivityList.do", RequestMethod.POST);
        HttpRequestParams params = pointsActivityListRequest.getRequestParams();
        // Page number and size are strings passed through unchanged, so the caller must supply
        // them already formatted.
        params.put("PageNo",pageNo);//页号
        params.put("PageSize",pageSize);//页大小

        return pointsActivityListRequest;
    }

    /**
     * 获取积分日志列表
     * @param actionType 动作类型
     * @param pageNo 页号
     * @param pageSize 页大小
     */
    public static BusinessRequest buildPointsLogRequest(Context mContext,String actionType,String pageNo,String pageSize){
        BusinessRequest pointsLogRequest = BusinessRequest.createWithProgress(mContext, "qryPointsLog.do", RequestMethod.POST);
        HttpRequestParams params = pointsLogRequest.getRequestParams();
        // The action type is forwarded as given, alongside the same paging keys the activity list
        // request uses.
        params.put("ActionType",actionType);//动作类型
        params.put("PageNo",pageNo);//页号
        params.put("PageSize",pageSize);//页大小

        return pointsLogRequest;
    }

    /**(用户积分兑换)
     *
     * @param ruleId 规则Id
     */
    public static BusinessRequest buildPointsChangeRequest(Context mContext,String ruleId){
        BusinessRequest pointsChangeRequest = BusinessRequest.createWithProgress(mContext, "pointsChange.do", RequestMethod.POST);
        // The rule Id is the only parameter this request carries.
        pointsChangeRequest.getRequestParams().put("RuleId",ruleId);//规则Id

        return pointsChangeRequest;
    }
}
