/*
 * Shows a user-report form. The reported user's avatar, name and signature come from the launching
 * Intent, five radio buttons choose a reason, and the report button posts the choice with a fixed
 * type of "1" and the user id. initContent sets the layout, injects views, binds the check
 * listeners and then fills the header. selectOption keeps at most one reason checked and stores
 * its number. ReportRequestEvents disables the button after a successful post and sets submitted
 * so that later selections do not enable it again.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.ui.component.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import android.widget.CompoundButton;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.library.exception.BaseException;

public class ReportUserActivity extends AppBaseActivity {


    CircleImageView imageItem;
    TextView tvTitle;
    TextView tvContent;

    RadioButton checkOne;
    RadioButton checkTwo;
    RadioButton checkThree;
    RadioButton checkFour;
    RadioButton checkFive;

    Button buttonReport;

    /**
     * The value is 1 to 5 once a reason is checked and 0 before that, and it is converted to a
     * string for the request.
     */
    private int selectedOption = 0;
    /**
     * The list is built on the first selectOption call in order one to five, so option n maps to
     * index n - 1.
     */
    private ArrayList<RadioButton> checkButtons = new ArrayList<>();

    /**
     * This is the reported user's id from the Intent's id extra, and it is passed unchanged to the
     * report request.
     */
    private String userId;
    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_user);
        // Injection has to come before bindCheckListeners and loadIntentData, because both use the
        // bound views.
        ButterKnife.inject(this);
        navigationBar.setTitle("举报");
        bindCheckListeners();
        loadIntentData();
    }

    private void loadIntentData() {
        Intent intent = getIntent();

        // The head extra is loaded by Picasso just below, which shows the default head drawable
        // while loading and on error.
        String logo = intent.getStringExtra("head");
        String title = intent.getStringExtra("name");
        String content = intent.getStringExtra("signature");
        userId = intent.getStringExtra("id");

        // 配置界面显示
        Picasso.with(this).load(logo).placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(imageItem);
        tvTitle.setText(title);
        // A null or empty signature is replaced with a fixed placeholder text.
        if(StringUtil.isEmpty(content)) {
            tvContent.setText("未设置");
        } else {
            tvContent.setText(content);
        }

    }

    private void bindCheckListeners() {
        checkOne.setOnCheckedChangeListener(new CheckOneListener(this));

        checkTwo.setOnCheckedChangeListener(new CheckTwoListener(this));


        checkThree.setOnCheckedChangeListener(new CheckThreeListener(this));


        checkFour.setOnCheckedChangeListener(new CheckFourListener(this));


        checkFive.setOnCheckedChangeListener(new CheckFiveListener(this));
    }

    boolean submitted = false;
    final void selectOption(int option, boolean isSelected) {

        // 初始化 按钮列表
        if(checkButtons.size() == 0) {
            checkButtons.add(checkOne);
            checkButtons.add(checkTwo);
            checkButtons.add(checkThree);
            checkButtons.add(checkFour);
            checkButtons.add(checkFive);
        }

        // Checking option 5 unchecks indices 0 to 3. Any button that flips to unchecked calls back
        // into this method with false, which only reaches the log step, so selectedOption stays 5.
        if(isSelected) {
            for(int i = 0; i < 5; i ++) {
                if(i != (option - 1)) {
                    checkButtons.get(i).setChecked(false);
                }
            }

            selectedOption = option;
            // After a successful submit, the button stays disabled even when the user picks
            // another reason.
            if(!submitted)
                buttonReport.setEnabled(true);
        }
        new StringBuilder("---checked:").append(selectedOption);
        LogUtil.log();
    }

    public final void onSubmitClick() {
        submitReport();
    }

    private void submitReport() {

        // The report type is always "1" here, so option 3 sends "1", "3" and the user id from the
        // Intent.
        BusinessRequest request = CircleRequestFactory.addSportCircleTipOff(this, "1", selectedOption + "", userId);
        request.setShowToast(true);
        request.setShowProgress(true);
        request.setRequestEvents(requestListener);
        request.execute();
    }

    /**
     * This shared callback serves every submission and reaches the button and the submitted flag
     * through its activity reference.
     */
    private IHttpRequestEvents requestListener = new ReportRequestEvents(this);

    /**
     * Each check listener hands selectOption a fixed option number, 1 in this case, along with the
     * new checked state.
     */
    private static final class CheckOneListener implements CompoundButton.OnCheckedChangeListener {
        final ReportUserActivity activity;

        CheckOneListener(ReportUserActivity reportUserActivity) {
            this.activity = reportUserActivity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            this.activity.selectOption(1, isChecked);
        }
    }

    private static final class CheckTwoListener implements CompoundButton.OnCheckedChangeListener {
        final ReportUserActivity activity;

        CheckTwoListener(ReportUserActivity reportUserActivity) {
            this.activity = reportUserActivity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            this.activity.selectOption(2, isChecked);
        }
    }

    private static final class CheckThreeListener implements CompoundButton.OnCheckedChangeListener {
        final ReportUserActivity activity;

        CheckThreeListener(ReportUserActivity reportUserActivity) {
            this.activity = reportUserActivity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            this.activity.selectOption(3, isChecked);
        }
    }

    private static final class CheckFourListener implements CompoundButton.OnCheckedChangeListener {
        final ReportUserActivity activity;

        CheckFourListener(ReportUserActivity reportUserActivity) {
            this.activity = reportUserActivity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            this.activity.selectOption(4, isChecked);
        }
    }

    private static final class CheckFiveListener implements CompoundButton.OnCheckedChangeListener {
        final ReportUserActivity activity;

        CheckFiveListener(ReportUserActivity reportUserActivity) {
            this.activity = reportUserActivity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            this.activity.selectOption(5, isChecked);
        }
    }

    /**
     * On success this changes the button text, disables the button and sets submitted. onFailure
     * leaves everything as it was.
     */
    private static final class ReportRequestEvents extends IHttpRequestEvents {
        final ReportUserActivity activity;

        ReportRequestEvents(ReportUserActivity reportUserActivity) {
            this.activity = reportUserActivity;
        }

        @Override
        public final void onSuccess(HttpRequest request) {
            this.activity.buttonReport.setText("已提交，受理中");
            this.activity.buttonReport.setEnabled(false);
            this.activity.submitted = true;
        }

        @Override
        public final void onFailure(HttpRequest request, BaseException e) {
        }
    }
}
