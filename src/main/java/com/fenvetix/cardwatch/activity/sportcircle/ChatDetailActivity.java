/*
 * Shows one sport-circle comment with its paged replies and lets the user reply to the comment or
 * to a single reply. Loading is chained: readIntentExtras calls loadComment, whose success parses
 * the header comment and calls loadReplies. Each reply page passes through replyListEvents, which
 * appends to replyList and posts message 1, so the handler refreshes the adapter and saves
 * lastReplyId as the next cursor. The handler, also given to the adapter, takes message 2 to open
 * reply input and message 4 for the report dialog. The reply target fields are set by message 2,
 * used by sendReply, then cleared.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.adapter.ChatDetailAdapter;
import com.fenvetix.cardwatch.bean.ChatItemBean;
import com.fenvetix.cardwatch.bean.ChatListBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatDetailActivity extends AppBaseActivity implements AdapterView.OnItemClickListener, NavigationBar.OnNavBarClickListener {

    RefreshListView activityMycircleListView;
    LinearLayout activityMycircleLl;
    ProgressBar activityMycircleProgressbar;
    TextView tvShade;
    TextView tvTips;
    ImageView imgBoard;
    EditText etInput;
    Button buttonSend;
    RelativeLayout layoutInput;
    ChatDetailAdapter adapter;
    /**
     * Cursor for the reply query. It is empty for the first page and otherwise holds the id of the
     * last reply loaded, or one less than the tapped reply's id when the screen was opened from a
     * message.
     */
    String lastReplyId;
    ChatListBean commentBean;
    String replyId;
    String replyType;
    String replyContent;
    String commentUserId;
    String replyName;
    private String commentId;
    /**
     * Replies shown so far, in load order, with replies sent from this screen appended.
     * initListView replaces this instance.
     */
    ArrayList replyList = new ArrayList();
    private int pageSize = 10;
    private String circleId = "";
    /**
     * Forces the first refresh to set the header even though lastReplyId is already filled in. The
     * handler clears it afterwards.
     */
    boolean isFromMsg = false;
    /**
     * Holds the ids of replies sent from here, each followed by a comma. Loaded pages skip any
     * reply whose id is found in it.
     */
    String sentReplyIds = "";   /**防止重复评论*/
    /**
     * Set and cleared only by the keyboard layout listener. It decides whether back closes the
     * keyboard or finishes the screen.
     */
    boolean isKeyboardShown = false;

    /**
     * The same handler is passed to ChatDetailAdapter in initListView.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://刷新适配器
                    // The header and hint are set only on the first page, or on the first refresh
                    // after opening from a message. Later pages leave them as they are.
                    if (StringUtil.isEmpty(lastReplyId) || isFromMsg) {
                        adapter.setHeaderBean(commentBean);
                        etInput.setHint("回复 " + commentBean.getCommentUserAlisName() + ":");
                        isFromMsg = false;
                    }
                    if (replyList != null && replyList.size() > 0) {
                        adapter.setItems(replyList);
                        // The last item's id becomes the cursor. For example, after replies with
                        // ids 5, 8 and 9 are listed, the next load-more passes "9".
                        lastReplyId = ((ChatItemBean) replyList.get(replyList.size() - 1)).getReplyId();
                        adapter.notifyDataSetChanged();
                    }
                    // hideInput is posted rather than called, so it runs after this message has
                    // been handled.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideInput();
                        }
                    }, 200);
                    break;
                case 2://底部输入框弹出
                    Bundle bundle2 = (Bundle) msg.obj;

                    // Stores the tapped reply's target so that sendReply addresses the next reply
                    // to it.
                    commentUserId = bundle2.getString("commentUserId");
                    replyId = bundle2.getString("replyId");
                    replyType = bundle2.getString("type");
                    replyName = bundle2.getString("replyName");
                    showReplyInput(replyName);
                    break;
                case 4://举报弹窗
                    Bundle bundle = (Bundle) msg.obj;
                    // Passes the report target straight to the dialog. No activity state is kept
                    // for it.
                    showReportDialog(bundle.getString("type"), bundle.getString("replyName"), bundle.getString("signature"), bundle.getString("replyId"));
                    break;

            }
        }
    };

    private IHttpRequestEvents replyListEvents = new IHttpRequestEvents() {
        @Override
        public final void onSuccess(HttpRequest httprequest) {
            // When ReplyList is absent, jsonArray is null and the check below treats the page as
            // the last one.
            JSONArray jsonArray = ((JSONObject) httprequest.getResponse().getData()).optJSONArray("ReplyList");
            if (StringUtil.isEmpty(lastReplyId)) {
                /**首次加载时清空列表*/
                replyList.clear();
            }
            ArrayList list = ChatItemBean.parseList(jsonArray);
            if (replyList != null) {
                for (int i = 0; i < list.size(); i++) {
                    // Skips replies that sendReply already added locally. The match is a substring
                    // search in sentReplyIds.
                    if (!sentReplyIds.contains(((ChatItemBean) list.get(i)).getReplyId())) {
                        replyList.add(list.get(i));
                    }
                }
            }
            // A short page turns load-more off. For example, a page of 7 ends paging, while a page
            // of exactly 10 keeps it on.
            if (jsonArray == null || jsonArray.length() < 10) {
                activityMycircleListView.getFooterView().setHintText("已全部加载完毕");
                activityMycircleListView.setPullLoadEnable(false);
            }
            // An empty later page sends no refresh message, so the adapter stays as it was. The
            // first page always sends one so the header is set.
            if (list.size() > 0 || StringUtil.isEmpty(lastReplyId) || isFromMsg) {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public final void onFinish(HttpRequest httprequest) {
            // Stops the load-more footer once the request ends. The null check covers a list view
            // that is not bound.
            super.onFinish(httprequest);
            if (activityMycircleListView != null) {
                activityMycircleListView.stopLoadMore();
            }
        }


    };


    @Override
    protected final void initContent(Bundle bundle) {
        // The layout must be set before inject, which looks the views up in it. initListView must
        // run before readIntentExtras, because the load started there reports into replyList and
        // the adapter.
        setContentView(R.layout.activity_chat_detail);
        ButterKnife.inject(this);
        navigationBar.setTitle("详情");
        initListView();
        readIntentExtras();
        // A global layout listener on the decor view checks every layout pass for the soft
        // keyboard.
        final View decorView = getWindow().getDecorView();
        final View contentView = findViewById(android.R.id.content);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                createKeyboardLayoutListener(decorView, contentView));
        etInput.addTextChangedListener(new TextWatcher() {
            private CharSequence textBeforeChange;
            private int selectionStart;
            private int selectionEnd;
            // Limit on the number of characters in a reply.
            private final int maxLength = 120; //最大字数

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                textBeforeChange = charSequence;
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {

                selectionStart = etInput.getSelectionStart();
                selectionEnd = etInput.getSelectionEnd();
                // The check uses the text before the edit. The excess is cut from just before the
                // cursor end, and the cursor is put back afterward.
                if (textBeforeChange.length() > maxLength) {
                    tvTips.setVisibility(View.VISIBLE);
                    // Example: with the cursor at 125 in 125 characters of text, deleteStart = 125
                    // - (125 - 120) = 120, so characters 120 to 125 are removed. Math.max keeps
                    // the start at 0 or above.
                    int deleteStart = Math.max(0, selectionEnd - (editable.length() - maxLength));
                    editable.delete(deleteStart, selectionEnd);
                    // The cursor goes back to where the selection began, unless that point is past
                    // the cut.
                    int tempSelection = Math.min(selectionStart, deleteStart);
                    etInput.setText(editable);
                    etInput.setSelection(tempSelection);//恢复光标位置
                } else if (textBeforeChange.length() < maxLength && tvTips.isShown()) {
                    tvTips.setVisibility(View.GONE);
                }
                // Send is enabled only when textBeforeChange is non-empty by both tests.
                if (textBeforeChange.length() != 0 && !StringUtil.isEmpty(textBeforeChange.toString())) {
                    buttonSend.setEnabled(true);
                } else {
                    buttonSend.setEnabled(false);
                }

            }
        });

        // Makes the field focusable by touch and gives it focus. showInput is what opens the
        // keyboard.
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();

    }


    private ViewTreeObserver.OnGlobalLayoutListener createKeyboardLayoutListener(final View mDecorView, final View mContentView) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                mDecorView.getWindowVisibleDisplayFrame(rect);
                // Measures the screen height below the visible frame, and treats any nonzero value
                // as an open keyboard. For example, heightPixels 1920 with rect.bottom 1120 gives
                // 800. That becomes the bottom padding, which lifts the content above the
                // keyboard.
                int statusBarHeight = mDecorView.getContext()
                        .getResources().getDisplayMetrics().heightPixels - rect.bottom;
                if (statusBarHeight != 0) {
                    // Comparing against the current padding makes the change run once per keyboard
                    // change, not on every layout pass.
                    if (mContentView.getPaddingBottom() != statusBarHeight) {
                        mContentView.setPadding(0, 0, 0, statusBarHeight);
                        tvShade.setVisibility(View.VISIBLE);
                        isKeyboardShown = true;
                    }
                } else {
                    if (mContentView.getPaddingBottom() != 0) {
                        mContentView.setPadding(0, 0, 0, 0);
                        tvShade.setVisibility(View.GONE);
                        // If the input is empty, the reply target is reset, so the next send goes
                        // to the comment author and the hint shows that author again. Typed text
                        // keeps its target.
                        if (StringUtil.isEmpty(etInput.getText().toString())) {
                            if (commentBean != null) {
                                etInput.setHint("回复 " + commentBean.getCommentUserAlisName() + ":");
                            }
                            etInput.setText("");
                            buttonSend.setEnabled(false);
                            replyContent = "";
                            commentUserId = "";
                            replyType = "";
                            replyId = "";
                        }
                        isKeyboardShown = false;
                    }

                }
            }
        };
    }


    private void readIntentExtras() {
        circleId = getIntent().getStringExtra("circleId");//圈子的id**
        commentId = getIntent().getStringExtra("commentId");//评论id(点进来的这条消息)
        // listPosition is only tested below to decide whether a result is set.
        int y = getIntent().getIntExtra("listPosition", -1);
        String replyId = getIntent().getStringExtra("replyId");//回复id(点击进来的回复的id 如果有的话就默认以上一位为标准)

        isFromMsg = getIntent().getBooleanExtra("isFromMsg", false);//是否来自消息中心
        if (isFromMsg) {
            if (StringUtil.isNotEmpty(replyId)) {
                // Example: a replyId of "57" gives a lastReplyId of "56". Integer.parseInt throws
                // NumberFormatException on text that is not a number.
                lastReplyId = (Integer.parseInt(replyId) - 1) + "";
            }
        }
        loadComment();
        if (y >= 0) {

            // Returns the launching intent unchanged with RESULT_OK whenever a list position was
            // passed.
            setResult(RESULT_OK, getIntent());
        }
    }

    private void loadComment() {
        // The request is kept in businessRequest so onDestroy can cancel it. loadReplies and
        // sendReply overwrite this field later.
        businessRequest = CircleRequestFactory.queryCommentById(this, commentId);
        businessRequest.setShowToast(true);
        businessRequest.setShowProgress(true);
        businessRequest.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httprequest) {
                // Hides the failure layout. The reply load starts only after commentBean is
                // parsed, because the handler reads it.
                activityMycircleLl.setVisibility(View.GONE);
                JSONObject jsonObject = (JSONObject) httprequest.getResponse().getData();
                commentBean = ChatListBean.parse(jsonObject);
                loadReplies();
            }

            @Override
            public final void onFailure(HttpRequest httprequest, BaseException baseException) {
                super.onFailure(httprequest, baseException);
                activityMycircleLl.setVisibility(View.VISIBLE);
            }
        });
        businessRequest.execute();

    }

    private BusinessRequest businessRequest;

    protected void onDestroy() {
        super.onDestroy();
        // Only the most recent request can be cancelled, since each load or send replaces
        // businessRequest. Any exception from cancel is caught and logged.
        if (businessRequest != null && !businessRequest.isFinished()) {
            try {
                businessRequest.cancel();
            } catch (Exception exception) {
                exception.getMessage();
                LogUtil.log();
            }
        }
    }

    private void initListView() {
        // Only pull-up loading is on. Pull-down refresh is off, and onRefresh below does nothing.
        activityMycircleListView.setPullRefreshEnable(false);
        activityMycircleListView.setPullLoadEnable(true);
        activityMycircleListView.setPullRatio(2.0f);
        activityMycircleListView.setRefreshTime(getString(R.string.arrow_refresh_view));
        replyList = new ArrayList();
        // The adapter receives this activity's handler.
        adapter = new ChatDetailAdapter(this, handler);
        activityMycircleListView.setAdapter(adapter);
        activityMycircleListView.setOnItemClickListener(this);
        setRefreshListener();
    }

    private void setRefreshListener() {
        activityMycircleListView.setOnRefreshListViewListener(new RefreshListView.OnRefreshListViewListener() {

            @Override
            public final void onRefresh() {

            }

            @Override
            public final void onLoadMore() {
                // Load-more fetches the page after lastReplyId.
                loadReplies();
            }

        });
    }

    /**
     * 获取数据
     */
    final void loadReplies() {
        // Sends lastReplyId as the cursor and pageSize as text. An empty lastReplyId asks for the
        // first page.
        businessRequest = CircleRequestFactory.listRepliesByComment(this, circleId, commentId, lastReplyId, pageSize + "");
        businessRequest.setShowToast(true);
        businessRequest.setShowProgress(true);
        businessRequest.setRequestEvents(replyListEvents);
        businessRequest.execute();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }


    public void onViewClicked(View view) {
        // Only the shade and the send button act here. The other bound views that forward to this
        // method fall through the switch.
        switch (view.getId()) {
            case R.id.tv_shade:
                // 点击阴影，隐藏输入框
                hideInput();
                break;
            case R.id.button_send:
                // 发送
                sendReply();
                break;
        }
    }


    private void sendReply() {
        replyContent = etInput.getText().toString();
        // Nothing is sent when the text is empty or the header comment has not loaded yet, since
        // commentBean supplies the default recipient.
        if (!StringUtil.isEmpty(replyContent) && commentBean != null) {
            // Text with emoji is refused. The tip shows the emoji message for 2 seconds, then its
            // text goes back to the length-limit string.
            if (CreateCircleActivity.containsEmoji(replyContent)) {
                tvTips.setText(R.string.can_not_contain_emoji);
                tvTips.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvTips.setVisibility(View.GONE);
                        tvTips.setText(R.string.over_wei_str);
                    }
                }, 2000);
            } else {

                // With no reply target set by message 2, the reply goes to the comment author with
                // type "0".
                if (StringUtil.isEmpty(commentUserId)) {
                    commentUserId = commentBean.getUserId();
                }
                if (StringUtil.isEmpty(replyType)) {
                    replyType = "0";
                }
                businessRequest = CircleRequestFactory.addSportCircleReply(this, circleId, commentId, replyContent, commentUserId, replyType, replyId);
                businessRequest.setShowToast(true);
                businessRequest.setShowProgress(true);
                businessRequest.setRequestEvents(new IHttpRequestEvents() {
                    @Override
                    public final void onSuccess(HttpRequest httprequest) {

                        super.onSuccess(httprequest);
                        // The response supplies the new item and its id. Names, user ids and
                        // content are filled in from local state and the session user.
                        ChatItemBean chatItemBean = ChatItemBean.parse((JSONObject) httprequest.getResponse().getData());
                        User user = ApplicationEx.getInstance().getSession().getUser();
                        if (StringUtil.isEmpty(replyName)) {
                            replyName = commentBean.getCommentUserAlisName();
                        }
                        chatItemBean.setCommentUserAlisName(replyName);
                        chatItemBean.setReplyUserAlisName(user.getUserAlias());
                        chatItemBean.setCommentUserId(commentUserId);
                        chatItemBean.setReplyUserId(user.getUserId());
                        chatItemBean.setReplyContent(replyContent);
                        chatItemBean.setReplyState("0");
                        // Recording the id stops a later page fetch from adding this reply a
                        // second time.
                        sentReplyIds += chatItemBean.getReplyId() + ",";
                        replyList.add(chatItemBean);
                        adapter.setItems(replyList);
                        adapter.notifyDataSetChanged();
                        // Clears the reply target so the next send goes to the comment author by
                        // default.
                        replyContent = "";
                        commentUserId = "";
                        replyType = "";
                        replyName = "";
                        replyId = "";
                        etInput.setText("");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideInput();
                            }
                        }, 200);
                    }

                    @Override
                    public final void onFailure(HttpRequest httprequest, BaseException baseException) {
                        super.onFailure(httprequest, baseException);
                    }

                });
                businessRequest.execute();
            }
        }
    }

    private void showReplyInput(String bestPerson) {
        showInput();
        etInput.setHint("回复 " + bestPerson + ":");
    }


    public final void showReportDialog(final String finalType, final String finalName, final String finalSignature, final String finalId) {

        // Reuses the delete-comment layout: delete is hidden and the first entry is relabelled as
        // report.
        final Dialog dialog = new Dialog(this, R.style.BottomDialogTheme);
        RelativeLayout mRelativeLayout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.dialog_delete_comment, null);
        TextView edit = (TextView) mRelativeLayout.findViewById(R.id.accountManager_tv_dialog_setDefault);
        TextView delete = (TextView) mRelativeLayout.findViewById(R.id.accountManager_tv_dialog_delete);
        TextView cancle = (TextView) mRelativeLayout.findViewById(R.id.cancelOther);
        delete.setVisibility(View.GONE);
        edit.setText("举报");
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", finalType);
                intent.putExtra("name", finalName);
                intent.putExtra("signature", finalSignature);
                intent.putExtra("id", finalId);
                // Opens the report screen by its launcher key with the target as extras, then
                // closes the dialog.
                BusinessLauncher.getInstance().launch("reportContent", intent);
                dialog.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(mRelativeLayout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(d);
        // The dialog spans the full display width and is anchored to the bottom with the
        // bottom-dialog animation.
        attributes.width = d.widthPixels;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogStyle);
        dialogWindow.setAttributes(attributes);
        dialog.show();
    }


    /**
     * 隐藏键盘输入框
     */
    final void hideInput() {
        Log.e("------", "hideInput");

        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses etInput's window token. Once the visible frame returns to full height, the layout
        // listener removes the padding and the shade.
        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }

    /**
     * 弹出键盘输入框
     */
    private void showInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until hideInput hides it explicitly.
        imm.showSoftInput(etInput, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public final void onNavItemClick(NavigationBar.NavigationBarItem navigationbaritem) {
        if (navigationbaritem == NavigationBar.NavigationBarItem.back) {
            // Back closes the keyboard first when it is open. Only a back press with the keyboard
            // closed finishes the activity.
            if (isKeyboardShown) {
                hideInput();
            } else {
                finish();
            }
        } else {
            super.onNavItemClick(navigationbaritem);
        }
    }
}
