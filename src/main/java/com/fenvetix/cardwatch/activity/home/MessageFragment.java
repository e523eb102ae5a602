/*
 * Shows the signed-in user's message list, kept in a local database and topped up from a network
 * query, with pull-to-refresh, load-more paging and an edit mode (homeActivity.isStarted) for
 * selecting and deleting entries. A refresh runs loadMessages, which fills menuMessages from the
 * database on the first pass after creation or resume and then calls requestMessages; its
 * callbacks save new rows and merge database rows ahead of those already shown. Load-more appends
 * further database pages after the createTime of the last row. menuMessages is the same list
 * object the adapter holds, so each change is followed by notifyDataSetChanged, and the loading
 * and merge code all lock on the fragment. Selection state lives in each MenuMessage's icon field,
 * which the adapter, the two buttons and item clicks read and write.
 */
package com.fenvetix.cardwatch.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.MenuMessage;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.MenuMessageDao;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页消息列表
 */
public class MessageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shown in place of the list when menuMessages is empty; toggled by updateEmptyState and the
     * delete handler.
     */
    private ImageView noNewsIcon;

    public RefreshListView messageList;//消息列表
    public LinearLayout messageListLayout;//消息列表父容器
    TextView messageNum;//消息数量textview
    private Button selectAllButton;
    private Button deleteButton;

    public RelativeLayout editLayout;

    HomeActivity homeActivity;
    LklPreferences preferences;

    long lastUpdateTime;

    /**
     * The adapter is built around this very list, so it must never be replaced, only cleared and
     * refilled, or the list view would keep showing the old object.
     */
    public List menuMessages;//消息列表中所有数据
    public MenuMessageAdapter adapter;
    /**
     * Screen density used to turn the adapter's 10 and 25 dp paddings into pixels.
     */
    float density;
    String userId;
    /**
     * Prefixed to the list view's id to form the preference key that stores the last refresh time
     * in milliseconds.
     */
    private final String updatedAtKey = "updated_at";

    /**
     * Tracks only the select-all button's own toggle, not selections made one row at a time.
     */
    private boolean allSelected = false;

    // 测试用数据
    private String[] titles = {"北京公交卡接入", "招商银行信用卡成功接入", "久坐分析图表", "智能可穿戴设备", "覆盖所有智能手机系统",
            "覆盖所有智能手机系统"};

    private String[] descriptions = {"把传统智能穿戴的健康运动监测功能与日常生活便捷支付功能相结合...",
            "除了支付功能，还能时刻检测用户的运动状态与人体健康指标个性化身体状况分析...",
            "它可自动监测用户静坐、散步、走路、快走、跑步、睡眠、卡路里消耗等7项数据...",
            "腕带及磁铁扣：方形边框防滑防丢、高透气设计、医用级别防过敏TPU材质...",
            "刷刷手环在夜间还能监测睡眠，有效分析睡眠状况，改善人体睡眠质量...",
            "刷刷手环在夜间还能监测睡眠，有效分析睡眠状况，改善人体睡眠质量..."};

    private String[] dates = {"3-20 15:06", "3-09 15:25", "2-28 16:00", "1-29 08:27", "1-28 16:58", "1-28 16:58",};

    /**
     * initialPageSize rows are read from the database for a fresh fill; pageSize rows per
     * load-more.
     */
    private final int minPageSize = 2;//最小数据条数
    private final int initialPageSize = 15;//首页数据量
    private final int pageSize = 5;//刷新一页数据量
    /**
     * When true, the next loadMessages refills the list from the database before querying the
     * network; onResume and the posted start-up runnable set it, loadMessages clears it.
     */
    boolean needsReload = true;

    //APP内碎片化消息type
    private final String typeUrl = "1";//h5
    /**
     * These three codes are compared with MenuMessage.msgType in onItemClick; any other code opens
     * nothing but still marks the message read.
     */
    private final String typeDirect = "2";//直接跳转某个已存在页面
    private final String typeDetail = "3";//跳转到消息默认详情页

    /**
     * Per-user flag, stored under userId + firstFlagKey, sent with every message query and set to
     * 1 after the first non-empty response.
     */
    private int firstFlag = 0;//本地标记
    private final String firstFlagKey = "updated_menu_message_isfirst";

    /**
     * Wires views and listeners, then creates the adapter over the empty menuMessages list; the
     * posted runnable reads the saved refresh time and starts the first refresh.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        homeActivity = (HomeActivity) getActivity();
        density = homeActivity.getResources().getDisplayMetrics().density;
        // Inflated with a null parent, so the layout's root layout parameters are not applied from
        // the container.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_message, null);

        noNewsIcon = (ImageView) view.findViewById(R.id.nonews_icon);
        messageListLayout = (LinearLayout) view.findViewById(R.id.ll_message_list);
        messageNum = (TextView) view.findViewById(R.id.message_num);
        messageList = (RefreshListView) view.findViewById(R.id.message_list);//消息列表
        editLayout = (RelativeLayout) view.findViewById(R.id.rl_message_edit);
        selectAllButton = (Button) view.findViewById(R.id.btn_all_select);//全选
        deleteButton = (Button) view.findViewById(R.id.btn_delete);//删除
        messageList.setOnItemClickListener(this);//listview列表点击事件
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // 设置下拉刷新和上拉加载开启
        messageList.setPullRefreshEnable(true);
        messageList.setPullLoadEnable(true);
        preferences = LklPreferences.getInstance();
        setupListeners();
        menuMessages = new ArrayList();
        adapter = new MenuMessageAdapter(this, homeActivity, menuMessages);
        messageList.setAdapter(adapter);
        // The user id keys every database query and the firstFlag preference, so messages stay
        // separate per user.
        userId = ApplicationEx.getInstance().getSession().getUser().getUserId();
        // Posted so the stored refresh time is read and the refresh starts after the view is
        // attached, once the list can show its header.
        new Handler().post(new Runnable() {
            public void run() {
                needsReload = true;
                lastUpdateTime = preferences.getLong(updatedAtKey + messageList.getId(), 0L);
                messageList.setRefreshTime(StringUtil.formatTime(getActivity(), lastUpdateTime));
                messageList.startRefresh();
            }
        });

        return view;
    }


    /**
     * 加载消息列表数据：先读取数据库，再从网络更新数据
     */
    final synchronized void loadMessages() {
        // The action button stays hidden until there is something to edit, and is shown again
        // below only outside edit mode.
        homeActivity.getNavigationBar().setActionBtnVisibility(View.GONE);
        if (needsReload) {
            // With no stored rows for this user there is nothing to show yet, so only the network
            // request runs and its callback fills the list.
            if (MenuMessageDao.getInstance().countMessages(userId) == 0) {
                requestMessages();
            } else {
                //设置消息数量
                messageNum.setVisibility(View.VISIBLE);
                if (!homeActivity.isStarted) {
                    homeActivity.getNavigationBar().setActionBtnVisibility(View.VISIBLE);
                }
                //List中所有数据
                if (menuMessages.size() > 0) {
                    menuMessages.clear();
                }
                // Rebuilds from scratch with the first initialPageSize rows, dropping any pages
                // added by load-more before this reload.
                menuMessages.addAll(MenuMessageDao.getInstance().queryMessages(userId, "", initialPageSize, true));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                messageNum.setText("共" + menuMessages.size() + "条");

                //再从网络上取新数据
                requestMessages();
            }

            // Later refreshes skip the database step and only request new messages until onResume
            // sets the flag again.
            needsReload = false;
        } else {
            requestMessages();
        }
        homeActivity.refreshMessageStatus();
    }


    /**
     * Keeps the count label and the empty icon in step with menuMessages; it only ever shows the
     * action button, never hides it.
     */
    final void updateEmptyState() {
        if (menuMessages.size() > 0) {
            messageNum.setVisibility(View.VISIBLE);
            noNewsIcon.setVisibility(View.GONE);
            if (!homeActivity.isStarted) {
                homeActivity.getNavigationBar().setActionBtnVisibility(View.VISIBLE);
            }
        } else {
            messageNum.setVisibility(View.GONE);
            noNewsIcon.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs the message query and, on success or failure, merges stored rows into menuMessages and
     * stops the refresh header.
     */
    private void requestMessages() {
        firstFlag = preferences.getInt(userId + firstFlagKey);
        BusinessRequest request = CommonRequestFactory.queryAppMsg(homeActivity, firstFlag);
        // No progress dialog or toast, since this runs behind the list's own refresh header.
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                JSONObject jsonObject = (JSONObject) request.getResponse().getData();
                JSONArray jsonArray = jsonObject.optJSONArray("AppMsgList");

                // A null or empty AppMsgList means no new messages, so nothing is saved or merged.
                if (jsonArray != null && jsonArray.length() != 0) {
                    List list = MenuMessage.fromJsonArray(jsonArray);
                    //添加数据后，更改本地标记
                    preferences.setInt(userId + firstFlagKey, 1);
                    for (int i = 0; i < list.size(); i++) {
                        MenuMessageDao.getInstance().save((MenuMessage) list.get(i));
                    }
                    // Same monitor as loadMessages and loadMoreMessages, so a merge cannot
                    // interleave with them on the fragment's list.
                    synchronized (MessageFragment.this) {
                        if (menuMessages.size() == 0) {
                            menuMessages.addAll(MenuMessageDao.getInstance().queryMessages(userId, "", initialPageSize, true));
                        } else {
                            // Despite the name, the cursor is the createTime of the head row; rows
                            // found from it are placed in front of the rows already shown. For
                            // example, with three rows shown, the query result goes to indices
                            // 0..n-1 and the three follow.
                            String lastMessageId = ((MenuMessage) menuMessages.get(0)).getCreateTime();
                            List currentMessages = new ArrayList();
                            currentMessages.addAll(menuMessages);
                            menuMessages.clear();
                            // Passes 0 as the page size with the head's createTime as the cursor,
                            // unlike the initialPageSize fill used when the list is empty.
                            menuMessages.addAll(MenuMessageDao.getInstance().queryMessages(userId, lastMessageId, 0, true));
                            menuMessages.addAll(currentMessages);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        messageNum.setText("共" + menuMessages.size() + "条");
                        messageList.stopRefresh();
                        updateEmptyState();
                    }
                } else {
                    // With nothing new, the header stops only after two seconds, so the refresh
                    // stays visible briefly instead of closing at once.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            messageList.stopRefresh();
                            updateEmptyState();
                        }
                    }, 2000);

                }
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException exception) {
                super.onFailure(request, exception);
                // A failed query saves nothing, but the list is still merged from the database so
                // stored messages show while offline.
                synchronized (MessageFragment.this) {
                    if (menuMessages.size() == 0) {
                        menuMessages.addAll(MenuMessageDao.getInstance().queryMessages(userId, "", initialPageSize, true));
                    } else {
                        String lastMessageId = ((MenuMessage) menuMessages.get(0)).getCreateTime();
                        List currentMessages = new ArrayList();
                        currentMessages.addAll(menuMessages);
                        menuMessages.clear();
                        menuMessages.addAll(MenuMessageDao.getInstance().queryMessages(userId, lastMessageId, 0, true));
                        menuMessages.addAll(currentMessages);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    messageNum.setText("共" + menuMessages.size() + "条");
                    messageList.stopRefresh();
                    updateEmptyState();
                }
            }
        });

        request.execute();
    }


    /**
     * 列表监听器
     */
    private void setupListeners() {
        // onRefresh reloads first and then stores the current time, so the saved refresh time
        // marks when this refresh began.
        messageList.setOnRefreshListViewListener(new RefreshListView.OnRefreshListViewListener() {
            public final void onRefresh() {
                //请求第一页的数据
                loadMessages();
                preferences.setLong(updatedAtKey + messageList.getId(), System.currentTimeMillis());
            }

            // Posted so the page is appended and the footer stopped on a later turn of the main
            // loop, after the current callback returns.
            public final void onLoadMore() {
                new Handler().post(new Runnable() {
                    public void run() {
                        loadMoreMessages();
                        messageList.stopLoadMore();
                    }
                });
            }
        });
        messageList.setOnScrollListener(new RefreshListView.OnXScrollListener() {
            // Re-reads the saved refresh time so the header label shows the latest value when the
            // user reaches the bottom.
            public final void onScrollBottom() {
                Activity activity = getActivity();
                lastUpdateTime = preferences.getLong(updatedAtKey + messageList.getId(), 0L);
                messageList.setRefreshTime(StringUtil.formatTime(activity, lastUpdateTime));
            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
    }


    /**
     * Appends the next pageSize rows from the database after the last row shown; no network
     * request is made here.
     */
    final synchronized void loadMoreMessages() {
        // Equal counts mean every stored row is already in the list, e.g. 15 shown and 15 stored,
        // so only a toast is shown.
        if (menuMessages.size() == MenuMessageDao.getInstance().countMessages(userId)) {
            ToastUtil.show(homeActivity, "没有更多的消息可加载！");
        } else {
            // The last row's createTime is the paging cursor; an empty list uses "" as the cursor.
            // For example, with 15 shown and 18 stored, up to 5 rows after the 15th are appended.
            String idSinceOnRefresh = menuMessages.size() == 0 ? "" : ((MenuMessage) menuMessages.get(menuMessages.size() - 1)).getCreateTime();
            menuMessages.addAll(MenuMessageDao.getInstance().queryMessages(userId, idSinceOnRefresh, pageSize, false));
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            messageNum.setText("共" + menuMessages.size() + "条");
            if (menuMessages.size() > 0) {
                messageNum.setVisibility(View.VISIBLE);
                if (!homeActivity.isStarted) {
                    homeActivity.getNavigationBar().setActionBtnVisibility(View.VISIBLE);
                }
            }
        }
        homeActivity.refreshMessageStatus();
    }


    /**
     * Renders menuMessages rows and lets each row's check image toggle that item's selection
     * state.
     */
    class MenuMessageAdapter extends BaseAdapter {

        private Context context;
        /**
         * The same list object as the fragment's menuMessages, so the fragment's edits show here
         * after notifyDataSetChanged.
         */
        List items;
        final MessageFragment fragment;

        public MenuMessageAdapter(MessageFragment fragment, Context context, List items) {
            this.fragment = fragment;
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; nothing else identifies a row here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so no state
            // from an earlier row can carry over, such as the read colour.
            final Holder holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.home_menu_message_item, null);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.item_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.item_content);
            holder.dateView = (TextView) convertView.findViewById(R.id.item_date);
            LinearLayout lineLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
            convertView.setTag(holder);

            // Edit mode shows the check image and pads only the right; otherwise both sides get 25
            // dp. At density 2.0 that is 20 px, or 50 px each side.
            if (homeActivity.isStarted) {
                holder.checkBox.setVisibility(View.VISIBLE);
                lineLayout.setPadding(0, 0, (int) (density * 10), 0);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                lineLayout.setPadding((int) (density * 25), 0, (int) (density * 25), 0);
            }

            // The icon field doubles as selection state: message_checkbox means unselected, and
            // any other value is drawn as selected.
            if (((MenuMessage) items.get(position)).icon == R.drawable.message_checkbox) {
                holder.checkBox.setImageResource(R.drawable.message_checkbox);
            } else {
                holder.checkBox.setImageResource(R.drawable.message_checkbox_on);
            }

            // Captures position, so the click flips the state of the item at that index and
            // redraws only this row's image, without notifyDataSetChanged.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((MenuMessage) items.get(position)).icon == R.drawable.message_checkbox) {
                        ((MenuMessage) items.get(position)).icon = R.drawable.message_checkbox_on;
                        holder.checkBox.setImageResource(R.drawable.message_checkbox_on);
                    } else {
                        ((MenuMessage) items.get(position)).icon = R.drawable.message_checkbox;
                        holder.checkBox.setImageResource(R.drawable.message_checkbox);
                    }
                }
            });

            holder.titleView.setText(((MenuMessage) items.get(position)).title);
            // Read messages get the shallow font colour; unread ones keep the layout's colour.
            if (((MenuMessage) items.get(position)).readFlag == 1) {// 0-未读，1-已读
                holder.titleView.setTextColor(fragment.getResources().getColor(R.color.font_shallow));
            }
            holder.contentView.setText(((MenuMessage) items.get(position)).content);
            String date = ((MenuMessage) items.get(position)).createTime;
            // Only a 19-character "yyyy-MM-dd HH:mm:ss" value is shown, trimmed by substring(5,
            // 16) to "MM-dd HH:mm"; other values leave the date view as inflated.
            if (StringUtil.isNotEmpty(date) && date.length() == 19) {
                //yyyy-MM-dd HH:mm:ss
                holder.dateView.setText(date.substring(5, 16));
            }
            return convertView;
        }

        private class Holder {
            public ImageView checkBox;
            public TextView titleView;
            public TextView contentView;
            public TextView dateView;
        }

    }

    @Override
    public void onClick(View v) {
        // Select-all marks or clears every item and swaps the button text; delete removes the
        // marked items from the database and the list.
        switch (v.getId()) {
            case R.id.btn_all_select:
                // Each press flips allSelected, and the adapter redraws all rows from their icon
                // values.
                if (!allSelected) {
                    for (int i = 0; i < menuMessages.size(); i++) {
                        ((MenuMessage) menuMessages.get(i)).icon = R.drawable.message_checkbox_on;
                    }
                    allSelected = true;
                    selectAllButton.setText(R.string.cancel);
                } else {
                    for (int i = 0; i < menuMessages.size(); i++) {
                        ((MenuMessage) menuMessages.get(i)).icon = R.drawable.message_checkbox;
                    }
                    allSelected = false;
                    selectAllButton.setText(R.string.message_all_select);
                }

                adapter.notifyDataSetChanged();

                break;
            case R.id.btn_delete:

                // Walks from the end so removing index i does not shift the indices still to
                // visit. For example, with rows 0-3 and rows 1 and 3 marked, 3 is removed, 2 kept,
                // then 1 removed.
                int mSize = menuMessages.size() - 1;
                for (int i = mSize; i >= 0; i--) {
                    if (((MenuMessage) menuMessages.get(i)).icon == R.drawable.message_checkbox_on) {
                        MenuMessageDao.getInstance().delete((MenuMessage) menuMessages.get(i));
                        menuMessages.remove(i);
                    }
                }
                adapter.notifyDataSetChanged();

                messageNum.setText("共" + menuMessages.size() + "条");
                // After the last row is deleted, the empty icon replaces the count and the action
                // button is hidden.
                if (menuMessages.size() == 0) {
                    messageNum.setVisibility(View.GONE);
                    noNewsIcon.setVisibility(View.VISIBLE);
                    homeActivity.getNavigationBar().setActionBtnVisibility(View.GONE);
                }
                homeActivity.refreshMessageStatus();

                break;
        }

    }

    /**
     * 消息列表点击
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position 0 is skipped and every other position maps to menuMessages index position - 1,
        // since the list's rows are offset by one from the data.
        if (position > 0) {
            MenuMessage menuMessage = ((MenuMessage) menuMessages.get(position - 1));
            // In edit mode a click toggles selection on the item and the clicked row's image, the
            // same as tapping the check image.
            if (homeActivity.isStarted) {//编辑模式，可选中
                ImageView checkBox = (ImageView) view.findViewById(R.id.item_img);
                if (((MenuMessage) menuMessages.get(position - 1)).icon == R.drawable.message_checkbox) {
                    ((MenuMessage) menuMessages.get(position - 1)).icon = R.drawable.message_checkbox_on;
                    checkBox.setImageResource(R.drawable.message_checkbox_on);
                } else {
                    ((MenuMessage) menuMessages.get(position - 1)).icon = R.drawable.message_checkbox;
                    checkBox.setImageResource(R.drawable.message_checkbox);
                }
            } else {//正常模式，点击跳转
                String linkUrl = menuMessage.tag;
                String type = menuMessage.msgType;
                // Type "1" opens the web view with tag as the URL, "2" passes tag to the launcher
                // as a destination name, and "3" opens the detail page with the title and content.
                if (type.equals(typeUrl)) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("type", "url");
                    intent.putExtra("title", getString(R.string.menu_item_message));
                    intent.putExtra("url", linkUrl);
                    intent.putExtra("text", "");
                    BusinessLauncher.getInstance().launch("webView", intent);
                } else if (type.equals(typeDirect)) {
                    BusinessLauncher.getInstance().launch(linkUrl);
                } else if (type.equals(typeDetail)) {
                    Intent intent = new Intent();
                    intent.putExtra("title", menuMessage.getTitle());
                    intent.putExtra("content", menuMessage.getContent());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    BusinessLauncher.getInstance().launchActivity(".activity.home.MessageDetail", intent);
                }
            }
            // Runs in both modes, so even an edit-mode toggle marks the message read and saves it;
            // refreshMessageStatus and the redraw then pick up the new flag.
            menuMessage.readFlag = 1;//0-未读，1-已读
            MenuMessageDao.getInstance().update(menuMessage);
            homeActivity.refreshMessageStatus();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Forces the next loadMessages to rebuild the list from the database before querying the
        // network.
        needsReload = true;
        StatisticManager.getInstance().onPageResume("MessageFragment");
    }


}
