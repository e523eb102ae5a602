/*
 * Feeds a list whose first row is a header and whose remaining rows are advertisements, so ad rows
 * use index position - 1. The header holds a grid of businesses read from the business config's
 * "config" array and kept only when their icon file exists on disk. The grid and its business
 * lists are loaded only when the header view is first inflated. Tapping a grid cell launches that
 * business with its JSON parameters copied into Intent extras. Tapping an ad row opens either a
 * business or a web page, chosen by the ad's type.
 */
package com.fenvetix.cardwatch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.AdType;
import com.fenvetix.cardwatch.bean.Advertisement;
import com.fenvetix.cardwatch.bean.Business;
import com.fenvetix.platform.common.ConfigFileManager;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.gridview.LineGridViewExtend;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * 生活广告 适配器
 */
public class LifeAdvAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	// 广告列表
	ArrayList advertisements = new ArrayList();
	private Activity activity;

	public LifeAdvAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 设置广告数据
	 */
	public final void setAdvertisements(ArrayList advertisements1) {
		// The list is copied, so later changes to the caller's list do not reach this adapter
		// until setAdvertisements is called again.
		advertisements = new ArrayList(advertisements1);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One header row plus one row per ad, so an empty ad list still gives a count of 1.
		return 1 + this.advertisements.size();
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the header and yields null; position 3, for example, maps to
		// advertisements index 2.
		return position > 0 ? (Advertisement) this.advertisements
				.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reporting two view types makes the list recycle header and ad views separately, so getView
	 * never receives a header view as convertView for an ad row.
	 */
	private static int viewTypeHeader = 0;

	private static int viewTypeItem = 1;

	private static int viewTypeCount = 2;

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? viewTypeHeader : viewTypeItem;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (this.getItemViewType(position) == viewTypeHeader) {
			return getHeaderView(convertView);
		} else {
			Advertisement ad = position > 0 ? (Advertisement) this.advertisements
					.get(position - 1) : null;
			View view;
			ViewHoder holder;
			if (convertView == null) {
				view = LinearLayout.inflate(activity, R.layout.life_adv_adapter, null);
				holder = new ViewHoder();
				holder.imageView = (ImageView) view.findViewById(R.id.image_view);
				holder.tagView = (TextView) view.findViewById(R.id.tag_view);
				holder.titleView = (TextView) view.findViewById(R.id.title_view);
				view.setTag(holder);
			} else {
				holder = (ViewHoder) convertView.getTag();
				view = convertView;
			}
			// 复用的视图也要指向当前位置的广告
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is captured when the row is bound and is read only at click
					// time.
					if (position > 0) {
						handleAdClick((Advertisement) advertisements.get(position - 1));
					}
				}
			});
			if (ad != null) {
				// The image is resized to the full screen width and a fixed 155 dp height,
				// converted to pixels; at density 2.0 that is 310 px.
				DisplayMetrics dm = activity.getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				int height = (int) (dm.density * 155.0F);
				Picasso.with(activity)
						.load(ad.imgUrl).resize(width, height).into(holder.imageView);
				// Only a topFlag of exactly "1" shows the pin tag; any other value hides it with
				// GONE, so a recycled row does not keep an earlier tag.
				if (ad.topFlag != null && ad.topFlag.equals("1")) {
					holder.tagView.setVisibility(View.VISIBLE);
					holder.tagView.setText("置顶");
				} else {
					holder.tagView.setVisibility(View.GONE);
				}
				holder.titleView.setText(ad.getTitle());
			}
			return view;
		}
	}

	/**
	 * A recycled header is returned unchanged, so the grid keeps whatever businesses it showed
	 * before.
	 */
	private View getHeaderView(View convertView) {
		View view = convertView;
		if (convertView == null) {
			view = LinearLayout.inflate(activity,
					R.layout.activity_wo_life_adv_header_item, null);
			this.gridView = (LineGridViewExtend) view
					.findViewById(R.id.myGridView);
			this.gridView.setOnItemClickListener(this);
			// gridView must be assigned before this call, because loadBusinesses sets the grid's
			// adapter.
			this.loadBusinesses();
		}
		return view;
	}

	private LineGridViewExtend gridView;

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The grid shows gridBusinesses, and this indexes businesses. That works because
		// gridBusinesses is always a prefix of businesses: both keep the same filtered entries in
		// config order.
		launchBusiness((Business) this.businesses.get(position));
	}

	private static void launchBusiness(Business business) {
		Intent intent = new Intent();
		// Each key of the parameter object becomes a string extra; a missing or empty parameter
		// object adds no extras.
		if (business != null && business.getParameter() != null
				&& business.getParameter().length() > 0) {
			Iterator keys = business.getParameter().keys();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				intent.putExtra(key, business.getParameter().optString(key));
			}
		}
		BusinessLauncher.getInstance().launch(business.getId(), intent);
	}

	ArrayList gridBusinesses = new ArrayList();
	ArrayList businesses = new ArrayList();
	BusinessGridAdapter businessAdapter;

	private boolean hasMoreBusinesses = false;

	/**
	 * Rebuilds the business lists from the "config" array of business.json, keeping only entries
	 * whose icon file exists on disk.
	 */
	private void loadBusinesses() {
		// The launcher is refreshed and the config reloaded before reading, so the grid reflects
		// the current config file.
		BusinessLauncher.getInstance().refresh();
		ConfigFileManager configFileManger = ConfigFileManager.getInstance();
		configFileManger.load();
		JSONArray array = configFileManger.getBusinessConfig().optJSONArray("config");
		int size = array.length();
		// The lists are cleared only when the array has entries; an empty config leaves the
		// previous businesses in place.
		if (size > 0) {
			this.businesses.clear();
			this.gridBusinesses.clear();
		}
		for (int k = 0; k < size; k++) {
			Business business = new Business(array.optJSONObject(k));
			String fileUrl = business.getIconPath();
			File file = new File(fileUrl);
			if (file.exists()) {
				this.businesses.add(business);
				// With 8 or fewer entries, every entry with an icon goes into the grid. Otherwise
				// only entries among the first 8 indices do. For example, with 10 entries and
				// entry 3's icon missing, the grid gets 7 and businesses gets 9.
				if (size <= 8) {
					this.gridBusinesses.add(business);
				} else if (k < 8) {
					this.gridBusinesses.add(business);
					this.hasMoreBusinesses = true;
				}
			}
		}
		// A new grid adapter is built on each load rather than the old one being updated.
		this.businessAdapter = new BusinessGridAdapter(activity,
				this.gridBusinesses);
		this.gridView.setAdapter(this.businessAdapter);

	}

	final class ViewHoder {
		ImageView imageView;
		TextView titleView;
		TextView tagView;
	}

	/**
	 * A BUSINESS ad launches the business whose id is in content. A URL_PAGE ad opens the
	 * "webView" business with content as the url and a fixed title. Null data and other types do
	 * nothing.
	 */
	static void handleAdClick(Advertisement data) {
		if (data != null) {
			if (data.type == AdType.BUSINESS) {
				BusinessLauncher.getInstance().launch(data.content);
			} else if (data.type == AdType.URL_PAGE) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("type", "url");
				intent.putExtra("title", "精选");
				intent.putExtra("url", data.content);
				intent.putExtra("text", "");
				BusinessLauncher.getInstance().launch("webView", intent);
			}
		}
	}
}
