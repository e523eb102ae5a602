/*
 * Shows the join applications for one circle, whose id arrives as the "circleId" intent extra, in
 * a swipe-menu list. initContent sets up the views and adapter first, then requests the list. The
 * inner adapter reads the activity's applyList on every call, so the list is state shared by the
 * activity, its callbacks and the adapter. Swiping a row and tapping its one menu item sends an
 * approval update and removes the row on success. Tapping the status label of a row whose status
 * is "0" sends an update with state "1" and restyles that row. Each successful update sets
 * RESULT_OK.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeutils.ButtonUtil;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.bean.CircleApplyAndRequestBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.swipemenulistview.SwipeMenu;
import com.fenvetix.ui.swipemenulistview.SwipeMenuCreator;
import com.fenvetix.ui.swipemenulistview.SwipeMenuItem;
import com.fenvetix.ui.swipemenulistview.SwipeMenuListView;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class CircleApplyMessageActivity extends AppBaseActivity {

    private SwipeMenuListView swipeListView;
    LinearLayout emptyView;
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView hintView;
    DeleteMemberAdapter adapter;
    /**
     * Overwritten in initContent by the intent extra, which is null when the caller passes none;
     * it is only used as the query argument for loading the list.
     */
    private String circleId = "";
    /**
     * The adapter reads this field through its activity reference on every call, so replacing the
     * list in loadApplyList takes effect on the next notifyDataSetChanged without setting a new
     * adapter.
     */
    ArrayList<CircleApplyAndRequestBean> applyList = new ArrayList();

    @Override protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_delete_member);
        this.circleId = this.getIntent().getStringExtra("circleId");

        // initViews must run before initData because the request callbacks use emptyView and
        // adapter, which are only assigned inside initViews.
        this.initViews();
        this.initData();
    }

    private void initData() {
        this.loadApplyList();
    }

    private void initViews() {
        navigationBar.setTitle("申请消息");

        this.swipeListView = (SwipeMenuListView) this.findViewById(R.id.listView);
        this.emptyView = (LinearLayout) this.findViewById(R.id.view_empty);
        this.titleView = (TextView) this.findViewById(R.id.title_empty);
        this.hintView = (TextView) this.findViewById(R.id.hint_empty);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);

        this.bindListeners();
    }

    private void bindListeners() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            final CircleApplyMessageActivity activity = CircleApplyMessageActivity.this;

            @Override
            public final void create(SwipeMenu menu) {

                // Each row gets exactly one menu item, so index 0 in the click listener below is
                // this delete item.
                SwipeMenuItem openItem = new SwipeMenuItem(activity);
                openItem.setBackground(new ColorDrawable(Color.RED));
                // dpToPx scales by screen density, e.g. at density 2.0 the width is 2.0*90+0.5 =
                // 180.5, cast to 180 px, and the title size is 2.0*5+0.5 = 10.5, cast to 10.
                openItem.setWidth(dpToPx(90));
                openItem.setTitle("删除");
                openItem.setTitleSize(dpToPx(5));
                openItem.applyDefaultStyle();

                menu.addMenuItem(openItem);
            }
        };
