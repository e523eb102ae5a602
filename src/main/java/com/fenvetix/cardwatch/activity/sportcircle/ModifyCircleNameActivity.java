/*
 * Lets the user rename a sport circle and returns the new name to the caller. initContent reads
 * the circle id and current name from the launching intent and pre-fills the text field. A confirm
 * tap runs submitName, which validates the text and sends an update request carrying only the
 * name. On success the listener returns the name under "name" with RESULT_OK and closes the
 * screen.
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

public class ModifyCircleNameActivity extends AppBaseActivity {

    private Button confirmButton;

    private EditText nameEdit;

    private String circleId;

    private String circleName;

    /**
     * Last submitted text, read by requestListener on success, so submitName must assign it before
     * the request executes.
     */
    String newName = "";

    private IHttpRequestEvents requestListener = new IHttpRequestEvents()
    {
        @Override
        public final void onSuccess(HttpRequest request)
        {
            // The caller gets back exactly the text that passed validation, not a value from the
            // server response.
            Intent intent = new Intent();
            intent.putExtra("name", newName);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public final void onFailure(HttpRequest request, BaseException exception)
        {

        }
    };

    @Override
    protected final void initContent(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_modify_circle_name);

        Intent intent = getIntent();
        // The circle id is passed through unchanged to the update request; nothing here checks it
        // for null.
        circleId = intent.getStringExtra("circleId");
        circleName = intent.getStringExtra("name");

        initViews();
    }

    private void initViews()
    {
        navigationBar.setTitle("修改圈名");

        confirmButton = (Button)findViewById(R.id.confirm_button);
        nameEdit = (EditText)findViewById(R.id.circle_name_edit);

        confirmButton.setOnClickListener(this);

        // A null or empty incoming name leaves the field blank instead of filling it.
        if (StringUtil.isNotEmpty(circleName)) {
            nameEdit.setText(circleName);
        }
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.confirm_button:
                // Ignoring rapid repeat taps keeps a double tap from sending two update requests.
                if (!ButtonUtil.isRapidDoubleClick()) {
                    submitName();
                }
                break;
        }
    }

    /**
     * 提交修改圈名设置
     */
    private void submitName()
    {
        newName = nameEdit.getText().toString();
        // Checks run in order and stop at the first failure, so an empty name is reported before
        // emoji or length. A 37-character name passes the first two checks and only shows the
        // length toast, and no request is sent.
        if (StringUtil.isEmpty(newName)) {
            ToastUtil.show(this, "请输入圈子名称");
        } else if (CreateCircleActivity.containsEmoji(newName)) {
            ToastUtil.show(this, "圈子名称不能包含表情符");
        } else if (newName.length() > 36) {
            ToastUtil.show(this, "圈子名称最多36个汉字");
        } else {
            // Only the name argument is filled; the other fields are passed as null, presumably so
            // the factory leaves them unchanged.
            BusinessRequest request = CircleRequestFactory.updateSportCircleInfo(this, circleId, null,
                    newName, null, null, null, null, null, null);
            request.setShowProgress(true);
            request.setShowToast(true);
            request.setRequestEvents(requestListener);
            request.execute();
        }
    }


}
