/*
 * Lets the user pick a city from a server-provided list, either by tapping the grid or by
 * accepting the city that matches their location. initContent loads the product list over HTTP
 * into two parallel lists: cities holds the beans and cityItems holds the grid rows. Location
 * updates run between onStart and onStop and fill locationCity. findCityByLocation is called after
 * each location fix and again after the list loads, so whichever arrives second sets the hint.
 * Picking a city sends a product request; if it returns code "1", the activity launches
 * "linnancityOpen" with the city name and code added to its start extras.
 */
package com.fenvetix.cardwatch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.LingnanCity;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.location.LklLocation;
import com.fenvetix.platform.location.baidulocation.BaiduLocationManager;
import com.fenvetix.platform.location.baidulocation.BaiduLocationManager.LocationCallBack;
import com.fenvetix.platform.tsm.TSMApi;
import com.fenvetix.platform.utils.ButtonUtil;
import com.fenvetix.ui.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LingnanCityListActivity extends AppBaseActivity implements AdapterView.OnItemClickListener, LocationCallBack {

    /**
     * 所有城市列表
     */
    GridView cityGrid;
    /**
     * 启动extra
     */
    Bundle extras;

    /**
     * 定位的城市
     */
    private String locationCity;
    private TextView cityNameView;
    private TextView hintView;

    @Override
    protected final void initContent(Bundle bundle) {
        setContentView(R.layout.lingnan_city_list_activity);

        // Kept so selectCity can pass them on. If the activity was started without extras, a
        // successful selection neither launches the next screen nor finishes.
        extras = getIntent().getExtras();

        bindViews();
        loadCities();
    }

    private void bindViews() {

        cityNameView = (TextView) findViewById(R.id.city_name);
        hintView = (TextView) findViewById(R.id.not_support_hintview);

        cityGrid = (GridView) findViewById(R.id.city_grid);
        cityGrid.setOnItemClickListener(this);

        cityNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the location label selects the located city only when it matches a
                // listed one; otherwise the tap does nothing.
                LingnanCity city = findCityByLocation();
                if (city != null) {
                    selectCity(city);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Location runs only while the activity is started; onStop stops it.
        BaiduLocationManager.getInstance().start(this);
        BaiduLocationManager.getInstance().setCallBack(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        BaiduLocationManager.getInstance().stop();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Ignores taps that ButtonUtil reports as too fast, with 500 passed as the window.
        // Position indexes cities directly because the grid rows were added in the same order.
        if (!ButtonUtil.isFastClick(500))
            selectCity(cities.get(position));
    }

    @Override
    public final void onLocationReceived(LklLocation location) {
        cityNameView.setText(location.getCity());
        locationCity = location.getCity();

        // Called only to refresh the hint; the returned city is not used here.
        findCityByLocation();
    }

    @Override
    public final void onLocationFailed() {
        // locationCity keeps its previous value, which is null if no fix ever arrived, so the
        // label tap then selects nothing.
        cityNameView.setText("定位失败");
    }

    /**
     * Parallel to cityItems: entry i in each list describes the same city.
     */
    ArrayList<LingnanCity> cities = new ArrayList<LingnanCity>();

    /**
     * 所有城市列表
     */
    List cityItems = new ArrayList();

    private void loadCities() {
        final IHttpRequestEvents listener = new IHttpRequestEvents() {
            ProgressDialog progressDialog = new ProgressDialog();

            @Override
            public final void onStart(HttpRequest request) {
                super.onStart(request);
                progressDialog.setMessage("正在查询城市列表...");
                progressDialog.showDialog(getSupportFragmentManager());
            }

            @Override
            public final void onSuccess(HttpRequest request) {
                super.onSuccess(request);

                JSONObject json = (JSONObject) request.getResponse().getData();
                JSONArray productInfoArray = json.optJSONArray("productInfoList");

                // A missing or empty productInfoList leaves both lists and the grid empty.
                if (productInfoArray != null && productInfoArray.length() > 0) {
                    for (int i = 0; i < productInfoArray.length(); i++) {
                        LingnanCity city = new LingnanCity(productInfoArray.optJSONObject(i));
                        cities.add(city);

                        Map<String,String> item = new HashMap<String,String>();
                        item.put("cityName", city.getProductCityName());
                        cityItems.add(item);
                    }
                    // Checks the location again now that the list exists, in case the fix arrived
                    // first.
                    findCityByLocation();

                    SimpleAdapter adapter = new SimpleAdapter(LingnanCityListActivity.this,
                            cityItems, R.layout.lingnan_city_list_activity_2, new String[] { "cityName" }, new int[] {
                                    R.id.lingnan_city_list_activity_id_1 });
                    cityGrid.setAdapter(adapter);
                }
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException exception) {
                super.onFailure(request, exception);
                // Failure is only logged, so the grid stays empty.
                exception.printStackTrace();
            }

            @Override
            public final void onFinish(HttpRequest request) {
                super.onFinish(request);
                progressDialog.dismiss();
            }
        };
        TSMApi.buildLnt00001Request(this, listener).execute();
    }

    private void selectCity(final LingnanCity city) {
        IHttpRequestEvents callback = new IHttpRequestEvents() {

            @Override
            public final void onSuccess(HttpRequest request) {
                super.onSuccess(request);

                JSONObject json = (JSONObject) request.getResponse().getData();
                String returnCode = json.optString("returnCode");

                // Only returnCode "1" continues. Any other value, including a missing one
                // (optString then gives an empty string), shows a toast.
                if ("1".equals(returnCode)) {
                    // The result is set to OK even when there are no extras to forward.
                    setResult(RESULT_OK);
                    if (extras != null) {
                        extras.putString("cityName", city.getProductCityName());
                        extras.putString("cityCode", city.getProductCode());

                        Intent api = new Intent();
                        api.putExtras(extras);
                        // 跳转到岭南通旅程开卡
                        BusinessLauncher.getInstance().launch("linnancityOpen", api);

                        finish();
                    }
                } else {
                    ToastUtil.show(LingnanCityListActivity.this, R.string.lingnan_city_list_activity_text_1);
                }
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException exception) {
                super.onFailure(request, exception);
                // Request failures are only logged; the user sees no toast.
                exception.printStackTrace();
            }
        };

        TSMApi.buildProductRequest(this, city.getProductCode(), callback).execute();
    }

    /**
     * 获取的定位城市是否有岭南通, 并设置城市提示信息
     * 
     * @return 如果有岭南通则返回岭南通城市，否则为null
     */
    final LingnanCity findCityByLocation() {
        // Returns null and leaves the hint unchanged until both the list and a location are
        // present.
        if (cities.size() != 0 && !StringUtil.isEmpty(locationCity)) {
            for (LingnanCity city : cities) {
                // Uses a substring match, so a location city of "Guangzhou City" matches a product
                // city named "Guangzhou". The first match in list order wins.
                if (locationCity.contains(city.getProductCityName())) {
                    hintView.setVisibility(View.GONE);
                    return city;
                }
            }
            // Reached only when no listed city matches the location, which shows the hint.
            hintView.setVisibility(View.VISIBLE);
        }
        return null;
    }
}
