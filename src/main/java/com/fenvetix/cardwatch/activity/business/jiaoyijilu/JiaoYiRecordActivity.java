/*
 * Shows the current session user's transaction records as a sectioned list, where each group is a
 * JiaoYiRecordBean and each row is one of its details, paged from the queryTransInfoList.do
 * service. Pull to refresh, load more and row clicks become Handler messages that handleMessage
 * runs on the main thread: 1000 requests a page, 2000 confirms a delete and 3000 handles a click.
 * Parsing, caching and group toggling run in JiaoYiAyncTask, chosen by an opType string passed as
 * its first parameter. Its onPostExecute rebuilds the flat item list with buildSections and
 * notifies the adapter. loadedCount and totalCount are shared by the task and the request
 * callbacks to drive paging, and the first page of each query is cached under cacheKey and shown
 * from the cache when the screen opens empty.
 */
package com.fenvetix.cardwatch.activity.business.jiaoyijilu;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.business.jiaoyijilu.JiaoYiQueryAdapter.Item;
import com.fenvetix.cardwatch.activity.business.jiaoyijilu.PinnedSectionRefreshListView.FreshListViewListener;
import com.fenvetix.core.dao.CacheDao;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.encryption.Digest;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseActionBarActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.CommonRequestParams;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.NavSubMenu.Option;
import com.fenvetix.ui.component.NavigationBar.NavigationBarItem;
import com.fenvetix.ui.component.NavigationBar.OnNavBarClickListener;
import com.fenvetix.ui.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaoYiRecordActivity extends BaseActionBarActivity
        implements Callback {

    /**
     * Updated only after a load finishes: it is shown when the adapter then has no rows and hidden
     * otherwise.
     */
    private LinearLayout emptyView;

    PinnedSectionRefreshListView listView;

    JiaoYiQueryAdapter adapter;

    private ProgressBar progressBar;

    /**
     * Assigned in registerFileReceiver; stores the raw first-page response under cacheKey().
     */
    CacheDao cacheDao;

    /**
     * Shared map from status names to two-digit codes, built once in the static initializer below.
     */
    private static JSONObject statusCodes;

    /**
     * Running sum of each applied page's getTotalAmount; zero means the next applied page replaces
     * the list. Load more sends this value as StartPage.
     */
    int loadedCount = 0;

    /**
     * Taken from the first page (or the cache) and compared with loadedCount before loading more.
     */
    int totalCount = 0;

    private String pageSize = "20";

   /**
    * Message code whose arg1 is the StartPage value; 0 asks for the first page again.
    */
   private final int refreshWhat = 1000;

   /**
    * When non-empty it is sent as TransType after transType, and it is part of the cache key.
    */
   private String filterType = "";

    /**
     * Value part of the submenu entry at choosePosition, filled by loadTransType.
     */
    private String transType = "";

    /**
     * 第一次进入界面时的选项.
     */
    int initialPosition = 0;

    /**
     * 当前选项，将通过IntentExtra返回给父界面.
     */
    int choosePosition = 0;

    /**
     * Built with this activity as its callback, so every message sent to it goes to handleMessage.
     */
    Handler handler = new Handler(this);

    /**
     * Most recent background task; before it is replaced, a still-running one is cancelled.
     */
    JiaoYiAyncTask queryTask;

    static {
        try {
            statusCodes = new JSONObject(""
                    + "{\n"
                    + "    \"SUCCESS\":\"00\",\n"
                    + "    \"ACCEPT\": \"01\",\n"
                    + "    \"PROCESSING\": \"02\",\n"
                    + "    \"FAILURE\": \"03\",\n"
                    + "    \"REFUNDED\": \"04\",\n"
                    + "    \"REFUNDAPPLY\": \"05\"\n"
                    + "}");
        } catch (JSONException e) {
            // If parsing fails, statusCodes stays null and getStatusCodes returns null.
            e.printStackTrace();
        }
    }

    public static JSONObject getStatusCodes() {
        // Returns the shared object itself, so a caller's changes are seen by every other caller.
        return statusCodes;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case refreshWhat:
                requestPage(msg.arg1);
                break;
            // arg1 and arg2 are the group and detail indices of the row to delete.
            case 2000:
                confirmDelete(msg.arg1, msg.arg2);
                break;
            case 3000:
                // A detailIndex of -1 marks a group header row (see buildSections), so the group
                // is toggled in the background instead of opening a detail.
                if (msg.arg2 == -1) {
                    if (queryTask != null
                            && queryTask.getStatus() == Status.RUNNING) {
                        queryTask.cancel(true);
                    }
                    queryTask = new JiaoYiAyncTask();
                    queryTask.execute("3", msg.arg1 + "");
                } else {
                    openDetail(msg.arg1, msg.arg2);
                }
                break;
        }
        // Every message is reported as handled, including unknown codes.
        return true;
    }

    /**
     * 装载当前选项对应的交易类型.
     */
    final void loadTransType() {
        final List<Option> menuOptions = JiaoYiSubMenuData.getMenuOptions();
        // choosePosition must be a valid index into the submenu array.
        transType = JiaoYiSubMenuData.getTransTypeValue(choosePosition);
    }

    @Override
    protected final void initContent(Bundle state) {
        // Order matters: the layout must exist before the view lookups, the adapter is created
        // before the listeners use it, and cacheDao and transType must be set before the
        // cache-load task builds cacheKey().
        setContentView(R.layout.activity_jiaoyi_list);

        startLoginFlow();

        isLoginOut();

        registerFileReceiver();

        // When the new adapter has no rows, the cached first page for this query is loaded (opType
        // 2).
        if (adapter.getCount() == 0) {
            reportPageStatistic();
        }
    }

    private void startLoginFlow() {
        // Finds the list, empty view and progress bar, enables pull refresh and load more, and
        // attaches a new adapter.
        listView = (PinnedSectionRefreshListView) findViewById(R.id.jiaoyi_list);
        listView.enablePullRefresh();
        listView.enableLoadMore();
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        adapter = new JiaoYiQueryAdapter(this);
        listView.setAdapter(adapter);
    }

    private void isLoginOut() {
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                // Header views shift ListView positions, so subtracting their count gives the
                // adapter position; clicks outside the adapter's range are ignored.
                final int headerCount = listView.getHeaderViewsCount();

                final int position = pos - headerCount;
                if (position < 0 || position >= adapter.getCount()) {
                    return;
                }

                final Item item = adapter.getDisplayItem(position);

                // Clearing pending click messages leaves only the latest click queued.
                handler.removeMessages(3000);
                final android.os.Message msg = handler.obtainMessage(3000, item.groupIndex,
                        item.detailIndex);
                handler.sendMessage(msg);
                // On API 21 and above, the clicked row is selected again at its current top offset
                // so it stays in place.
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    listView.setSelectionFromTop(position + headerCount, view.getTop());
                }
            }
        });

        listView.setFreshListViewListener(new FreshListViewListener() {

            @Override
            public final void onRefresh() {
                // Page index 0 makes cacheResponse reset loadedCount, so the whole list is
                // replaced.
                handler.removeMessages(refreshWhat);
                android.os.Message message = handler.obtainMessage(refreshWhat, 0, -1);
                handler.sendMessage(message);
            }

            @Override
            public final void onLoadMore() {
                // Stops only when more has been loaded than totalCount. With totalCount 40,
                // loadedCount 45 ends here, while 40 and 40 still sends a request.
                if (totalCount < loadedCount && loadedCount != 0) {
                    ToastUtil.show(JiaoYiRecordActivity.this, R.string.list_load_more, 200);
                    listView.onRefreshComplete();
                    return;
                }

                handler.removeMessages(refreshWhat);
                android.os.Message message = handler.obtainMessage(refreshWhat, loadedCount, -1);
                handler.sendMessage(message);
            }
        });

        navigationBar.setOnNavBarClickListener(new OnNavBarClickListener() {

            @Override
            public final void onNavItemClick(NavigationBarItem item) {
                // The back item returns the result and finishes, just as the back key does.
                if (item == NavigationBarItem.back) {
                    unregisterFileReceiver();
                }
            }
        });
    }

    private void registerFileReceiver() {
           // Sets up the screen, then reads the caller's choosePosition extra as both the current
           // and the initial option.
           navigationBar.setTitle(getString(R.string.title_jiaoyi_list));
           navigationBar.setActionBtnVisibility(View.GONE);
        if (getIntent() != null && getIntent().hasExtra("choosePosition")) {
            choosePosition = getIntent().getIntExtra("choosePosition", 0);
            initialPosition = choosePosition;
        }
        loadTransType();
        cacheDao = CacheDao.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When nothing is shown on return to the screen, a list refresh is started.
        if (adapter != null && adapter.getCount() == 0) {
            listView.startRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (queryTask != null && queryTask.isCancelled()) {
            queryTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super; the result is set and the activity finished in
        // unregisterFileReceiver.
        unregisterFileReceiver();
    }

    final void unregisterFileReceiver() {
        Intent intent = new Intent();
        // The result is always RESULT_OK and carries the current choosePosition.
        intent.putExtra("choosePosition", choosePosition);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * endIndex is sent as StartPage, while StartCount is always "0".
     */
    private void requestPage(int endIndex) {
        final String currentPageIndex = String.valueOf(endIndex);
        final BusinessRequest request = new BusinessRequest(this);
        request.setRequestMethod(RequestMethod.POST);
        request.setUrl("queryTransInfoList.do");
        final CommonRequestParams params = (CommonRequestParams) request.getRequestParams();
        params.put("StartCount", "0");
        if (!TextUtils.isEmpty(transType)) {
            params.put("TransType", transType);
        }
        // Both filters use the TransType key; filterType is put second.
        if (!TextUtils.isEmpty(filterType)) {
            params.put("TransType", filterType);
        }
        if (!TextUtils.isEmpty(currentPageIndex)) {
            params.put("StartPage", currentPageIndex);
        }
        if (!TextUtils.isEmpty(pageSize)) {
            params.put("PageSize", pageSize);
        }

        // For later pages, the TransDate of the last detail in the last loaded record anchors
        // where the next page continues.
        if (endIndex != 0 && adapter != null && adapter.getRecords() != null
                && adapter.getRecords().size() > 0) {
            final int size = adapter.getRecords().size();
            final JiaoYiRecordBean record = adapter.getRecords().get(size - 1);

            if (record.getDetails() != null) {
                final int s2 = record.getDetails().size();
                final JiaoYiDetailBean detail = record.getDetails().get(s2 - 1);
                params.put("TransDate", detail.getTransDate());
            }
        }

        request.setRequestEvents(new IHttpRequestEvents() {

            @Override
            public final void onStart(HttpRequest request) {
                // The progress bar is shown only when the list is not already showing its own
                // refresh or load-more indicator.
                if (listView.isRefreshing() || listView.isLoadingMore()) {
                    updateLoading(false, false);
                } else {
                    updateLoading(true, false);
                }
            }

            @Override
            public final void onFailure(HttpRequest r, BaseException ex) {
                listView.onRefreshComplete();
                updateLoading(false, false);
                if (ex instanceof TradeException) {
                    String message = ((TradeException) ex).getMessage();
                    if (!TextUtils.isEmpty(message) && JiaoYiRecordActivity.this != null) {
                        ToastUtil.show(JiaoYiRecordActivity.this, message);
                    }
                }
                // Reloads transType when the chosen option differs from the one the screen opened
                // with.
                if (initialPosition != choosePosition) {
                    loadTransType();
                }
            }

            @Override
            public final void onSuccess(HttpRequest r) {
                // A null response is passed on as an empty string, so cacheResponse skips parsing
                // it.
                final JSONObject response = (JSONObject) r.getResponse().getData();

                if (queryTask != null
                        && queryTask.getStatus() == Status.RUNNING) {
                    queryTask.cancel(true);
                }
                queryTask = new JiaoYiAyncTask();
                // The parameters are opType "0", the response body and the page index.
                queryTask.execute("0", response == null ? "" : response.toString(), currentPageIndex);
            }
        });

        request.execute();
    }

    private void reportPageStatistic() {
        // opType 2 loads the cached first page.
        queryTask = new JiaoYiAyncTask();
        queryTask.execute("2");
    }

    private void confirmDelete(final int groupPosition, final int childPosition) {
        final JiaoYiDetailBean bean = adapter.getDetail(groupPosition, childPosition);

        if (bean == null || this == null) {
            return;
        }
        // A detail in TransState "2" cannot be deleted, so a toast is shown instead of the dialog.
        if (bean.getTransState().equals("2")) {
            ToastUtil.show(JiaoYiRecordActivity.this, getString(R.string.delete_transation_invalid));
            return;
        }

        AlertDialog dialog = new AlertDialog();
        dialog.setTopMessage(getString(R.string.delete_transation));
        dialog.setMiddleMessage(getString(R.string.delete_transation_prompt));
        dialog.setButtonTextIds(new int[]{R.string.cancel, R.string.sure});
        dialog.setImage(R.drawable.balloon_skull, 0);
        dialog.setDelegate(new AlertDialog.AlertDialogDelegate() {

            @Override
            public final void onButtonClick(AlertDialog dialog, View view, int index) {
                // Only button index 1, the second button (sure), sends the delete.
                if (index != 1) {
                    return;
                }

                final BusinessRequest request = new BusinessRequest(JiaoYiRecordActivity.this);
                request.setRequestMethod(RequestMethod.POST);
                request.setUrl("delTransInfo.do");
                final CommonRequestParams params = (CommonRequestParams) request.getRequestParams();
                params.put("TransJnlNo", bean.getJournalNo());
                // The local current time is formatted as yy年MM月dd日 HH:mm:ss.
                final String transTime = DateUtil.formatDate(new Date(), "yy年MM月dd日 HH:mm:ss");
                params.put("TransTime", transTime);
                request.setRequestEvents(new IHttpRequestEvents() {

                    @Override
                    public final void onSuccess(HttpRequest r) {
                        if (queryTask != null
                                && queryTask.getStatus() == Status.RUNNING) {
                            queryTask.cancel(true);
                        }
                        // opType 1 removes the row locally, then requests page 0 again.
                        queryTask = new JiaoYiAyncTask();
                        queryTask.execute("1", groupPosition + "",
                                childPosition + "");
                    }

                    @Override
                    public final void onFailure(HttpRequest r, BaseException ex) {
                        // Only TradeException messages are shown; other failures are silent.
                        if (ex instanceof TradeException) {
                            String message = 
                                    ((TradeException) ex).getMessage();
                            if (!TextUtils.isEmpty(message) && JiaoYiRecordActivity.this != null) {
                                ToastUtil.show(JiaoYiRecordActivity.this, message);
                            }
                        }
                    }
                });

                request.execute();
            }
        });
        dialog.showDialog(getSupportFragmentManager());
    }

    private void openDetail(int groupPosition, int childPosition) {
        final JiaoYiDetailBean jiaoYiDetailBean = adapter.getDetail(groupPosition, childPosition);
        if (jiaoYiDetailBean != null) {
            // Recharge details, and sht or shtTrip details that have both an order number and an
            // invoice number, go to the launcher's transationDetail with request code 99. A
            // RESULT_OK for that request refreshes the list in onActivityResult.
            if (jiaoYiDetailBean.getReChargeFlag() == 1
                    || ((jiaoYiDetailBean.getBusId().equals("sht")
                    || jiaoYiDetailBean.getBusId().equals("shtTrip"))
                    && StringUtil.isNotEmpty(jiaoYiDetailBean.getShtOrderNo())
                    && StringUtil.isNotEmpty(jiaoYiDetailBean.getInvoiceNo()))) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_DATA_OBJECT_TYPE", jiaoYiDetailBean);
                BusinessLauncher.getInstance().launchForResult(
                        "transationDetail", intent, 99);
                return;
            }

            final Intent intent = new Intent(this, JiaoYiDetailActivity.class);
            intent.putExtra("INTENT_DATA_OBJECT_TYPE", jiaoYiDetailBean);
            // REORDER_TO_FRONT brings an existing JiaoYiDetailActivity forward instead of stacking
            // a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Flattens groups into list items in display order. For example, record A with two details and
     * record B with none give header(0,-1,pos 0), child(0,0,pos 1), child(0,1,pos 2) and
     * header(1,-1,pos 3).
     */
    static List<Item> buildSections(List<JiaoYiRecordBean> records) {
        final List<Item> output = new ArrayList<Item>();
        final int groupCount = records == null ? 0 : records.size();

        int listPosition = 0;
        for (int i = 0; i < groupCount; i++) {
            Item group = new Item(1);
            group.groupIndex = i;
            group.sectionPosition = listPosition++;
            group.detailIndex = -1;

            output.add(group);

            // A null record still gets a header but no children.
            final int childCount = records.get(i) == null ? 0 : records.get(i).getDetails().size();
            for (int j = 0; j < childCount; j++) {
                Item child = new Item(0);
                child.groupIndex = i;
                child.sectionPosition = listPosition++;
                child.detailIndex = j;
                output.add(child);
            }
        }

        return output;
    }

    /**
     * loadMore here means a load has finished. Only then is the empty view switched, based on the
     * adapter's row count.
     */
    private synchronized void updateLoading(boolean loading, boolean loadMore) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            if (loadMore) {
                if (adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    final String cacheKey() {
        // The user id, endpoint and both filters go into the key, so each user and filter
        // combination has its own cache entry, stored under the digest.
        String key =
                ApplicationEx.getInstance().getSession().getUser().getUserId()
                + "|" + "queryTransInfoList.do" + "|"
                + transType + "|" + filterType;
        return Digest.digest(key);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            listView.startRefresh();
        }
    }

    /**
     * doInBackground runs opType 0 (parse and cache a response), 1 (note a deleted row), 2 (read
     * the cache) or 3 (toggle a group) off the main thread. onPostExecute then applies the
     * matching UI change.
     */
    class JiaoYiAyncTask extends AsyncTask<String, Void, Void> {
        int opType = -1;

        int deletedPosition = -1;

        int deletedChild = -1;

        JiaoYiListBean result = null;

        private JiaoYiAyncTask() {
        }

        @Override
        protected Void doInBackground(String... params) {
            opType = Integer.parseInt(params[0]);
            switch (opType) {
                case 0:
                    cacheResponse(params);
                    break;
                case 1:
                    deletedPosition = Integer.parseInt(params[1]);
                    deletedChild = Integer.parseInt(params[2]);
                    break;
                case 2:
                    // A cache entry that cannot be parsed is ignored and result stays null.
                    String body = cacheDao.get(cacheKey());
                    if (StringUtil.isNotEmpty(body)) {
                        try {
                            result = new JiaoYiListBean(new JSONObject(body));
                            totalCount = result.getTotalCount();
                            loadedCount += result.getTotalAmount();
                        } catch (final Exception e) {
                        }
                    }
                    break;
                case 3:
                    //notify ui value change,need to know which data is changed;
                    adapter.toggleGroup(Integer.parseInt(params[1]));
                    deletedPosition = Integer.parseInt(params[1]);
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            applyResult();
        }

        private void applyResult() {
            switch (opType) {
                case 0:
                    applyListResult();
                    break;
                case 1:
                    if (deletedPosition != -1 && deletedChild != -1) {
                        adapter.removeDetail(deletedPosition, deletedChild);
                        final List<Item> items = buildSections(adapter.getRecords());
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        // After the local removal, page 0 is requested again.
                        handler.sendMessage(handler.obtainMessage(refreshWhat, 0, -1));
                    }
                    break;
                case 2:
                    if (result != null) {
                        adapter.appendRecords(result.getRecords());
                        final List<Item> items = buildSections(adapter.getRecords());
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    adapter.notifyDataSetChanged();
                    // When the toggled group is the last record and is checked, the list scrolls
                    // to the bottom after 200 ms.
                    if (deletedPosition != -1) {
                        if (adapter.getRecords() != null
                                && adapter.getRecords().size() > deletedPosition
                                && adapter.getRecords().size() == deletedPosition + 1
                                && adapter.getRecords().get(deletedPosition).isChecked()) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.scrollToBottom();
                                }
                            }, 200);
                        }
                    }
                    break;
            }
        }

        private synchronized void cacheResponse(String[] params) {
            // Page 0 resets loadedCount before parsing, so the first-page branch below runs.
            if (Integer.parseInt(params[2]) == 0) {
                loadedCount = 0;
            }
            if (!TextUtils.isEmpty(params[1])) {
                try {
                    result = new JiaoYiListBean(new JSONObject(params[1]));
                    if (loadedCount == 0) {
                        // The first page restores choosePosition to the initial option and takes
                        // totalCount.
                        choosePosition = initialPosition;
                        totalCount = result.getTotalCount();
                    }
                } catch (final Exception ex) {
                }
            }
            if (Integer.parseInt(params[2]) == 0) {
                // Only the first page's raw body is cached, even when it is empty.
                cacheDao.put(cacheKey(), params[1]);
            }
        }

        private synchronized void applyListResult() {
            // A loadedCount of 0 means this is a new first page, so the old rows are cleared.
            if (loadedCount == 0) {
                adapter.clearAll();
            }
            if (result != null) {
                // For example, a first page with getTotalAmount 20 makes loadedCount 20, and the
                // next load more sends StartPage 20.
                loadedCount += result.getTotalAmount();
                adapter.appendRecords(result.getRecords());
            }
            final List<Item> items = buildSections(adapter.getRecords());
            adapter.setItems(items);
            updateLoading(false, true);
            listView.onRefreshComplete();
            adapter.notifyDataSetChanged();
        }
    }
}
