/*
 * Builds the POST requests behind the message screens: a paged notification list, deletion of one
 * notification by its Id, and a paged home-page query for a circle user that also carries a praise
 * type. Each method only fills the parameter map of a request made by createWithProgress and hands
 * it back unsent.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomerequest;

import android.content.Context;

import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.platform.http.BusinessRequest;

/***
 * @Desc：消息数据请求的业务操作
 */
public class MyHomeMessageFactory {
    /**
     * 消息数据：通知
     * @param pageNo 页号
     * @param pageSize 页大小
     */
    public static BusinessRequest buildAppInstantMsgRequest(Context mContext,String pageNo,String pageSize){

        BusinessRequest appInstantMsgRequest = BusinessRequest.createWithProgress(mContext, "queryAppInstantMsg.do", RequestMethod.POST);
        HttpRequestParams params = appInstantMsgRequest.getRequestParams();
        // Page number and size go out as strings exactly as the caller formatted them.
        params.put("PageNo",pageNo);
        params.put("PageSize",pageSize);

        return appInstantMsgRequest;
    }

    /**
     * 删除平台通知
     * @param msgId 消息Id
     */
    public static BusinessRequest buildDelAppInstantMsgRequest(Context mContext,String msgId){
        BusinessRequest delAppInstantMsglRequest = BusinessRequest.createWithProgress(mContext, "delAppInstantMsg.do", RequestMethod.POST);
        delAppInstantMsglRequest.getRequestParams().put("MsgId",msgId);

        return delAppInstantMsglRequest;
    }

    /**
     * 获取圈子用户详细信息
     * @param homeUserID 主页用户Id
     * @param praiseType 点赞类型
     * @param pageNo 页号
     * @param pageSize 页大小
     */
    public static BusinessRequest buildCircleUserHomeInfoRequest(Context mContext,String homeUserID, String praiseType,String pageNo,String pageSize){
        BusinessRequest circleUserHomeInfoRequest = BusinessRequest.createWithProgress(mContext, "getCircleUserHomeInfo.do", RequestMethod.POST);
        HttpRequestParams params = circleUserHomeInfoRequest.getRequestParams();
        // The argument is named homeUserID but is sent under the key HomeUserId, so the string
        // literal is the spelling that reaches the server.
        params.put("HomeUserId",homeUserID);
        params.put("PraiseType",praiseType);
        params.put("PageNo",pageNo);
        params.put("PageSize",pageSize);


        return circleUserHomeInfoRequest;
    }
}
