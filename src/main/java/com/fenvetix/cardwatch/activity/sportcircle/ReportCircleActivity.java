/*
 * Lets the user report a sport circle for one of five reasons. The circle's picture, name,
 * signature and id come from the launching intent. Five radio buttons are made mutually exclusive
 * by onReasonChecked, which records the chosen reason number and enables the report button.
 * Tapping the button sends a tip-off request with type "2", the reason number and the circle id.
 * On success the button is disabled for good.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.http.BusinessRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ReportCircleActivity extends AppBaseActivity {

    @InjectView(R.id.imageItem)
    ImageView imageItem;

    @InjectView(R.id.tv_title)
    TextView tvTitle;

    @InjectView(R.id.tv_content)
    TextView tvContent;

    @InjectView(R.id.checkOne)
    RadioButton checkOne;

    @InjectView(R.id.checkTwo)
    RadioButton checkTwo;

    @InjectView(R.id.checkThree)
    RadioButton checkThree;

    @InjectView(R.id.checkFour)
    RadioButton checkFour;

    @InjectView(R.id.checkFive)
    RadioButton checkFive;

    @InjectView(R.id.buttonReport)
    Button buttonReport;

    @InjectView(R.id.activitySetting)
    LinearLayout activitySetting;

    /**
     * Taken from the "id" extra in showCircleInfo and sent unchanged with the report.
     */
    private String circleId;

    /**
     * Reason number 1 to 5 as wired in bindListeners; 0 means nothing has been chosen yet.
     */
    private int selectedReason = 0;

    /**
     * Filled lazily on the first check callback in the order one to five, so index i holds the
     * button for reason i + 1.
     */
    private ArrayList reasonButtons = new ArrayList();

    /**
     * Set after a successful report so that later reason changes never re-enable the button.
     */
    boolean reported = false;

    private IHttpRequestEvents reportListener = new IHttpRequestEvents()
    {
        @Override
        public final void onSuccess(HttpRequest request)
        {
            // The disabled button with this text marks the report as submitted for the rest of
            // this screen's life.
            buttonReport.setText("已提交，受理中");
            buttonReport.setEnabled(false);
            reported = true;
        }

        @Override
        public final void onFailure(HttpRequest request, BaseException exception)
        {

        }
    };

    @Override
    protected final void initContent(Bundle savedInstanceState)
    {
        setContentView(R.layout.lkl_activity_report_circle);
        ButterKnife.inject(this);

        navigationBar.setTitle("举报");

        bindListeners();

        showCircleInfo();
    }

    private void showCircleInfo()
    {
        Intent intent = getIntent();
        String headUrl = intent.getStringExtra("head");
        String name = intent.getStringExtra("name");
        String signature = intent.getStringExtra("signature");
        circleId = intent.getStringExtra("id");

        // The default picture is shown while loading and again if the load fails.
        Picasso.with(this).load(headUrl).placeholder(R.drawable.ic_pic_default).error(R.drawable.ic_pic_default).into(imageItem);

        tvTitle.setText(name);
        // An empty or missing signature shows "未设置" instead of a blank line.
        if (StringUtil.isEmpty(signature)) {
            tvContent.setText("未设置");
        } else {
            tvContent.setText(signature);
        }
    }

    private void bindListeners()
    {
        // Each radio button reports its own fixed reason number, which becomes selectedReason when
        // checked.
        checkOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onReasonChecked(1, isChecked);
            }
        });
        checkTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onReasonChecked(2, isChecked);
            }
        });
        checkThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onReasonChecked(3, isChecked);
            }
        });
        checkFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onReasonChecked(4, isChecked);
            }
        });
        checkFive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onReasonChecked(5, isChecked);
            }
        });
    }

    /**
     * 设置radiobutton 保证可以出现一个checked 其他的为uncheck
     *
     * @param position uncheck需要排除在外的button
     * @param isChecked 是否被选中
     */
    final void onReasonChecked(int position, boolean isChecked)
    {
        // Filled on first use rather than at field init because the injected views do not exist
        // until ButterKnife.inject runs.
        if (reasonButtons.size() == 0) {
            reasonButtons.add(checkOne);
            reasonButtons.add(checkTwo);
            reasonButtons.add(checkThree);
            reasonButtons.add(checkFour);
            reasonButtons.add(checkFive);
        }
        if (isChecked) {
            // Unchecks every button except the chosen one. For example, checking checkThree
            // unchecks indexes 0, 1, 3 and 4. Their listeners then fire with isChecked false,
            // which changes nothing, so there is no feedback loop.
            for (int i = 0; i < 5; i++) {
                if (i != position - 1) {
                    ((RadioButton) reasonButtons.get(i)).setChecked(false);
                }
            }
            // Only a check updates the selection; unchecking a button leaves selectedReason at its
            // last value.
            selectedReason = position;
            if (!reported) {
                buttonReport.setEnabled(true);
            }
        }
        new StringBuilder("---checked:").append(selectedReason);
        LogUtil.log();
    }

    /**
     * 发送举报请求
     */
    private void submitReport()
    {
        // The reason number is sent as its decimal string, for example "3".
        BusinessRequest request = CircleRequestFactory.addSportCircleTipOff(this, "2", "" + selectedReason, circleId);
        request.setShowProgress(true);
        request.setShowToast(true);
        request.setRequestEvents(reportListener);
        request.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
    }

    @OnClick(R.id.buttonReport)
    public final void onViewClicked() {
        submitReport();
    }
}
