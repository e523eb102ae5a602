/*
 * Shows the user's paged message list with pull-down refresh and pull-up loading. Each fetch or
 * delete hands the handler to the MyHomeMessageManager singleton, and MyHandler later reads the
 * shared static MyHomeMessage.messageList to bind or refresh the adapter or show the empty image.
 * pageIndex and refreshing are set before each fetch so the handler knows which list indicator to
 * stop. initContent must run before onResume, because it creates the handler and binds the views
 * that onResume and the handler use.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeadapter.MyHomeMessageAdapter;
import com.fenvetix.cardwatch.activity.myhome.myhomeadapter.MyHomeMessageAdapter;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.MyHomeMessageManager;
import com.fenvetix.ui.module.refreshlistview.SwipeRefreshListView;
import com.fenvetix.ui.module.refreshlistview.RefreshListView.OnRefreshListViewListener;
import android.app.Activity;
import android.os.Message;
import android.view.View;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.MyHomeMessage;
import java.lang.ref.WeakReference;

public class MyHomeMessageActivity extends AppBaseActivity implements
	SwipeRefreshListView.OnRefreshListViewListener,
	MyHomeMessageAdapter.onDelMsgListener {

	Context context;
	SwipeRefreshListView listView;
	ImageView emptyView;
	MyHomeMessageAdapter adapter;
	/**
	 * Page to request next. It starts at 1, a refresh resets it to 1 and each load-more adds one,
	 * so onResume requests again whatever page was last asked for.
	 */
	private int pageIndex = 1;
	/**
	 * True after a pull-down refresh and false after a load-more. MyHandler reads it to choose
	 * between stopRefresh and stopLoadMore.
	 */
	Boolean refreshing = true;
	private Handler handler = null;

	@Override
    protected final void initContent(Bundle savedInstanceState) {

		context = this;
		setContentView(R.layout.myhome_message);
		// Both constructor arguments are this activity. It is created here, before onResume runs
		// its first fetch with it.
		handler = new MyHandler(this, this);
		initViews();
	}

	private void initViews() {
		listView = (SwipeRefreshListView) findViewById(R.id.myhome_message_listview);
		emptyView = (ImageView) findViewById(R.id.myhome_message_emptyview);

		listView.setOnRefreshListViewListener(this);
		initListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyHomeMessageManager.getInstance().loadMessages(context, pageIndex, handler);
	}

	/**
     * 下拉刷新
     */
    @Override
    public final void onRefresh() {
	    pageIndex = 1;
        refreshing = true;
        MyHomeMessageManager.getInstance().loadMessages(context, pageIndex, handler);
    }

    /**
     * 上拉加载
     */
    @Override
    public final void onLoadMore() {
	    pageIndex++;
        refreshing = false;
        MyHomeMessageManager.getInstance().loadMessages(context, pageIndex, handler);
    }

	private void initListView() {
		listView.enablePullRefresh();
		listView.enablePullLoad();
		listView.setOnItemTouchClickListener(new RowClickListener(this));
	}

	/**
	 * Despite its name, this asks the manager to update the message with the given id. The result
	 * comes back through the handler in the same way as a fetch.
	 */
	private void loadMessages(String msgId) {
		MyHomeMessageManager.getInstance().updateMessage(context, msgId, handler);
	}

	@Override
	public final void onDelete(String msgId) {
		loadMessages(msgId);
	}

	private static final class RowClickListener implements SwipeRefreshListView.OnItemTouchClickListener
	{
	    final MyHomeMessageActivity activity;

	    RowClickListener(MyHomeMessageActivity activity)
	    {
	        this.activity = activity;
	    }

	    @Override
	    public final void onItemClick(int i)
	    {
	        // The clicked position is shifted down by one before it reaches the adapter, so a
	        // click at position 1 opens the reply for adapter item 0. The guard skips clicks while
	        // no adapter exists or it has no rows.
	        if (activity.adapter != null && activity.adapter.getCount() > 0)
	            activity.adapter.openReply(i - 1);
	    }
	}

	public static class MyHandler extends Handler
	{

	    private WeakReference activityRef;
	    final MyHomeMessageActivity activity;

	    @Override
	    public void handleMessage(Message message)
	    {
	        if ((Activity) activityRef.get() != null)
	        {
	            switch (message.what)
	            {
	            // 9: the message list has been updated
	            case 9:
	                if (MyHomeMessage.messageList.size() > 0)
	                {
	                    if (activity.listView != null)
	                        activity.listView.setVisibility(View.VISIBLE);
	                    activity.emptyView.setVisibility(View.GONE);
	                    // The adapter is built once, around MyHomeMessage.messageList, on the
	                    // first non-empty result. Later results only notify the adapter it already
	                    // has.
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
	     * owner is held strongly, and its fields are the ones the handler updates. target is held
	     * only weakly and is checked for null before each message.
	     */
	    public MyHandler(MyHomeMessageActivity owner, MyHomeMessageActivity target)
	    {
	        super();
	        activity = owner;
	        activityRef = new WeakReference(target);
	    }
	}
}
