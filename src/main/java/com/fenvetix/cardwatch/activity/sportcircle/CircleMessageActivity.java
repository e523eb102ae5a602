/*
 * Shows a paged list of messages for the circle whose id arrives in the intent's "circleId" extra.
 * initContent builds the views and requests page 0. MessagesRequestEvents then parses each
 * response into the shared messages list, which CircleMessageAdapter reads directly for every row.
 * pageIndex and isRefreshing are set by the load triggers and read back in the callback: they
 * decide whether the list is cleared, which list indicator is stopped, and whether a failure rolls
 * the page back. After the first response that leaves the list non-empty, one read-state update is
 * sent, and its success sets RESULT_OK.
 */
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
import android.view.View;
import com.fenvetix.cardwatch.bean.CircleMessageBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.ToastUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.ui.component.CircleImageView;
import com.squareup.picasso.Picasso;

public class CircleMessageActivity extends AppBaseActivity implements RefreshListView.OnRefreshListViewListener {

    RefreshListView refreshListView;
    LinearLayout emptyView;
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView countView;
    /**
     * Passed unchanged to both request factories; getStringExtra gives null when the extra is
     * absent.
     */
    private String circleId = "";
    CircleMessageAdapter adapter;
    /**
     * Raw list of CircleMessageBean objects that the adapter indexes directly, so its size and
     * order are exactly what the rows show.
     */
    ArrayList messages = new ArrayList();

