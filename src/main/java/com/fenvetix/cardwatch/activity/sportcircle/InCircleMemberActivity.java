/*
 * Shows the members of one circle in a pull-to-refresh grid, paging through them 100 at a time.
 * initContent reads the circle id from the launching intent and sends the first request. Each pull
 * gesture resets or advances pageIndex and sets isRefresh before calling loadMembers again. The
 * request listener merges the parsed page into the shared members list. It then either posts
 * message 10 so the handler rebinds the grid, or ends the gesture itself and shows the empty
 * layout, with isRefresh deciding which gesture to end.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.adapter.MemberGridAdapter;
import com.fenvetix.cardwatch.bean.CircleMemberBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.ui.gridview.pullandrefreshgridview.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InCircleMemberActivity extends AppBaseActivity implements PullToRefreshLayout.OnPullListener {

    GridView gridView;
    MemberGridAdapter adapter;
    /**
     * Kept across pages: cleared only when a page-0 response arrives, otherwise appended to, and
     * handed to the adapter on every update.
     */
    ArrayList<CircleMemberBean> members = new ArrayList<>();
    /**
     * Zero-based page sent to the server; page 0 means the list is rebuilt from scratch.
     */
    int pageIndex = 0;
    private int pageSize = 100;
    Boolean isRefresh = true;
    private String circleId;
    PullToRefreshLayout refreshLayout;
    LinearLayout emptyLayout;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_circle_member);
        circleId = getIntent().getStringExtra("circleId");
        initViews();
        loadMembers();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Builds the adapter on the first non-empty response and afterwards only passes it
                // the grown list, so the grid keeps one adapter for the life of the activity.
                case 10:
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.INVISIBLE);
                    if(adapter == null) {
                        adapter = new MemberGridAdapter(InCircleMemberActivity.this,members);
                        gridView.setAdapter(adapter);
                    } else {
                        adapter.setMembers(members);
                    }
                    if(isRefresh) {
                        refreshLayout.refreshFinish();
                    } else {
                        refreshLayout.loadMoreFinish();
                    }
                    break;
            }
        }
    };

    private void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.member_refresh_view);
        refreshLayout.setOnPullListener(this);
        gridView = (GridView) refreshLayout.getPullableView();
    }

    private void loadMembers() {
        // Page index and size are sent as decimal strings, e.g. the second load-more sends "2" and
        // "100".
        BusinessRequest request = CircleRequestFactory.queryCircleMembers(InCircleMemberActivity.this,circleId,pageIndex+"",pageSize+"");
        request.setShowToast(true);
        request.setShowProgress(true);
        request.setRequestEvents(requestListener);
        request.execute();
    }
    private IHttpRequestEvents requestListener = new IHttpRequestEvents(){

        @Override
        public final void onSuccess(HttpRequest httpReq) {
            JSONObject resultObj = (JSONObject) httpReq.getResponse().getData();
            JSONArray memberArray = resultObj.optJSONArray("MemberList");
            // Clearing before appending makes a refresh replace the list; for pageIndex 1 the new
            // members are added after the first page's entries.
            if (pageIndex == 0){
                members.clear();
            }
            ArrayList<CircleMemberBean> tempList = CircleMemberBean.parseList(memberArray);
            if(tempList.size()>0){
                for(CircleMemberBean item : tempList){
                    members.add(item);
                }
            }

            // An empty later page still takes the handler path, because members keeps the earlier
            // entries; the empty view appears only when page 0 itself is empty.
            if (members != null && members.size()>0){
                handler.sendEmptyMessage(10);
            } else {
                if(isRefresh) {
                    refreshLayout.refreshFinish();
                } else {
                    refreshLayout.loadMoreFinish();
                }
                if(pageIndex == 0) {
                    refreshLayout.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public final void onFailure(HttpRequest httpReq, BaseException e) {
            // Failure switches to the empty view whatever the page, without ending the pull
            // gesture.
            refreshLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public final void onRefresh() {
        pageIndex = 0;
        isRefresh = true;
        loadMembers();
    }

    @Override
    public final void onLoadMore() {
        // Advances before the request, so pageIndex already names the page being asked for when
        // loadMembers reads it.
        pageIndex ++;
        isRefresh = false;
        loadMembers();
    }
}
