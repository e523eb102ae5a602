/*
 * Parses a JSON array of home messages into the shared static messageList, one MyHomeMessage per
 * element. Each field is copied as a string only when its capitalized key is present. The
 * two-argument constructor runs the parse as a side effect: state 1 clears the list first, any
 * other value appends, and the constructed object keeps null fields. Readers use messageList and
 * the getters on its elements.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomebean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHomeMessage implements Serializable{
	
	public MyHomeMessage() {
	}
	
	/**
	 * Clearing happens before parsing, so state 1 leaves exactly this array's messages in the
	 * list: 10 elements give 10 entries, and another call with 10 more elements and a different
	 * state then gives 20.
	 */
	public MyHomeMessage(JSONArray jsonArray, int state) {
		if (state == 1) {
			messageList.clear();
		}
		parseMessages(jsonArray);
	}
	
	private String userAlisName;
	private String content;
	private String state;
	private String userId;
	private String createTime;
	private String source;
	private String title;
	private String rank;
	private String msgType;
	private String msgId;
	private String avatar;
	private String commentId;
	private String replyId;//回复内容的id
	private String replyType;
	private String circleId;
	
	/**
	 * Static, so every constructor call adds to this same list; its elements are MyHomeMessage
	 * instances.
	 */
	public static List messageList = new ArrayList();
	
	@SuppressWarnings("null")
	private static List parseMessages(JSONArray jsonArray){
		for (int i = 0; i < jsonArray.length(); i++) {
			MyHomeMessage message = new MyHomeMessage();
			JSONObject messageJSON = null;
			try {
				messageJSON = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Absent keys leave the field null; optString gives the text form of numbers and other
			// values.
			if (messageJSON.has("UserAlisName")) {
				message.userAlisName = messageJSON.optString("UserAlisName");
			}
			if (messageJSON.has("Content")) {
				message.content = messageJSON.optString("Content");
			}
			if (messageJSON.has("State")) {
				message.state = messageJSON.optString("State");
			}
			if (messageJSON.has("UserId")) {
				message.userId = messageJSON.optString("UserId");
			}
			if (messageJSON.has("CreateTime")) {
				message.createTime = messageJSON.optString("CreateTime");
			}
			if (messageJSON.has("Title")) {
				message.title = messageJSON.optString("Title");
			}
			if (messageJSON.has("Rank")) {
				message.rank = messageJSON.optString("Rank");
			}
			if (messageJSON.has("MsgType")) {
				message.msgType = messageJSON.optString("MsgType");
			}
			if (messageJSON.has("MsgId")) {
				message.msgId = messageJSON.optString("MsgId");
			}
			if (messageJSON.has("Source")) {
				message.source = messageJSON.optString("Source");
			}
			if (messageJSON.has("Avatar")) {
				message.avatar = messageJSON.optString("Avatar");
			}
			if (messageJSON.has("CommentId")) {
				message.commentId = messageJSON.optString("CommentId");
			}
			if (messageJSON.has("CircleId")) {
				message.circleId = messageJSON.optString("CircleId");
			}
			if (messageJSON.has("ReplyType")) {
				message.replyType = messageJSON.optString("ReplyType");
			}
			if (messageJSON.has("ReplyId")) {
				message.replyId = messageJSON.optString("ReplyId");
			}
			
			// Added whether or not any key matched, so an element with none of these keys still
			// yields an entry whose fields are null.
			messageList.add(message);
		}
		// Returns the static list itself, and the constructor ignores this return value.
		return messageList;
	}

	public final String getContent() {
		return content;
	}

	public final String getSource() {
		return source;
	}

	public final String getMsgId() {
		return msgId;
	}

	public final String getCreateTime() {
		return createTime;
	}

	public final String getUserAlisName() {
		return userAlisName;
	}

	public final String getUserId() {
		return userId;
	}

	public final String getAvatar() {
		return avatar;
	}

	public final String getCommentId() {
		return commentId;
	}

	public final String getReplyId() {
		return replyId;
	}

	public final String getReplyType() {
		return replyType;
	}

	public final String getCircleId() {
		return circleId;
	}
	
}