    /**
     * Zero-based page number. The value 0 also tells the success callback to clear the list before
     * appending.
     */
    int pageIndex = 0;
    private int pageSize = 20;
    /**
     * True for the first load and for onRefresh, false for onLoadMore. Starting as true makes the
     * load from initContent count as a refresh, so a failure there does not decrement pageIndex.
     */
    Boolean isRefreshing = true;
    /**
     * Set only after a non-empty result, so the read-state request goes out at most once per
     * activity instance and not at all while the list stays empty.
     */
    Boolean hasLoadedFirstPage = false;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.sports_circle_message);
        Intent intents = getIntent();
        circleId = intents.getStringExtra("circleId");
        initViews();
        // Views and the adapter must exist before the request, because the callback uses adapter,
        // emptyView and refreshListView.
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
        // Pull-down refresh is off and pull-up loading is on, so the list advances pages through
        // onLoadMore.
        refreshListView.setPullRefreshEnable(false);
        refreshListView.setPullLoadEnable(true);
        refreshListView.setPullRatio(2.0f);
        refreshListView.setOnRefreshListViewListener(this);
        adapter = new CircleMessageAdapter(this);
        refreshListView.setAdapter(adapter);
    }

    /***
     * 加载圈子动态
     */
    private void loadMessages() {
        // Page values go out as strings; for example, the third load-more sends "3" and "20".
        BusinessRequest request = CircleRequestFactory.listSportCircleMessage(this, circleId, pageIndex + "",
                pageSize + "");
        request.setShowToast(true);
        request.setShowProgress(true);
        request.setRequestEvents(new MessagesRequestEvents(this));
        request.execute();
    }

    /**
     * Sends the read-state update for this circle; ReadStateRequestEvents handles the reply.
     */
    final void exitCircle(){
        BusinessRequest request = CircleRequestFactory.
                updateSportCircleMessageReadStateByUser(this, this.circleId);
        request.setShowToast(true);
        request.setShowProgress(true);
        request.setRequestEvents(new ReadStateRequestEvents(this));
        request.execute();
    }

    @Override
    public final void onRefresh() {
        // Resetting to 0 makes the next success replace the list instead of appending to it.
        pageIndex = 0;
        isRefreshing = true;
        loadMessages();
    }

    @Override
    public final void onLoadMore() {
        // Advances before the request; a failed load-more moves it back.
        pageIndex++;
        isRefreshing = false;
        loadMessages();
    }

    private static final class MessagesRequestEvents extends IHttpRequestEvents {
        final CircleMessageActivity outer;

        MessagesRequestEvents(CircleMessageActivity outer) {
            this.outer = outer;
        }

        @Override
        public final void onSuccess(HttpRequest httpRequest) {
            super.onSuccess(httpRequest);
            // Assumes the response data is a JSONObject that holds a SportCircleMessageList array.
            JSONObject obj = (JSONObject) httpRequest.getResponse().getData();
            JSONArray array = obj.optJSONArray("SportCircleMessageList");
            ArrayList list = CircleMessageBean.parseList(array);
            // Page 0 replaces the list and later pages append. For example, after two pages of 20
            // the list holds 40, and a refresh that returns 5 leaves 5.
            if (outer.pageIndex == 0) {
                outer.messages.clear();
            }
            if (list.size() != 0) {
                for (Object model: list) {
                    outer.messages.add(model);
                }
            }
            // The empty branch skips notifyDataSetChanged and the read-state request. An empty
            // later page with earlier rows still takes the else branch.
            if (outer.messages == null || outer.messages.size() == 0) {
                ToastUtil.show(outer, "圈子无动态~");
                outer.emptyView.setVisibility(View.VISIBLE);
            } else {
                outer.emptyView.setVisibility(View.GONE);
                outer.adapter.notifyDataSetChanged();
                if (!outer.hasLoadedFirstPage){
                    outer.exitCircle();
                    outer.hasLoadedFirstPage = true;
                }
            }
            // Stops the indicator that matches what started this load.
            if (outer.isRefreshing) {
                outer.refreshListView.stopRefresh();
            } else {
                outer.refreshListView.stopLoadMore();
            }
        }

        @Override
        public final void onFailure(HttpRequest httpRequest, BaseException error) {
            super.onFailure(httpRequest, error);
            if (outer.isRefreshing) {
                outer.refreshListView.stopRefresh();
            } else {
                // For example, a failed load of page 2 sets pageIndex back to 1, so the next pull
                // asks for page 2 again.
                outer.pageIndex--;
                outer.refreshListView.stopLoadMore();
            }
        }
    }

    private static final class ReadStateRequestEvents extends IHttpRequestEvents {
        final CircleMessageActivity outer;

        ReadStateRequestEvents(final CircleMessageActivity outer) {
            this.outer = outer;
        }

        @Override
        public final void onSuccess(HttpRequest httpRequest) {
            super.onSuccess(httpRequest);
            // Only a successful read-state update sets a result. On failure, only the base
            // handling runs.
            outer.setResult(Activity.RESULT_OK);
        }

        @Override
        public final void onFailure(HttpRequest httpRequest, BaseException error) {
            super.onFailure(httpRequest, error);
        }
    }

    /**
     * Holds no data of its own; every call reads outer.messages.
     */
    static class CircleMessageAdapter extends BaseAdapter {
        final CircleMessageActivity outer;

        CircleMessageAdapter(final CircleMessageActivity outer) {
            this.outer = outer;
        }

        @Override
        public int getCount() {
            return outer.messages.size();
        }

        @Override
        public Object getItem(int position) {
            return outer.messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, so ids follow list order and shift after a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder holder;
            // A new row inflates its layout once and caches its four child views in the tag. A
            // recycled row reuses them.
            if (convertView == null) {
                holder = new ViewHoder(this);
                convertView = LinearLayout.inflate(outer.context, R.layout.sports_circle_message_listview_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.circle_message_title_item_tv);
                holder.statusView = (TextView) convertView.findViewById(R.id.circle_message_status_item_tv);
                holder.timeView = (TextView) convertView.findViewById(R.id.circle_message_time_item_tv);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.circle_item_avatar_civ);
                convertView.setTag(holder);
            } else {
                holder = (ViewHoder) convertView.getTag();
            }
            // Assumes every element is a CircleMessageBean, as parseList supplies.
            CircleMessageBean bean = (CircleMessageBean) outer.messages.get(position);
            holder.titleView.setText(bean.getTitle());
            holder.timeView.setText(bean.getTime());
            String status = bean.getStatus();
            // Statuses "1", "4" and "6" set their text; others clear the text of a recycled row.
            if ("1".equals(status)) {
                holder.statusView.setText("加入了圈子");
            } else if ("4".equals(status)) {
                holder.statusView.setText("申请已通过");
            } else if ("6".equals(status)) {
                holder.statusView.setText("同意了邀请");
            } else {
                holder.statusView.setText("");
            }
            // With no avatar URL any pending load is cancelled and the default avatar is shown.
            if (StringUtil.isNotEmpty(bean.avatarUrl)) {
                // The default avatar is shown while loading and again if the load fails.
                Picasso.with(outer.context).load(bean.avatarUrl).placeholder(R.drawable.circle_default_avatar)
                        .error(R.drawable.circle_default_avatar).into(holder.avatarView);
            } else {
                Picasso.with(outer.context).cancelRequest(holder.avatarView);
                holder.avatarView.setImageResource(R.drawable.circle_default_avatar);
            }
            return convertView;
        }

        /**
         * Keeps the row views found at inflate time, so getView skips findViewById on recycled
         * rows.
         */
        static final class ViewHoder {
            TextView titleView;
            TextView statusView;
            TextView timeView;
            CircleImageView avatarView;

            final CircleMessageAdapter outer;

            ViewHoder(final CircleMessageAdapter outer) {
                this.outer = outer;
            }
        }
    }
}
