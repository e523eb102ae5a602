/*
 * List adapter for sport news, where each item is an Advertisement shown as an image, a title and
 * a summary. setNews copies the incoming list before refreshing the list. A tap on a row
 * dispatches by the item's type, either to a business launch or to a web page titled with the
 * item's own title.
 */
package com.fenvetix.cardwatch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.AdType;
import com.fenvetix.cardwatch.bean.Advertisement;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 运动资讯列表 适配器
 */
public class SportNewsAdapter extends BaseAdapter {
	ArrayList news = new ArrayList();
	private Activity activity;

	public SportNewsAdapter(Activity activity) {
		super();
		this.activity = activity;
	}

	public final void setNews(ArrayList newSource) {
		// The source list is copied, so later changes by the caller are not shown until setNews is
		// called again.
		this.news = new ArrayList(newSource);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The item is read before the view is prepared. A null item gets a row whose text and
		// image are left from the view's previous binding.
		Advertisement data = (Advertisement) news.get(position);
		ViewHoder holder;
		if (convertView == null) {
			convertView = LinearLayout.inflate(activity,
					R.layout.view_sport_news_list_item, null);

			holder = new ViewHoder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.ivNewImage);
			holder.titleView = (TextView) convertView.findViewById(R.id.tvName);
			holder.summaryView = (TextView) convertView
					.findViewById(R.id.tvDesc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHoder) convertView.getTag();
		}
		// 复用的视图也要指向当前位置的资讯
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleNewsClick((Advertisement) news.get(position));
			}
		});

		if (data != null) {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			float density = dm.density;
			float scale = dm.density;

			// The image is loaded at its own size with no resize, unlike the fixed-size ad images.
			Picasso.with(activity)
					.load(data.imgUrl).into(holder.imageView);
			holder.titleView.setText(data.title);
			holder.summaryView.setText(data.descript);
		}
		return convertView;
	}

	final class ViewHoder {
		ImageView imageView;
		TextView titleView;
		TextView summaryView;
	}

	/**
	 * A BUSINESS item launches the business whose id is in content. A URL_PAGE item opens the
	 * "webView" business with content as the url and the item's title as the page title. Null data
	 * and other types do nothing.
	 */
	static void handleNewsClick(Advertisement data) {
		if (data != null) {
			if (data.type == AdType.BUSINESS) {
				BusinessLauncher.getInstance().launch(data.content);
			} else if (data.type == AdType.URL_PAGE) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("type", "url");
				intent.putExtra("title", data.title);
				intent.putExtra("url", data.content);
				intent.putExtra("text", "");
				BusinessLauncher.getInstance().launch("webView", intent);
			}
		}
	}
}
