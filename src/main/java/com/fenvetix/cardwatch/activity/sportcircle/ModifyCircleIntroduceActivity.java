/*
 * Lets the user edit a circle's introduction text and save it to the server. initContent reads the
 * circle id and the current introduction and pre-fills the input. submit validates the text and
 * sends it as the introduce field of the circle update. On success the saved text goes back to the
 * caller in the "introduce" extra with RESULT_OK.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeutils.ButtonUtil;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.http.BusinessRequest;

public class ModifyCircleIntroduceActivity extends AppBaseActivity {

    private EditText introduceInput;
    private Button submitButton;
    private String circleId;
    private String introduce;
    /**
     * Holds the last submitted text so the success callback can return exactly what was sent.
     */
    String introduceText = "";

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_introduce);
        Intent intent = getIntent();
        circleId = intent.getStringExtra("circleId");
        introduce = intent.getStringExtra("introduce");
        initViews();
    }

    private void initViews() {
        navigationBar.setTitle("修改圈简介");
        submitButton = (Button) findViewById(R.id.submit_button);
        introduceInput = (EditText) findViewById(R.id.circle_introduce_text);
        submitButton.setOnClickListener(this);
        if(StringUtil.isNotEmpty(introduce)) {
            introduceInput.setText(introduce);
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch(view.getId()) {
            case R.id.submit_button:
                if (!ButtonUtil.isRapidDoubleClick()){
                    submit();
                }
                break;
        }
    }

    private void submit() {
        introduceText = introduceInput.getText().toString();
        // Checks run in order: empty first, then emoji via CreateCircleActivity, then length, so
        // only the first failing rule is reported. Length counts Java chars, so 256 common Chinese
        // characters pass and 257 are refused.
        if (StringUtil.isEmpty(introduceText)){
            ToastUtil.show(this,"请输入圈子介绍");
        } else if (CreateCircleActivity.containsEmoji(introduceText)){
            ToastUtil.show(this,"圈子介绍不能包含表情符");
        } else if (introduceText.length() > 256){
            ToastUtil.show(this,"圈子介绍不能超过256个汉字");
        } else {
            // Only the introduce argument is filled; the other update fields are passed as null.
            BusinessRequest request = CircleRequestFactory.updateSportCircleInfo(this,circleId,null,null,introduceText,null,null,null,null,null);
            request.setShowToast(true);
            request.setShowProgress(true);
            request.setRequestEvents(requestListener);
            request.execute();
        }

    }
    private IHttpRequestEvents requestListener = new IHttpRequestEvents() {

        @Override
        public final void onSuccess(HttpRequest httpReq) {
            Intent intent = new Intent();
            intent.putExtra("introduce",introduceText);
            setResult(RESULT_OK,intent);
            finish();
        }

        @Override
        public final void onFailure(HttpRequest httpReq, BaseException e) {
        }
    };
}
