/*
 * Lists sport circles page by page, with a search bar that restarts paging at page 0 with a
 * keyword. loadCircles stores each new request in the request field, and all requests share
 * requestEvents. Its onSuccess merges the returned page into circleList, skips ids already
 * recorded in the comma-joined loadedIds string, advances pageIndex and posts message 1 to the
 * handler, which gives the list to CircleListAdapter. The adapter receives the same handler.
 * Message 2, and a RESULT_OK coming back to onActivityResult, both clear the keyword and reload
 * from page 0. Load-more fetches the next page with the current keyword, and pull-to-refresh is
 * disabled.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeutils.ButtonUtil;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.adapter.CircleListAdapter;
import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class CircleListActivity extends AppBaseActivity implements AdapterView.OnItemClickListener, NavigationBar.OnNavBarClickListener {

    RefreshListView listView;
    LinearLayout emptyView;
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView hintView;

    /**
     * Holds CircleListBean items; a first page arriving into an empty list replaces this object
     * instead of filling it.
     */
    ArrayList circleList;
    CircleListAdapter listAdapter;
    /**
     * Starts null and is passed as-is by onLoadMore until a search, message 2 or a returned
     * RESULT_OK sets it; loadFirstPage passes "" itself.
     */
    String keyword;

    LinearLayout searchButtonLayout;
    LinearLayout searchBarLayout;
    EditText searchEdit;
    RelativeLayout maskLayout;
    private Button searchButton;

    private BusinessRequest request;

    /**
     * The next page to request, starting at 0; it only advances in onSuccess after a non-empty
     * page.
     */
    int pageIndex = 0;
    int pageSize = 10;
    /**
     * Built as ",id1,id2" with a leading comma and used only for duplicate checks.
     */
    String loadedIds = "";

    Handler handler = new Handler() {
        final CircleListActivity activity = CircleListActivity.this;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 pushes circleList to the adapter or shows the empty view; message 2 resets
            // keyword and page and reloads.
            switch(msg.what) {
                case 1:
                    if (activity.circleList != null && activity.circleList.size() > 0) {
                        // The list is handed over each time because onSuccess may have replaced
                        // circleList with a new object.
                        activity.listAdapter.setItems(activity.circleList);
                        activity.emptyView.setVisibility(View.GONE);
                    } else {
                        activity.emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    activity.keyword = "";
                    activity.pageIndex = 0;
                    activity.loadCircles("", activity.pageIndex, activity.pageSize);
                    break;
                default:
            }
        }
    };

    @Override protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_circle_list);
        this.initViews();
        // initViews must come first: setupList creates circleList and listAdapter, which the
        // request callback uses.
        this.loadFirstPage();
    }

    private void loadFirstPage() {
        this.loadCircles("", this.pageIndex, this.pageSize);
    }

    private void initViews() {
        navigationBar.setTitle("运动圈");
        navigationBar.setActionBtnText("我的");
        navigationBar.setOnNavBarClickListener(this);

        searchButtonLayout = (LinearLayout) this.findViewById(R.id.searchButton);
        searchEdit = (EditText) this.findViewById(R.id.searchEdit);
        searchBarLayout = (LinearLayout) this.findViewById(R.id.searchBar);
        maskLayout = (RelativeLayout) this.findViewById(R.id.circle_list_maskLayout);
        searchButton = (Button) this.findViewById(R.id.right_search_button);
        listView = (RefreshListView) this.findViewById(R.id.listView);
        emptyView = (LinearLayout) this.findViewById(R.id.view_empty);
        titleView = (TextView) this.findViewById(R.id.title_empty);
        hintView = (TextView) this.findViewById(R.id.hint_empty);
        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);

        this.setupList();

        searchButtonLayout.setOnClickListener(new View.OnClickListener() {
            final CircleListActivity activity = CircleListActivity.this;

            @Override
            public void onClick(View v) {
                if (!ButtonUtil.isFastDoubleClick()) {
                    activity.searchBarLayout.setVisibility(View.VISIBLE);
                    activity.searchEdit.requestFocus();
                    activity.searchEdit.setFocusable(true);
                    activity.searchEdit.setText("");
                    activity.searchButtonLayout.setVisibility(View.GONE);
                    activity.maskLayout.setVisibility(View.VISIBLE);
                    // A 20% alpha mask dims the list while the search bar is open.
                    activity.maskLayout.setAlpha(0.2F);

                    // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
                    InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService("input_method");
                    // toggleSoftInput flips the keyboard's current state rather than forcing it
                    // open.
                    inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            final CircleListActivity activity = CircleListActivity.this;

            public void onClick(View v) {
                if (!ButtonUtil.isFastDoubleClick()) {
                    activity.hideSearch();
                }
            }
        });

        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            final CircleListActivity activity = CircleListActivity.this;

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a query; resetting pageIndex to 0 makes onSuccess
                // clear the old results first.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    activity.hideSearch();
                    activity.keyword = searchEdit.getText().toString();
                    activity.pageIndex = 0;
                    activity.loadCircles(activity.keyword, activity.pageIndex, activity.pageSize);
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an unfinished request is cancelled, and any exception from cancel is caught and
        // logged.
        if (this.request != null && !this.request.isFinished()) {
            try {
                this.request.cancel();
            } catch (Exception e) {
                e.getMessage();
                LogUtil.log();
            }
        }
    }

    /**
     * Reverses the search button's click: hides the mask and bar, shows the button again, and
     * hides the keyboard using the edit field's window token.
     */
    final void hideSearch() {
        maskLayout.setVisibility(View.GONE);
        searchBarLayout.setVisibility(View.GONE);
        searchButtonLayout.setVisibility(View.VISIBLE);
        InputMethodManager inputMgr = (InputMethodManager)getSystemService("input_method");
        inputMgr.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override public final void onNavItemClick(NavigationBar.NavigationBarItem item) {
        super.onNavItemClick(item);
        if (item == NavigationBar.NavigationBarItem.action) {
            // onActivityResult below reloads from page 0 whenever any returning screen reports
            // RESULT_OK.
            BusinessLauncher.getInstance().launch("myCircle", new Intent(), 0);
        }
    }

    private void setupList() {
        // Only load-more is enabled; the onRefresh callback below is empty.
        this.listView.setPullRefreshEnable(false);
        this.listView.setPullLoadEnable(true);
        this.listView.setPullRatio(2.0F);
        this.listView.setRefreshTime(this.getString(R.string.ui_launcher_module_refresh_listivew_lastUpdateTime));
        this.circleList = new ArrayList();
        this.listAdapter = new CircleListAdapter(this, this.handler);
        this.listView.setAdapter(this.listAdapter);
        this.listView.setOnItemClickListener(this);
        this.setupRefresh();
    }

    private void setupRefresh() {
        this.listView.setOnRefreshListViewListener(new RefreshListView.OnRefreshListViewListener() {
            final CircleListActivity activity = CircleListActivity.this;
            public final void onRefresh() {
            }
            public final void onLoadMore() {
                activity.loadCircles(activity.keyword, activity.pageIndex, activity.pageSize);
            }
        });
    }

    final void loadCircles(String keyword, int pageIndex, int pageSize) {
        // Each call overwrites the request field, and pageIndex is read again in onSuccess, not
        // the value sent. onSuccess ignores responses to any earlier request, so an overlapping
        // load cannot clear the list or advance the page out of step with the response.
        this.request = CircleRequestFactory.listSportCircle(this, "0", keyword, String.valueOf(pageIndex), String.valueOf(pageSize));
        this.request.setShowToast(true);
        this.request.setShowProgress(true);
        this.request.setRequestEvents(this.requestEvents);
        this.request.execute();
    }

    private IHttpRequestEvents requestEvents = new IHttpRequestEvents() {
        final CircleListActivity activity = CircleListActivity.this;
        public final void onSuccess(HttpRequest request) {
            // A response to a request that is no longer held in the request field is dropped.
            if (request != activity.request) {
                return;
            }
            JSONObject responseObject = (JSONObject)request.getResponse().getData();
            JSONArray circleArray = responseObject.optJSONArray("SportCircleInfoList");
            // Page 0 means a fresh search or reset, so the list is cleared before merging, even if
            // the new page is empty.
            if (activity.pageIndex == 0) {
                activity.circleList.clear();
            }

            if (circleArray != null && circleArray.length() != 0) {
                if (activity.pageIndex == 0) {
                    activity.emptyView.setVisibility(View.GONE);
                }

                // If the list already has items, each new bean is appended unless its id is in
                // loadedIds; otherwise the whole page is parsed and loadedIds is rebuilt from it.
                if (activity.circleList != null && activity.circleList.size() != 0) {
                    for (int index = 0; index < circleArray.length(); ++index) {

                        JSONObject circleObject = null;
                        try {
                            // If getJSONObject throws, circleObject stays null and is passed to
                            // parse as null.
                            circleObject = circleArray.getJSONObject(index);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CircleListBean circleBean = CircleListBean.parse(circleObject);
                        // 已加载的 id 以逗号分隔，按完整 id 去重
                        if (!(activity.loadedIds + ",").contains("," + circleBean.getCircleId() + ",")) {
                            activity.circleList.add(circleBean);
                            // For example, with loadedIds ",12,3": id 1 tests ",12,3," for ",1,",
                            // finds nothing and is added; id 3 finds ",3," and is skipped.
                            activity.loadedIds = activity.loadedIds + "," + circleBean.getCircleId();
                        }
                    }
                } else {
                    activity.circleList = CircleListBean.parseList(circleArray);
                    // Cleared before rebuilding so ids from an earlier search do not block this
                    // result.
                    activity.loadedIds = "";

                    for (int index = 0; index < activity.circleList.size(); ++index) {
                        CircleListBean loadedBean = (CircleListBean)activity.circleList.get(index);
                        activity.loadedIds = activity.loadedIds + "," + loadedBean.getCircleId();
                    }
                }

                if (activity.circleList != null) {
                    // pageIndex advances once per non-empty response, even when every item in it
                    // was a duplicate.
                    ++activity.pageIndex;
                    activity.handler.sendEmptyMessage(1);
                } else if (activity.pageIndex == 0) {
                    activity.emptyView.setVisibility(View.VISIBLE);
                }
            }

            // Runs for empty pages too, e.g. after a page-0 response cleared the list.
            activity.listAdapter.notifyDataSetChanged();
        }

        public final void onFailure(HttpRequest request, BaseException ex) {
        }

        public final void onFinish(HttpRequest request) {
            super.onFinish(request);
            // stopRefresh is guarded by a null check on listView.
            if (activity.listView != null) {
                activity.listView.stopRefresh();
            }
        }
    };

    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code qualifies; only the result code is checked before resetting keyword and
        // page and reloading.
        if (resultCode == Activity.RESULT_OK) {
            this.keyword = "";
            this.pageIndex = 0;
            this.loadCircles("", this.pageIndex, this.pageSize);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
