/*
 * Builds one BusinessRequest for each sport-circle server action. Each static method creates a
 * request bound to the given Context with progress display, aimed at a fixed ".do" endpoint with
 * POST. It then fills the request's parameter map from its arguments and returns the request to
 * the caller, which runs it and handles the reply. The class keeps no fields. Most methods depend
 * only on their arguments; joining is the exception, since it also reads the session user and
 * reports a location event first.
 */
package com.fenvetix.cardwatch.activity.sportcircle.common;

import android.content.Context;

import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.cordovaplugin.LocationPlugin;
import com.fenvetix.platform.http.BusinessRequest;

import java.io.File;

/**
 * 运动圈网络请求
 */
public class CircleRequestFactory {
    /**
     * 查询圈子成员信息列表-V2
     */
    public static BusinessRequest queryCircleMembers(Context mContext, String circleId, String position, String size) {
        // Paging here uses the Position and Size pair, the same pair the comment and reply
        // listings use, and not the PageNo/PageSize pair of listSportCircle. The values are passed
        // through as strings with no range or null check in this method.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(mContext, "queryCircleMembersV2.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId", circleId);
        httpRequestParams.put("Position", position);
        httpRequestParams.put("Size", size);
        return businessRequest;
    }

    /**
     * 查询圈子详细信息V2.0
     */
  public static BusinessRequest getSportCircleInfo(Context mContext, String circleId) {
      // Only the circle id is sent. The endpoint name carries the version, so pointing this call
      // at another version means changing the string here, not the callers.
      BusinessRequest businessRequest = BusinessRequest.createWithProgress(mContext, "getSportCircleInfoV2.do", RequestMethod.POST);
      HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
      httpRequestParams.put("CircleId", circleId);
      return businessRequest;
  }


    /**
     * 获取圈子信息列表-首页
     */
    public static BusinessRequest getSportCircleHomeInfo(Context mContext, String circleId) {
        // Sends the same lone CircleId parameter as getSportCircleInfo; only the endpoint differs.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(mContext, "getSportCircleHomeInfo.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId", circleId);
        return businessRequest;
    }


    /**
     * 查询圈子信息列表
     */
    public static BusinessRequest listSportCircle(Context mContext, String isRecommend, String circleListQryStr, String pageNo, String pageSize) {
        // In the signature isRecommend comes before circleListQryStr, the reverse of the put
        // order. All four arguments are strings, so a swapped pair still compiles and shows up
        // only as a wrong server result.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(mContext, "listSportCircleInfo.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleListQryStr", circleListQryStr);
        httpRequestParams.put("IsRecommend", isRecommend);
        httpRequestParams.put("PageNo", pageNo);
        httpRequestParams.put("PageSize", pageSize);
        return businessRequest;

    }


    /**
     * 在圈子中发表评论
     */
    public static BusinessRequest addSportCircleComment(Context mContext, String circleId, String commentContent) {
        // The body text goes under the CommentCotent key. Endpoint and key strings are sent
        // exactly as written, so editing any of them changes the request the server receives.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(mContext, "addSportCircleCommemt.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId", circleId);
        httpRequestParams.put("CommentCotent", commentContent);
        return businessRequest;

    }


    /**
     * 在圈子中回复评论
     */
    public static BusinessRequest addSportCircleReply(Context mContext, String circleId, String commentId, String replyContent, String commentUserId, String replyType, String replyIdUp) {
        // Six string arguments map one-to-one onto six keys. Because they share one type, the
        // compiler cannot catch a swapped pair such as commentId and commentUserId, so callers
        // must keep the signature order.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(mContext, "addSportCircleReply.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId", circleId);
        httpRequestParams.put("CommentId", commentId);
        httpRequestParams.put("ReplyContent", replyContent);
        httpRequestParams.put("CommentUserId", commentUserId);
        httpRequestParams.put("ReplyType", replyType);
        httpRequestParams.put("ReplyIdUp", replyIdUp);
        return businessRequest;

    }

    /**
     * 查询圈子里的评论及回复列表
     */
    public static BusinessRequest listCommentAndReply(Context context, String circleId, String position, String size) {
        // Besides the caller's circle and paging values, a fixed AvatarImageSizeType of "1" is
        // added. The caller has no way to choose another value through this method.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "listCommemtAndReply.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId", circleId);
        httpRequestParams.put("Position", position);
        httpRequestParams.put("Size", size);
        //头像尺寸类型
        httpRequestParams.put("AvatarImageSizeType","1");
        return businessRequest;
    }

