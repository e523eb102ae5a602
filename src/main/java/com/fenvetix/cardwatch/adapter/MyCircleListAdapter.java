/*
 * List adapter for the user's circles that shows a cover image, name, introduction and member
 * count for each row. setCircles copies the incoming list and refreshes the list. getView inflates
 * a row only when no recycled view is offered, and caches its child views in a ViewHoder stored as
 * the view's tag.
 */
package com.fenvetix.cardwatch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.ui.picasso.PicassoRoundCornerTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 我的圈子列表 适配器
 */
public class MyCircleListAdapter extends BaseAdapter {

	private ArrayList circles = new ArrayList();
	private Context context;

	public MyCircleListAdapter(Context context) {
		super();
		this.context=context;
	}

	public final void setCircles(ArrayList circles) {
		// Copying means later changes to the caller's list are not shown until setCircles is
		// called again.
		this.circles = new ArrayList(circles);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.circles.size();
	}

	@Override
	public Object getItem(int position) {
		return this.circles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCircleListAdapter.ViewHoder holder;
		// A holder exists only on views this adapter inflated, so a recycled convertView always
		// carries one in its tag.
		if (convertView == null) {
			holder = new MyCircleListAdapter.ViewHoder();
			convertView = LinearLayout.inflate(context,
					R.layout.view_circle_list_item, null);
			holder.coverView = (ImageView) convertView
					.findViewById(R.id.ivCover);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			holder.descView = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.memberCountView = (TextView) convertView
					.findViewById(R.id.tvMemberCount);

			convertView.setTag(holder);
		} else {
			holder = (MyCircleListAdapter.ViewHoder) convertView.getTag();
		}

		CircleListBean data = (CircleListBean) this.circles.get(position);
		// The cover is scaled to 180 by 180 pixels first, so PicassoRoundCornerTransform works on
		// a bitmap of that fixed size.
		Picasso.with(context)
				.load(data.getCoverImgPath()).resize(180, 180)
				.transform(new PicassoRoundCornerTransform(16)).into(holder.coverView);

		holder.nameView.setText(data.circleName);
		holder.descView.setText(data.introduction);
		// The count is shown with a "人" suffix; a memberCount of 12 displays "12人".
		holder.memberCountView.setText(data.memberCount + "人");
		// The colour is set on every bind, so any recycled row also shows the green colour.
		holder.memberCountView.setTextColor(context.getResources().getColor(
				R.color.home_green));

		return convertView;
	}

	final class ViewHoder {
		ImageView coverView;
		TextView nameView;
		TextView descView;
		TextView memberCountView;
	}
}
