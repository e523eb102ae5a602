package com.fenvetix.cardwatch.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.ui.picasso.PicassoRoundCornerTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 圈子界面ListAdapter
 */
public class CircleListAdapter extends BaseAdapter {

	// 所有圈子
	ArrayList items;
	Context context;
	Handler handler;

	/**
	 * Builds an empty list, so the adapter shows no rows until setItems is called; the handler
	 * receives message 2 after a join request is approved.
	 */
	public CircleListAdapter(Context context, Handler handler) {
		items = new ArrayList();
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Copies the caller's list, so later changes to that list do not reach the adapter; a null
	 * argument throws here.
	 */
	public final void setItems(ArrayList allCircle) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each row inflates its views once, and recycled rows reuse the holder stored in the
		// view's tag.
		CircleListAdapter$ViewHoder holder;
		if (convertView == null) {
			holder = new CircleListAdapter$ViewHoder(this, (byte) 0);
			convertView = LinearLayout.inflate(context, 2130903086, null);
			holder.avatar = (ImageView) convertView.findViewById(2131624148);
			holder.nameView = (TextView) convertView.findViewById(2131624149);
			holder.descView = (TextView) convertView.findViewById(2131624154);
			holder.actionButton = (Button) convertView.findViewById(2131624213);
			holder.memberCountView = (TextView) convertView.findViewById(2131624212);
			holder.container = (LinearLayout) convertView.findViewById(2131624211);
			convertView.setTag(holder);
		} else {
			holder = (CircleListAdapter$ViewHoder) convertView.getTag();
		}

		Picasso.with(context).load(((CircleListBean) items.get(position)).getCoverImgPath()).resize(180, 180)
				.transform(new PicassoRoundCornerTransform(18)).into(holder.avatar);
		holder.nameView.setText(((CircleListBean) items.get(position)).circleName);
		holder.descView.setText(((CircleListBean) items.get(position)).introduction);
		holder.memberCountView.setText(((CircleListBean) items.get(position)).memberCount + "人");

		// The old listener is cleared first, because a recycled row still carries the listener for
		// its previous position.
		holder.container.setOnClickListener(null);

		// applyState "0" means not joined, and the button stays enabled. "1" means waiting for
		// approval, and any other value means joined; in both cases the button is disabled. Both
		// auditState branches show the same text.
		if ("0".equals(((CircleListBean) items.get(position)).applyState)) {
			holder.actionButton.setEnabled(true);
			if ("0".equals(((CircleListBean) items.get(position)).auditState)) {
				holder.actionButton.setText("加入");

			} else {
				holder.actionButton.setText("加入");

			}
		} else if ("1".equals(((CircleListBean) items.get(position)).applyState)) {
			holder.actionButton.setText("等待审批");
			holder.actionButton.setEnabled(false);
		} else {
			holder.actionButton.setText("已加入");
			holder.actionButton.setEnabled(false);
		}
		// Listeners capture the position at bind time, so they read items by index when clicked.
		holder.container.setOnClickListener(new CircleListAdapter$1(this, position));
		holder.actionButton.setTextColor(context.getResources().getColor(2131558770));
		holder.actionButton.setOnClickListener(new CircleListAdapter$2(this, position));
		return convertView;
	}
}