// set creator
        this.swipeListView.setMenuCreator(creator);

        // step 2. listener item click event
        this.swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            final CircleApplyMessageActivity activity = CircleApplyMessageActivity.this;

            @Override
            public final boolean onMenuItemClick(int position, int index) {

                // index is the menu item's position within the row and position is the list row;
                // any index other than 0 does nothing.
                switch (index) {
                    case 0:
                        // delete
                        activity.deleteApply(position);
                        break;
                }
                return false;
            }
        });

        // set SwipeListener
        this.swipeListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            final CircleApplyMessageActivity activity = CircleApplyMessageActivity.this;
        });

        // The adapter is attached before loadApplyList runs, so onSuccess can notify it.
        this.adapter = new DeleteMemberAdapter(this);
        this.swipeListView.setAdapter(adapter);
    }

    /**
     * position indexes applyList directly, which matches the rows because getItem and getView read
     * applyList by the same index; the row is dropped only after the server reports success.
     */
    private void deleteApply(final int position) {
        CircleApplyAndRequestBean applyBean = this.applyList.get(position);

        // 根据申请当前状态选择要提交的状态值
        String applyState;
        // A row with status "0" is sent with state "4", and any other status, null included, goes
        // out as "3".
        if ("0".equals(applyBean.getStatus())) {
            applyState = "4";
        } else {
            applyState = "3";
        }

        // agreeMember passes the same circle id, "1", user id and approval id; only the state
        // argument differs between the two calls.
        BusinessRequest request = CircleRequestFactory.updateApproval(this, applyBean.getCircleId(), "1", applyBean.getUserId(), applyState, applyBean.getApprovalId());
        request.setShowToast(true);
        request.setShowProgress(true);
        request.setRequestEvents(new IHttpRequestEvents() {
            final CircleApplyMessageActivity activity = CircleApplyMessageActivity.this;

            @Override
            public final void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                activity.setResult(Activity.RESULT_OK);
                // Uses the position captured at swipe time, e.g. deleting row 2 of 5 leaves 4
                // rows, and the old rows 3 and 4 move up to 2 and 3.
                activity.applyList.remove(position);

                // The empty view is only shown here and never hidden, since a delete can only
                // shrink the list.
                if (activity.applyList.size() == 0) {
                    activity.emptyView.setVisibility(View.VISIBLE);
                }

                activity.adapter.notifyDataSetChanged();
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException ex) {
                super.onFailure(request, ex);
            }
        });
        request.execute();
    }

    private void loadApplyList() {
        BusinessRequest request = CircleRequestFactory.querySportApprovalList(this, this.circleId);
        request.setShowToast(true);
        request.setShowProgress(true);
        request.setRequestEvents(new IHttpRequestEvents() {
            final CircleApplyMessageActivity activity = CircleApplyMessageActivity.this;


            @Override
            public final void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                JSONObject responseObject = (JSONObject) request.getResponse().getData();
                JSONArray userArray = responseObject.optJSONArray("ApprovalList");
                // The parsed list replaces applyList outright; the check below handles both a null
                // result and an empty array.
                activity.applyList = CircleApplyAndRequestBean.parseList(userArray);
                if (activity.applyList == null || activity.applyList.size() == 0) {
                    activity.emptyView.setVisibility(View.VISIBLE);
                    // For an empty result the empty view and a toast are shown and the adapter is
                    // not notified.
                    ToastUtil.show(activity, "无申请消息~");
                } else {
                    activity.emptyView.setVisibility(View.GONE);
                    activity.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException ex) {
                super.onFailure(request, ex);
            }
        });
        request.execute();
    }

    /**
     * Multiplies dp by display density and adds 0.5 before the int cast, so positive values round
     * to nearest, e.g. 90 dp at density 1.5 gives 135.5, cast to 135.
     */
    public final int dpToPx(float dp) {
        return (int) (this.getResources().getDisplayMetrics().density * dp + 0.5F);
    }

    /**
     * Keeps no copy of the data; row count and contents follow the activity's applyList field.
     */
    class DeleteMemberAdapter extends BaseAdapter {
        final CircleApplyMessageActivity activity;

        DeleteMemberAdapter(CircleApplyMessageActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.applyList.size();
        }

        @Override
        public Object getItem(int i) {
            return activity.applyList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position, so ids shift whenever a row before it is removed.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // The holder caches the row's three child views in the view tag, so a recycled row
            // skips findViewById.
            final ViewHoder hoder;
            if (view == null) {
                hoder = new ViewHoder();
                view = LinearLayout.inflate(activity.context, R.layout.del_item, null);
                hoder.avatarView = (CircleImageView) view.findViewById(R.id.avatar_imageView);
                hoder.nameView = (TextView) view.findViewById(R.id.name_textView);
                hoder.statusView = (TextView) view.findViewById(R.id.delete_del);
                view.setTag(hoder);
            } else {
                hoder = (ViewHoder) view.getTag();
            }

            CircleApplyAndRequestBean data = activity.applyList.get(i);
            hoder.nameView.setText(data.getName());
            Picasso.with(activity.context).load(data.getAvatarUrl())
                    .placeholder(R.drawable.avatar_image_bg)
                    .error(R.drawable.avatar_image_bg)
                    .into(hoder.avatarView);

            // 复用的视图不保留上一行的点击事件
            hoder.statusView.setOnClickListener(null);
            // "0" shows the blue agree button with a click handler, "4" shows the grey agreed
            // label, and every other value shows the grey rejected label with no click handler.
            if ("0".equals(data.getStatus())) {
                hoder.statusView.setText("同意");
                hoder.statusView.setTextColor(activity.getResources().getColor(R.color.blue_E3F6FB));
                hoder.statusView.setBackgroundResource(R.drawable.ui_title_common_bg_normal);

                hoder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that ButtonUtil reports as rapid repeats are ignored.
                        if (!ButtonUtil.isRapidDoubleClick()) {
                            // The holder is passed so the callback can restyle this row directly
                            // instead of refreshing the whole adapter.
                            agreeMember(hoder, i);
                        }
                    }
                });
            } else if ("4".equals(data.getStatus())){
                hoder.statusView.setText("已同意");
                hoder.statusView.setBackgroundResource(R.drawable.ui_shape_circle_apply_agree);
                hoder.statusView.setTextColor(activity.getResources().getColor(R.color.gray_AAAAAA));
            } else {
                hoder.statusView.setText("已拒绝");
                hoder.statusView.setBackgroundResource(R.drawable.ui_shape_circle_apply_agree);
                hoder.statusView.setTextColor(activity.getResources().getColor(R.color.gray_AAAAAA));
            }

            return view;
        }

        /**
         * Sends state "1" for the application at i; on success it restyles the captured holder and
         * stores status "4" so a later getView draws the same agreed look.
         */
        final void agreeMember(final ViewHoder hoder, final int i) {
            CircleApplyAndRequestBean applyBean = activity.applyList.get(i);

            BusinessRequest request = CircleRequestFactory.updateApproval(activity, applyBean.getCircleId(), "1", applyBean.getUserId(), "1", applyBean.getApprovalId());
            request.setShowToast(true);
            request.setShowProgress(true);
            request.setRequestEvents(new IHttpRequestEvents() {
                final DeleteMemberAdapter adapter = DeleteMemberAdapter.this;



                @Override
                public final void onSuccess(HttpRequest request) {
                    super.onSuccess(request);
                    adapter.activity.setResult(Activity.RESULT_OK);
                    // Matches the styling of the "4" branch in getView.
                    hoder.statusView.setText("已同意");
                    hoder.statusView.setBackgroundResource(R.drawable.ui_shape_circle_apply_agree);
                    hoder.statusView.setTextColor(adapter.activity.getResources().getColor(R.color.gray_AAAAAA));

                    CircleApplyAndRequestBean applyBean1 = adapter.activity.applyList.get(i);
                    // "4" is the status getView draws as agreed
                    applyBean1.setStatus("4");
                    // Removing and re-adding the same object at i leaves list size and order
                    // unchanged.
                    adapter.activity.applyList.remove(i);
                    adapter.activity.applyList.add(i, applyBean1);
                }

                @Override
                public final void onFailure(HttpRequest request, BaseException ex) {
                    super.onFailure(request, ex);
                }
            });
            request.execute();
        }

        /**
         * Its fields are filled once when a row is inflated and reused on every later bind of that
         * view.
         */
        final class ViewHoder {
            TextView nameView;
            TextView statusView;
            CircleImageView avatarView;
        }
    }
}
