package com.fenvetix.cardwatch.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.ChatListBean;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The circle's comment list: comments parsed from a listCommemtAndReply answer show their author,
 * text and inline replies; tapping a comment asks the screen (message 3) to open the reply input.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListAdapterTest {

    @Test
    public void commentsShowWithTheirRepliesAndATapStartsAReply() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(new User());
        JSONArray comments = new JSONArray("[{\"CommentId\":\"c1\",\"CircleId\":\"g1\",\"CommentUserId\":\"u2\","
                + "\"CommentUserAlisName\":\"Lin\",\"Avatar\":\"http://127.0.0.1/a.png\",\"DistrictName\":\"Hangzhou\","
                + "\"CommentCotent\":\"morning run?\",\"CreateTime\":\"1700000000000\",\"ReplyFlag\":\"0\",\"ReplyCount\":\"5\","
                + "\"ReplyList\":[{\"ReplyId\":\"r1\",\"ReplyUserId\":\"u3\",\"ReplyUserAlisName\":\"Wei\",\"CommentUserId\":\"u2\","
                + "\"CommentUserAlisName\":\"Lin\",\"ReplyCotent\":\"yes\",\"ReplyAvatar\":\"http://127.0.0.1/b.png\",\"ReplyState\":\"0\"}]}]");
        final List<Message> sent = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                sent.add(msg);
                return true;
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cordova's framework brings an old com.squareup.okhttp that Picasso would pick up and
        // fail on; the images here load through HttpURLConnection instead.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(activity)
                    .downloader(new UrlConnectionDownloader(activity)).build());
        } catch (IllegalStateException alreadySet) {
        }
        ChatListAdapter adapter = new ChatListAdapter(activity, handler);
        adapter.setItems(ChatListBean.parseList(comments));

        View row = adapter.getView(0, null, new LinearLayout(activity));
        assertEquals("Lin", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("morning run?", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Hangzhou", ((TextView) row.findViewById(R.id.tv_location)).getText().toString());
        LinearLayout replies = (LinearLayout) row.findViewById(R.id.layout_comment);
        assertEquals(1, replies.getChildCount());
        assertEquals("Wei", ((TextView) replies.getChildAt(0).findViewById(R.id.tvReplyName)).getText().toString());
        assertEquals("yes", ((TextView) replies.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
        // more than three replies: the "show all" link is shown
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_more).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.tv_more)).getText().toString().contains("5"));

        row.findViewById(R.id.tv_content).performClick();
        assertEquals(1, sent.size());
        assertEquals(3, sent.get(0).what);
        assertEquals("c1", ((android.os.Bundle) sent.get(0).obj).getString("commentId"));
    }
}
