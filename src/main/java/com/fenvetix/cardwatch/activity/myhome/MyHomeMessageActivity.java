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

/**
 * Message list screen with pull-to-refresh and pull-to-load. Results arrive through the handler as
 * message 9, which reads the shared MyHomeMessage.messageList.
 */
public class MyHomeMessageActivity extends AppBaseActivity implements
	SwipeRefreshListView.OnRefreshListViewListener,
	MyHomeMessageAdapter.onDelMsgListener {

	Context context;
	SwipeRefreshListView listView;
	ImageView emptyView;
	MyHomeMessageAdapter adapter;
	private int pageIndex = 1;
	/**
	 * True after a refresh and false after a load-more, so the handler knows which spinner to
	 * stop.
	 */
	Boolean refreshing = true;
	private Handler handler = null;

	@Override
    protected final void initContent(Bundle savedInstanceState) {

		context = this;
		setContentView(R.layout.myhome_message);
		handler = new MyHomeMessageActivity$MyHandler(this, this);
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
		// Reloads on every resume with the current pageIndex, so coming back after a load-more
		// asks for that later page again.
		MyHomeMessageManager.getInstance().loadMessages(context, pageIndex, handler);
	}

	/**
     * 下拉刷新
     */
    @Override
    public final void onRefresh() {
	    // A refresh always restarts from page 1.
	    pageIndex = 1;
        refreshing = true;
        MyHomeMessageManager.getInstance().loadMessages(context, pageIndex, handler);
    }

    /**
     * 上拉加载
     */
    @Override
    public final void onLoadMore() {
	    // No upper bound here. The page just grows by one each time load-more is triggered.
	    pageIndex++;
        refreshing = false;
        MyHomeMessageManager.getInstance().loadMessages(context, pageIndex, handler);
    }

	private void initListView() {
		listView.enablePullRefresh();
		listView.enablePullLoad();
		listView.setOnItemTouchClickListener(new MyHomeMessageActivity$1(this));
	}

	/**
	 * Despite the name, this marks the message as read via the manager and does not load a page.
	 */
	private void loadMessages(String msgId) {
		MyHomeMessageManager.getInstance().updateMessage(context, msgId, handler);
	}

	@Override
	public final void onDelete(String msgId) {
		loadMessages(msgId);
	}
}
