/*
 * Shows a paged list of comments for one circle, whose id comes from the "circleId" intent extra,
 * and an input bar that posts either a new comment or a reply. loadComments requests one page
 * using lastId as the cursor. requestListener appends the page to chatItems, or replaces it, then
 * moves lastId to the last item's commentId and sends message 1 to uiHandler, which pushes the
 * items into the adapter. uiHandler is also given to ChatListAdapter and handles message 2 (reload
 * from the first page), 3 (set the reply target) and 5 (report dialog). The reply-target fields
 * decide whether sendComment posts a comment or a reply, and the keyboard layout listener clears
 * them when the keyboard closes with empty input.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.graphics.Rect;
import android.util.DisplayMetrics;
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
import com.fenvetix.cardwatch.adapter.ChatListAdapter;
import com.fenvetix.cardwatch.bean.ChatItemBean;
import com.fenvetix.cardwatch.bean.ChatListBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ChatListActivity extends AppBaseActivity implements AdapterView.OnItemClickListener,
    NavigationBar.OnNavBarClickListener {

  RefreshListView listView;
  LinearLayout emptyLayout;
  ProgressBar loadingBar;
  TextView shadeView;
  TextView tipsView;
  ImageView boardImage;
  EditText inputEdit;
  RelativeLayout inputLayout;
  Button sendButton;

  /**
   * Holds ChatListBean entries in server order. Its last entry supplies the paging cursor.
   */
  ArrayList chatItems;
  ChatListAdapter chatAdapter;
  /**
   * Empty or null means the next load is a first page that replaces the list. Otherwise it is the
   * commentId the next page starts after.
   */
  String lastId;
  private BusinessRequest request;
  /**
   * Sent as a string. A page with fewer items than this ends paging.
   */
  private int pageSize = 10;
  /**
   * Overwritten by readCircleId with the intent extra, so it is null when the extra is missing.
   */
  private String circleId = "";
  /**
   * Empty means sendComment posts a new comment. Set by message 3, it makes sendComment post a
   * reply to that comment.
   */
  String commentId;
  String replyId;
  String replyType;
  String inputText;
  String commentUserId;
  String replyName;
  /**
   * Index into chatItems of the comment being replied to. The reply success handler updates that
   * entry.
   */
  int replyPosition;
  /**
   * Written by the layout listener. The back button uses it to hide the keyboard before it
   * finishes the activity.
   */
  boolean keyboardShown = false;

  /**
   * ButterKnife.inject must bind the views before initTitle, because initTitle calls setupList, which
   * uses listView. readCircleId also sends the first page request, so circleId has to be read
   * first.
   */
  @Override protected final void initContent(Bundle savedInstanceState) {
    setContentView(R.layout.activity_chat_list);
    ButterKnife.inject(this);
    initTitle();
    readCircleId();

    // The decor view is used to measure the visible window frame, and the content view is the one
    // that gets bottom padding.
    View contentView = getWindow().getDecorView();
    View sizeChangeView = findViewById(android.R.id.content);
    contentView.getViewTreeObserver()
        .addOnGlobalLayoutListener(createLayoutListener(contentView, sizeChangeView));

    inputEdit.addTextChangedListener(new TextWatcher() {
      private CharSequence lastText;
      private int selectionStart;
      private int selectionEnd;
      // Input is capped at 120 characters.
      private final int maxLength = 120;

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastText = s;
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        selectionStart = inputEdit.getSelectionStart();
        selectionEnd = inputEdit.getSelectionEnd();

        // Over the limit, the overflow just before the selection end is deleted and the tip
        // is shown. For example, 125 characters with the cursor at the end loses characters 120 to
        // 124. setText runs this watcher again, so the cursor is restored to where the deleted
        // text started.
        if (lastText.length() > maxLength) {
          tipsView.setVisibility(View.VISIBLE);
          int deleteStart = Math.max(0, selectionEnd - (s.length() - maxLength));
          s.delete(deleteStart, selectionEnd);
          int tempSelection = deleteStart;
          inputEdit.setText(s);
          inputEdit.setSelection(tempSelection);
        } else if (lastText.length() < maxLength && tipsView.isShown()) {
          tipsView.setVisibility(View.GONE);
        }

        // Send is enabled only while lastText is non-blank.
        if ((lastText.length() == 0) || StringUtil.isEmpty(lastText.toString())) {
          sendButton.setEnabled(false);
        } else {
          sendButton.setEnabled(true);
        }
      }
    });

    // Focus goes to the input when the screen opens.
    inputEdit.setFocusable(true);
    inputEdit.setFocusableInTouchMode(true);
    inputEdit.requestFocus();
  }

  private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(final View contentView,
      final View paddedView) {
    return new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int screenHeight = contentView.getContext().getResources().getDisplayMetrics().heightPixels;
        // Screen height minus the bottom of the visible frame. For example, a 1920 px screen whose
        // keyboard leaves the visible bottom at 1100 gives 820. Any nonzero value is treated as
        // the keyboard being open.
        int heightDifference = screenHeight - r.bottom;

        if (heightDifference != 0) {
          // setPadding triggers another layout pass and so another call here. Padding only when
          // the value changed keeps that from repeating.
          if (paddedView.getPaddingBottom() != heightDifference) {
            paddedView.setPadding(0, 0, 0, heightDifference);
            // The shade covers the list while the keyboard is open. Tapping it hides the keyboard
            // through onViewClicked.
            shadeView.setVisibility(View.VISIBLE);
          }
          keyboardShown = true;
        } else {
          if (paddedView.getPaddingBottom() != 0) {
            paddedView.setPadding(0, 0, 0, 0);
            shadeView.setVisibility(View.GONE);
            // When the keyboard closes with an empty input, the reply target is cleared and the
            // default hint is restored, so the next send posts a plain comment.
            if (StringUtil.isEmpty(inputEdit.getText().toString())) {
              inputEdit.setHint("在这里说点什么吧");
              inputEdit.setText("");
              sendButton.setEnabled(false);
              commentId = "";
              inputText = "";
              commentUserId = "";
              replyName = "";
              replyType = "";
              replyId = "";
            }
          }
          keyboardShown = false;
        }
      }
    };
  }

  private void readCircleId() {
    circleId = getIntent().getStringExtra("circleId");
    // The first page is requested right away, with lastId still null.
    loadComments();
  }

  private void initTitle() {
    navigationBar.setTitle("小楼");
    setupList();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Only the most recently started request is held in request, so only that one is cancelled.
    if (request != null && !request.isFinished()) {
      try {
        request.cancel();
      } catch (Exception e) {
        e.getMessage();
        LogUtil.log();
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // The preference defaults to true, so the mask screen opens on the first resume only. After
    // that the flag is stored as false.
    if (LklPreferences.getInstance().getBoolean("MASK_CHAT_MAIN", true)) {
      LklPreferences.getInstance().setBoolean("MASK_CHAT_MAIN", false);
      startActivity(new Intent(this, CircleMaskActivity.class).putExtra("orig", 1));
    }
  }

  private void setupList() {
    // Only load-more paging is used, and onRefresh below is empty.
    listView.setPullRefreshEnable(false);
    listView.setPullLoadEnable(true);
    listView.setPullRatio(2f);
    listView.setFooterText(getString(R.string.NoMoreData));
    chatItems = new ArrayList();
    // The adapter gets uiHandler so it can send the messages handled below. It receives chatItems
    // only through setItems when message 1 is handled.
    chatAdapter = new ChatListAdapter(this, uiHandler);
    listView.setAdapter(chatAdapter);
    listView.setOnItemClickListener(this);
    setupRefresh();
  }

  private void setupRefresh() {
    listView.setOnRefreshListViewListener(new RefreshListView.OnRefreshListViewListener() {
      @Override public final void onRefresh() {
      }

      @Override public final void onLoadMore() {
        loadComments();
      }
    });
  }

  final void loadComments() {
    // lastId is the cursor. On the first call and after message 2 it is empty, so the server
    // returns the newest page.
    request = CircleRequestFactory.listCommentAndReply(this, circleId, lastId, "" + pageSize);
    request.setShowProgress(true);
    request.setShowToast(true);
    request.setRequestEvents(requestListener);
    request.execute();
  }

  private IHttpRequestEvents requestListener = new IHttpRequestEvents() {
    @Override public final void onSuccess(HttpRequest request) {
      JSONObject json = (JSONObject) request.getResponse().getData();
      JSONArray jsonArray = json.optJSONArray("CommentList");
      // An empty cursor means this response is a first page, so old items are dropped.
      if (StringUtil.isEmpty(lastId)) {
        chatItems.clear();
        if (listView != null) {
          listView.setVisibility(View.VISIBLE);
        }
      }
      if (jsonArray != null && jsonArray.length() != 0) {
        if (StringUtil.isEmpty(lastId)) {
          emptyLayout.setVisibility(View.GONE);
        }
        // With items already present, each parsed entry is appended. An empty list is replaced
        // wholesale by parseList.
        if (chatItems != null && chatItems.size() != 0) {
          for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject itemObject = null;
            try {
              // If an element cannot be read as an object, itemObject stays null and is still
              // passed to parse.
              itemObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            ChatListBean circleBean = ChatListBean.parse(itemObject);
            chatItems.add(circleBean);
          }
        } else {
          chatItems = ChatListBean.parseList(jsonArray);
        }
      }

      // A short or missing page ends paging. For example, 7 items with a page size of 10 sets the
      // footer text and turns load-more off.
      if (jsonArray == null || jsonArray.length() < pageSize) {
        listView.getFooterView().setHintText("已全部加载完毕");
        listView.setPullLoadEnable(false);
      }
      // The cursor moves to the last loaded comment. For example, after items A through J, lastId
      // becomes J's commentId.
      if (chatItems != null && chatItems.size() > 0) {
        int size = chatItems.size();
        ChatListBean lastChatInstance = (ChatListBean) chatItems.get(size - 1);
        lastId = lastChatInstance.getCommentId();
      } else {
        if (StringUtil.isEmpty(lastId)) {
          emptyLayout.setVisibility(View.VISIBLE);
          if (listView != null) listView.setVisibility(View.GONE);
        }
      }
      // Adapter updates happen in the handler's message 1.
      uiHandler.sendEmptyMessage(1);
    }

    @Override public final void onFailure(HttpRequest request, BaseException exception) {
      // A failed first load shows the empty layout. A failed later page leaves the list as it is.
      if (StringUtil.isEmpty(lastId)) {
        emptyLayout.setVisibility(View.VISIBLE);
      }
    }

    @Override public final void onFinish(HttpRequest request) {
      super.onFinish(request);
      // Stops the footer's load-more state so the user can pull again.
      if (listView != null) listView.stopLoadMore();
    }
  };

  Handler uiHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 1:
          if (chatItems != null && chatItems.size() > 0) {
            chatAdapter.setItems(chatItems);
            emptyLayout.setVisibility(View.GONE);
            chatAdapter.notifyDataSetChanged();
          } else {
            emptyLayout.setVisibility(View.VISIBLE);
          }
          // The keyboard is hidden 200 ms after the list refresh.
          uiHandler.postDelayed(new Runnable() {
            @Override public void run() {
              hideKeyboard();
            }
          }, 200);
          break;
        case 2:
          // Clearing the cursor makes loadComments fetch a fresh first page, which replaces
          // chatItems. Load-more is turned back on because a short page may have disabled it.
          lastId = "";
          listView.getFooterView().setHintText(null);
          if (listView != null) listView.setPullLoadEnable(true);
          loadComments();
          break;
        case 3:
          // The bundle sets the whole reply target, and setReplyHint then opens the keyboard with
          // the reply name in the hint.
          Bundle replyBundle = (Bundle) msg.obj;
          commentId = replyBundle.getString("commentId");
          commentUserId = replyBundle.getString("commentUserId");
          replyName = replyBundle.getString("replyName");
          replyId = replyBundle.getString("replyId");
          replyType = replyBundle.getString("type");
          replyPosition = replyBundle.getInt("replyPosition");
          setReplyHint(replyName);
          break;

        case 5:
          // The bundle's fields become the extras of the report screen opened from the dialog.
          Bundle reportBundle = (Bundle) msg.obj;
          showReportDialog(reportBundle.getString("type"), reportBundle.getString("replyName"),
              reportBundle.getString("signature"), reportBundle.getString("replyId"));
          break;
      }
    }
  };

  @Override public void onItemClick(AdapterView parent, View v, int position, long id) {

  }

  /**
   * Fetches one comment and copies only its reply count into the chatItems entry at position. The
   * other fields of that entry are left unchanged.
   */
  private void refreshComment(String commentId, final int position) {
    request = CircleRequestFactory.queryCommentById(this, commentId);
    request.setShowProgress(true);
    request.setShowToast(true);
    request.setRequestEvents(new IHttpRequestEvents() {
      @Override public void onSuccess(HttpRequest request) {
        emptyLayout.setVisibility(View.GONE);
        ChatListBean circleBean = ChatListBean.parse((JSONObject) request.getResponse().getData());
        ((ChatListBean) chatItems.get(position)).setReplyCount(circleBean.getReplyCount());
        chatAdapter.setItems(chatItems);
        chatAdapter.notifyDataSetChanged();
      }

      @Override public void onFailure(HttpRequest request, BaseException exception) {
        super.onFailure(request, exception);
        emptyLayout.setVisibility(View.VISIBLE);
      }
    });
    request.execute();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A result for request code 6 carries the comment id and its list position, and -1 is the
    // default when the position extra is absent.
    if (resultCode == RESULT_OK && requestCode == 6) {
      String id = data.getStringExtra("commentId");
      int position = data.getIntExtra("listPosition", -1);
      refreshComment(id, position);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.inject(this);

  }

  /**
   * Dispatches by view id. tvShade hides the keyboard, buttonSend sends, and any other id does
   * nothing.
   */
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.tvShade:
        hideKeyboard();
        break;
      case R.id.buttonSend:
        sendComment();
        break;
    }
  }

  private void sendComment() {
    inputText = inputEdit.getText().toString();
    // Blank input is ignored.
    if (StringUtil.isEmpty(inputText)) {
      return;
    }

    // Emoji input is rejected. The tip shows the emoji message for 2000 ms and then goes back to
    // the normal tip text.
    if (CreateCircleActivity.containsEmoji(inputText)) {
      tipsView.setText(R.string.circle_comment_cannot_input_emoji);
      tipsView.setVisibility(View.VISIBLE);
      uiHandler.postDelayed(new Runnable() {
        @Override public void run() {
          tipsView.setVisibility(View.GONE);
          tipsView.setText(R.string.circle_comment_tips);
        }
      }, 2000);
      return;
    }

    // With no reply target, a new comment is posted. On success, message 2 reloads the list from
    // the first page.
    if (StringUtil.isEmpty(commentId)) {
      request = CircleRequestFactory.addSportCircleComment(this, circleId, inputText);
      request.setShowProgress(true);
      request.setShowToast(true);
      request.setRequestEvents(new IHttpRequestEvents() {
        @Override public final void onSuccess(HttpRequest request) {
          super.onSuccess(request);
          inputText = "";
          inputEdit.setText("");
          uiHandler.sendEmptyMessage(2);
        }

        @Override public final void onFailure(HttpRequest request, BaseException exception) {
          super.onFailure(request, exception);
        }
      });
      request.execute();
    } else {
      request =
          CircleRequestFactory.addSportCircleReply(this, circleId, commentId, inputText, commentUserId,
              replyType, replyId);
      request.setShowProgress(true);
      request.setShowToast(true);
      request.setRequestEvents(new IHttpRequestEvents() {
        @Override public void onSuccess(HttpRequest request) {
          super.onSuccess(request);
          ChatItemBean circleBean = ChatItemBean.parse((JSONObject) request.getResponse().getData());
          // A reply updates its entry in place instead of reloading the whole list.
          ChatListBean chatListBean = (ChatListBean) chatItems.get(replyPosition);
          int number = 0;

          // The reply count is stored as a string, and empty counts as 0. For example, "2" becomes
          // "3", and because 2 < 3 the new reply is appended inline.
          if (StringUtil.isNotEmpty(chatListBean.getReplyCount())) {
            number = Integer.parseInt(chatListBean.getReplyCount());
          }
          chatListBean.setReplyCount("" + (number + 1));
          // only the first few replies are kept inline in the list item
          if (number < 3) {
            // The inline reply is filled from local state: the replied-to name, the session user's
            // nickname and id, and the sent text.
            User user = ApplicationEx.getInstance().getSession().getUser();
            circleBean.setCommentUserAlisName(replyName);
            circleBean.setReplyUserAlisName(user.getNickName());
            circleBean.setCommentUserId(commentUserId);
            circleBean.setReplyUserId(user.getUserId());
            circleBean.setReplyContent(inputText);
            circleBean.setReplyType("0");
            chatListBean.getReplyList().add(circleBean);
          }
          chatAdapter.setItems(chatItems);
          chatAdapter.notifyDataSetChanged();
          // The reply target is cleared so the next send is a plain comment.
          commentId = "";
          inputText = "";
          commentUserId = "";
          replyName = "";
          replyType = "";
          replyId = "";
          inputEdit.setText("");
          uiHandler.postDelayed(new Runnable() {
            @Override public void run() {
              hideKeyboard();
            }
          }, 200);
        }

        @Override public void onFailure(HttpRequest request, BaseException exception) {
          super.onFailure(request, exception);
        }
      });
      request.execute();
    }
  }

  private void setReplyHint(String name) {
    // The keyboard is forced open so the user can type the reply straight away.
    showKeyboard();
    inputEdit.setHint("回复 " + name + ":");
  }

  /**
   * Opens a bottom dialog with a report action and a cancel action. The report action passes the
   * four arguments as extras to the "reportContent" launch and then closes the dialog.
   */
  public final void showReportDialog(final String reportType, final String replyName,
      final String signature, final String replyId) {
    final Dialog bottomDialog = new Dialog(this, R.style.chooseLevel_dialog);
    RelativeLayout linearLayout =
        (RelativeLayout) RelativeLayout.inflate(this, R.layout.layout_cview_chooselevel_dialog,
            null);
    TextView otherTextView = (TextView) linearLayout.findViewById(R.id.teacher);
    TextView hyTextView = (TextView) linearLayout.findViewById(R.id.student);
    TextView cancelTextView = (TextView) linearLayout.findViewById(R.id.cancel);
    // The layout's second option is hidden, so only the report action and cancel remain.
    hyTextView.setVisibility(View.GONE);
    otherTextView.setText("举报");
    otherTextView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("type", reportType);
        intent.putExtra("name", replyName);
        intent.putExtra("signature", signature);
        intent.putExtra("id", replyId);
        BusinessLauncher.getInstance().launch("reportContent", intent);
        bottomDialog.dismiss();
      }
    });

    cancelTextView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        bottomDialog.dismiss();
      }
    });

    bottomDialog.setCancelable(true);
    bottomDialog.setContentView(linearLayout);
    Window window = bottomDialog.getWindow();

    WindowManager.LayoutParams wl = window.getAttributes();
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // The dialog is stretched to the full screen width and anchored to the bottom.
    wl.width = metrics.widthPixels;

    window.setGravity(Gravity.BOTTOM);
    window.setWindowAnimations(R.style.chooseLevel_dialog_anim);

    window.setAttributes(wl);
    bottomDialog.show();
  }

  final void hideKeyboard() {
    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    // Uses the input's window token, so it works whichever view has focus.
    inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
  }

  private void showKeyboard() {
    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    inputManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
  }

  @Override public final void onNavItemClick(NavigationBar.NavigationBarItem item) {
    if (item == NavigationBar.NavigationBarItem.back) {
      // While the keyboard is open, back only closes it. A second press finishes the activity.
      if (keyboardShown) {
        hideKeyboard();
      } else {
        ChatListActivity.this.finish();
      }
    } else {
      super.onNavItemClick(item);
    }
  }
}
