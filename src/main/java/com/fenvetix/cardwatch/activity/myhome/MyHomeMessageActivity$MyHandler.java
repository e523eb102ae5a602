package com.fenvetix.cardwatch.activity.myhome;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenvetix.cardwatch.activity.myhome.myhomeadapter.MyHomeMessageAdapter;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.MyHomeMessage;

import java.lang.ref.WeakReference;

/**
 * Handler that applies message-list results to the activity's views.
 */
public class MyHomeMessageActivity$MyHandler extends Handler
{

    private WeakReference activityRef;
    final MyHomeMessageActivity activity;

    @Override
    public void handleMessage(Message message)
    {
        // Messages are dropped once the weak reference is cleared. The strong activity field is
        // still used for the actual view updates.
        if ((Activity) activityRef.get() != null)
        {
            switch (message.what)
            {
            // 9: the message list has been updated
            case 9:
                // An empty list hides the list and shows the empty image. On that path no refresh
                // or load spinner is stopped.
                if (MyHomeMessage.messageList.size() > 0)
                {
                    if (activity.listView != null)
                        activity.listView.setVisibility(View.VISIBLE);
                    activity.emptyView.setVisibility(View.GONE);
                    // The adapter is created once, wrapping the shared list itself, so later loads
                    // only need notifyDataSetChanged.
                    if (activity.adapter == null)
                    {
                        activity.adapter = new MyHomeMessageAdapter(activity.context, MyHomeMessage.messageList, activity.listView);
                        activity.adapter.setDelListener(activity);
                        activity.listView.setAdapter(activity.adapter);
                    } else
                    {
                        activity.adapter.notifyDataSetChanged();
                    }
                    if (activity.refreshing)
                        activity.listView.stopRefresh();
                    else
                        activity.listView.stopLoadMore();
                } else
                {
                    activity.listView.setVisibility(View.GONE);
                    activity.emptyView.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Both arguments receive the same activity. The first is kept strongly, the second only
     * weakly.
     */
    public MyHomeMessageActivity$MyHandler(MyHomeMessageActivity owner, MyHomeMessageActivity target)
    {
        super();
        activity = owner;
        activityRef = new WeakReference(target);
    }
}
