/*
 * Shows a circle's cover image and lets admins pick a new picture and upload it. initContent reads
 * the circle id, the current cover path and the admin flag; bindCover sets the title and hides the
 * submit controls for non-admins. Tapping the cover starts GetPhotoNative, whose result arrives in
 * onActivityResult and is kept in selectedPath and previewed. Submit sends that path as the cover
 * update and closes with RESULT_OK once the server accepts it.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeutils.ButtonUtil;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.GetPhotoNative;
import com.fenvetix.platform.http.BusinessRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class ModifyCircleCoverActivity extends AppBaseActivity {

    private GetPhotoNative photoPicker;

    private ImageView coverView;
    private Button submitButton;
    private String circleId;
    private String path;
    /**
     * Counter turned into the key for each picker session, so each session gets a new key: "0",
     * then "1", and so on.
     */
    private int requestSeq = 0;
    /**
     * Empty until a picture is picked; submitCover refuses to send while it stays empty.
     */
    private String selectedPath = "";
    private TextView tipView;
    private boolean isAdmin = false;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_cover);
        Intent intent = getIntent();
        circleId = intent.getStringExtra("circleId");
        path = intent.getStringExtra("path");
        isAdmin = intent.getBooleanExtra("isAdmin",false);
        initViews();
        bindCover();
    }

    private void initViews() {
        coverView = (ImageView) findViewById(R.id.cover_view);
        submitButton = (Button) findViewById(R.id.submit_button);
        tipView = (TextView) findViewById(R.id.create_circle_tip);
        submitButton.setOnClickListener(this);
        coverView.setOnClickListener(this);
    }

    private void bindCover() {
        if(isAdmin) {
            navigationBar.setTitle("修改封面");
        } else {
            navigationBar.setTitle("圈封面");
            submitButton.setVisibility(View.INVISIBLE);
            tipView.setVisibility(View.INVISIBLE);
        }
        // The existing cover is loaded from the path passed in, before any new pick.
        Picasso.with(this).load(path).into(coverView);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch(view.getId()) {
            case R.id.cover_view:
                // For non-admins a tap on the cover does nothing; rapid double taps are ignored
                // for both actions.
                if(isAdmin && !ButtonUtil.isRapidDoubleClick()) {
                    openPhotoPicker();
                }
                break;
            case R.id.submit_button:
                if (!ButtonUtil.isRapidDoubleClick()){
                    submitCover();
                }
                break;
        }
    }

    private void openPhotoPicker() {
        String seqKey = "" + requestSeq;
        requestSeq++;
        // Each session builds a fresh picker with 760 by 750, ratio 1.0 and the next sequence key;
        // onActivityResult only handles results once this field is set.
        photoPicker = new GetPhotoNative(760, 750, 1.0F,seqKey);
        photoPicker.start(this);
    }

    private void submitCover() {
        if(StringUtil.isEmpty(selectedPath)) {
            ToastUtil.show(this,"请修改图片");
        } else {
            // Only the cover argument is filled; every other field of the update is passed as
            // null.
            BusinessRequest request = CircleRequestFactory.updateSportCircleInfo(this,circleId,selectedPath,null,null,null,null,null,null,null);
            request.setShowToast(true);
            request.setShowProgress(true);
            request.setRequestEvents(requestListener);
            request.execute();
        }
    }
    private IHttpRequestEvents requestListener = new IHttpRequestEvents() {

        @Override
        public final void onSuccess(HttpRequest httpReq) {
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public final void onFailure(HttpRequest httpReq, BaseException e) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (photoPicker != null) {
            // The picker processes every result before the request code is checked; only code 3 is
            // read for a path, and a missing or empty map means the pick failed and the previous
            // selection stays.
            HashMap map = photoPicker.handleResult(this, requestCode, resultCode, data);
            if (requestCode == 3) {
                if (map != null && map.size() > 0) {
                    selectedPath = (String)map.get("path");
                    coverView.setImageURI(Uri.parse(selectedPath));
                    new StringBuilder("=====path====").append(selectedPath);
                    LogUtil.log();
                } else {
                    ToastUtil.show(this,"获取图片失败");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
