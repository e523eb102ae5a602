// Part of the server stand-in (see StubServer): the sport circle paths of CircleRequestFactory,
// MyHomeMessageFactory and CommonRequestFactory. A created circle lists, takes members (at once, or
// through the owner's approval when its AuditState is 0), comments and replies; members, rankings
// and messages come from ServerState.
package com.fenvetix.stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CircleService {

    private final ServerState state;
    private final AppService app;

    CircleService(ServerState state, AppService app) {
        this.state = state;
        this.app = app;
    }

    static List<String> memberIds(JSONObject circle) {
        List<String> ids = new ArrayList<String>();
        JSONArray members = circle.optJSONArray("Members");
        for (int i = 0; members != null && i < members.length(); i++) {
            ids.add(members.optString(i));
        }
        return ids;
    }

    static boolean isMember(JSONObject circle, String userId) {
        return memberIds(circle).contains(userId);
    }

    /** The answer for a circle path, or null when the path is none of them. */
    JSONObject handle(String name, JSONObject user, JSONObject params) throws JSONException {
        String userId = user.optString("UserId");
        if ("saveSportCircleInfoV2.do".equals(name)) {
            return create(user, params);
        }
        if ("listMySportCircleInfo.do".equals(name)) {
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject circle : state.circles.values()) {
                if (isMember(circle, userId)) {
                    // circles set on top come first
                    if ("1".equals(topState(circle, userId))) {
                        mine.add(0, view(circle, userId));
                    } else {
                        mine.add(view(circle, userId));
                    }
                }
            }
            return StubServer.ok(new JSONObject().put("SportCircleInfoList", AppService.page(mine, params, 0))
                    .put("SetDistrictFlag", user.optString("District").isEmpty() ? 0 : 1));
        }
        if ("listSportCircleInfo.do".equals(name)) {
            String query = params.optString("CircleListQryStr");
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject circle : state.circles.values()) {
                if (query.isEmpty() || circle.optString("CircleName").contains(query) || circle.optString("CircleId").equals(query)) {
                    found.add(view(circle, userId));
                }
            }
            return StubServer.ok(new JSONObject().put("SportCircleInfoList", AppService.page(found, params, 0)));
        }
        if ("querySportUserByMobileOrAlis.do".equals(name) || "listSportUserInfo.do".equals(name)) {
            return findUsers(params, userId);
        }
        if ("querySportInviteList.do".equals(name)) {
            return StubServer.ok(new JSONObject().put("InviteList", new JSONArray(approvals(userId, null, "invite"))));
        }
        if ("addSportCircleTipOff.do".equals(name)) {
            state.records.put(state.newId(), new JSONObject(params.toString()).put("UserId", userId).put("Kind", "tipoff"));
            return StubServer.ok(null);
        }
        if ("updateApproval.do".equals(name)) {
            return updateApproval(user, params);
        }
        if ("getCircleUserHomeInfo.do".equals(name)) {
            return userHome(user, params);
        }
        if ("queryCommentById.do".equals(name)) {
            JSONObject comment = comment(params.optString("CommentId"));
            return comment == null ? StubServer.answer("CIR004", "no such comment", null) : StubServer.ok(commentView(comment));
        }
        if (!params.has("CircleId")) {
            return null;
        }
        JSONObject circle = state.circles.get(params.optString("CircleId"));
        if (circle == null) {
            return StubServer.answer("CIR001", "no such circle", null);
        }
        boolean admin = userId.equals(circle.optString("AdminUserId"));
        switch (name) {
            case "getSportCircleInfoV2.do":
            case "getSportCircleHomeInfo.do":
                return StubServer.ok(view(circle, userId));
            case "joinSportCircle.do":
                return join(circle, user);
            case "quitSportCircle.do":
                if (admin) {
                    return StubServer.answer("CIR002", "the owner can not quit the circle", null);
                }
                circle.put("Members", without(circle.optJSONArray("Members"), userId));
                return StubServer.ok(null);
            case "delCircleMember.do":
                if (!admin) {
                    return StubServer.answer("CIR003", "only the owner removes members", null);
                }
                for (String id : params.optString("UserIdStr").split(",")) {
                    if (!id.trim().equals(userId)) {
                        circle.put("Members", without(circle.optJSONArray("Members"), id.trim()));
                    }
                }
                return StubServer.ok(view(circle, userId));
            case "updSportCircleInfo.do":
                if (!admin) {
                    return StubServer.answer("CIR003", "only the owner changes the circle", null);
                }
                copyCircleFields(params, circle);
                if ("1".equals(circle.optString("State"))) { // State 1 dissolves the circle
                    state.circles.remove(circle.optString("CircleId"));
                }
                return StubServer.ok(view(circle, userId));
            case "updUserSportCircleTopState.do":
                circle.getJSONObject("TopStates").put(userId, params.optString("TopState"));
                return StubServer.ok(null);
            case "queryCircleMembersV2.do":
                return StubServer.ok(new JSONObject().put("MemberList", positioned(members(circle), params)));
            case "notifyCircleMemberSync.do":
                for (String id : params.optString("ToUserId").split(",")) {
                    if (isMember(circle, id.trim())) {
                        app.addMessage(id.trim(), user, "circle", circle.optString("CircleName"), "sync",
                                new JSONObject().put("CircleId", circle.optString("CircleId")).put("MsgType", "sync"));
                    }
                }
                return StubServer.ok(null);
            case "inviteCircleMember.do":
            case "inviteCircleMemberBySMS.do":
                return invite(circle, user, params);
            case "querySportApprovalList.do":
                return StubServer.ok(new JSONObject().put("ApprovalList",
                        new JSONArray(approvals(null, circle.optString("CircleId"), "apply"))));
            case "addSportCircleCommemt.do":
                return addComment(circle, user, params);
            case "addSportCircleReply.do":
                return addReply(circle, user, params);
            case "listCommemtAndReply.do":
                return StubServer.ok(new JSONObject().put("CommentList", after(comments(circle), "CommentId", true, params)));
            case "listReplysByComment.do": {
                JSONObject comment = comment(params.optString("CommentId"));
                if (comment == null) {
                    return StubServer.answer("CIR004", "no such comment", null);
                }
                List<JSONObject> replies = new ArrayList<JSONObject>();
                for (JSONObject reply : list(comment.optJSONArray("ReplyList"))) {
                    replies.add(replyView(reply));
                }
                return StubServer.ok(new JSONObject().put("ReplyList", after(replies, "ReplyId", false, params)));
            }
            case "listSportCircleMessage.do":
                return StubServer.ok(new JSONObject().put("SportCircleMessageList", AppService.page(news(circle, userId), params, 0)));
            case "updSportCircleMessageReadStateByUser.do":
                for (JSONObject message : news(circle, userId)) {
                    message.put("ReadState", "1");
                }
                return StubServer.ok(null);
            default:
                return null;
        }
    }

    private static final String[] CIRCLE_FIELDS = {"CircleName", "Introduction", "AuditState", "PublicState",
            "TargetStepNum", "TargetStepState", "State"};

    private static void copyCircleFields(JSONObject params, JSONObject circle) throws JSONException {
        for (String field : CIRCLE_FIELDS) {
            if (params.has(field)) {
                circle.put(field, params.optString(field));
            }
        }
        if (params.has("FileContent")) {
            circle.put("CoverimgPath", "circle/" + circle.optString("CircleId") + "/" + params.optString("FileContent"));
        }
    }

    private JSONObject create(JSONObject user, JSONObject params) throws JSONException {
        String name = params.optString("CircleName").trim();
        if (name.isEmpty()) {
            return StubServer.answer("CIR005", "the circle needs a name", null);
        }
        for (JSONObject circle : state.circles.values()) {
            if (circle.optString("CircleName").equals(name)) {
                return StubServer.answer("CIR006", "a circle of this name exists", null);
            }
        }
        JSONObject circle = new JSONObject();
        circle.put("CircleId", state.newId());
        circle.put("AdminUserId", user.optString("UserId"));
        circle.put("CreateTime", AppService.now());
        circle.put("Members", new JSONArray().put(user.optString("UserId")));
        circle.put("TopStates", new JSONObject());
        copyCircleFields(params, circle);
        circle.put("CircleName", name);
        state.circles.put(circle.optString("CircleId"), circle);
        return StubServer.ok(view(circle, user.optString("UserId")));
    }

    private String topState(JSONObject circle, String userId) {
        JSONObject tops = circle.optJSONObject("TopStates");
        return tops == null ? "0" : tops.optString(userId, "0");
    }

    /** The circle as CircleListBean reads it, seen by the user. */
    private JSONObject view(JSONObject circle, String userId) throws JSONException {
        JSONObject view = new JSONObject();
        for (String field : new String[]{"CircleId", "CircleName", "Introduction", "CoverimgPath", "AuditState",
                "PublicState", "CreateTime", "State"}) {
            view.put(field, circle.optString(field));
        }
        view.put("TargetStepNum", circle.optInt("TargetStepNum"));
        view.put("TargetStepState", circle.optInt("TargetStepState"));
        List<JSONObject> members = members(circle);
        view.put("CircleMemberCount", String.valueOf(members.size()));
        view.put("IsAdmin", userId.equals(circle.optString("AdminUserId")) ? "1" : "0");
        view.put("TopState", Integer.parseInt(topState(circle, userId)));
        // 2 a member, 1 waiting for the owner's approval, 0 free to join
        view.put("ApplyState", isMember(circle, userId) ? "2" : (approvals(userId, circle.optString("CircleId"), "apply").isEmpty() ? "0" : "1"));
        JSONArray images = new JSONArray();
        for (JSONObject member : members) {
            images.put(new JSONObject().put("MemberImgPath", member.optString("Avatar")));
        }
        view.put("MemberImgPathList", images);
        view.put("MemberList", new JSONArray(members));
        JSONObject admin = state.userById(circle.optString("AdminUserId"));
        view.put("CircleAdminInfo", new JSONArray().put(member(admin, circle)));
        String date = app.latestDate(memberIds(circle));
        view.put("CircleRankList", new JSONArray(app.rankRows(memberIds(circle), date, userId)));
        boolean unread = false;
        for (JSONObject message : news(circle, userId)) {
            unread |= "0".equals(message.optString("ReadState"));
        }
        view.put("HasCircleMsg", unread ? "1" : "0");
        view.put("HasApplyMsg", userId.equals(circle.optString("AdminUserId"))
                && !approvals(null, circle.optString("CircleId"), "apply").isEmpty() ? "1" : "0");
        return view;
    }

    private JSONObject member(JSONObject user, JSONObject circle) throws JSONException {
        JSONObject member = new JSONObject();
        if (user == null) {
            return member;
        }
        member.put("UserId", user.optString("UserId"));
        member.put("Mobile", user.optString("Mobile"));
        member.put("UserAlisName", user.optString("UserAlisName"));
        member.put("Avatar", user.optString("Avatar"));
        member.put("IsAdmin", user.optString("UserId").equals(circle.optString("AdminUserId")) ? "1" : "0");
        member.put("Rank", rank(user.optString("UserId")));
        return member;
    }

    private List<JSONObject> members(JSONObject circle) throws JSONException {
        List<JSONObject> members = new ArrayList<JSONObject>();
        for (String id : memberIds(circle)) {
            JSONObject user = state.userById(id);
            if (user != null) {
                members.add(member(user, circle));
            }
        }
        return members;
    }

    private static JSONArray without(JSONArray ids, String id) {
        JSONArray rest = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (!id.equals(ids.optString(i))) {
                rest.put(ids.optString(i));
            }
        }
        return rest;
    }

    /**
     * A circle whose joining needs approval (AuditState 0) waits for the owner, State 1; any other
     * takes the user at once, State 0.
     */
    private JSONObject join(JSONObject circle, JSONObject user) throws JSONException {
        String userId = user.optString("UserId");
        if (isMember(circle, userId)) {
            return StubServer.answer("CIR007", "already a member", null);
        }
        if (!"0".equals(circle.optString("AuditState"))) {
            circle.getJSONArray("Members").put(userId);
            addNews(circle, user, "1");
            return StubServer.ok(new JSONObject().put("State", 0));
        }
        if (approvals(userId, circle.optString("CircleId"), "apply").isEmpty()) {
            state.approvals.add(new JSONObject().put("ApprovalId", state.newId()).put("Type", "apply")
                    .put("CircleId", circle.optString("CircleId")).put("CircleName", circle.optString("CircleName"))
                    .put("Applicantuserid", userId).put("UserId", userId).put("UserAlisName", user.optString("UserAlisName")).put("Avatar", user.optString("Avatar"))
                    .put("Mobile", user.optString("Mobile")).put("State", "0").put("CreateTime", AppService.now()));
            app.addMessage(circle.optString("AdminUserId"), user, "circle", circle.optString("CircleName"), "apply",
                    new JSONObject().put("CircleId", circle.optString("CircleId")).put("MsgType", "apply"));
        }
        return StubServer.ok(new JSONObject().put("State", 1));
    }

    /**
     * The circle's news for its other members: who joined, State 1 at once, 4 through an approved
     * application, 6 through an accepted invitation.
     */
    private void addNews(JSONObject circle, JSONObject member, String event) throws JSONException {
        for (String id : memberIds(circle)) {
            if (!id.equals(member.optString("UserId"))) {
                app.addMessage(id, member, "news", member.optString("UserAlisName"), circle.optString("CircleName"),
                        new JSONObject().put("CircleId", circle.optString("CircleId")).put("State", event));
            }
        }
    }

    /** The user's news of the circle, newest first. */
    private List<JSONObject> news(JSONObject circle, String userId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject message : state.messages) {
            if (message.optString("ToUserId").equals(userId) && "news".equals(message.optString("Kind"))
                    && message.optString("CircleId").equals(circle.optString("CircleId"))) {
                list.add(0, message);
            }
        }
        return list;
    }

    private JSONObject invite(JSONObject circle, JSONObject user, JSONObject params) throws JSONException {
        if (!isMember(circle, user.optString("UserId"))) {
            return StubServer.answer("CIR008", "only members invite", null);
        }
        JSONObject invited = params.has("UserId") ? state.userById(params.optString("UserId")) : state.users.get(params.optString("Mobile"));
        if (invited == null) {
            return StubServer.answer("USR003", "no such user", null);
        }
        // the invitee's message screen answers an invitation by its MsgId and shows its time in ms
        String id = state.newId();
        state.approvals.add(new JSONObject().put("ApprovalId", id).put("MsgId", id).put("Type", "invite")
                .put("CircleId", circle.optString("CircleId")).put("CircleName", circle.optString("CircleName"))
                .put("Content", circle.optString("CircleName"))
                .put("Applicantuserid", invited.optString("UserId")).put("UserId", user.optString("UserId"))
                .put("UserAlisName", user.optString("UserAlisName")).put("State", "0")
                .put("CreateTime", String.valueOf(System.currentTimeMillis())));
        app.addMessage(invited.optString("UserId"), user, "circle", circle.optString("CircleName"), "invite",
                new JSONObject().put("CircleId", circle.optString("CircleId")).put("MsgType", "invite"));
        return StubServer.ok(null);
    }

    /** Open approvals: of the applicant (or invitee) when userId is given, of the circle when circleId is. */
    private List<JSONObject> approvals(String userId, String circleId, String type) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject approval : state.approvals) {
            if (approval.optString("Type").equals(type) && "0".equals(approval.optString("State"))
                    && (userId == null || approval.optString("Applicantuserid").equals(userId))
                    && (circleId == null || approval.optString("CircleId").equals(circleId))) {
                list.add(approval);
            }
        }
        return list;
    }

    /**
     * State 1 accepts, any other refuses. An application is decided by the circle's owner, an
     * invitation by the invited user.
     */
    private JSONObject updateApproval(JSONObject user, JSONObject params) throws JSONException {
        for (JSONObject approval : state.approvals) {
            if (!approval.optString("ApprovalId").equals(params.optString("Id")) || !"0".equals(approval.optString("State"))) {
                continue;
            }
            JSONObject circle = state.circles.get(approval.optString("CircleId"));
            boolean apply = "apply".equals(approval.optString("Type"));
            String decider = apply ? circle.optString("AdminUserId") : approval.optString("Applicantuserid");
            if (!decider.equals(user.optString("UserId"))) {
                return StubServer.answer("CIR003", "not yours to decide", null);
            }
            String decision = params.optString("State");
            approval.put("State", "1".equals(decision) ? "1" : "2");
            String memberId = approval.optString("Applicantuserid");
            if ("1".equals(decision) && !isMember(circle, memberId)) {
                circle.getJSONArray("Members").put(memberId);
                addNews(circle, state.userById(memberId), apply ? "4" : "6");
            }
            return StubServer.ok(null);
        }
        return StubServer.answer("CIR009", "no such open approval", null);
    }

    private JSONObject addComment(JSONObject circle, JSONObject user, JSONObject params) throws JSONException {
        if (!isMember(circle, user.optString("UserId"))) {
            return StubServer.answer("CIR008", "only members comment", null);
        }
        JSONObject comment = new JSONObject();
        comment.put("CommentId", state.newId());
        comment.put("CircleId", circle.optString("CircleId"));
        comment.put("CommentUserId", user.optString("UserId"));
        comment.put("CommentCotent", params.optString("CommentCotent"));
        comment.put("CreateTime", String.valueOf(System.currentTimeMillis()));
        comment.put("ReplyFlag", "0");
        comment.put("ReplyList", new JSONArray());
        state.comments.add(comment);
        for (String id : memberIds(circle)) {
            if (!id.equals(user.optString("UserId"))) {
                app.addMessage(id, user, "circle", circle.optString("CircleName"), params.optString("CommentCotent"),
                        new JSONObject().put("CircleId", circle.optString("CircleId"))
                                .put("CommentId", comment.optString("CommentId")).put("MsgType", "comment"));
            }
        }
        return StubServer.ok(commentView(comment));
    }

    private JSONObject addReply(JSONObject circle, JSONObject user, JSONObject params) throws JSONException {
        JSONObject comment = comment(params.optString("CommentId"));
        if (comment == null || !comment.optString("CircleId").equals(circle.optString("CircleId"))) {
            return StubServer.answer("CIR004", "no such comment", null);
        }
        JSONObject reply = new JSONObject();
        reply.put("ReplyId", state.newId());
        reply.put("CommentId", comment.optString("CommentId"));
        reply.put("ReplyUserId", user.optString("UserId"));
        reply.put("ReplyCotent", params.optString("ReplyContent"));
        reply.put("ReplyType", params.optString("ReplyType"));
        reply.put("ReplyIdUp", params.optString("ReplyIdUp"));
        String to = params.optString("CommentUserId");
        if (to.isEmpty()) {
            to = comment.optString("CommentUserId");
        }
        reply.put("CommentUserId", to);
        reply.put("ReplyTime", String.valueOf(System.currentTimeMillis()));
        reply.put("ReplyState", "0");
        comment.getJSONArray("ReplyList").put(reply);
        if (!to.equals(user.optString("UserId"))) {
            app.addMessage(to, user, "circle", circle.optString("CircleName"), params.optString("ReplyContent"),
                    new JSONObject().put("CircleId", circle.optString("CircleId")).put("CommentId", comment.optString("CommentId"))
                            .put("ReplyId", reply.optString("ReplyId")).put("ReplyType", params.optString("ReplyType"))
                            .put("MsgType", "reply"));
        }
        return StubServer.ok(replyView(reply));
    }

    private String userField(String userId, String field) {
        JSONObject user = state.userById(userId);
        return user == null ? "" : user.optString(field);
    }

    /** A comment as ChatListBean reads it: its author as now, its reply count and first three replies. */
    private JSONObject commentView(JSONObject comment) throws JSONException {
        JSONObject view = new JSONObject(comment.toString());
        String authorId = comment.optString("CommentUserId");
        view.put("CommentUserAlisName", userField(authorId, "UserAlisName"));
        view.put("Avatar", userField(authorId, "Avatar"));
        view.put("DistrictName", userField(authorId, "District"));
        view.put("Signature", userField(authorId, "Signature"));
        List<JSONObject> replies = list(comment.optJSONArray("ReplyList"));
        view.put("ReplyCount", String.valueOf(replies.size()));
        JSONArray shown = new JSONArray();
        for (int i = 0; i < replies.size() && i < 3; i++) {
            shown.put(replyView(replies.get(i)));
        }
        return view.put("ReplyList", shown);
    }

    /** A reply as ChatItemBean reads it, with the names and avatar of its users as now. */
    private JSONObject replyView(JSONObject reply) throws JSONException {
        return new JSONObject(reply.toString())
                .put("ReplyUserAlisName", userField(reply.optString("ReplyUserId"), "UserAlisName"))
                .put("ReplyAvatar", userField(reply.optString("ReplyUserId"), "Avatar"))
                .put("CommentUserAlisName", userField(reply.optString("CommentUserId"), "UserAlisName"));
    }

    private JSONObject comment(String commentId) {
        for (JSONObject comment : state.comments) {
            if (comment.optString("CommentId").equals(commentId)) {
                return comment;
            }
        }
        return null;
    }

    /** The circle's comments, newest first. */
    private List<JSONObject> comments(JSONObject circle) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject comment : state.comments) {
            if (comment.optString("CircleId").equals(circle.optString("CircleId"))) {
                list.add(0, commentView(comment));
            }
        }
        return list;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** Position (the page from 0, as the member lists count it) and Size. */
    private static JSONArray positioned(List<JSONObject> list, JSONObject params) {
        int position = Math.max(params.optInt("Position", 0), 0);
        int size = params.optInt("Size", 20) <= 0 ? 20 : params.optInt("Size", 20);
        JSONArray page = new JSONArray();
        for (int i = position * size; i < list.size() && page.length() < size; i++) {
            page.put(list.get(i));
        }
        return page;
    }

    /**
     * The page after Position, the id of the last item shown (none for the first page), of Size
     * items. Ids grow with time: a newest-first list goes on with smaller ids, any other with
     * greater ones.
     */
    private static JSONArray after(List<JSONObject> list, String idKey, boolean newestFirst, JSONObject params) {
        long cursor;
        try {
            cursor = Long.parseLong(params.optString("Position").trim());
        } catch (NumberFormatException e) {
            cursor = -1;
        }
        int size = params.optInt("Size", 20) <= 0 ? 20 : params.optInt("Size", 20);
        JSONArray page = new JSONArray();
        for (JSONObject item : list) {
            long id = Long.parseLong(item.optString(idKey));
            if (page.length() < size && (cursor < 0 || (newestFirst ? id < cursor : id > cursor))) {
                page.put(item);
            }
        }
        return page;
    }

    /** The user's place in the sport ranking (its latest day), "0" when not ranked. */
    private String rank(String userId) throws JSONException {
        List<String> ranked = new ArrayList<String>(state.rankMembers);
        for (JSONObject row : app.rankRows(ranked, app.latestDate(ranked), userId)) {
            if (row.optString("UserId").equals(userId)) {
                return row.optString("Rank");
            }
        }
        return "0";
    }

    /** Users found by mobile or alias (Param) or by a comma list of mobiles (MobileStr). */
    private JSONObject findUsers(JSONObject params, String userId) throws JSONException {
        JSONObject circle = state.circles.get(params.optString("CircleId"));
        String param = params.optString("Param");
        List<String> mobiles = new ArrayList<String>();
        for (String mobile : params.optString("MobileStr").split(",")) {
            if (!mobile.trim().isEmpty()) {
                mobiles.add(mobile.trim());
            }
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject user : state.users.values()) {
            boolean match = mobiles.isEmpty()
                    ? !param.isEmpty() && (user.optString("Mobile").equals(param) || user.optString("UserAlisName").contains(param))
                    : mobiles.contains(user.optString("Mobile"));
            if (match && !user.optString("UserId").equals(userId)) {
                JSONObject info = circle == null ? new JSONObject() : member(user, circle);
                info.put("UserId", user.optString("UserId")).put("Mobile", user.optString("Mobile"))
                        .put("UserAlisName", user.optString("UserAlisName")).put("Avatar", user.optString("Avatar"))
                        .put("JoinState", circle != null && isMember(circle, user.optString("UserId")) ? "1" : "0");
                found.add(info);
            }
        }
        return StubServer.ok(new JSONObject().put("SportUserInfoList", positioned(found, params)));
    }

    private JSONObject userHome(JSONObject viewer, JSONObject params) throws JSONException {
        JSONObject user = state.userById(params.optString("HomeUserId"));
        if (user == null) {
            return StubServer.answer("USR003", "no such user", null);
        }
        String date = app.latestDate(java.util.Collections.singletonList(user.optString("UserId")));
        List<JSONObject> circles = new ArrayList<JSONObject>();
        for (JSONObject circle : state.circles.values()) {
            if (isMember(circle, user.optString("UserId"))) {
                circles.add(view(circle, viewer.optString("UserId")));
            }
        }
        JSONObject data = new JSONObject();
        data.put("UserId", user.optString("UserId")).put("UserAlisName", user.optString("UserAlisName"))
                .put("Avatar", user.optString("Avatar")).put("Signature", user.optString("Signature"))
                .put("DistrictName", user.optString("District")).put("Date", date)
                .put("WalkCount", app.steps(user.optString("UserId"), date))
                // stored as the app uploads it (0 man, 1 woman); this page reads 1 as a man
                .put("Sex", "0".equals(user.optString("Sex")) ? 1 : "1".equals(user.optString("Sex")) ? 2 : 0)
                .put("Age", age(user.optString("BirthDay")))
                .put("YesterdayRank", rank(user.optString("UserId")))
                .put("PraiseState", app.praised(viewer.optString("UserId"), user.optString("UserId"), date) ? 1 : 0)
                .put("SportCircleInfoList", AppService.page(circles, params, 0));
        // the cover the user uploaded; without one, where it would be: this server holds none there
        String cover = user.optString("CoverUrl");
        data.put("CoverImgUrl", cover.isEmpty() ? "cover/" + user.optString("UserId") : cover);
        return StubServer.ok(data);
    }

    /** Full years since a BirthDay of yyyyMMdd (as the app's screens upload it) or yyyy-MM-dd; 0 when none is set. */
    private static int age(String birthDay) {
        try {
            java.time.LocalDate born = java.time.LocalDate.parse(birthDay.replace("-", ""), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            return java.time.Period.between(born, java.time.LocalDate.now()).getYears();
        } catch (java.time.format.DateTimeParseException e) {
            return 0;
        }
    }
}
