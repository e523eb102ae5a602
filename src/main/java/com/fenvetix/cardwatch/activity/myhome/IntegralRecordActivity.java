/*
 * Lists the user's points records with two tabs, all ("00") and income ("01"), and shows the
 * balance passed in by the caller. Each load goes through IntegralManager with recordType and
 * pageIndex, and IntegralRecordActivityHandler stops the list indicator and redraws the adapter.
 * The records live in the static IntegralRecord.recordList, which switching tabs clears before
 * reloading page 1.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeadapter.IntegralRecordAdapter;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.IntegralRecord;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.IntegralManager;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;

public class IntegralRecordActivity extends AppBaseActivity implements RadioGroup.OnCheckedChangeListener, RefreshListView.OnRefreshListViewListener {

    private RadioGroup tabGroup;
    private RadioButton tabAll;
    private RadioButton tabIncome;
    private TextView integralText;

    RefreshListView listView;
    IntegralRecordAdapter adapter;
    private int pageIndex = 1;
    /**
     * Record filter code sent to the manager: "00" for the all tab and "01" for the income tab.
     */
    private String recordType = "00";
    private Context context;
    private String integralNum;
    /**
     * Read by the handler to choose between stopRefresh and stopLoadMore.
     */
    Boolean isRefresh = true;
    /**
     * Created when the activity is constructed, so it is ready before initContent starts the first
     * load.
     */
    private Handler handler = new IntegralRecordActivityHandler(this);

    @Override
    protected final void initContent(Bundle bundle) {
        setContentView(R.layout.activity_integralrecord);

        context = this;
        initViews();
    }

    private void initViews() {

        navigationBar.setVisibility(View.VISIBLE);
        navigationBar.setTitle(R.string.activity_myhome_integralrecord);
        navigationBar.setNavBackgroundColor(getResources().getColor(R.color.common_actionBar));
        navigationBar.setTitleTextColor(getResources().getColor(R.color.common_text));
        navigationBar.setActionBtnVisibility(0);

        tabGroup = (RadioGroup) findViewById(R.id.integralrecord_rg);
        integralText = (TextView)findViewById(R.id.integralrecord_integrl);

        listView = (RefreshListView) findViewById(R.id.integralrecord_list);

        tabAll = (RadioButton) findViewById(R.id.rb_integralrecord_tabAll);
        tabIncome = (RadioButton) findViewById(R.id.rb_integralrecord_tabIncome);

        tabGroup.setOnCheckedChangeListener(this);
        listView.setOnRefreshListViewListener(this);

        // Backed directly by the static recordList, so the handler's notifyDataSetChanged shows
        // whatever that list now holds.
        adapter = new IntegralRecordAdapter(context, IntegralRecord.recordList);
        listView.setAdapter(adapter);

        if (getIntent() != null){

            // The balance is shown only when the extra is present and non-empty; otherwise the
            // text keeps its layout value.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("integralNum"))){

                integralNum = getIntent().getStringExtra("integralNum");
                integralText.setText(integralNum);
            }
        }

       // The first load always uses the all filter and page 1.
       IntegralManager.getInstance().loadIntegralRecords(context,recordType,pageIndex,handler);

        configureRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        // The type is set before reloadRecords so that the reload uses the new filter; the text
        // colours then mark the selected tab.
        switch (checkedId){
            case R.id.rb_integralrecord_tabAll:
                recordType = "00";
                reloadRecords();
                tabAll.setChecked(true);
                tabAll.setTextColor(context.getResources().getColor(R.color.common_pay_or_income));
                tabIncome.setTextColor(context.getResources().getColor(R.color.common_pay_or_income_press));
                break;

            case R.id.rb_integralrecord_tabIncome:
                recordType = "01";
                reloadRecords();
                tabIncome.setChecked(true);
                tabIncome.setTextColor(context.getResources().getColor(R.color.common_pay_or_income));
                tabAll.setTextColor(context.getResources().getColor(R.color.common_pay_or_income_press));
                break;
        }
    }

    @Override
    public final void onRefresh() {

        pageIndex=1;
        isRefresh = true;
        // Unlike reloadRecords, recordList is not cleared here.
        IntegralManager.getInstance().loadIntegralRecords(context,recordType,pageIndex,handler);
    }

    //上拉测载
    @Override
    public final void onLoadMore() {

        pageIndex++;
        isRefresh = false;
        IntegralManager.getInstance().loadIntegralRecords(context,recordType,pageIndex,handler);
    }

    /**
     * Does not set isRefresh, so the reply stops whichever indicator the last refresh or load-more
     * chose.
     */
    private void reloadRecords(){

        pageIndex=1;

        IntegralRecord.recordList.clear();
        IntegralManager.getInstance().loadIntegralRecords(context,recordType,pageIndex,handler);
    }

    private void configureRefresh() {

        listView.setPullRefreshEnable(true);
        // Pull-up loading is off, so onLoadMore is not started by the list.
        listView.setPullLoadEnable(false);
    }

}
