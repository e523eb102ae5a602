package com.fenvetix.cardwatch.activity.sportcircle;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;
import com.fenvetix.ui.module.refreshlistview.RefreshListView.OnRefreshListViewListener;

import java.util.ArrayList;

/**
 * Shows one circle's message feed, paged 20 at a time; pull-to-refresh is off and only load-more
 * pages forward.
 */
public class CircleMessageActivity extends AppBaseActivity implements RefreshListView.OnRefreshListViewListener {

    RefreshListView refreshListView;
    LinearLayout emptyView;
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView countView;
    private String circleId = "";
    CircleMessageActivity$CircleMessageAdapter adapter;
    /**
     * Shared with the adapter and the response handler; cleared only when page 0 comes back.
     */
    ArrayList messages = new ArrayList();

    /**
     * Zero-based page number sent with each request; onRefresh resets it and onLoadMore advances
     * it.
     */
    int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Tells the response handler which spinner to stop: true stops refresh, false stops load-more.
     */
    Boolean isRefreshing = true;
    /**
     * Set after the first non-empty result so the read-state update is sent once per activity.
     */
    Boolean hasLoadedFirstPage = false;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.sports_circle_message);
        Intent intents = getIntent();
        // May be null if the launcher omits the extra; it is sent as is.
        circleId = intents.getStringExtra("circleId");
        initViews();
        loadMessages();
    }

    private void initViews() {
        navigationBar.setTitle("圈动态");
        refreshListView = (RefreshListView) findViewById(R.id.refresh_listview);
        emptyView = (LinearLayout) findViewById(R.id.circle_empty_ll);
        titleView = (TextView) findViewById(R.id.circle_title_tv);
        countView = (TextView) findViewById(R.id.circle_count_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress_pb);
        if (messages == null) {
            messages = new ArrayList();
        }
        initRefreshList();
    }

    private void initRefreshList() {
        refreshListView.setPullRefreshEnable(false);
        refreshListView.setPullLoadEnable(true);
        refreshListView.setPullRatio(2.0f);
        refreshListView.setOnRefreshListViewListener(this);
        // The adapter reads messages directly, so it must be created after the list exists.
        adapter = new CircleMessageActivity$CircleMessageAdapter(this);
        refreshListView.setAdapter(adapter);
    }

    /***
     * 加载圈子动态
     */
    private void loadMessages() {
        // Page index and size go out as strings; page 1 with size 20 sends "1" and "20".
        BusinessRequest request = CircleRequestFactory.listSportCircleMessage(this, circleId, pageIndex + "",
                pageSize + "");
        request.setShowToast(true);
        request.setShowProgress(true);
        request.setRequestEvents(new CircleMessageActivity$1(this));
        request.execute();
    }

    /**
     * Marks this circle's messages read for the user; on success the result becomes RESULT_OK.
     */
    final void exitCircle(){
        BusinessRequest request = CircleRequestFactory.
                updateSportCircleMessageReadStateByUser(this, this.circleId);
        request.setShowToast(true);
        request.setShowProgress(true);
        request.setRequestEvents(new CircleMessageActivity$2(this));
        request.execute();
    }

    @Override
    public final void onRefresh() {
        pageIndex = 0;
        isRefreshing = true;
        loadMessages();
    }

    @Override
    public final void onLoadMore() {
        // Advances before the request, so a failed load-more still leaves the index moved on.
        pageIndex++;
        isRefreshing = false;
        loadMessages();
    }
}