    /**
     * 查询评论下所有回复
     */
    public static BusinessRequest listRepliesByComment(Context context, String circleId, String commentId, String position, String size) {
        // Uses the same paging pair and fixed avatar size type as listCommentAndReply, plus a
        // CommentId. In the signature commentId comes second, before position and size, even
        // though Position is put before it.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "listReplysByComment.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId", circleId);
        httpRequestParams.put("Position", position);
        httpRequestParams.put("CommentId", commentId);
        httpRequestParams.put("Size", size);
        //头像尺寸类型
        httpRequestParams.put("AvatarImageSizeType","1");
        return businessRequest;
    }

    /**
     * Sends only the comment id, with no circle id, so the id alone has to identify the comment.
     */
    public static BusinessRequest queryCommentById(Context context, String commentId) {
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "queryCommentById.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CommentId", commentId);
        return businessRequest;
    }

    /**
     * 加入圈子
     */
    public static BusinessRequest joinSportCircle(Context context, String circleId) {
        // The location report runs before the request is built, so it fires on every call, even if
        // the caller never runs the returned request.
        LocationPlugin.report(context, "joincircle");
        // Requires a session that holds a user, because the Mobile and UserId values come from
        // that user and not from the arguments. If getUser returns null, the getMobile call below
        // throws NullPointerException.
        User user = ApplicationEx.getInstance().getSession().getUser();
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "joinSportCircle.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("Mobile", user.getMobile());
        httpRequestParams.put("UserId", user.getUserId());
        httpRequestParams.put("CircleId", circleId);
        return businessRequest;
    }


    /**
     * 分页列出用户加入的圈子
     */
    public static BusinessRequest listMySportCircle(Context context, String pageNo, String pageSize) {
        // Pages with PageNo and PageSize and sends no user or circle id, so no argument here
        // decides whose circles are listed.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "listMySportCircleInfo.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("PageNo", pageNo);
        httpRequestParams.put("PageSize", pageSize);
        return businessRequest;
    }


    /**
     *  更新圈子信息
     */
    public static BusinessRequest updateSportCircleInfo(Context context, String circleId, String imagePath, String circleName, String introduction, String auditState, String publicState, String state, String targetStepNum, String targetStepState) {
        // After context there are nine string arguments, and the put order differs from the
        // signature (state is passed before targetStepNum but put last). The put order itself does
        // not matter, but a caller that passes the strings in the wrong order still compiles.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "updSportCircleInfo.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId", circleId);
        httpRequestParams.put("CircleName", circleName);
        httpRequestParams.put("Introduction", introduction);
        httpRequestParams.put("AuditState", auditState);
        httpRequestParams.put("PublicState", publicState);
        httpRequestParams.put("TargetStepNum", targetStepNum);
        httpRequestParams.put("TargetStepState", targetStepState);
        httpRequestParams.put("State", state);
        // Only a null imagePath leaves FileContent out, in which case the request carries no file
        // part. An empty string is not null, so it still becomes a File and is put.
        if (imagePath != null) {
            File file = new File(imagePath);
            // A path that does not resolve to a readable file is swallowed by the params: the
            // request still goes out without the image, and the caller is not told.
            httpRequestParams.put("FileContent", file);
        }
        return businessRequest;
    }

    /**
     *  指定圈子是否置顶
     */
    public static BusinessRequest updateUserSportCircleTopState(Context context, String circleId, String topState) {
        // Sends the circle id and the caller's TopState value unchanged; no check on the value
        // happens here.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "updUserSportCircleTopState.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId", circleId);
        httpRequestParams.put("TopState", topState);
        return businessRequest;
    }

    /**
     * 删除圈子成员
     */
    public static BusinessRequest deleteCircleMember(Context context, String circleId, String userIdStr) {
        // userIdStr goes out as one string under UserIdStr. This method does no splitting or
        // joining, so the caller must build the string in the form the server expects.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "delCircleMember.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId", circleId);
        httpRequestParams.put("UserIdStr", userIdStr);
        return businessRequest;

    }


    /**
     * 消息-邀请我的列表
     */
    public static BusinessRequest querySportInviteList(Context context) {
        // No parameters are added here, so the endpoint alone selects the data.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "querySportInviteList.do", RequestMethod.POST);
        return businessRequest;

    }


    /**
     * 查询用户的圈子审核列表
     */
    public static BusinessRequest querySportApprovalList(Context context, String circleId) {
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "querySportApprovalList.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId", circleId);
        return businessRequest;
    }

    /**
     * 将用户在圈子中的未读消息设置为已读
     */
    public static BusinessRequest updateSportCircleMessageReadStateByUser(Context context, String circleId) {
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "updSportCircleMessageReadStateByUser.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId", circleId);
        return businessRequest;
    }

    /**
     * 分页获取圈子消息列表
     */
    public static BusinessRequest listSportCircleMessage(Context context, String circleId, String pageNo, String pageSize) {
        // Pages with PageNo and PageSize inside one circle, unlike the Position/Size pair used by
        // the member and comment lists.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "listSportCircleMessage.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId", circleId);
        httpRequestParams.put("PageNo", pageNo);
        httpRequestParams.put("PageSize", pageSize);
        return businessRequest;
    }


    /**
     * 用户退出圈子
     */
    public static BusinessRequest quitSportCircle(Context context, String circleId) {
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "quitSportCircle.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId", circleId);
        return businessRequest;
    }


    /**
     * 圈主审批成员加入申请（拒绝、同意）
     */
    public static BusinessRequest updateApproval(Context context, String circleId, String type, String applicantUserId, String state, String id) {
        // All five values are strings, and the signature order (type, applicantUserId, state, id)
        // does not follow the put order. A swapped argument therefore compiles and shows up only
        // in the server's result. The applicant key is sent as Applicantuserid, spelled exactly as
        // written.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "updateApproval.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId", circleId);
        httpRequestParams.put("Type", type);
        httpRequestParams.put("Id", id);
        httpRequestParams.put("Applicantuserid", applicantUserId);
        httpRequestParams.put("State", state);
        return businessRequest;
    }

    /**
     *  新建圈子信息
     */
    public static BusinessRequest saveSportCircleInfo(Context context, String imagePath, String circleName, String introduction, String auditState, String publicState, String targetStepNum, String targetStepState) {
        // Mirrors updateSportCircleInfo, but sends no CircleId or State and posts to a V2
        // endpoint. The same null check on imagePath decides whether an image file is attached.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "saveSportCircleInfoV2.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleName", circleName);
        httpRequestParams.put("Introduction", introduction);
        httpRequestParams.put("AuditState", auditState);
        httpRequestParams.put("TargetStepNum", targetStepNum);
        httpRequestParams.put("TargetStepState", targetStepState);
        httpRequestParams.put("PublicState", publicState);
        if (imagePath != null) {
            File file = new File(imagePath);
            httpRequestParams.put("FileContent", file);
        }
        return businessRequest;
    }

    /**
     *  举报
     */
    public static BusinessRequest addSportCircleTipOff(Context context, String tipType,String reason,String accuseId) {
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "addSportCircleTipOff.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("TipType", tipType);//举报类型,
        httpRequestParams.put("Reason", reason);//举报原因,
        httpRequestParams.put("AccuseId", accuseId);//被举报对象id
        return businessRequest;
    }

    /**
     *  通过手机号或别名查询动运用户
     */
    public static BusinessRequest querySportUserByMobileOrAlias(Context context, String circleId, String param, int size,int position) {
        // Unlike the other methods, size and position arrive as ints and are put as ints, and size
        // comes before position in the signature. Since both are int, a swapped call compiles. For
        // example, a call passing (…, 0, 20) meant as position 0 and size 20 actually sends Size 0
        // and Position 20.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "querySportUserByMobileOrAlis.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId",circleId);//圈子id
        httpRequestParams.put("Param",param);//手机/别名
        httpRequestParams.put("Position",position);//游标
        httpRequestParams.put("Size", size);//每页条数,
        return businessRequest;
    }

    /**
     *  通过手机号串查询动运用户信息
     */
    public static BusinessRequest listSportUserInfo(Context context, String circleId, String mobileStr) {
        // mobileStr is passed as one string; no splitting, trimming or validation happens here.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "listSportUserInfo.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId",circleId);//圈子id
        httpRequestParams.put("MobileStr",mobileStr);//手机号串
        return businessRequest;
    }

    /**
     *  圈子管理-直接邀请好友到圈子中
     */
    public static BusinessRequest inviteCircleMember(Context context, String circleId, String userId) {
        // Invites directly by user id, while inviteCircleMemberBySms sends to a mobile number;
        // both carry the circle id.
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "inviteCircleMember.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId",circleId);//圈子id
        httpRequestParams.put("UserId",userId);//用户id
        return businessRequest;
    }

    /**
     *  圈子管理-邀请短信 邀请好友到圈子中
     */
    public static BusinessRequest inviteCircleMemberBySms(Context context, String circleId, String mobile) {
        BusinessRequest businessRequest = BusinessRequest.createWithProgress(context, "inviteCircleMemberBySMS.do", RequestMethod.POST);
        HttpRequestParams httpRequestParams = businessRequest.getRequestParams();
        httpRequestParams.put("CircleId",circleId);//圈子id
        httpRequestParams.put("Mobile",mobile);//用户手机号
        return businessRequest;
    }
}
