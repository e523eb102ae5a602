/*
 * Shows the user's sport circles in a paged list and flags pending circle invites on the
 * navigation bar icon. initContent builds the views, creates the empty list and adapter, then
 * loadData sends two requests. One is a page request answered by listListener, which fills the
 * shared circles list and advances pageIndex. The other is an invite query that switches the
 * action icon. Scrolling to the bottom requests the next page. Any RESULT_OK from a launched
 * screen resets pageIndex to 0, reloads everything and passes RESULT_OK on to this screen's own
 * caller.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeutils.ButtonUtil;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.adapter.MyCircleListAdapter;
import com.fenvetix.cardwatch.bean.CircleApplyAndRequestBean;
import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * 我的运动圈列表
 */
public class MyCircleActivity extends AppBaseActivity implements AdapterView.OnItemClickListener {

    RefreshListView listView;

    LinearLayout emptyLayout;

    private TextView countView;

    private TextView hintView;

    private ProgressBar progressBar;

    /**
     * Backing list shared by the response listener, the handler and onItemClick. It is created
     * empty in setupListView and may later be replaced by the list parseList returns.
     */
    ArrayList circles;

    MyCircleListAdapter adapter;

    private LinearLayout createCircleLayout;


    /**
     * Zero-based index of the next page to request. The success listener advances it only after a
     * non-empty page, and onActivityResult resets it to 0.
     */
    int pageIndex = 0;

    int pageSize = 10;

