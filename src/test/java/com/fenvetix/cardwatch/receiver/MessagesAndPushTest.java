package com.fenvetix.cardwatch.receiver;

import static org.junit.Assert.assertEquals;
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
import com.fenvetix.cardwatch.activity.myhome.MyHomeMessageActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.MyHomeMessage;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.MyHomeMessageFactory;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.SportRankingFactory;
import com.fenvetix.cardwatch.bean.PushMsgInfo;
import com.fenvetix.cardwatch.common.PushMessageManager;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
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
        shadowOf(Looper.getMainLooper()).idle();
        server.call(MyHomeMessageFactory.buildAppInstantMsgRequest(ApplicationEx.getInstance(), "1", "20"));
        assertEquals(0, server.data().getJSONArray("MsgList").length());
    }

    @Test
    public void aPushIsNotifiedAndATapParksItWhileSignedOut() throws Exception {
        Context app = ApplicationEx.getInstance();
        Intent push = new Intent("com.fenvetix.cardwatch.action.avospush")
                .putExtra("com.avos.avoscloud.Data", "{\"id\":\"p1\",\"title\":\"Weekend offer\",\"alert\":\"today\"}");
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
        assertEquals("p1", pending.getMsgTitle());
    }
}
