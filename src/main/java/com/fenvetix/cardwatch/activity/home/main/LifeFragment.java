package com.fenvetix.cardwatch.activity.home.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.cardwatch.adapter.LifeAdvAdapter;
import com.fenvetix.cardwatch.bean.Advertisement;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 生活：业务宫格（配置文件中的业务）和生活广告列表。
 */
public class LifeFragment extends BaseHomeFragment {

    /** Content mark of the life advertisements asked from common/queryContent.do. */
    private static final String AD_MARK = "L";

    private LifeAdvAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_life, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new LifeAdvAdapter(getActivity());
        listView.setAdapter(adapter);
        ((HomeActivity) getActivity()).getNavigationBar().setTitle(R.string.home_tab_life);
        loadAdvertisements();
        return rootView;
    }

    private void loadAdvertisements() {
        BusinessRequest request = CommonRequestFactory.queryContent(getActivity(), AD_MARK, "0");
        request.setShowToast(false);
        request.setShowProgress(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                JSONObject result = (JSONObject) httpRequest.getResponse().getData();
                if (result != null && result.optJSONArray("list") != null) {
                    adapter.setAdvertisements(new ArrayList(Advertisement.parseList(result.optJSONArray("list"))));
                }
            }
        });
        request.execute();
    }
}