    /**
     * Server flag SetDistrictFlag, defaulting to 1. Any other value blocks circle creation and
     * shows the set-region dialog instead.
     */
    int districtFlag = 1;

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 is sent after a page has been merged, and only a non-empty list is
                // handed to the adapter.
                case 1:
                    if (circles != null && circles.size() > 0) {
                        adapter.setCircles(circles);
                    }
                    break;
            }
        }
    };



    private IHttpRequestEvents listListener = new IHttpRequestEvents()
    {
        @Override
        public final void onSuccess(HttpRequest request)
        {
            emptyLayout.setVisibility(View.GONE);
            JSONObject jsonObject = (JSONObject)request.getResponse().getData();
            // The flag is refreshed on every successful page, so a later page can change whether
            // creation is allowed.
            districtFlag = jsonObject.optInt("SetDistrictFlag", 1);
            JSONArray jsonArray = jsonObject.optJSONArray("SportCircleInfoList");
            if (null != jsonArray && 0 != jsonArray.length()) {
                // A response for page 0 replaces the list's contents rather than adding to them,
                // so a reload after onActivityResult does not duplicate rows.
                if (pageIndex == 0) {
                    if (circles != null && circles.size() > 0) {
                        circles.clear();
                    }
                }
                // A non-empty list is extended item by item; otherwise the parsed page becomes the
                // list. For example, with 10 circles held and pageIndex 1, a 10-item page grows
                // the list to 20 and pageIndex becomes 2.
                if (circles != null && circles.size() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = null;
                        try {
                            itemObject = jsonArray.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        circles.add(CircleListBean.parse(itemObject));
                    }
                } else {
                    circles = CircleListBean.parseList(jsonArray);
                }

                if (circles != null) {
                    pageIndex++;
                    handler.sendEmptyMessage(1);
                } else {
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // An empty page at index 0 means the user has no circles. An empty later page just
                // leaves the list and pageIndex unchanged.
                if (pageIndex == 0) {
                    circles.clear();;
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            adapter.setCircles(circles);
        }

        @Override
        public final void onFinish(HttpRequest request)
        {

            super.onFinish(request);
            // Runs after success or failure alike, so the load-more footer always stops spinning.
            listView.stopLoadMore();
        }

        @Override
        public final void onFailure(HttpRequest request, BaseException exception)
        {

        }
    };

    @Override
    protected final void initContent(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_my_circle);
        initViews();
        loadData();
    }

    private void initViews()
    {
        navigationBar.setTitle("我的运动圈");
        navigationBar.setActionIcon(R.drawable.ic_friendnewinv_nopoint);
        navigationBar.setOnClickListener(this);

        listView = (RefreshListView)findViewById(R.id.my_wolf_listview);
        emptyLayout = (LinearLayout)findViewById(R.id.no_one_join);
        countView = (TextView)findViewById(R.id.wolf_count_view);
        hintView = (TextView)findViewById(R.id.hint_view);
        createCircleLayout = (LinearLayout)findViewById(R.id.go_create_circle);

        createCircleLayout.setOnClickListener(this);

        progressBar = (ProgressBar)findViewById(R.id.progress_layout);

        setupListView();
    }

    private void loadData()
    {
        // The shared pageIndex field is passed explicitly, so a reset to 0 beforehand restarts
        // from the first page.
        loadCircles(pageIndex, pageSize);
        requestCircleInfo();
    }

    private void requestCircleInfo()
    {
        BusinessRequest request = CircleRequestFactory.querySportInviteList(this);
        request.setShowProgress(true);
        request.setShowToast(true);
        request.setRequestEvents(new IHttpRequestEvents(){
            @Override
            public final void onSuccess(HttpRequest request)
            {
                super.onSuccess(request);
                ArrayList<CircleApplyAndRequestBean> applyAndRequests = (ArrayList<CircleApplyAndRequestBean>)CircleApplyAndRequestBean.parseList(
                        ((JSONObject)request.getResponse().getData())
                                .optJSONArray("InviteList"));
                boolean hasNewApply = false;
                // An invite with status "0" is treated as pending. The first such invite shows the
                // dotted icon and stops the scan; with no pending invite the plain icon is
                // restored.
                for (CircleApplyAndRequestBean requestBean : applyAndRequests) {
                    if (requestBean != null) {
                        if ("0".equals(requestBean.getStatus())) {
                            hasNewApply = true;
                            navigationBar.setActionIcon(R.drawable.ic_friendnewinv_point);
                            break;
                        }
                    }
                }
                if (!hasNewApply) {
                    navigationBar.setActionIcon(R.drawable.ic_friendnewinv_nopoint);
                }
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException exception)
            {
                super.onFailure(request, exception);
            }
        });
        request.execute();
    }

    @Override
    public final void onNavItemClick(NavigationBar.NavigationBarItem item)
    {
        super.onNavItemClick(item);
        if (item == NavigationBar.NavigationBarItem.action) {
            BusinessLauncher.getInstance().launch("circleRequest", null, 0);
        }
    }

    private void setupListView()
    {
        // Pull-down refresh is disabled, which matches the empty onRefresh. Only bottom load-more
        // fetches data.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setPullRatio(2f);
        listView.setFooterText(getString(R.string.five_get));
        circles = new ArrayList();
        adapter = new MyCircleListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        setupRefresh();
    }

    private void setupRefresh()
    {
        listView.setOnRefreshListViewListener(new RefreshListView.OnRefreshListViewListener(){
            @Override
            public final void onRefresh()
            {
            }

            @Override
            public final void onLoadMore()
            {
                // Requests whatever page pageIndex points to. The same page is asked for again if
                // the last response was empty.
                loadCircles(pageIndex, pageSize);
            }
        });
    }


    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.go_create_circle:
                if (!ButtonUtil.isRapidDoubleClick()) {
                    // Request code 1 for the create screen. A successful result comes back through
                    // onActivityResult and reloads the list.
                    if (districtFlag == 1) {
                        BusinessLauncher.getInstance().launch("createCircle", new Intent(), 1);
                    } else {
                        AlertDialog dialog = new AlertDialog();
                        dialog.setTopMessage("提示");
                        dialog.setMiddleMessage("未设置所在地区，不能创建圈子！请到我->设置->个人信息中填写地区信息。");
                        dialog.setButtonTexts(new String[] {
                                "现在去",
                                "稍等"
                        });
                        dialog.setButtonColors(R.color.Gx_01, 0);
                        dialog.setDelegate(new AlertDialog.AlertDialogDelegate(){

                            @Override
                            public final void onButtonClick(AlertDialog dialog, View view, int index)
                            {
                                // Button index 0 ("现在去") opens the user info screen; "稍等" only
                                // closes the dialog.
                                if (index == 0) {
                                    BusinessLauncher.getInstance().launch("userinfo", new Intent(), 0);
                                }
                            }
                        });
                        dialog.showDialog(getSupportFragmentManager());
                    }
                }
                break;
        }
    }

    /**
     * The parameters shadow the fields of the same names and are sent to the server as decimal
     * strings.
     */
    final void loadCircles(int pageIndex, int pageSize)
    {

        BusinessRequest request = CircleRequestFactory.listMySportCircle(this,
                String.valueOf(pageIndex), String.valueOf(pageSize));
        request.setShowProgress(true);
        request.setShowToast(true);
        request.setRequestEvents(listListener);
        request.execute();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // List positions are offset by one from circles indexes, so position 0 is rejected and
        // position 1 maps to circles.get(0). Positions past the list size are also ignored.
        if (ButtonUtil.isRapidDoubleClick() || circles == null || position > circles.size() || position <= 0) {
            return;
        }
        Intent intent = new Intent();
        // The selected bean is passed as a Serializable extra, so the item type must implement
        // Serializable or the cast fails.
        intent.putExtra("circle", (Serializable) circles.get(position - 1));
        BusinessLauncher.getInstance().launch("inCircleRank", intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // requestCode is not checked, so a RESULT_OK from any launched screen triggers a full
        // reload.
        if (resultCode == RESULT_OK) {
            pageIndex = 0;
            loadData();
            setResult(RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
