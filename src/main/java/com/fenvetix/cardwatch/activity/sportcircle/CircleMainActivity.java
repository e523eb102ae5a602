/*
 * Shows one sport circle's home page, identified by the "circleId" intent extra, and lets the user
 * join it, open member profiles or report it. initContent binds the views and calls refresh, which
 * sends the home-info request. On success the listener parses the JSON into circle and posts
 * message 1 to handler, which fills the views from circle. The circle, the admin bean, up to three
 * member beans and joinState are fields shared by the handler, the click handlers and the dialogs,
 * so they hold whatever the last successful load set. Joining runs its own request, then reloads
 * the page and shows a result dialog chosen by the returned State.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.cardwatch.bean.CircleMemberBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.dialog.AlertDialog;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;

public class CircleMainActivity extends AppBaseActivity {
    private String circleId;
    Context context;

    LinearLayout errorLayout;
    LinearLayout contentLayout;

    LinearLayout joinLayout;
    RelativeLayout firstMemberLayout;
    RelativeLayout secondMemberLayout;
    RelativeLayout thirdMemberLayout;

    ImageView logoImage;
    ImageView joinIcon;
    CircleImageView topAvatar;
    CircleImageView firstAvatar;
    CircleImageView secondAvatar;
    CircleImageView thirdAvatar;

    TextView nameText;
    TextView createTimeText;
    TextView joinStatusText;
    TextView statusLabel;
    TextView memberCountText;
    TextView signatureText;

    TextView topNameText;
    TextView rankText;

    TextView firstNameText;
    TextView secondNameText;
    TextView thirdNameText;

    /**
     * Null until a home-info request succeeds. The handler shows the error layout while it is
     * null, and the report sheet does nothing but close.
     */
    CircleListBean circle = null;
    CircleMemberBean topMember = null;
    CircleMemberBean firstMember;
    CircleMemberBean secondMember;
    CircleMemberBean thirdMember;
    /**
     * Apply state from the last load. Only 0 lets a tap on the join row send a join request, and 1
     * and 2 select the pending and joined styles. It starts at 0, so a tap before the first load
     * finishes still starts a join.
     */
    int joinState = 0;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.circle_main);
        // Taken as is from the intent and passed unchanged to both the home-info and the join
        // request.
        circleId = getIntent().getStringExtra("circleId");
        context = this;
        // The base navigation bar is hidden; the close icon's listener finishes the activity
        // instead.
        navigationBar.setVisibility(View.GONE);
        initViews();
        // Called after initViews because the success path writes into the views bound there.
        refresh();

    }

    private void initViews() {
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        contentLayout = (LinearLayout) findViewById(R.id.circle_main_layout);

        joinLayout = (LinearLayout) findViewById(R.id.member_join_layout);

        thirdMemberLayout = (RelativeLayout) findViewById(R.id.layout_member_3);
        secondMemberLayout = (RelativeLayout) findViewById(R.id.layout_member_2);
        firstMemberLayout = (RelativeLayout) findViewById(R.id.layout_member_1);

        logoImage = (ImageView) findViewById(R.id.member_logo);
        joinIcon = (ImageView) findViewById(R.id.member_join_status_icon);

        topAvatar = (CircleImageView) findViewById(R.id.member_top_img_avatar);
        firstAvatar = (CircleImageView) findViewById(R.id.member_img_avatar_1);
        secondAvatar = (CircleImageView) findViewById(R.id.member_img_avatar_2);
        thirdAvatar = (CircleImageView) findViewById(R.id.member_img_avatar_3);

        nameText = (TextView) findViewById(R.id.member_name);
        createTimeText = (TextView) findViewById(R.id.member_create_time);
        joinStatusText = (TextView) findViewById(R.id.member_join_status);
        statusLabel = (TextView) findViewById(R.id.member_status);
        memberCountText = (TextView) findViewById(R.id.member_count);
        signatureText = (TextView) findViewById(R.id.member_signature);

        topNameText = (TextView) findViewById(R.id.member_top_name);
        rankText = (TextView) findViewById(R.id.member_rank);

        firstNameText = (TextView) findViewById(R.id.member_username_1);
        secondNameText = (TextView) findViewById(R.id.member_username_2);
        thirdNameText = (TextView) findViewById(R.id.member_username_3);

        ImageView closeButton = (ImageView) findViewById(R.id.close_icon);
        ImageView reportButton = (ImageView) findViewById(R.id.report_icon);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // These views route to this activity's onClick, which dispatches on the view id. The close
        // icon has its own listener above.
        joinLayout.setOnClickListener(this);
        firstMemberLayout.setOnClickListener(this);
        secondMemberLayout.setOnClickListener(this);
        thirdMemberLayout.setOnClickListener(this);
        topAvatar.setOnClickListener(this);
        reportButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.member_join_layout:
                // Taps are ignored while the join is pending (1) or done (2).
                if (joinState == 0) {
                    joinCircle();
                }
                break;
            case R.id.member_top_img_avatar:
                // Member fields stay null until the handler fills them, so taps before a load has
                // succeeded do nothing.
                if (topMember != null) {
                    openMemberProfile(topMember);
                }
                break;
            case R.id.layout_member_1:
                if (firstMember != null) {
                    openMemberProfile(firstMember);
                }
                break;
            case R.id.layout_member_2:
                if (secondMember != null) {
                    openMemberProfile(secondMember);
                }
                break;
            case R.id.layout_member_3:
                if (thirdMember != null) {
                    openMemberProfile(thirdMember);
                }
                break;
            case R.id.report_icon:
                showReportDialog();
                break;
            default:
                break;
        }

        // The base class handler is called for every click, after the local handling.
        super.onClick(v);
    }

    /**
     * Opens a member's profile through the launcher route "circlePersonalMain", passing the member
     * id as "userId" and type 2.
     */
    private static void openMemberProfile(CircleMemberBean member) {
        Intent intent = new Intent();
        intent.putExtra("userId", member.getId());
        intent.putExtra("type", 2);
        BusinessLauncher.getInstance().launch("circlePersonalMain", intent);
    }

    /**
     * A Handler built with the no-argument constructor uses the looper of the thread that creates
     * the activity, which is the main thread. So handleMessage updates views on that thread
     * whatever thread the request callback used. Only message 1 is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (circle == null) {
                        contentLayout.setVisibility(View.INVISIBLE);
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        if (circle.getCircleName() != null) {
                            nameText.setText(circle.getCircleName());
                        }
                        if (circle.getCreateTime() != null) {
                            createTimeText.setText("创建时间：" + circle.getCreateTime());
                        }

                        // applyState is parsed as a decimal integer. A value outside 0 to 2 still
                        // becomes joinState, which blocks joining, but no branch below runs, so
                        // the join row keeps its earlier style and the member count is not set.
                        joinState = Integer.parseInt(circle.getApplyState());
                        statusLabel.setVisibility(View.VISIBLE);

                        // States 2 and 1 share the background, the icon and the "#3dc187" text
                        // color and differ only in the label. State 0 uses another background, an
                        // add icon and white text. Each branch sets the count, as the count plus
                        // "人", only when it is non-empty.
                        if (joinState == 2) {
                            joinLayout.setBackgroundResource(R.drawable.selector_main_sport_subtab_top_normal);
                            joinIcon.setImageResource(R.drawable.person_main_join_status_circle_icon);
                            joinStatusText.setText("已加入");
                            if (StringUtil.isNotEmpty(circle.getMemberCount())) {
                                memberCountText.setText(circle.getMemberCount() + "人");
                            }
                            joinStatusText.setTextColor(Color.parseColor("#3dc187"));
                            statusLabel.setTextColor(Color.parseColor("#3dc187"));
                            memberCountText.setTextColor(Color.parseColor("#3dc187"));

                        } else if (joinState == 1) {
                            joinLayout.setBackgroundResource(R.drawable.selector_main_sport_subtab_top_normal);
                            joinIcon.setImageResource(R.drawable.person_main_join_status_circle_icon);
                            joinStatusText.setText("等待审批");
                            if (StringUtil.isNotEmpty(circle.getMemberCount())) {
                                memberCountText.setText(circle.getMemberCount() + "人");
                            }
                            joinStatusText.setTextColor(Color.parseColor("#3dc187"));
                            statusLabel.setTextColor(Color.parseColor("#3dc187"));
                            memberCountText.setTextColor(Color.parseColor("#3dc187"));

                        } else if (joinState == 0) {
                            joinLayout.setBackgroundResource(R.drawable.selector_main_sport_subtab_normal);
                            joinIcon.setImageResource(R.drawable.join_status_label_add_icon);
                            joinStatusText.setText("加入");
                            if (StringUtil.isNotEmpty(circle.getMemberCount())) {
                                memberCountText.setText(circle.getMemberCount() + "人");
                            }
                            joinStatusText.setTextColor(Color.parseColor("#ffffff"));
                            statusLabel.setTextColor(Color.parseColor("#ffffff"));
                            memberCountText.setTextColor(Color.parseColor("#ffffff"));
                        }


                        if (circle.getIntroduction() != null) {
                            signatureText.setText(circle.getIntroduction());
                        }

                        if (circle.getCircleAdminInfo() != null) {
                            // The first admin entry is shown in the top slot with its avatar, name
                            // and rank, and taps on the top avatar open that member.
                            ArrayList topMembers = circle.getCircleAdminInfo();
                            topMember = (CircleMemberBean) topMembers.get(0);
                            if (StringUtil.isNotEmpty(topMember.getAvatar())) {
                                // Picasso loads the image asynchronously, showing the default
                                // image while it loads and if loading fails. An empty avatar URL
                                // skips the call, so the view keeps whatever image it already had.
                                Picasso.with(context).load(topMember.getAvatar()).placeholder(R.drawable.chat_default_img).error(R.drawable.chat_default_img).into(topAvatar);
                            }
                            if (topMember.getName() != null) {
                                topNameText.setText(topMember.getName());
                            }
                            // A null or "0" rank shows the no-rank text. A rank containing "%" has
                            // its commas stripped and is appended, so "12,3%" shows as "123%". Any
                            // other value is wrapped as an ordinal, so "3" shows as "第3名".
                            if (topMember.getRank() != null && !"0".equals(topMember.getRank())) {
                                if (topMember.getRank().contains("%")) {
                                    String topRank = topMember.getRank().replace(",", "");
                                    rankText.setText("风云榜昨日排名" + topRank);
                                } else {
                                    rankText.setText("风云榜昨日排名第" + topMember.getRank() + "名");
                                }
                            } else {
                                rankText.setText("风云榜昨日无排名");
                            }
                        }

                        // The cover image is loaded into the logo view, with the circle default
                        // logo shown as the placeholder and on error.
                        if (circle.getCoverImgPath() != null) {

                            Picasso.with(context).load(circle.getCoverImgPath()).placeholder(R.drawable.circle_default_logo).error(R.drawable.circle_default_logo).into(logoImage);
                        }

                        // Member slots are filled in order from the list and capped at three. An
                        // empty list skips this block. Slots left over from an earlier
                        // refresh are not hidden or cleared when the list gets shorter.
                        ArrayList members = circle.getMembers();
                        if (members != null && !members.isEmpty()) {
                            firstMemberLayout.setVisibility(View.VISIBLE);
                            firstMember = (CircleMemberBean) members.get(0);
                            firstNameText.setText(firstMember.getName() == null ? "" : firstMember.getName());
                            if (StringUtil.isNotEmpty(firstMember.getAvatar())) {
                                Picasso.with(context).load(firstMember.getAvatar()).placeholder(R.drawable.chat_default_img).error(R.drawable.chat_default_img).into(firstAvatar);
                            }

                            // The size checks keep get(1) and get(2) inside the list: a two-member
                            // list fills the first two slots and leaves the third untouched.
                            if (members.size() > 1) {
                                secondMemberLayout.setVisibility(View.VISIBLE);
                                secondMember = (CircleMemberBean) members.get(1);
                                secondNameText.setText(secondMember.getName() == null ? "" : secondMember.getName());
                                if (StringUtil.isNotEmpty(secondMember.getAvatar())) {
                                    Picasso.with(context).load(secondMember.getAvatar()).placeholder(R.drawable.chat_default_img).error(R.drawable.chat_default_img).into(secondAvatar);
                                }
                            }

                            if (members.size() > 2) {
                                thirdMemberLayout.setVisibility(View.VISIBLE);
                                thirdMember = (CircleMemberBean) members.get(2);
                                thirdNameText.setText(thirdMember.getName() == null ? "" : thirdMember.getName());
                                if (StringUtil.isNotEmpty(thirdMember.getAvatar())) {
                                    Picasso.with(context).load(thirdMember.getAvatar()).placeholder(R.drawable.chat_default_img).error(R.drawable.chat_default_img).into(thirdAvatar);
                                }
                            }

                        }

                    }

                    break;
            }
        }
    };
    /**
     * One listener is shared by every refresh, so each later success overwrites circle and redraws
     * the page.
     */
    private IHttpRequestEvents circleRequestListener = new IHttpRequestEvents() {
        public final void onSuccess(HttpRequest httpRequest) {
            JSONObject responseJsonObject = (JSONObject) httpRequest.getResponse().getData();
            // circle is replaced on each success, and the result of parse is stored even if it is
            // null.
            circle = CircleListBean.parse(responseJsonObject);
            // View updates are left to the handler rather than done in this callback.
            handler.sendEmptyMessage(1);
        }

        public final void onFailure(HttpRequest httpRequest, BaseException exception) {
            // Failure switches to the error layout directly, and circle keeps the value from any
            // earlier successful load.
            contentLayout.setVisibility(View.INVISIBLE);
            errorLayout.setVisibility(View.VISIBLE);
        }

    };

    private void joinCircle() {
        // Sends the join request for circleId. Its own listener refreshes the page and shows the
        // outcome dialog.
        BusinessRequest request = CircleRequestFactory.joinSportCircle(this, this.circleId);
        // The library toast is turned off here; onFailure shows the exception message itself, and
        // success is reported through the dialog.
        request.setShowToast(false);
        request.setShowProgress(true);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest request) {
                // The reload updates joinState and the member count. RESULT_OK tells the caller
                // that a join request went through.
                refresh();
                setResult(RESULT_OK);
                // A missing "State" defaults to -1, and in that case no dialog is shown.
                int responseState = ((JSONObject) request.getResponse().getData()).optInt("State", -1);
                if (responseState != -1) {
                    showResultDialog(responseState);
                }
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException e) {
                // The base failure handling runs first, then the exception message is shown as a
                // toast.
                super.onFailure(request, e);
                ToastUtil.show(CircleMainActivity.this, e.getMessage());
            }

        });
        request.execute();
    }

    /**
     * Builds the outcome dialog from the join State: 0 has an enter button, while 1 (applied,
     * awaiting approval) and 3 (circle full) each have one acknowledge button whose delegate does
     * nothing. For any other value the dialog is still shown, with none of its texts or delegate
     * set.
     */
    private void showResultDialog(int state) {
        AlertDialog dialog = new AlertDialog();
        switch (state) {
            case 0:
                dialog.setTopMessage("成功加入");
                dialog.setMiddleMessage("看看圈内有哪些小伙伴~");
                dialog.setButtonTexts(new String[]{"进入"});
                dialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
                    @Override
                    public final void onButtonClick(AlertDialog dialog, View clickedButton, int index) {
                        if (index == 0) {
                            Intent intent = new Intent();
                            // This is the bean from the load made before the join, because the
                            // refresh started in onSuccess may not have finished yet.
                            intent.putExtra("circle", circle);
                            // Opens the "inCircleRank" route with request code 0, then closes this
                            // page.
                            BusinessLauncher.getInstance().launchForResult("inCircleRank", intent, 0);
                            finish();
                        }
                    }
                });
                break;
            case 1:
                dialog.setTopMessage("成功提交申请！");
                dialog.setMiddleMessage("等待圈主审批");
                dialog.setButtonTexts(new String[]{"知道了"});
                dialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
                    @Override
                    public final void onButtonClick(AlertDialog dialog, View clickedButton, int index) {
                    }
                });
                break;
            case 3:
                dialog.setTopMessage("来晚了！");
                dialog.setMiddleMessage("圈内人员已达上限");
                dialog.setButtonTexts(new String[]{"知道了"});
                dialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
                    @Override
                    public final void onButtonClick(AlertDialog dialog, View clickedButton, int index) {
                    }
                });
                break;
            default:
                break;
        }
        // Shown on this activity's fragment manager.
        dialog.showDialog(((FragmentActivity) CircleMainActivity.this).getSupportFragmentManager());
    }

    /**
     * Package-visible entry point for reloading. It runs the home-info request, and that request's
     * listener redraws the page.
     */
    final void refresh() {
        loadCircleInfo();
    }

    private void loadCircleInfo() {
        BusinessRequest request = CircleRequestFactory.getSportCircleHomeInfo(this, this.circleId);
        // Unlike the join request, this one leaves the library toast on.
        request.setShowToast(true);
        request.setShowProgress(true);
        request.setRequestEvents(circleRequestListener);
        request.execute();
    }


    //==================== dialog ==============================

    private void showReportDialog() {
        // Builds a bottom action sheet from the shared three-button layout, using only the report
        // button and button3, which just closes the sheet.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(this,
                R.layout.dialog_actionsheet_layout, null);

        TextView button1 = (TextView) layout.findViewById(R.id.action_button1);
        TextView button2 = (TextView) layout.findViewById(R.id.action_button2);
        TextView button3 = (TextView) layout.findViewById(R.id.action_button3);

        button2.setVisibility(View.GONE);

        button1.setText("举报");

        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // circle is null if the first load has not succeeded, so this tap then only
                // closes the sheet.
                if (circle == null) {
                    dialog.dismiss();
                    return;
                }
                // The report screen receives the cover path, name, introduction and id from the
                // last loaded circle.
                intent.putExtra("head", circle.getCoverImgPath());
                intent.putExtra("name", circle.getCircleName());
                intent.putExtra("signature", circle.getIntroduction());
                intent.putExtra("id", circle.getCircleId());
                BusinessLauncher.getInstance().launch("reportCircle", intent);
                dialog.dismiss();
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Back or an outside tap can close the sheet as well as button3.
        dialog.setCancelable(true);
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window width is set to the screen's pixel width, so the sheet spans the full width
        // and sits at the bottom with the slide animation.
        lp.width = dm.widthPixels;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

}
