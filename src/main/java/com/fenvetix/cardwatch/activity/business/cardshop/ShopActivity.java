/*
 * Lists card applications fetched page by page from the TSM service for the current device, and
 * opens a business flow when a card is tapped. The activity only hosts ShopFragment in
 * base_container and hands it the navigation bar. The fragment loads the first page in
 * onActivityCreated and each further page on pull-to-load-more. Every response appends App objects
 * parsed from JSON to apps, which the adapter displays. page advances only after a response that
 * reports a positive pageNumber; otherwise loading more is switched off.
 */
package com.fenvetix.cardwatch.activity.business.cardshop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.fenvetix.cardwatch.R;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.library.util.TypeConvertionUtil;
import com.fenvetix.platform.activity.BaseActionBarActivity;
import com.fenvetix.platform.common.ConfigFileManager;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.tsm.TSMApi;
import com.fenvetix.ui.common.ViewHolder;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.dialog.ProgressDialog;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 所有卡片
 */
public class ShopActivity extends BaseActionBarActivity {

    ShopFragment shopFragment;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(0);
        shopFragment = new ShopFragment();
        // The bar is handed over before the transaction, so it is already set when the fragment's
        // onViewCreated wires its listener and title.
        shopFragment.setNavigationBar(navigationBar);
        getSupportFragmentManager().beginTransaction().replace(R.id.base_container, shopFragment).commitAllowingStateLoss();
    }

    public static class ShopFragment extends Fragment implements NavigationBar.OnNavBarClickListener, RefreshListView.OnRefreshListViewListener {

        NavigationBar navigationBar;

        @InjectView(R.id.number)
        TextView textViewSum;

        @InjectView(R.id.listView)
        RefreshListView listViewCards;

        /**
         * The page to request next. It starts at 1 and is advanced only by a successful response
         * whose pageNumber is positive.
         */
        int page = 1;
        int pageSize = 10;
        /**
         * firstPage, loadType and pageStep are passed unchanged to buildGetInfoListRequest on
         * every load.
         */
        int firstPage = 1;
        int loadType = 1;
        int pageStep = 2;

        /**
         * Shared by the request callbacks, which append to it, and the adapter, which reads it;
         * items are only ever added.
         */
        List apps = new ArrayList();
        AppListAdapter adapter = new AppListAdapter();

        private IHttpRequestEvents requestEvents = new IHttpRequestEvents() {
            ProgressDialog dialog = new ProgressDialog();

            @Override
            public final void onStart(HttpRequest httpRequest) {
                // Each request turns load-more back on; only a response with pageNumber 0 turns it
                // off again.
                listViewCards.setPullLoadEnable(true);
                dialog.setMessage("正在加载应用列表");
                dialog.showDialog(getFragmentManager());
            }

            @Override
            public final void onFinish(HttpRequest httpRequest) {
                dialog.dismiss();
            }

            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                JSONObject data = (JSONObject) httpRequest.getResponse().getData();
                // The cards sit in data.appInfoList.appInfo, and each element becomes one App
                // appended after those already loaded.
                JSONArray jsonArray = data.optJSONObject("appInfoList").optJSONArray("appInfo");
                int pen = data.optInt("pageNumber", 0);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    App app = new App(json);
                    apps.add(app);
                }
                adapter.notifyDataSetChanged();
                // The count covers every card loaded so far. For example, 10 cards already shown
                // plus 7 in this response gives 17.
                textViewSum.setText(String.format("共%d张卡", Integer.valueOf(apps.size())));
                // A positive pageNumber is taken to mean more pages follow; 0 or a missing value
                // disables load-more and shows a toast.
                if (pen > 0) {
                    page++;
                } else {
                    listViewCards.setPullLoadEnable(false);
                    ToastUtil.show(getActivity(), "已加载所有卡");
                }
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException exception) {
                // page is not advanced on failure, so the next load-more asks for the same page
                // again.
                ToastUtil.show(getActivity(), exception.getMessage());
            }
        };

        public final void setNavigationBar(NavigationBar navigationBar) {
            this.navigationBar = navigationBar;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_shop_layout, container, false);
            ButterKnife.inject(this, view);
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.reset(this);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // navigationBar is null when setNavigationBar was never called, so the title and back
            // handling are then skipped.
            if (navigationBar != null) {
                navigationBar.setOnNavBarClickListener(this);
                navigationBar.setTitle("所有卡");
            }
            // Only loading more at the bottom is enabled; pull-down refresh is turned off, which
            // matches the empty onRefresh.
            listViewCards.setPullRefreshEnable(false);
            listViewCards.setPullLoadEnable(true);
            listViewCards.setAdapter(adapter);
            listViewCards.setOnRefreshListViewListener(this);
        }

        @Override
        public final void onNavItemClick(NavigationBar.NavigationBarItem item) {
            switch (item) {
                case back:
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }

        @OnItemClick(R.id.listView)
        public final void onAppItemClick(int index) {
            // 列表首行为头部，数据位置需减一
            App app = adapter.getApp(index - 1);
            Intent intent = new Intent();
            // The launched flow receives every server field of the card as extras, converted from
            // the stored raw JSON.
            intent.putExtras(TypeConvertionUtil.jsonToBundle(app.rawJson));
            // Status 8 or 1 launches the flow named by the config tag; any other status launches
            // the "downloadCard" flow.
            if (app.status == 8 || app.status == 1) {
                JSONObject configFile = ConfigFileManager.getInstance().getConfig().optJSONObject("config");
                // The flow config is looked up by the card's appAid, and the "default" entry is
                // used when that AID has no entry.
                JSONObject jSONObject = configFile.optJSONObject(app.appAid);
                if (jSONObject == null) {
                    jSONObject = configFile.optJSONObject("default");
                }
                String tag = jSONObject.optString("tag");
                BusinessLauncher.getInstance().launch(tag, intent);
            } else {
                BusinessLauncher.getInstance().launch("downloadCard", intent);
            }
        }

        /**
         * Left empty because pull-down refresh is disabled for this list.
         */
        @Override
        public final void onRefresh() {}

        @Override
        public final void onLoadMore() {
            loadApps();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The first page is requested once the host activity exists, since the request is
            // built with getActivity().
            loadApps();
        }

        private void loadApps() {
            // The SE id and type code are read from DeviceManger's current device on each load,
            // and the result is reported to requestEvents.
            TSMApi.buildGetInfoListRequest(getActivity(), DeviceManger.getInstance().getDevice().getSeid(), pageSize, page, firstPage, loadType, pageStep, DeviceManger.getInstance().getDevice().getTypeCode(), requestEvents).execute();
        }

        /**
         * One card entry built from a single appInfo JSON object, kept together with the raw JSON
         * for intent extras.
         */
        class App {

            public String   appAid;
            public String   appName;
            public String   appDesc;
            public String   appProvider;
            public int      downloadCount;
            public int      mark;
            public int      operation;
            public int      classifyId;
            public int      updatable;
            public String   runtimeParam;
            public String   appletAid;
            public String   spNo;
            public String   groupAid;
            public int      recommended;
            public int      activation;
            public int      nvm;
            public int      ram;
            public int      currentVersionCode;
            public String   version;
            public String   smallCardUrl;
            public String   logoUrl;
            public String   showUrl;
            public String   fullCardUrl;
            public String   currentVersionName;
            public String   province;
            public String   city;
            public JSONObject rawJson;
            public int      status;
            /**
             * downloading and progress are not read from JSON, so they start as false and 0 and
             * control which control getView shows.
             */
            public boolean  downloading;
            public int      progress;
            public int      appAidValue;

            App(JSONObject json) {
                this.rawJson = json;
                appAid = json.optString("appAid", "");
                // appAid is read twice: as a string, with "" if absent, and as an int, with 0 if
                // absent or not numeric.
                appAidValue = json.optInt("appAid", 0);
                appName = json.optString("appName", "");
                appDesc = json.optString("appDesc", "");
                appProvider = json.optString("appProvider", "");
                province = json.optString("province", "");
                city = json.optString("city", "");
                downloadCount = json.optInt("appDownloadCount", 0);
                status = json.optInt("appStatus", 0);
                mark = json.optInt("appMark", 0);
                operation = json.optInt("operation", 0);
                classifyId = json.optInt("appClassifyID", 0);
                updatable = json.optInt("isUpdatable", 0);
                runtimeParam = json.optString("appRuntimeParam", "");
                appletAid = json.optString("appletAid", "");
                spNo = json.optString("spNo", "");
                groupAid = json.optString("groupAid", "");
                recommended = json.optInt("isRecommand", 0);
                activation = json.optInt("activation", 0);
                nvm = json.optInt("appNvm", 0);
                ram = json.optInt("appRam", 0);
                currentVersionCode = json.optInt("currentVersionCode", 0);
                version = json.optString("appVersion", "");
                smallCardUrl = json.optString("smallCardUrl", "");
                logoUrl = json.optString("appLogoUrl", "");
                showUrl = json.optString("appShowUrl", "");
                fullCardUrl = json.optString("fullCardUrl", "");
                currentVersionName = json.optString("currentVersionName", "");
            }
        }

        /**
         * Adapter over the shared apps list, so getCount grows as pages arrive and
         * notifyDataSetChanged is called.
         */
        class AppListAdapter extends BaseAdapter {

            @Override
            public Object getItem(int position) {
                return getApp(position);
            }

            @Override
            public int getCount() {
                return apps.size();
            }

            public final App getApp(int position) {
                return (App) apps.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                // A recycled row view is reused, so every child is set again below for the current
                // position.
                if (view == null) {
                    view = View.inflate(getActivity(), R.layout.item_shop_app, null);
                }

                ImageView logoImage = (ImageView) ViewHolder.get(view, R.id.icon);
                TextView nameText = (TextView) ViewHolder.get(view, R.id.name);
                TextView providerText = (TextView) ViewHolder.get(view, R.id.provider);
                ImageView downloadImage = (ImageView) ViewHolder.get(view, R.id.image_downloadButton);
                ProgressBar downloadProgressBar = (ProgressBar) ViewHolder.get(view, R.id.download_progressbar);

                App app = getApp(position);
                // Picasso loads the small card image into the row's icon from smallCardUrl.
                Picasso.with(getActivity()).load(Uri.parse(app.smallCardUrl)).into(logoImage);
                nameText.setText(app.appName);
                providerText.setText(app.appProvider);
                // Status 1 shows the start button image; every other status shows the download
                // image.
                downloadImage.setImageResource(app.status == 1 ? R.drawable.button_card_start : R.drawable.button_card_download);
                // While a card is downloading, the button is replaced by a progress bar showing
                // app.progress.
                if (app.downloading) {
                    downloadImage.setVisibility(View.GONE);
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    downloadProgressBar.setProgress(app.progress);
                } else {
                    downloadImage.setVisibility(View.VISIBLE);
                    downloadProgressBar.setVisibility(View.GONE);
                }
                return view;
            }
        }
    }
}
