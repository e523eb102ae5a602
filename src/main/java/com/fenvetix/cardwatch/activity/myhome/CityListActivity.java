package com.fenvetix.cardwatch.activity.myhome;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.citylistsearch.CityName;
import com.fenvetix.cardwatch.activity.myhome.myhomeadapter.PhoneBookSearchResultAdapter;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.AddressManager;
import com.fenvetix.cardwatch.activity.myhome.myhomeutils.CityDataUtils;

import java.util.List;

/**
 * 所在地区: the built-in city list, narrowed by the search text (a city name or its initial). A
 * tapped city is sent to the server; on success the screen returns it under the "address" extra.
 */
public class CityListActivity extends AppBaseActivity {

    private List<CityName> allCities;

    private PhoneBookSearchResultAdapter adapter;

    private ListView listView;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.myhome_city_list);
        navigationBar.setTitle(getString(R.string.myhome_city_list_title));
        allCities = CityDataUtils.loadAllCities();
        listView = (ListView) findViewById(R.id.city_list);
        adapter = new PhoneBookSearchResultAdapter(this, allCities);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddressManager.getInstance().submitAddress(CityListActivity.this, adapter.getCity(position).getName());
            }
        });
        EditText searchEdit = (EditText) findViewById(R.id.city_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty search text shows every city again.
                List<CityName> cities = s.length() == 0 ? allCities : CityDataUtils.filterCities(allCities, s.toString());
                adapter = new PhoneBookSearchResultAdapter(CityListActivity.this, cities);
                listView.setAdapter(adapter);
            }
        });
    }
}
