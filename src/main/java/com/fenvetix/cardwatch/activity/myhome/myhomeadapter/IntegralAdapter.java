/*
 * Binds a list of Integral entries to integral_item rows that show points, dates and a
 * description. The description can be collapsed to one ellipsized line or expanded. A posted check
 * shows the expand button only when the description spans more than one line. The expand button
 * flips the adapter-wide ellipsize flag and reapplies it to its own row, and the exchange button
 * hands the row position to the registered CallBackExchage.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomeadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.Integral;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分适配器类
 */
public class IntegralAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is kept by reference, not copied. A null list becomes an empty one, so
	 * getCount returns 0.
	 */
	private List integrals = null;
	private LayoutInflater inflater;

	class ViewHolder {
		final IntegralAdapter adapter;
		ImageView icon;
		TextView pointsText, validText, descText, titleText;
		ImageButton exchangeButton, expandButton;

		ViewHolder(IntegralAdapter adapter) {
			this.adapter = adapter;
		}
	}

	/**
	 * Shared across all rows and reassigned on every getView; the expand click handler keeps its
	 * own row's holder.
	 */
	ViewHolder holder = null;

	public Object getItem(int position) {
		return getIntegral(position);
	}

	public IntegralAdapter(Context context, List integrals) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (integrals == null) {
			this.integrals = new ArrayList();
		} else {
			this.integrals = integrals;
		}
	}

	public int getCount() {
		return this.integrals.size();
	}

	public final Integral getIntegral(int position) {
		// Elements are cast when read, so an element that is not an Integral throws
		// ClassCastException here.
		return (Integral) integrals.get(position);
	}

	public long getItemId(int position) {
		return (long) position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.integral_item, null);
			holder = new ViewHolder(this);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.integral_icon);
			holder.pointsText = (TextView) convertView
					.findViewById(R.id.integral_points);
			holder.validText = (TextView) convertView
					.findViewById(R.id.integral_valid);
			holder.descText = (TextView) convertView
					.findViewById(R.id.integral_desc);
			holder.exchangeButton = (ImageButton) convertView
					.findViewById(R.id.integral_exchange);
			holder.expandButton = (ImageButton) convertView
					.findViewById(R.id.integral_expand);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.integral_user);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Integral integral = getIntegral(position);

		// The validity label is filled from getBeginTime, and the title is filled from getEndTime.
		holder.pointsText.setText(integral.getPointsCount() + "积分");
		holder.validText.setText("有效期至 " + integral.getBeginTime());
		holder.descText.setText(integral.getDescript());
		holder.titleText.setText(integral.getEndTime());

		// Applies the current flag before the posted check reads the line count.
		updateEllipsize(holder.descText);

		final ViewHolder rowHolder = holder;
		// Line count is read once the row is laid out, so it matches the new text.
		holder.descText.post(new Runnable() {
			@Override
			public void run() {
				if (rowHolder.descText.getLineCount() > 1) {
					rowHolder.expandButton.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the button's space in the layout.
					rowHolder.expandButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		holder.expandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while collapsed (true) clears the flag to expand. A tap while expanded
				// sets the flag and turns single-line mode back on, because on that path
				// updateEllipsize only sets the ellipsizing. The flag is shared, so other rows
				// pick up the new state when they are next bound.
				if (ellipsize) {
					ellipsize = false;
				} else {
					ellipsize = true;
					rowHolder.descText.setSingleLine(true);
				}
				updateEllipsize(rowHolder.descText);
			}
		});

		holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A callback must be set before any exchange tap; if getCallback returns null,
				// this line throws.
				getCallback().onExchange(position);
			}
		});

		return convertView;
	}

	/**
	 * One boxed flag serves the whole adapter, and it starts in the collapsed state.
	 */
	Boolean ellipsize = true;
	private CallBackExchage callback;

	public final CallBackExchage getCallback() {
		return callback;
	}

	public final void setCallback(CallBackExchage callback) {
		this.callback = callback;
	}

	public interface CallBackExchage {
		public void onExchange(int index);
	}

	/**
	 * When collapsing it only sets end ellipsizing (a collapse tap turns single-line mode back on
	 * first); when expanding it clears ellipsizing and turns single-line mode off.
	 */
	private void updateEllipsize(TextView t) {
		if (ellipsize) {
			t.setEllipsize(TextUtils.TruncateAt.END);
		} else {
			t.setEllipsize(null);
			t.setSingleLine(ellipsize);
		}
	}
}
