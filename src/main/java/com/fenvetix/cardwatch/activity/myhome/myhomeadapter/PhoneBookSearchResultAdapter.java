/*
 * Lists CityName entries as single text rows of phonebook_search_item, each showing the city's
 * name through a holder stored as the view tag.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomeadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.myhome.citylistsearch.CityName;

import java.util.ArrayList;
import java.util.List;

public class PhoneBookSearchResultAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept by reference. A null list becomes an empty one, so an adapter with
	 * no results reports 0 rows.
	 */
	private List<CityName> cities = null;
	private LayoutInflater inflater;

	class HolderView {
		final PhoneBookSearchResultAdapter adapter;
		TextView nameText;

		HolderView(PhoneBookSearchResultAdapter adapter) {
			this.adapter = adapter;
		}
	}

	public Object getItem(int position) {
		return getCity(position);
	}

	public PhoneBookSearchResultAdapter(Context context, List<CityName> cities) {
		this.context = context;
		if (cities == null) {
			this.cities = new ArrayList<CityName>();
		} else {
			this.cities = cities;
		}
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return this.cities.size();
	}

	/**
	 * Also reached through getItem. An out-of-range position throws IndexOutOfBoundsException.
	 */
	public final CityName getCity(int position) {
		return cities.get(position);
	}

	public long getItemId(int position) {
		return (long) position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.phonebook_search_item, null);
			holderView = new HolderView(this);
			holderView.nameText = (TextView) convertView
					.findViewById(R.id.phonebook_content);
			convertView.setTag(holderView);
		}
		// The tag is read after the creation block in both cases, so fresh and recycled views go
		// through the same lookup.
		holderView = (HolderView) convertView.getTag();
		CityName city = getCity(position);

		holderView.nameText.setText(city.getName());

		return convertView;
	}
}
