package com.fenvetix.cardwatch.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.cardwatch.activity.myhome.MessageActivity;
import com.fenvetix.cardwatch.activity.myhome.MyHomeMessageActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.MyHomeMessage;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.MyHomeMessageFactory;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.SportRankingFactory;
import com.fenvetix.cardwatch.bean.PushMsgInfo;
import com.fenvetix.cardwatch.common.PushMessageManager;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.bean.MenuMessage;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.MenuMessageDao;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Messages of the "me" tab and pushes: from the server's message list and the push broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MessagesAndPushTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aPraiseShowsInTheMessageListAndIsDeleted() throws Exception {
        User owner = server.register("13800000301");
        server.register("13800000302");
        assertTrue(server.call(SportRankingFactory.buildAddPraiseRequest(ApplicationEx.getInstance(),
                owner.getUserId(), "20261212", "1")).success);
        StubServerRule.as(owner);
        ApplicationEx.getInstance().getSession().setLoggedIn(true);

        MyHomeMessageActivity activity = Robolectric.buildActivity(MyHomeMessageActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.myhome_message_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.myhome_message_emptyview).getVisibility());
        assertEquals(1, MyHomeMessage.messageList.size());

        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        View row = adapter.getView(0, null, list);
        assertEquals("赞了你", ((TextView) row.findViewById(R.id.message_item_action)).getText().toString());
        row.findViewById(R.id.ll_message_delete).performClick();
        assertEquals(0, MyHomeMessage.messageList.size());
        // the delete goes to the server on the HTTP client's own thread
        waitFor(() -> {
            try {
                server.call(MyHomeMessageFactory.buildAppInstantMsgRequest(ApplicationEx.getInstance(), "1", "20"));
                return server.data().getJSONArray("MsgList").length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Opened from the home, the message screen lists the stored messages. */
    @Test
    public void theMessageScreenOpenedFromTheHomeListsTheStoredMessages() throws Exception {
        User user = server.register("13800000305");
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        MenuMessage message = new MenuMessage();
        message.msgId = "m305";
        message.userId = user.getUserId();
        message.title = "hello";
        message.createTime = "2026-01-02 10:00:00";
        MenuMessageDao.getInstance().save(message);

        Robolectric.buildActivity(HomeActivity.class).setup();
        final MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "共1条".equals(((TextView) activity.findViewById(R.id.count_text)).getText().toString()));
    }

    @Test
    public void aPushTappedWhileSignedOutOpensItsPageWhenTheHomeIsBack() throws Exception {
        Context app = ApplicationEx.getInstance();
        User owner = server.register("13800000303");
        server.register("13800000304");
        server.call(SportRankingFactory.buildAddPraiseRequest(app, owner.getUserId(), "20261212", "1"));
        StubServerRule.as(owner);
        server.call(MyHomeMessageFactory.buildAppInstantMsgRequest(app, "1", "20"));
        String id = server.data().getJSONArray("MsgList").getJSONObject(0).getString("MsgId");
        ApplicationEx.getInstance().getSession().setLoggedIn(false);

        Intent push = new Intent("com.fenvetix.cardwatch.action.avospush")
                .putExtra("com.avos.avoscloud.Data", "{\"id\":\"" + id + "\",\"title\":\"Weekend offer\",\"alert\":\"today\"}");
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(push, 0).size());
        new PushReceiver().onReceive(app, push);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushClickReceiver.class.getName(), click.getComponent().getClassName());

        // signed out, a tap parks the push until a screen can open it
        new PushClickReceiver().onReceive(app, click);
        shadowOf(Looper.getMainLooper()).idle();
        PushMsgInfo pending = PushMessageManager.getInstance().getPendingInfo();
        assertEquals("Weekend offer", pending.getMsgContent());
        assertEquals(id, pending.getMsgTitle());

        // signed in again, the home reads the push's details and opens its page
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        final Intent[] page = new Intent[1];
        waitFor(() -> {
            Intent started = shadowOf(ApplicationEx.getInstance()).getNextStartedActivity();
            if (started != null && ProtocalActivity.class.getName().equals(started.getComponent().getClassName())) {
                page[0] = started;
            }
            return page[0] != null;
        });
        assertEquals("Weekend offer", page[0].getStringExtra("key_web_title"));
        assertEquals("20261212", page[0].getStringExtra("key_web_html"));
        assertNull(PushMessageManager.getInstance().getPendingInfo());
    }
}
