/*
 * Shows advertisement banners as a list of images whose height is scaled from the screen width.
 * Each row's position is stored in its image's tag, and AdClickListener reads it back on a tap to
 * pick the advertisement. handleAdClick then dispatches by type: BUSINESS launches the business
 * named by the ad's content, URL_PAGE opens the "webView" business with the content as its url,
 * and other types do nothing.
 */
package com.fenvetix.cardwatch.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.AdType;
import com.fenvetix.cardwatch.bean.Advertisement;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 首页banner列表Adapter
 */
public class HomeListAdapter extends BaseAdapter {

	ArrayList items;
	private Context context;

	public HomeListAdapter(Context context) {
		items = new ArrayList();
		this.context = context;
	}

	public final void setItems(ArrayList allCircle) {
		// Copies the list so later changes to the caller's list don't alter what is shown.
		items = new ArrayList(allCircle);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder holder;
		if (convertView == null) {
			holder = new ViewHoder(this, (byte) 0);
			convertView = LinearLayout.inflate(context, R.layout.home_list_adapter,
					null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.home_list_adapter_id_1);
			// The position is written to the tag on every bind, including for recycled views,
			// because the click listener takes its index from the tag, not from its constructor.
			holder.image.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHoder) convertView.getTag();
			holder.image.setTag(position);
		}

		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		// Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives 294
		// * 1080 / 698 = 454 pixels.
		int height = 294 * metric.widthPixels / 698;
		LayoutParams layoutParams = holder.image.getLayoutParams();
		// The height is set on the existing layout params object rather than on a new one.
		layoutParams.height = height;
		Picasso.with(context)
				.load(((Advertisement) items.get(position)).imgUrl)
				.into(holder.image);
		holder.image.setOnClickListener(new AdClickListener(this));

		return convertView;
	}

	public static void handleAdClick(Advertisement advertisement) {
		if (advertisement.type == AdType.BUSINESS) {
			BusinessLauncher.getInstance().launch(advertisement.content);
		} else if (advertisement.type == AdType.URL_PAGE) {
			Intent intent = new Intent();
			// SINGLE_TOP reuses the web view screen if it is already on top instead of stacking
			// another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("type", "url");
			intent.putExtra("url", advertisement.content);// 跳转地址
			intent.putExtra("title", "运动生活");
			intent.putExtra("text", "");
			BusinessLauncher.getInstance().launch("webView", intent);
		}
	}

	private static final class AdClickListener
		implements View.OnClickListener
	{
		final HomeListAdapter adapter;

		AdClickListener(HomeListAdapter paramHomeListAdapter)
		{
			this.adapter = paramHomeListAdapter;
		}

		public void onClick(View paramView)
		{
			// Reads the Integer position stored by getView, so the ad matches the image tapped
			// even after the view has been recycled.
			int i = ((Integer)paramView.getTag()).intValue();
			HomeListAdapter.handleAdClick((Advertisement)this.adapter.items.get(i));
		}
	}

	/**
	 * Holds the banner image, found once at inflation and reused through the row's tag.
	 */
	static final class ViewHoder
	{
		ImageView image;

		final HomeListAdapter adapter;

		private ViewHoder(HomeListAdapter paramHomeListAdapter)
		{
			this.adapter = paramHomeListAdapter;
		}

		ViewHoder(HomeListAdapter paramHomeListAdapter, byte paramByte)
		{
			this(paramHomeListAdapter);
		}
	}
}
