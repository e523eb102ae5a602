/*
 * Shows the signed-in user's avatar, name and points balance, with a pull-to-refresh list of items
 * that can be exchanged for points. Loads go through IntegralManager with this activity's handler,
 * and IntegralActivityHandler applies the replies: it writes the balance, stops the refresh
 * indicator and redraws the adapter. The list's data is the static Integral.integralList, which
 * onRefresh clears before reloading page 1. An exchange tap is checked against the shown balance
 * before the manager is asked whether the exchange is allowed. The nav action button passes the
 * balance on to the "integralrecord" screen.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeadapter.IntegralAdapter;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.Integral;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.IntegralManager;
import com.fenvetix.platform.activity.common.UserPhotoManager;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.component.NavigationBar.NavigationBarItem;
import com.fenvetix.ui.component.NavigationBar.OnNavBarClickListener;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;

/**
 * The adapter calls onExchange through CallBackExchage, and the RefreshListView calls onRefresh
 * and onLoadMore.
 */
public class IntegralActivity extends AppBaseActivity implements IntegralAdapter.CallBackExchage, RefreshListView.OnRefreshListViewListener {

    private CircleImageView avatarView;
    private TextView nameText;
    /**
     * Package-private so IntegralActivityHandler can write the balance; onExchange reads the
     * balance back from its text.
     */
    TextView integralText;

    private RefreshListView listView;
    /**
     * One-based page number: reset to 1 on refresh and incremented on load-more.
     */
    private int pageIndex = 1;

    private UserPhotoManager.UserPhotoInfo photoInfo = null;
    private UserPhotoManager photoManager;

    IntegralAdapter adapter;

    Context context;

    /**
     * Read by the handler to decide which list indicator to stop when a page arrives.
     */
    Boolean isRefresh = true;

    @Override
    protected final void initContent(Bundle bundle) {
        setContentView(R.layout.activity_integral);
        context = this;
        initViews();

        photoManager = UserPhotoManager.getInstance();

        // Needs avatarView, which initViews assigns, so it must run after initViews.
        photoInfo = photoManager.new UserPhotoInfo(avatarView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the avatar is reloaded each time the screen returns to the
        // foreground.
        photoManager.showPhoto(context, (ApplicationEx.getInstance().getSession().getUser().getUserId()), photoInfo);
    }

    @Override
    protected void onDestroy() {
        if (photoManager != null) {
            // Drops the pending photo request registered for photoInfo; the null check covers the
            // case where initContent never set photoManager.
            photoManager.removePending(photoInfo);
        }
        super.onDestroy();
    }

    private void initViews() {

        navigationBar.setVisibility(View.VISIBLE);
        navigationBar.setTitle(R.string.activity_myhome_integral);
        navigationBar.setNavBackgroundColor(getResources().getColor(R.color.common_actionBar));
        navigationBar.setTitleTextColor(getResources().getColor(R.color.common_text));
        // 0 equals View.VISIBLE, so the action button is shown.
        navigationBar.setActionBtnVisibility(0);
        navigationBar.setActionBtnText(R.string.activity_myhome_integral_action);
        navigationBar.setActionBtnTextColor(getResources().getColor(R.color.titlebar_green));
        navigationBar.setOnNavBarClickListener(new OnNavBarClickListener() {
            @Override
            public final void onNavItemClick(NavigationBarItem item) {
                if (NavigationBarItem.action == item){

                    Intent intent=new Intent();
                    // IntegralRecordActivity reads an "integralNum" extra and shows it as its
                    // balance.
                    intent.putExtra("integralNum",integralText.getText().toString());
                    BusinessLauncher.getInstance().launch("integralrecord",intent);
                }
                if (NavigationBarItem.back == item){

                    finish();
                }
            }
        });

        avatarView = (CircleImageView) findViewById(R.id.integral_avatar);
        nameText = (TextView) findViewById(R.id.integral_username);
        integralText = (TextView) findViewById(R.id.integral_num);
        listView = (RefreshListView) findViewById(R.id.integral_list);
        listView.setOnRefreshListViewListener(this);

        // The adapter is built on the static list itself, so clearing it in onRefresh and
        // notifyDataSetChanged in the handler both act on the same data.
        adapter = new IntegralAdapter(context, Integral.integralList);
        adapter.setCallback(this);
        listView.setAdapter(adapter);

        // The handler field is set when the activity is constructed, so it is ready here even
        // though it is declared further down.
        IntegralManager.getInstance().loadIntegral(context,pageIndex,handler);

        nameText.setText(ApplicationEx.getInstance().getSession().getUser().getUserName());

        configureRefresh();
    }

    //下拉刷新
    @Override
    public final void onRefresh() {

        pageIndex=1;
        isRefresh = true;
        // Cleared so that reloading page 1 does not leave the old entries in the list.
        Integral.integralList.clear();
        IntegralManager.getInstance().loadIntegral(context,pageIndex,handler);
    }

    //上拉测载
    @Override
    public final void onLoadMore() {

        // Unlike onRefresh, the list is not cleared here.
        pageIndex++;
        isRefresh = false;
        IntegralManager.getInstance().loadIntegral(context,pageIndex,handler);

    }

    /**
     * Called by the handler with isRefresh, so it stops whichever indicator matches the load that
     * started.
     */
    public final void finishLoading(Boolean isRefresh){
        if (isRefresh){

            listView.stopRefresh();
        }
        else{

            listView.stopLoadMore();
        }

    }

    @Override
    public final void onExchange(int position) {

        // Both values are parsed from text. For example, a balance of 300 and an item cost of 250
        // passes the check, because equal or lower costs are allowed, while a cost of 400 shows
        // the not-enough-points alert without calling the manager.
        int currentPoint = Integer.parseInt(integralText.getText().toString());
        int changePoint = Integer.parseInt(adapter.getIntegral(position).getPointsCount());
        if (changePoint<=currentPoint){

            // The manager's answer comes back as message 5, which shows the yes or no alert.
            IntegralManager.getInstance().checkChangeFlag(context,adapter.getIntegral(position).getRuleId(),handler);
        }
        else{

            showAlert("",context.getResources().getString(R.string.common_integral_not_change));
        }
    }

    /**
     * Shows a dialog with a single confirm button that only dismisses it.
     */
    public final void showAlert(String title, String message) {

        AlertDialog dailog = new AlertDialog();
        dailog.setTopMessage(title);
        dailog.setMiddleMessage(message);
        dailog.setButtonTexts(new String[]{this.getString(R.string.pub_confirm)});
        dailog.setDelegate(new AlertDialog.AlertDialogDelegate() {
            @Override
            public final void onButtonClick(AlertDialog dailog, View view, int index) {

                dailog.dismiss();
            }
        });
        dailog.showDialog(this.getSupportFragmentManager());
    }

    /**
     * Initialised when the activity is constructed, so the Handler is bound to that thread's
     * Looper and its messages run there.
     */
    private Handler handler = new IntegralActivityHandler(this);

    private void configureRefresh() {

        listView.setPullRefreshEnable(true);
        // Pull-up loading is turned off, so only pull-to-refresh starts new loads from the list.
        listView.setPullLoadEnable(false);
    }

}
