/*
 * Shows one sport circle's details and members and lets the user change its settings, with two
 * modes chosen by whether the loaded details mark the user as admin. initContent reads the circle
 * id and calls requestCircleInfo. A successful reply is parsed into circleInfo and posted to the
 * handler as message 10, which fills the screen, sets the activity result and starts loadMembers.
 * The member reply replaces memberList and posts message 15, which fills the head grid. Switch
 * changes, edit screens opened from onClick and their results in onActivityResult all send update
 * requests, and several of them reload the details afterwards.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeutils.ButtonUtil;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.adapter.HeadGridAdapter;
import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.cardwatch.bean.CircleMemberBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.view.swichview.SwitchView;
import com.fenvetix.ui.component.LineShape;
import com.fenvetix.ui.component.NavigationBar.NavigationBarItem;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.gridview.LineGridViewExtend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ManagerCircleActivity extends AppBaseActivity {
    LinearLayout errorLayout;
    LinearLayout contentLayout;
    LineGridViewExtend gridMembers;
    RelativeLayout layoutMoreMembers;
    HeadGridAdapter headAdapter;
    TextView tvCircleId;
    /**
     * Null until the first successful details request; most click paths and the message-10
     * rendering check it first.
     */
    CircleListBean circleInfo;
    /**
     * Taken from the launching intent in initContent and sent with every request, so it must be
     * set before refreshCircleInfo runs.
     */
    String circleId;
    /**
     * Derived only in message 10 from circleInfo.isAdmin equal to "1"; it stays false while no
     * details have loaded.
     */
    boolean isAdmin = false;
    /**
     * Replaced, not refilled, by each successful member load, so the adapter may hold an older
     * list until setData or a new adapter is given the new one.
     */
    ArrayList memberList = new ArrayList();
    /**
     * Mirrors the server top state: set from getTopState() == 1 in message 10 and set again by the
     * notify switch before its request is sent.
     */
    boolean notifyEnabled = false;
    LineShape lineApply;
    TextView tvCoverLabel;
    TextView tvManagerTag;
    TextView tvStepTarget;
    SwitchView switchPublic, switchVerify, switchNotify;

    private LinearLayout layoutStep;
    RelativeLayout layoutApply;
    private RelativeLayout layoutMessage, layoutCover;
    private LinearLayout layoutName, layoutIntroduce;
    private ImageView ivArrowApply, ivArrowMessage;
    TextView tvVerifyState, tvPublicState;
    TextView tvName, tvBadge, tvIntroduce;
    ImageView ivArrowIntro, ivArrowCover, ivEditArrow;
    Button btnDissolve;

    /**
     * Runs on the thread that created the activity, so the network callbacks post to it instead of
     * touching views directly: 10 means details loaded and 15 means members loaded.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    contentLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.INVISIBLE);
                    // When circleInfo is null the view updates are skipped, but members are still
                    // loaded and the result intent is still set.
                    if (circleInfo != null) {
                        // Only the string "1" means admin; null or any other value gives the
                        // member view.
                        isAdmin = "1".equals(circleInfo.isAdmin);
                        tvCircleId.setText(circleInfo.getCircleId());
                        tvName.setText(circleInfo.getCircleName());
                        tvIntroduce.setText(circleInfo.getIntroduction());
                        if ("1".equals(circleInfo.hasCircleMsg)) {
                            tvBadge.setVisibility(View.VISIBLE);
                        } else {
                            tvBadge.setVisibility(View.GONE);
                        }
                        // A target state of 1 shows the step number, for example 8000; any other
                        // state shows the not-enabled label.
                        if (circleInfo.getTargetStepState() == 1)
                            tvStepTarget.setText(circleInfo.getTargetStepNum()+"");
                        else
                            tvStepTarget.setText("未开启");

                        notifyEnabled = circleInfo.getTopState()==1;
                        if (notifyEnabled) {
                            switchNotify.setOpened(true);
                        } else {
                            switchNotify.setOpened(false);
                        }

                        // Admins get live switches and edit arrows; members get read-only state
                        // labels in place of the switches, and the apply row is hidden.
                        if (isAdmin) {
                            navigationBar.setTitle("管理圈");
                            ivArrowCover.setVisibility(View.VISIBLE);
                            ivArrowIntro.setVisibility(View.VISIBLE);
                            switchPublic.setVisibility(View.VISIBLE);
                            switchVerify.setVisibility(View.VISIBLE);
                            tvPublicState.setVisibility(View.INVISIBLE);
                            tvVerifyState.setVisibility(View.INVISIBLE);
                            layoutApply.setVisibility(View.VISIBLE);
                            // Audit state "0" turns switchPublic on and keeps the apply row; any
                            // other value turns it off and hides both the apply row and its
                            // divider.
                            if ("0".equals(circleInfo.getAuditState())) {
                                switchPublic.setOpened(true);
                            } else {
                                switchPublic.setOpened(false);
                                layoutApply.setVisibility(View.GONE);
                                lineApply.setVisibility(View.INVISIBLE);
                            }
                            // Public state "0" turns switchVerify on; the switches are driven by
                            // the opposite-looking fields, so keep this pairing in line with
                            // updateCircleOption.
                            if ("0".equals(circleInfo.getPublicState())) {
                                switchVerify.setOpened(true);
                            } else {
                                switchVerify.setOpened(false);
                            }
                            btnDissolve.setText("解散该圈");
                            btnDissolve.setTextColor(getResources().getColor(R.color.status_icon_text_red));

                            // The manager tag appears only when hasApplyMsg is "1"; the same flag
                            // makes updateCircleOption ask for confirmation before turning
                            // switchPublic off.
                            if ("1".equals(circleInfo.hasApplyMsg)) {
                                tvManagerTag.setVisibility(View.VISIBLE);
                            } else {
                                tvManagerTag.setVisibility(View.GONE);
                            }
                            ivEditArrow.setVisibility(View.VISIBLE);
                        } else {
                            navigationBar.setTitle("圈信息");
                            tvCoverLabel.setText("圈封面");
                            ivArrowCover.setVisibility(View.GONE);
                            ivArrowIntro.setVisibility(View.GONE);
                            switchPublic.setVisibility(View.GONE);
                            switchVerify.setVisibility(View.GONE);
                            tvPublicState.setVisibility(View.VISIBLE);
                            tvVerifyState.setVisibility(View.VISIBLE);
                            layoutApply.setVisibility(View.GONE);
                            lineApply.setVisibility(View.INVISIBLE);

                            // Same "0" tests as the admin branch, written as text labels for a
                            // member who cannot change them.
                            if ("0".equals(circleInfo.getAuditState())) {
                                tvPublicState.setText("已开启");
                            } else {
                                tvPublicState.setText("关闭");
                            }

                            if ("0".equals(circleInfo.getPublicState())) {
                                tvVerifyState.setText("已开启");
                            } else {
                                tvVerifyState.setText("关闭");
                            }

                            btnDissolve.setText("删除并退出");
                            btnDissolve.setTextColor(getResources().getColor(R.color.status_icon_text_red));
                            ivEditArrow.setVisibility(View.GONE);
                        }
                    }
                    //同时加载圈子成员
                    loadMembers();
                    // The result is set again on each details load, so the caller receives the
                    // latest circleInfo, which may be null, when this screen closes.
                    Intent intent = new Intent();
                    intent.putExtra("circle", circleInfo);
                    ManagerCircleActivity.this.setResult(RESULT_OK, intent);
                    break;
                // Sent only when the member list is non-empty, so an empty reply leaves the grid
                // showing the previous heads.
                case 15://成员加载成功
                    ArrayList leaders = new ArrayList();
                    layoutMoreMembers.setVisibility(View.GONE);
                    if (isAdmin) {
                        // Admins see at most 43 heads and members at most 44; for example 50
                        // members with an admin gives the first 43 in the grid and shows the
                        // more-members row.
                        if (memberList.size() > 43) {
                            for (int i = 0; i < 43; i++) {
                                leaders.add(memberList.get(i));
                            }
                            layoutMoreMembers.setVisibility(View.VISIBLE);
                        } else {
                            for (int i = 0; i < memberList.size(); i++) {
                                leaders.add(memberList.get(i));
                            }
                        }
                    } else {
                        if (memberList.size() > 44) {
                            for (int i = 0; i < 44; i++) {
                                leaders.add(memberList.get(i));
                            }
                            layoutMoreMembers.setVisibility(View.VISIBLE);
                        } else {
                            for (int i = 0; i < memberList.size(); i++) {
                                leaders.add(memberList.get(i));
                            }
                        }
                    }
                    // The adapter is built once and then updated through setData; onActivityResult
                    // clears it for code 14 so the next load builds a fresh one.
                    if (headAdapter == null) {
                        headAdapter = new HeadGridAdapter(ManagerCircleActivity.this, leaders, isAdmin, circleId, memberList);
                        gridMembers.setAdapter(headAdapter);
                    } else {
                        headAdapter.setData(leaders, isAdmin, memberList);
                    }
                    break;
            }
        }
    };
    /**
     * Shared by every details request, so each refresh goes through the same parse and message 10.
     */
    private IHttpRequestEvents circleInfoListener = new IHttpRequestEvents() {

        @Override
        public final void onSuccess(HttpRequest httpRequest) {
            // The reply data is cast straight to a JSONObject and handed to CircleListBean.parse
            // before the UI thread is notified.
            JSONObject body = ((JSONObject) httpRequest.getResponse().getData());
            circleInfo = CircleListBean.parse(body);
            handler.sendEmptyMessage(10);
        }

        @Override
        public final void onFailure(HttpRequest httpRequest, BaseException e) {
            contentLayout.setVisibility(View.INVISIBLE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_manager_circle_layout);
        circleId = getIntent().getStringExtra("circleId");
        initViews();
        refreshCircleInfo();
    }

    private void initViews() {
        errorLayout = (LinearLayout) findViewById(R.id.layout_error);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        gridMembers = (LineGridViewExtend) findViewById(R.id.grid_member);
        layoutCover = (RelativeLayout) findViewById(R.id.layout_cover);
        layoutMoreMembers = (RelativeLayout) findViewById(R.id.layout_more_member);
        layoutName = (LinearLayout) findViewById(R.id.layout_name);
        layoutIntroduce = (LinearLayout) findViewById(R.id.layout_introduce);
        layoutStep = (LinearLayout) findViewById(R.id.layout_step_target);
        layoutApply = (RelativeLayout) findViewById(R.id.layout_apply);
        layoutMessage = (RelativeLayout) findViewById(R.id.layout_message);
        tvCircleId = (TextView) findViewById(R.id.tv_circleId);
        lineApply = (LineShape) findViewById(R.id.line_apply);
        tvName = (TextView) findViewById(R.id.tv_circle_name);
        ivArrowIntro = (ImageView) findViewById(R.id.iv_arrow_intro);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
        ivArrowCover = (ImageView) findViewById(R.id.iv_arrow_cover);
        tvVerifyState = (TextView) findViewById(R.id.tv_verify_state);
        tvPublicState = (TextView) findViewById(R.id.tv_public_state);
        tvBadge = (TextView) findViewById(R.id.tv_badge);
        tvManagerTag = (TextView) findViewById(R.id.tv_manager_tag);
        tvStepTarget = (TextView) findViewById(R.id.tv_step_state);
        tvCoverLabel = (TextView) findViewById(R.id.tv_cover_label);
        switchVerify = (SwitchView) findViewById(R.id.switch_verify);
        switchPublic = (SwitchView) findViewById(R.id.switch_public);
        switchNotify = (SwitchView) findViewById(R.id.switch_notify);
        ivArrowApply = (ImageView) findViewById(R.id.iv_arrow_apply);
        ivArrowMessage = (ImageView) findViewById(R.id.iv_arrow_message);
        ivEditArrow = (ImageView) findViewById(R.id.iv_edit_cover);
        btnDissolve = (Button) findViewById(R.id.btn_dissolve_circle);

        // Each of these views is routed to onClick, which picks the action by view id.
        layoutCover.setOnClickListener(this);
        layoutName.setOnClickListener(this);
        layoutIntroduce.setOnClickListener(this);
        layoutApply.setOnClickListener(this);
        layoutMessage.setOnClickListener(this);
        btnDissolve.setOnClickListener(this);
        layoutMoreMembers.setOnClickListener(this);
        layoutStep.setOnClickListener(this);

        initSwitchListeners();
    }

    /**
     * The verify and public switches are moved at once and then confirmed again when the request
     * succeeds, while the notify switch moves only when its request succeeds.
     */
    private void initSwitchListeners() {
        switchVerify.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public final void toggleToOn(SwitchView view) {
                // Options 1 and 2 belong to switchVerify and 3 and 4 to switchPublic; the numbers
                // are decoded only in updateCircleOption.
                switchVerify.toggleSwitch(true);
                updateCircleOption(1);
            }

            @Override
            public final void toggleToOff(SwitchView view) {
                switchVerify.toggleSwitch(false);
                updateCircleOption(2);
            }
        });
        switchPublic.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public final void toggleToOn(SwitchView view) {
                switchPublic.toggleSwitch(true);
                updateCircleOption(3);
            }

            @Override
            public final void toggleToOff(SwitchView view) {
                switchPublic.toggleSwitch(false);
                updateCircleOption(4);
            }
        });
        switchNotify.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                // The flag is updated before the request is sent, so it already holds the new
                // value while the request is in flight.
                notifyEnabled = true;
                saveCircleSetting(true);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                notifyEnabled = false;
                saveCircleSetting(false);
            }
        });
    }

    private void saveCircleSetting(final boolean enabled) {
        // The boolean is sent as "1" for on and "0" for off, matching the getTopState() == 1 test
        // in message 10.
        BusinessRequest request = CircleRequestFactory.updateUserSportCircleTopState(this, circleId, enabled ? "1" : "0");
        request.setShowToast(true);
        request.setShowProgress(true);
        request.setRequestEvents(new IHttpRequestEvents() {

            @Override
            public void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                // The switch takes the requested position only here, after the server accepts the
                // change.
                if (enabled) {
                    switchNotify.toggleSwitch(true);

                } else {
                    switchNotify.toggleSwitch(false);
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseException exception) {
                super.onFailure(httpRequest, exception);
            }

        });
        request.execute();
    }

    /**
     * @param option 1、2 对应 switchVerify 的开、关；3、4 对应 switchPublic 的开、关
     */
    private void updateCircleOption(final int option) {
        // Options 1 and 2 set the seventh update argument, "0" for on and "1" for off; the other
        // slots are null.
        if (option < 3) {
            BusinessRequest request = CircleRequestFactory.updateSportCircleInfo(this, circleId, null, null, null, null,
                    option == 1 ? "0" : "1", null, null, null);
            request.setShowToast(true);
            request.setShowProgress(true);
            request.setRequestEvents(new IHttpRequestEvents() {

                @Override
                public void onSuccess(HttpRequest httpRequest) {
                    super.onSuccess(httpRequest);
                    // Success confirms the switch position that toggleToOn or toggleToOff already
                    // set.
                    if (option == 1) {
                        switchVerify.toggleSwitch(true);
                    } else {
                        switchVerify.toggleSwitch(false);
                    }
                }

                @Override
                public void onFailure(HttpRequest httpRequest, BaseException exception) {
                    super.onFailure(httpRequest, exception);
                }

            });
            request.execute();
        } else if (option == 4 && circleInfo != null && "1".equals(circleInfo.hasApplyMsg)) {
            AlertDialog alertDialog = new AlertDialog();
            alertDialog.setTopMessage("提示");
            alertDialog.setMiddleMessage("还有未处理的申请呦~,点击确认未处理的申请会按同意处理！");
            alertDialog.setButtonTexts(new String[]{"确认", "取消"});
            alertDialog.setButtonColors(0, R.color.status_icon_text_blue);
            alertDialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
                @Override
                public final void onButtonClick(AlertDialog alertDialog, View view, int selectIndex) {
                    // Index 0 is the confirm button; inside this branch option is always 4, so the
                    // request sends "1" and success hides the apply row.
                    if (selectIndex == 0) {
                        BusinessRequest request = CircleRequestFactory.updateSportCircleInfo(ManagerCircleActivity.this, circleId,
                                null, null, null, option == 3 ? "0" : "1", null, null, null, null);
                        request.setShowToast(true);
                        request.setShowProgress(true);
                        request.setRequestEvents(new IHttpRequestEvents() {

                            @Override
                            public void onSuccess(HttpRequest httpRequest) {
                                super.onSuccess(httpRequest);
                                // A refresh is started before the local changes, and its message
                                // 10 later redraws the whole screen from the server state.
                                refreshCircleInfo();
                                if (option == 3) {
                                    switchPublic.toggleSwitch(true);
                                    layoutApply.setVisibility(View.VISIBLE);
                                    lineApply.setVisibility(View.VISIBLE);
                                } else {
                                    layoutApply.setVisibility(View.GONE);
                                    lineApply.setVisibility(View.GONE);
                                    switchPublic.toggleSwitch(false);
                                }
                            }

                            @Override
                            public void onFailure(HttpRequest httpRequest, BaseException exception) {
                                super.onFailure(httpRequest, exception);
                            }

                        });
                        request.execute();
                    } else {
                        // Cancel puts the switch back where it was, which for option 4 means on.
                        if (option == 3) {
                            switchPublic.toggleSwitch(false);
                        } else {
                            switchPublic.toggleSwitch(true);
                        }
                    }
                }
            });
            // The dialog needs a fragment manager, taken from the activity's context.
            alertDialog.showDialog(((FragmentActivity) context).getSupportFragmentManager());
        } else {
            // Reached for option 3, or for option 4 with no pending applications; the fourth
            // argument gets "0" for on and "1" for off.
            BusinessRequest request = CircleRequestFactory.updateSportCircleInfo(this, circleId,
                    null, null, null, option == 3 ? "0" : "1", null, null, null, null);
            request.setShowToast(true);
            request.setShowProgress(true);
            request.setRequestEvents(new IHttpRequestEvents() {

                @Override
                public void onSuccess(HttpRequest httpRequest) {
                    super.onSuccess(httpRequest);
                    // Only turning it on reloads the details, so the apply row and its badge
                    // reflect the server after the change.
                    if (option == 3) {
                        switchPublic.toggleSwitch(true);
                        layoutApply.setVisibility(View.VISIBLE);
                        lineApply.setVisibility(View.VISIBLE);
                        refreshCircleInfo();
                    } else {
                        layoutApply.setVisibility(View.GONE);
                        lineApply.setVisibility(View.GONE);
                        switchPublic.toggleSwitch(false);
                    }
                }

                @Override
                public void onFailure(HttpRequest httpRequest, BaseException exception) {
                    super.onFailure(httpRequest, exception);
                }

            });
            request.execute();

        }
    }

    /**
     * Shared entry point used after edits and setting changes; it just reissues the details
     * request.
     */
    final void refreshCircleInfo() {
        requestCircleInfo();
    }

    final void loadMembers() {
        // Members are requested with the fixed arguments "0" and "45"; the grid caps of 43 and 44
        // are applied later in message 15.
        BusinessRequest request = CircleRequestFactory.queryCircleMembers(this, circleId, "0", "45");
        request.setShowToast(true);
        request.setShowProgress(true);
        request.setRequestEvents(new IHttpRequestEvents() {

            @Override
            public void onSuccess(HttpRequest request) {
                JSONObject body = ((JSONObject) request.getResponse().getData());
                // A missing "MemberList" yields a null array, which is passed on to parseList as
                // is.
                JSONArray array = body.optJSONArray("MemberList");
                // The old list is cleared before being replaced, which also empties the list an
                // existing adapter still holds.
                if (memberList != null) {
                    memberList.clear();
                }
                memberList = CircleMemberBean.parseList(array);
                // Message 15 is posted only for a non-null, non-empty list; no failure handler is
                // set here.
                if (memberList != null && memberList.size() > 0) {
                    handler.sendEmptyMessage(15);
                }
            }
        });
        request.execute();
    }

    @Override
    public final void onNavItemClick(NavigationBarItem item) {
        super.onNavItemClick(item);
        NavigationBarItem action = NavigationBarItem.action;
    }

    /**
     * Every branch skips rapid double clicks, and all but the dissolve button also wait for
     * circleInfo; edit actions also require isAdmin.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // One intent is built up front and filled by whichever branch runs.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_dissolve_circle:
                if (!ButtonUtil.isRapidDoubleClick()) {
                    showExitDialog();
                }
                break;
            case R.id.layout_cover:
                if (!ButtonUtil.isRapidDoubleClick() && circleInfo != null) {
                    intent.putExtra("circleId", circleId);
                    intent.putExtra("isAdmin", isAdmin);
                    // Most cases read circleInfo, so they do nothing until the details have
                    // loaded.
                    intent.putExtra("path", circleInfo.coverImgPath);
                    // Request code 14 is shared by the cover, message and apply screens; its
                    // result clears the adapter and reloads everything.
                    BusinessLauncher.getInstance().launchForResult("modifyCircleCover", intent, 14);
                }
                break;
            case R.id.layout_message:
                if (!ButtonUtil.isRapidDoubleClick() && circleInfo != null) {
                    intent.putExtra("circleId", circleInfo.circleId);
                    BusinessLauncher.getInstance().launchForResult("circleMessage",intent,14);
                }
                break;
            case R.id.layout_apply:
                // The apply row is hidden for members, but isAdmin is checked again in case the
                // click still reaches here.
                if (!ButtonUtil.isRapidDoubleClick() && isAdmin && circleInfo != null) {
                    intent.putExtra("circleId", circleInfo.circleId);
                    BusinessLauncher.getInstance().launchForResult("circleApply",intent,14);
                }
                break;
            case R.id.layout_introduce:
                if (!ButtonUtil.isRapidDoubleClick() && isAdmin && circleInfo != null) {
                    intent.putExtra("circleId", circleId);
                    intent.putExtra("introduce", circleInfo.getIntroduction());
                    // Code 12 returns the new introduction text, which onActivityResult shows
                    // without reloading.
                    BusinessLauncher.getInstance().launchForResult("modifyCircleIntroduce", intent, 12);
                }
                break;
            case R.id.layout_name:
                if (!ButtonUtil.isRapidDoubleClick() && isAdmin && circleInfo != null) {
                    intent.putExtra("circleId", circleId);
                    intent.putExtra("name", circleInfo.getCircleName());
                    // Code 11 makes onActivityResult reload the details to show the new name.
                    BusinessLauncher.getInstance().launchForResult("modifyCircleName", intent, 11);
                }
                break;
            case R.id.layout_step_target:
                if (!ButtonUtil.isRapidDoubleClick() && isAdmin && circleInfo != null) {
                    // The step screen gets the literal "create" as its circleId plus the current
                    // state and number, and returns code 16.
                    intent.putExtra("circleId", "create");
                    intent.putExtra("targetStepState",circleInfo.getTargetStepState());
                    intent.putExtra("targetStepNum",circleInfo.getTargetStepNum());
                    BusinessLauncher.getInstance().launchForResult("sportStep", intent, 16);
                }
                break;

            case R.id.layout_more_member:
                if (!ButtonUtil.isRapidDoubleClick() && circleInfo != null) {
                    intent.putExtra("circleId", circleInfo.circleId);
                    // Launched without a result, so returning from the full member list does not
                    // refresh this screen.
                    BusinessLauncher.getInstance().launch("inCircleMember",intent);
                }
                break;
        }
    }

    /**
     * Admins dissolve the circle through updateSportCircleInfo, others leave through
     * quitSportCircle; both need confirmation and both leave through goBack on success.
     */
    private void showExitDialog() {
        if (isAdmin) {
            AlertDialog alertDialog = new AlertDialog();
            alertDialog.setTopMessage("提示");
            alertDialog.setMiddleMessage("确认解散圈子吗？");
            alertDialog.setButtonTexts(new String[]{"确认", "取消"});
            alertDialog.setButtonColors(0, R.color.status_icon_text_blue);
            alertDialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
                @Override
                public final void onButtonClick(AlertDialog alertDialog, View view, int selectIndex) {
                    if (selectIndex == 0) {
                        // Dissolving is an info update with "1" in the eighth slot and every other
                        // slot null.
                        BusinessRequest request = CircleRequestFactory.updateSportCircleInfo(ManagerCircleActivity.this, circleId,
                                null, null, null, null, null, "1", null, null);// 解散圈子
                        request.setShowToast(true);
                        request.setShowProgress(true);
                        request.setRequestEvents(new IHttpRequestEvents() {

                            @Override
                            public void onSuccess(HttpRequest httpRequest) {
                                super.onSuccess(httpRequest);
                                // On success the launcher goes back with 2, skipping this screen
                                // as well.
                                BusinessLauncher.getInstance().goBack(2);
                            }

                            @Override
                            public void onFailure(HttpRequest httpRequest, BaseException exception) {
                                super.onFailure(httpRequest, exception);
                            }

                        });
                        request.execute();
                    }
                }
            });
            alertDialog.showDialog(ManagerCircleActivity.this.getSupportFragmentManager());
        } else {
            AlertDialog alertDialog = new AlertDialog();
            alertDialog.setTopMessage("提示");
            alertDialog.setMiddleMessage("确认退出圈子吗？");
            alertDialog.setButtonTexts(new String[]{"确认", "取消"});
            alertDialog.setButtonColors(0, R.color.status_icon_text_blue);
            alertDialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
                @Override
                public final void onButtonClick(AlertDialog alertDialog, View view, int selectIndex) {
                    if (selectIndex == 0) {
                        // Members leave through a dedicated quit request that takes only the
                        // circle id.
                        BusinessRequest request = CircleRequestFactory.quitSportCircle(ManagerCircleActivity.this, circleId);// 退出圈子
                        request.setShowToast(true);
                        request.setShowProgress(true);
                        request.setRequestEvents(new IHttpRequestEvents() {

                            @Override
                            public void onSuccess(HttpRequest httpRequest) {
                                super.onSuccess(httpRequest);
                                BusinessLauncher.getInstance().goBack(2);
                            }

                            @Override
                            public void onFailure(HttpRequest httpRequest, BaseException exception) {
                                super.onFailure(httpRequest, exception);
                            }

                        });
                        request.execute();
                    }
                }
            });
            alertDialog.showDialog(ManagerCircleActivity.this.getSupportFragmentManager());
        }
    }

    /**
     * Attaches the shared circleInfoListener, so every call ends in message 10 or the error
     * layout.
     */
    private void requestCircleInfo() {
        BusinessRequest request = CircleRequestFactory.getSportCircleInfo(this, circleId);
        request.setShowToast(true);
        request.setShowProgress(true);
        request.setRequestEvents(circleInfoListener);
        request.execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK
                && requestCode != 13) {
            if (requestCode == 11) {
                refreshCircleInfo();
            } else if (requestCode == 12) {
                // An empty or missing introduction leaves the current text in place.
                String intro = data.getStringExtra("introduce");
                if (StringUtil.isNotEmpty(intro)) {
                    tvIntroduce.setText(intro);
                }
            } else if (requestCode == 14) {
                // Dropping the adapter makes the next message 15 create a new HeadGridAdapter
                // instead of calling setData.
                headAdapter = null;
                refreshCircleInfo();
            }else if(requestCode==16){
                // Missing extras default to 5000 steps with state 1, and both are sent to the
                // server as strings.
                final int step = data.getIntExtra("step",5000);
                final int state = data.getIntExtra("state",1);
                BusinessRequest request = CircleRequestFactory.updateSportCircleInfo(ManagerCircleActivity.this, circleId,
                        null, null, null, null,
                        null, null, String.valueOf(step), String.valueOf(state));
                request.setShowToast(true);
                request.setShowProgress(true);
                request.setRequestEvents(new IHttpRequestEvents() {

                    @Override
                    public void onSuccess(HttpRequest httpRequest) {
                        super.onSuccess(httpRequest);
                        // State 1 shows the number; any other state shows the not-enabled label,
                        // as message 10 does.
                        if(state==1){
                            tvStepTarget.setText(step+"");
                        }else{
                            tvStepTarget.setText("未开启");
                        }
                        // circleInfo is updated locally without a reload; this path starts only
                        // from a click that required a non-null circleInfo.
                        circleInfo.setTargetStepNum(step);
                        circleInfo.setTargetStepState(state);
                    }

                    @Override
                    public void onFailure(HttpRequest httpRequest, BaseException exception) {
                        super.onFailure(httpRequest, exception);
                    }

                });
                request.execute();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
