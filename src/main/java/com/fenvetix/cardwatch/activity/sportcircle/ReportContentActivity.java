/*
 * Shows a content-report form. The reported item's title and text come from the launching Intent,
 * five radio buttons pick a reason, and the report button sends the choice to the server.
 * initContent inflates the layout, injects views, binds the check listeners and then loads the
 * Intent data. Every check listener funnels into selectOption, which keeps at most one reason
 * checked and records its number, and onSubmitClick builds the request from reportType,
 * selectedOption and contentId. A successful response disables the button, and the submitted flag
 * keeps later selections from enabling it again.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import android.widget.CompoundButton;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.library.exception.BaseException;

public class ReportContentActivity extends AppBaseActivity {


    LinearLayout activitySetting;
    TextView tvTitle;
    TextView tvContent;

    RadioButton checkOne;
    RadioButton checkTwo;
    RadioButton checkThree;
    RadioButton checkFour;
    RadioButton checkFive;

    Button buttonReport;

    /**
     * This is the reason number from 1 to 5 sent to the server, and it stays 0 until a reason is
     * checked.
     */
    private int selectedOption = 0;
    /**
     * The list is filled on the first selectOption call in order one to five, so index i holds the
     * button for option i + 1.
     */
    private ArrayList<RadioButton> checkButtons = new ArrayList<>();

    private String contentId;
    /**
     * This is 4 when the Intent's type extra is exactly "4" and 3 otherwise, and it is sent as a
     * string with the report.
     */
    private int reportType;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_content);
        // Views must be injected before bindCheckListeners and loadIntentData, because both
        // dereference the injected fields.
        ButterKnife.inject(this);
        navigationBar.setTitle("举报");
        bindCheckListeners();
        loadIntentData();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("name");
        String content = intent.getStringExtra("signature");
        contentId = intent.getStringExtra("id");

        String type = intent.getStringExtra("type");
        // A null or empty type, or any value other than "4", falls back to 3. isNotEmpty is
        // checked first, so equals is never called on null.
        if(StringUtil.isNotEmpty(type) && type.equals("4")) {
            reportType = 4;
        } else {
            reportType = 3;
        }

        // A colon is appended to the title, and string concatenation turns a missing name extra
        // into "null:".
        tvTitle.setText(title + ":");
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

    /**
     * The success callback sets this flag, and once it is true, later selections leave the report
     * button as it is.
     */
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

        // Checking option 3 unchecks indices 0, 1, 3 and 4. Any of those that was checked fires
        // its listener with false, which re-enters this method but skips this branch, so
        // selectedOption stays 3. An uncheck event alone leaves the stored option unchanged.
        if(isSelected) {
            for(int i = 0; i < 5; i ++) {
                if(i != (option - 1)) {
                    checkButtons.get(i).setChecked(false);
                }
            }

            selectedOption = option;
            if(!submitted) {
                buttonReport.setEnabled(true);
            }
        }
        new StringBuilder("---checked:").append(selectedOption);
        LogUtil.log();
    }

    public final void onSubmitClick() {
        submitReport();
    }

    private void submitReport() {

        // Type and option are sent as decimal strings, so reportType 4 with option 2 becomes "4"
        // and "2". contentId is passed as read from the Intent.
        BusinessRequest request = CircleRequestFactory.addSportCircleTipOff(this, reportType + "", selectedOption + "", contentId);
        request.setShowToast(true);
        request.setShowProgress(true);
        request.setRequestEvents(requestListener);
        request.execute();
    }

    /**
     * One callback instance serves every submission from this activity and reaches the button and
     * the submitted flag through its activity reference.
     */
    private IHttpRequestEvents requestListener = new ReportRequestEvents(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
    }

    /**
     * Each of the five check listeners forwards its button's new checked state to selectOption
     * with a fixed option number, 1 in this case.
     */
    private static final class CheckOneListener
      implements CompoundButton.OnCheckedChangeListener
    {
      final ReportContentActivity activity;

      CheckOneListener(ReportContentActivity activity)
      {
        this.activity = activity;
      }

      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        activity.selectOption(1, isChecked);
      }
    }

    private static final class CheckTwoListener
      implements CompoundButton.OnCheckedChangeListener
    {
      final ReportContentActivity activity;

      CheckTwoListener(ReportContentActivity activity)
      {
        this.activity = activity;
      }

      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        activity.selectOption(2, isChecked);
      }
    }

    private static final class CheckThreeListener
      implements CompoundButton.OnCheckedChangeListener
    {
      final ReportContentActivity activity;

      CheckThreeListener(ReportContentActivity activity)
      {
        this.activity = activity;
      }

      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        activity.selectOption(3, isChecked);
      }
    }

    private static final class CheckFourListener
      implements CompoundButton.OnCheckedChangeListener
    {
      final ReportContentActivity activity;

      CheckFourListener(ReportContentActivity activity)
      {
        this.activity = activity;
      }

      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        activity.selectOption(4, isChecked);
      }
    }

    private static final class CheckFiveListener
      implements CompoundButton.OnCheckedChangeListener
    {
      final ReportContentActivity activity;

      CheckFiveListener(ReportContentActivity activity)
      {
        this.activity = activity;
      }

      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        activity.selectOption(5, isChecked);
      }
    }

    /**
     * On success this swaps the button text, disables the button and marks the report as
     * submitted. On failure it changes nothing, so the button state is left as it was.
     */
    private static final class ReportRequestEvents extends IHttpRequestEvents {
        final ReportContentActivity activity;

        ReportRequestEvents(ReportContentActivity reportContentActivity) {
            this.activity = reportContentActivity;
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
