/*
 * Binds IntegralRecord entries to integral_record_item rows and fills the name, time and points
 * text views through a per-row holder stored as the view tag.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomeadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.IntegralRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分兑换记录类
 */
public class IntegralRecordAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the list passed in as integrals by reference; a null list becomes an empty one, so
	 * getCount returns 0.
	 */
	private List records = null;
	private LayoutInflater inflater;

	class ViewHolder {
		final IntegralRecordAdapter adapter;
		TextView nameText, pointsText, timeText;

		ViewHolder(IntegralRecordAdapter adapter) {
			this.adapter = adapter;
		}
	}

	public Object getItem(int position) {
		return getRecord(position);
	}

	public IntegralRecordAdapter(Context context, List integrals) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (integrals == null) {
			this.records = new ArrayList();
		} else {
			this.records = integrals;
		}
	}

	public int getCount() {
		return this.records.size();
	}

	private IntegralRecord getRecord(int position) {
		// Elements are cast when read, so an element that is not an IntegralRecord throws
		// ClassCastException.
		return (IntegralRecord) records.get(position);
	}

	/**
	 * Item ids are just positions, so an entry's id shifts when the list before it changes.
	 */
	public long getItemId(int position) {
		return (long) position;
	}

	/**
	 * A fresh view gets its holder built and tagged. A recycled view reuses its tagged holder, so
	 * only the texts are rebound.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.integral_record_item, null);
			holder = new ViewHolder(this);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.integral_record_name);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.integral_record_time);
			holder.pointsText = (TextView) convertView
					.findViewById(R.id.integral_record_points);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IntegralRecord record = getRecord(position);

		holder.nameText.setText(record.getDescription());
		holder.timeText.setText(record.getCreateTime());
		holder.pointsText.setText(record.getPointsValue());

		return convertView;
	}
}
