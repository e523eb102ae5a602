/*
 * Shows the signed-in user's messages in a pull-to-refresh list, filled from a local message store
 * that is synced from a server query. The first pull, and the first pull after each onResume,
 * loads the newest local page and then asks the server. Each server reply, or failure, merges
 * store rows in front of the shown list. Load-more appends older rows keyed by the last row's
 * createTime. The home screen's isStarted flag picks edit mode (row checkmarks, select all,
 * delete) or normal mode (a tap opens a link, action or detail screen, then marks the message
 * read).
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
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
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MessageActivity extends AppBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public RefreshListView listView;
    public MenuMessageAdapter adapter;
    /**
     * Holds MenuMessage objects and is passed by reference to the adapter, which reads it
     * directly. It must be changed in place, never reassigned, followed by notifyDataSetChanged.
     */
    public List messages;

    Context context;
    /**
     * The home that opens this screen (the launcher's top screen when this one is made); the list
     * follows its title bar and edit mode.
     */
    HomeActivity homeActivity = (HomeActivity) BusinessLauncher.getInstance().getCurrentActivity();
    /**
     * Time of the last pull refresh in milliseconds, kept in preferences under updatedAtKey plus
     * the list view id. It is 0 when nothing is stored.
     */
    long lastUpdateTime;
    LklPreferences preferences;

    TextView countText;
    /**
     * Pixels per dp, used by the adapter to turn dp paddings into pixels; at density 2.0 a 25dp
     * padding becomes 50px.
     */
    float density;
    public LinearLayout countLayout;
    private ImageView emptyImage;

    public RelativeLayout bottomLayout;
    private Button selectAllButton;
    private Button deleteButton;
    private final String updatedAtKey = "updated_at";
    /**
     * When true, the next refreshMessages reloads the first page from the local store before
     * asking the server. It is set at start and on every resume, and cleared after that pass.
     */
    boolean needRefresh = true;
    /**
     * Tracks which way the select-all button acts next. It also decides whether that button reads
     * as select or deselect.
     */
    private boolean allSelected = false;

    private String[] titles = {"北京公交卡接入", "招商银行信用卡成功接入", "久坐分析图表", "智能可穿戴设备", "覆盖所有智能手机系统", "覆盖所有智能手机系统"};
    private String[] descriptions = {"把传统智能穿戴的健康运动监测功能与日常生活便捷支付功能相结合...", "除了支付功能，还能时刻检测用户的运动状态与人体健康指标个性化身体状况分析...", "它可自动监测用户静坐、散步、走路、快走、跑步、睡眠、卡路里消耗等7项数据...", "腕带及磁铁扣：方形边框防滑防丢、高透气设计、医用级别防过敏TPU材质...", "刷刷手环在夜间还能监测睡眠，有效分析睡眠状况，改善人体睡眠质量...", "刷刷手环在夜间还能监测睡眠，有效分析睡眠状况，改善人体睡眠质量..."};
    private String[] dates = {"3-20 15:06", "3-09 15:25", "2-28 16:00", "1-29 08:27", "1-28 16:58", "1-28 16:58"};

    private final int minPageSize = 2;
    /**
     * Rows taken from the store on a full reload; loadPageSize rows are added per load-more.
     */
    private final int refreshPageSize = 15;
    private final int loadPageSize = 5;

    /* 协议定义*/
    // type <参数>
    private final String typeUrl = "1";// 1-链接 <url>
    private final String typeAction = "2";// 2-动作 <action>
    private final String typeDetail = "3";// 3-详细内容 <title> <content>

    /**
     * Sent with the message query. It comes from preferences under userId plus updatedFirstKey and
     * is set to 1 once a server reply has carried messages.
     */
    private int firstFlag = 0;
    private final String updatedFirstKey = "updated_menu_message_isfirst";
    /**
     * Keys every store query and preference read here, so it must be set before the first refresh
     * runs.
     */
    String userId;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views.
        this.setContentView(R.layout.activity_home_menu_message);
        context = this;

        this.initViews();
    }

    private void initViews() {
        this.density = this.context.getResources().getDisplayMetrics().density;

        emptyImage = (ImageView) this.findViewById(R.id.list_empty_layout);
        countLayout = (LinearLayout) this.findViewById(R.id.count_layout);
        countText = (TextView) this.findViewById(R.id.count_text);
        listView = (RefreshListView) this.findViewById(R.id.messages_list);
        bottomLayout = (RelativeLayout) this.findViewById(R.id.message_edit_layout);
        selectAllButton = (Button) this.findViewById(R.id.selectall);
        deleteButton = (Button) this.findViewById(R.id.cleanmenumessage);
        listView.setOnItemClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);

        preferences = LklPreferences.getInstance();

        setListeners();

        // The list is created before the adapter so both share this one instance.
        messages = new ArrayList();
        adapter = new MenuMessageAdapter(MessageActivity.this, homeActivity, this.messages);
        listView.setAdapter(adapter);
        userId = ApplicationEx.getInstance().getSession().getUser().getUserId();

        // Posting defers the first refresh to a later pass of the main loop, after initViews has
        // set the adapter and userId. The list's refresh label then shows the stored last-refresh
        // time before the refresh starts.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                needRefresh = true;
                lastUpdateTime = preferences.getLong(updatedAtKey + listView.getId(), 0L);
                listView.setRefreshTime(StringUtil.formatTime(context, lastUpdateTime));
                listView.startRefresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forces the next pull to rebuild the list from the local store, so rows changed elsewhere
        // show up.
        needRefresh = true;

        StatisticManager.getInstance();
        StatisticManager.onPageResume("MessageFragment");
    }

    private void setListeners() {
        listView.setOnRefreshListViewListener(new RefreshListView.OnRefreshListViewListener() {
            @Override
            public final void onRefresh() {
                refreshMessages();

                // The timestamp is saved when the pull starts, not when the server answers, so it
                // marks the last attempt.
                preferences.setLong(updatedAtKey + listView.getId(), System.currentTimeMillis());
            }

            @Override
            public final void onLoadMore() {
                // loadMoreMessages reads the store synchronously, so stopLoadMore can close the
                // footer right after it returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreMessages();

                        listView.stopLoadMore();
                    }
                });
            }
        });

        listView.setOnScrollListener(new RefreshListView.OnXScrollListener() {
            @Override
            public final void onScrollBottom() {
                // Reloads the stored refresh time so the label is current whenever the list
                // reaches the bottom.
                lastUpdateTime = preferences.getLong(updatedAtKey + listView.getId(), 0L);
                listView.setRefreshTime(StringUtil.formatTime(context, lastUpdateTime));
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Appends the next older page from the store. It is synchronized on the activity, as are
     * refreshMessages and the server callbacks, so list changes do not interleave. For example,
     * with 20 stored rows and 15 shown, it queries up to 5 rows using the last shown row's
     * createTime as the cursor. With 20 shown, it only shows a toast.
     */
    synchronized final void loadMoreMessages() {
        // 数据库总条数
        int dbTotalNum = MenuMessageDao.getInstance().countMessages(userId);
        // 列表中条数
        int listCount = messages.size();
        // 如果显示条数等于数据库总条数
        if (listCount == dbTotalNum) {
            ToastUtil.show(homeActivity, "没有更多的消息可加载！");
            return;
        }

        String date;
        if (messages.size() == 0) {
            // An empty list has no last row, so an empty cursor is passed.
            date = "";
        } else {
            date = ((MenuMessage) messages.get(messages.size() - 1)).getCreateTime();
        }
        messages.addAll(MenuMessageDao.getInstance().queryMessages(userId, date, loadPageSize, false));

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        countText.setText("共" + this.messages.size() + "条");
        if (messages.size() > 0) {
            countText.setVisibility(View.VISIBLE);

            // The home action button is only shown outside edit mode; in edit mode it is left as
            // it is.
            if (!homeActivity.isStarted) {
                homeActivity.getNavigationBar().setActionBtnVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses one of three paths. On the first pass with an empty store, it only asks the server.
     * On the first pass with stored rows, it replaces the list with the newest refreshPageSize
     * rows and then asks the server. On later passes, it asks the server and merges onto the
     * current list. The action button is hidden first and shown again once rows exist.
     */
    synchronized final void refreshMessages() {
        homeActivity.getNavigationBar().setActionBtnVisibility(View.GONE);
        if (needRefresh) {
            //第一次下拉刷新(本地无数据)
            if (MenuMessageDao.getInstance().countMessages(userId) == 0) {
                requestServerMessages();
            } else {
                countText.setVisibility(View.VISIBLE);
                if (!homeActivity.isStarted) {
                    homeActivity.getNavigationBar().setActionBtnVisibility(View.VISIBLE);
                }
                if (messages.size() > 0) {
                    messages.clear();
                }
                messages.addAll(MenuMessageDao.getInstance().queryMessages(userId, "", this.refreshPageSize, true));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                countText.setText("共" + this.messages.size() + "条");
                requestServerMessages();
            }
            // Cleared only after the first-pass branch, so later pulls skip the local reload until
            // the next onResume.
            needRefresh = false;
        } else {
            requestServerMessages();
        }
    }

    /**
     * Builds the message query through the home activity with toast and progress turned off. The
     * pull header stays open until a callback calls stopRefresh.
     */
    private void requestServerMessages() {
        firstFlag = preferences.getInt(userId + updatedFirstKey);
        BusinessRequest request = CommonRequestFactory.queryAppMsg(this.homeActivity, firstFlag);
        request.setShowToast(false);
        request.setShowProgress(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest request) {
                super.onSuccess(request);

                // The reply's data is read as a JSON object holding the message array under
                // "AppMsgList".
                JSONObject json = (JSONObject) request.getResponse().getData();
                JSONArray mJSONArray = json.optJSONArray("AppMsgList");

                // A missing or empty array saves nothing and leaves firstFlag unchanged. The
                // header is closed two seconds later by slightDelay.
                if ((mJSONArray == null) || (mJSONArray.length() == 0)) {
                    slightDelay();
                    return;
                }
                List listMessages = MenuMessage.fromJsonArray(mJSONArray);//这里从服务器获取所有的更新数据，存储到本地，再进行处理

                // The flag is set before saving, and only once the reply has at least one message.
                preferences.setInt(userId + updatedFirstKey, 1);
                for (int i = 0; i < listMessages.size(); i++) {
                    // Each parsed message is written to the store first; the list below is then
                    // rebuilt from the store, not from the reply.
                    MenuMessageDao.getInstance().save((MenuMessage) listMessages.get(i));
                }

                synchronized (MessageActivity.this) {
                    // With nothing shown yet, the first refreshPageSize stored rows are loaded.
                    if (messages.size() == 0) {
                        messages.addAll(MenuMessageDao.getInstance().queryMessages(userId, "", refreshPageSize, true));
                    } else {
                        // Otherwise the current rows are copied aside. The store is queried with
                        // the first shown row's createTime as the cursor and a page size of 0. The
                        // result goes in front, and the copied rows are added back after it, so a
                        // list [A, B] becomes [query rows..., A, B].
                        String m_createTime = ((MenuMessage) messages.get(0)).getCreateTime();
                        List tempList = new ArrayList();
                        tempList.addAll(messages);
                        messages.clear();
                        messages.addAll(MenuMessageDao.getInstance().queryMessages(userId, m_createTime, 0, true));
                        messages.addAll(tempList);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    countText.setText("共" + messages.size() + "条");
                    // Closes the pull header only after the list and count are updated;
                    // updateEmptyView then picks the empty image or the count.
                    listView.stopRefresh();
                    updateEmptyView();
                }

            }

            @Override
            public final void onFailure(HttpRequest request, BaseException e) {
                // Runs the same merge from the local store, so stored messages still fill the list
                // when the request fails.
                super.onFailure(request, e);
                synchronized (MessageActivity.this) {
                    if (messages.size() == 0) {
                        messages.addAll(MenuMessageDao.getInstance().queryMessages(userId, "", refreshPageSize, true));
                    } else {
                        String m_createTime = ((MenuMessage) messages.get(0)).getCreateTime();
                        List tempList = new ArrayList();
                        tempList.addAll(messages);
                        messages.clear();
                        messages.addAll(MenuMessageDao.getInstance().queryMessages(userId, m_createTime, 0, true));
                        messages.addAll(tempList);
                    }
                    if (MessageActivity.this.adapter != null) {
                        MessageActivity.this.adapter.notifyDataSetChanged();
                    }
                    MessageActivity.this.countText.setText("共" + MessageActivity.this.messages.size() + "条");
                    listView.stopRefresh();
                    updateEmptyView();
                }
            }
        });
        request.execute();
    }

    /**
     * Shows the count and hides the empty image when rows exist, otherwise the reverse. The action
     * button is shown only outside edit mode and is never hidden here.
     */
    final void updateEmptyView() {
        if (messages.size() > 0) {
            this.countText.setVisibility(View.VISIBLE);
            this.emptyImage.setVisibility(View.GONE);

            if (!homeActivity.isStarted) {
                this.homeActivity.getNavigationBar().setActionBtnVisibility(View.VISIBLE);
            }
        } else {
            this.countText.setVisibility(View.GONE);
            this.emptyImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waits 2000 ms before closing the pull header when the server returned no messages.
     */
    private void slightDelay() {
        //沉睡两秒钟
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                updateEmptyView();
            }
        }, 2000);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Row positions are one ahead of list indexes and position 0 is skipped; position 3 maps
        // to messages index 2.
        if (position > 0) {
            MenuMessage message = (MenuMessage) messages.get(position - 1);
            // In edit mode a tap flips the row's icon field between the two checkmark drawables.
            // That field is the selection state used by select all, delete and the adapter. The
            // image view is updated directly, without a full redraw.
            if (homeActivity.isStarted) {/* 编辑状态 */
                ImageView imageView = (ImageView) view.findViewById(R.id.messages_check_icon);
                if (((MenuMessage) messages.get(position - 1)).icon == R.drawable.minus_select_button) {
                    ((MenuMessage) messages.get(position - 1)).icon = R.drawable.minus_selected_button;
                    imageView.setImageResource(R.drawable.minus_selected_button);
                } else {
                    ((MenuMessage) messages.get(position - 1)).icon = R.drawable.minus_select_button;
                    imageView.setImageResource(R.drawable.minus_select_button);
                }
            } else { /* 普通状态 */
                String tag = message.tag;

                String msgType = message.msgType;
                // msgType picks the target. Type "1" opens tag as a URL in the web view, type "2"
                // launches tag as a business name, and type "3" opens the detail screen with the
                // title and content. Any other type opens nothing.
                if (msgType.equals(this.typeUrl)) {
                    Intent intent = new Intent();
                    intent.setFlags(536870912);
                    intent.putExtra("type", "url");
                    intent.putExtra("title", getString(R.string.cwc_app_home_message));
                    intent.putExtra("url", tag);
                    intent.putExtra("text", "");
                    BusinessLauncher.getInstance().launch("webView", intent);

                } else if (msgType.equals(this.typeAction)) {
                    BusinessLauncher.getInstance().launch(tag);

                } else if (msgType.equals(this.typeDetail)) {
                    Intent intent = new Intent();
                    intent.putExtra("title", message.getTitle());
                    intent.putExtra("content", message.getContent());
                    intent.addFlags(872415232);
                    BusinessLauncher.getInstance().launchActivity(".activity.home.MessageDetail", intent);

                }
            }
            // Runs in both modes and for every message type, so selecting a row in edit mode also
            // marks it read and saves it.
            message.readFlag = 1;
            MenuMessageDao.getInstance().update(message);
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handler runs first for every click; then only the two edit buttons are
        // handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.selectall:
                //全选
                if (!allSelected) {
                    // Sets every row to selected and flips the button to its deselect text; the
                    // else branch clears every row back.
                    for (int i = 0; i < messages.size(); i++) {
                        ((MenuMessage) messages.get(i)).icon = R.drawable.minus_selected_button;
                    }

                    allSelected = true;
                    selectAllButton.setText(R.string.cwc_payment_deselect);
                } else {
                    for (int i = 0; i < messages.size(); i++) {
                        ((MenuMessage) messages.get(i)).icon = R.drawable.minus_select_button;
                    }

                    allSelected = false;
                    selectAllButton.setText(R.string.cwc_payment_checkall);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.cleanmenumessage:
                //处理删除动作
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (((MenuMessage) messages.get(i)).icon == R.drawable.minus_selected_button) {
                        MenuMessageDao.getInstance().delete((MenuMessage) messages.get(i));
                        messages.remove(i);
                    }
                }
                adapter.notifyDataSetChanged();

                //更新消息数量
                countText.setText("共" + messages.size() + "条");
                //更新界面
                if (messages.size() == 0) {
                    countText.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                    homeActivity.getNavigationBar().setActionBtnVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Renders the shared message list, reading the activity's edit flag and density for each row.
     */
    static class MenuMessageAdapter extends BaseAdapter {
        List items;
        final MessageActivity activity;

        private Context context;

        public MenuMessageAdapter(final MessageActivity aActivity, Context paramContext, List paramListMenuList) {
            this.activity = aActivity;
            this.context = paramContext;
            this.items = paramListMenuList;
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every call builds a new holder and inflates a new row, ignoring convertView. So no
            // row state carries over between positions.
            final Holder holder = new Holder(this, (byte) 0);
            View view = LayoutInflater.from(this.context).inflate(R.layout.list_messages_item, null);
            holder.checkIcon = (ImageView) view.findViewById(R.id.messages_check_icon);
            holder.titleText = (TextView) view.findViewById(R.id.messages_text_title);
            holder.contentText = (TextView) view.findViewById(R.id.messages_text_content);
            holder.timeText = (TextView) view.findViewById(R.id.messages_text_time);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.message_main_layout);
            view.setTag(holder);

            // Edit mode shows the checkmark with a 10dp right padding; normal mode hides it and
            // pads 25dp on both sides.
            if (activity.homeActivity.isStarted) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                layout.setPadding(0, 0, (int) (10.0F * activity.density), 0);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                layout.setPadding((int) (25.0F * activity.density), 0, (int) (25.0F * activity.density), 0);
            }

            // Any icon value other than minus_select_button draws the selected image.
            if (((MenuMessage) this.items.get(position)).icon == R.drawable.minus_select_button) {
                holder.checkIcon.setImageResource(R.drawable.minus_select_button);
            } else {
                holder.checkIcon.setImageResource(R.drawable.minus_selected_button);
            }

            // Flips the same icon field as a row tap in edit mode, so selection stays the same
            // whichever is touched.
            holder.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((MenuMessage) MenuMessageAdapter.this.items.get(position)).icon == R.drawable.minus_select_button) {
                        ((MenuMessage) MenuMessageAdapter.this.items.get(position)).icon = R.drawable.minus_selected_button;
                        holder.checkIcon.setImageResource(R.drawable.minus_selected_button);
                    } else {
                        ((MenuMessage) MenuMessageAdapter.this.items.get(position)).icon = R.drawable.minus_select_button;
                        holder.checkIcon.setImageResource(R.drawable.minus_select_button);
                    }
                }
            });

            holder.titleText.setText(((MenuMessage) this.items.get(position)).title);
            // Read rows get a darker description color. Unread rows keep the layout's color, which
            // needs no reset because rows are never reused.
            if (((MenuMessage) this.items.get(position)).readFlag == 1) {
                holder.titleText.setTextColor(activity.getResources().getColor(R.color.cwc_color_dicription_dark));
            }

            holder.contentText.setText(((MenuMessage) this.items.get(position)).content);
            String time = ((MenuMessage) this.items.get(position)).createTime;
            // Only a 19-character time is shown, cut to characters 5 to 15, so "yyyy-MM-dd
            // HH:mm:ss" becomes "MM-dd HH:mm". Other lengths leave the field blank.
            if ((StringUtil.isNotEmpty(time)) && (time.length() == 19)) {
                holder.timeText.setText(time.substring(5, 16));
            }
            return view;
        }

        /**
         * Holds the four row views, which stay null until getView fills them.
         */
        static class Holder {
            public ImageView checkIcon;
            public TextView titleText;
            public TextView contentText;
            public TextView timeText;

            private Holder(MenuMessageAdapter adapter) {
            }

            /**
             * The byte argument is ignored; this only forwards to the private constructor.
             */
            Holder(MenuMessageAdapter adapter, byte b) {
                this(adapter);
            }
        }
    }
}
