package com.fenvetix.cardwatch.activity.sportcircle;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.bean.ChatItemBean;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A member's comment and the owner's reply to it: the circle's chat list shows the comment with
 * the reply under it, and the comment's detail page loads it and the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void commentShowsWithItsReply() throws Exception {
        Context context = ApplicationEx.getInstance();
        User owner = CircleScreens.signIn(server, "13800000081");
        String circleId = CircleScreens.createCircle(server, "Rowers", "1", "8000");
        User member = CircleScreens.signIn(server, "13800000082");
        server.call(CircleRequestFactory.joinSportCircle(context, circleId));
        server.call(CircleRequestFactory.addSportCircleComment(context, circleId, "boat at six?"));
        String commentId = server.data().getString("CommentId");
        StubServerRule.as(owner);
        server.call(CircleRequestFactory.addSportCircleReply(context, circleId, commentId, "count me in", member.getUserId(), "0", ""));
        StubServerRule.as(member);

        Intent intent = new Intent(context, ChatListActivity.class).putExtra("circleId", circleId);
        final ChatListActivity chat = Robolectric.buildActivity(ChatListActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> chat.chatAdapter.getCount() == 1);
        View row = chat.chatAdapter.getView(0, null, chat.listView);
        assertEquals("user82", text(row, R.id.tv_title));
        assertEquals("boat at six?", text(row, R.id.tv_content));
        LinearLayout replies = (LinearLayout) row.findViewById(R.id.layout_comment);
        assertEquals(1, replies.getChildCount());
        assertEquals("user81", text(replies.getChildAt(0), R.id.tvReplyName));
        assertEquals("user82", text(replies.getChildAt(0), R.id.tvCommentName));
        assertEquals("count me in", text(replies.getChildAt(0), R.id.tvContent));

        intent = new Intent(context, ChatDetailActivity.class).putExtra("circleId", circleId).putExtra("commentId", commentId);
        final ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> detail.adapter.getCount() == 2);
        assertEquals("boat at six?", detail.commentBean.getContent());
        ChatItemBean reply = (ChatItemBean) detail.adapter.getItem(1);
        assertEquals("user81", reply.getReplyUserAlisName());
        assertEquals("count me in", reply.getReplyContent());
    }

    @Test
    public void aCommentWithoutRepliesShowsInItsDetail() throws Exception {
        Context context = ApplicationEx.getInstance();
        CircleScreens.signIn(server, "13800000083");
        String circleId = CircleScreens.createCircle(server, "Walkers", "1", "8000");
        server.call(CircleRequestFactory.addSportCircleComment(context, circleId, "anyone out?"));
        String commentId = server.data().getString("CommentId");

        Intent intent = new Intent(context, ChatDetailActivity.class).putExtra("circleId", circleId).putExtra("commentId", commentId);
        final ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup().get();
        // the empty first page of replies still puts the comment at the head and sets the hint
        StubServerRule.waitFor(() -> detail.etInput.getHint() != null);
        assertEquals("回复 user83:", detail.etInput.getHint().toString());
        View head = detail.adapter.getView(0, null, detail.activityMycircleListView);
        assertEquals("anyone out?", text(head, R.id.tv_content_chat_detail_item));
    }

    @Test
    public void typingInsideAFullInputKeepsItAtTheLimit() throws Exception {
        CircleScreens.signIn(server, "13800000084");
        String circleId = CircleScreens.createCircle(server, "Skaters", "1", "8000");
        Intent intent = new Intent(ApplicationEx.getInstance(), ChatListActivity.class).putExtra("circleId", circleId);
        ChatListActivity chat = Robolectric.buildActivity(ChatListActivity.class, intent).setup().get();
        String full = new String(new char[120]).replace('\0', 'a');
        chat.inputEdit.setText(full);
        chat.inputEdit.setSelection(10);
        chat.inputEdit.getText().insert(10, "b");
        assertEquals(full, chat.inputEdit.getText().toString());
        assertEquals(10, chat.inputEdit.getSelectionStart());
    }
}
