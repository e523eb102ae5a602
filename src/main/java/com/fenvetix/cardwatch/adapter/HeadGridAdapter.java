/*
 * Shows circle members as a grid of avatar cells followed by one or two action cells. The
 * constructor and setData adopt the caller's items list itself and append blank CircleMemberBean
 * entries: one for the add cell, plus one for the delete cell when manageable is true. getView
 * recognises those cells only by their distance from the end of the list. The add cell launches
 * "addPerson" with circleId, and the delete cell launches "deletePerson" with circleId and the
 * members list, both with request code 14. Because the list is not copied, the caller's list gains
 * the placeholder entries.
 */
package com.fenvetix.cardwatch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.CircleMemberBean;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.common.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HeadGridAdapter extends BaseAdapter {
    private String circleId;
	/**
	 * The separate members list is never shown in the grid; it is only forwarded to the delete
	 * screen.
	 */
	private ArrayList members = new ArrayList();
	private ArrayList items = new ArrayList();
	private boolean manageable;
	private Activity activity;


	@Override
	public Object getItem(int position) {
		return getMember(position);
	}

	public HeadGridAdapter(Activity activity, ArrayList items,
			boolean manageable, String circleId, ArrayList members) {
		this.circleId = circleId;
		// In the constructor these clear() calls act on the freshly created field lists, so the
		// caller's lists are untouched until they are assigned.
		this.members.clear();
		this.members = members;
		this.items.clear();
		this.items = items;
		this.manageable = manageable;
		CircleMemberBean bean = new CircleMemberBean();
		this.items.add(bean);
		if (manageable) {
			CircleMemberBean b = new CircleMemberBean();
			this.items.add(b);
		}
		this.activity = activity;
	}

	public final void setData(ArrayList items, boolean manageable,
			ArrayList members) {
		// clear() empties the previously supplied lists before the new ones are assigned. If the
		// same instance is passed again, its members are wiped and only the placeholder cells
		// remain.
		this.members.clear();
		this.members = members;
		this.items.clear();
		this.items = items;
		this.manageable = manageable;
		CircleMemberBean bean = new CircleMemberBean();
		this.items.add(bean);
		if (manageable) {
			CircleMemberBean b = new CircleMemberBean();
			this.items.add(b);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	private CircleMemberBean getMember(int position) {
		return (CircleMemberBean)items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleMemberBean bean = getMember(position);
		if (convertView == null) {
			convertView = activity.getLayoutInflater()
					.inflate(R.layout.head_grid_adapter, parent, false);

		}
		TextView nameView = (TextView) ViewHolder.get(convertView, R.id.lingnan_city_list_activity_id_1);
		ImageView imageView = (ImageView) ViewHolder.get(convertView, R.id.head_grid_adapter_id_1);
		if (manageable) {
			// With manageable true and 3 members, the list holds 5 entries: positions 0 to 2 are
			// members, 3 is the add cell (size - 2) and 4 is the delete cell (size - 1).
			if (position == items.size() - 2) {
				imageView.setImageResource(R.drawable.head_grid_adapter_image_1);
				nameView.setText("");
				convertView.setOnClickListener(new AddPersonClickListener(this));
			} else if (position == items.size() - 1) {
				imageView.setImageResource(R.drawable.head_grid_adapter_image_2);
				convertView.setOnClickListener(new DeletePersonClickListener(this));
			} else {
				// A recycled view may still carry an action cell's listener. setOnClickListener
				// also makes a view clickable, so the listener is cleared and clickable is turned
				// off explicitly.
				convertView.setOnClickListener(null);
				convertView.setClickable(false);
				String name = bean.getName();
				// Names longer than 4 characters keep their first 3 plus "...": a 5-character name
				// shows as 3 characters and "...", while a 4-character name is shown whole.
				nameView.setText(name.length() > 4 ? (name.substring(0,3)+"...") : name);
				 // An empty avatar is passed as null, so Picasso shows the default head
				 // placeholder instead of requesting an empty path.
				 Picasso.with(activity).load(StringUtil.isEmpty(bean.getAvatar()) ? null : bean.getAvatar()).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(imageView);
			}
		} else {
			// Without management rights only the add cell is appended, so it is always the last
			// position.
			if (position == items.size() - 1) {
				imageView.setImageResource(R.drawable.head_grid_adapter_image_1);
				convertView.setOnClickListener(new UnmanagedAddPersonClickListener(this));
			} else {
				convertView.setOnClickListener(null);
				convertView.setClickable(false);
				String name = bean.getName();
				nameView.setText(name.length() > 4 ? (name.substring(0,3)+"...") : name);
				Picasso.with(activity).load(StringUtil.isEmpty(bean.getAvatar()) ? null : bean.getAvatar())
						.placeholder(R.drawable.default_head).error(R.drawable.default_head)
						.into(imageView);
			}
		}
		return convertView;
	}

	final void launchAddPerson() {
		Intent i = new Intent();
		i.putExtra("circleId", circleId);
		BusinessLauncher.getInstance().launchForResult("addPerson", i,
				14);
	}

	final void launchDeletePerson() {
		Intent i = new Intent();
		i.putExtra("circleId", circleId);
		// The delete screen gets the members list passed to the constructor or setData, not the
		// grid items with their placeholders.
		i.putExtra("member", members);
		BusinessLauncher.getInstance().launchForResult("deletePerson", i,
				14);
	}


	private static final class AddPersonClickListener
		implements View.OnClickListener
	{
		final HeadGridAdapter adapter;

		AddPersonClickListener(HeadGridAdapter paramHeadGridAdapter)
		{
			this.adapter = paramHeadGridAdapter;
		}

		public void onClick(View paramView)
		{
			this.adapter.launchAddPerson();
		}
	}

	private static final class DeletePersonClickListener
		implements View.OnClickListener
	{
		final HeadGridAdapter adapter;

		DeletePersonClickListener(HeadGridAdapter paramHeadGridAdapter)
		{
			this.adapter = paramHeadGridAdapter;
		}

		public void onClick(View paramView)
		{
			this.adapter.launchDeletePerson();
		}
	}

	private static final class UnmanagedAddPersonClickListener
		implements View.OnClickListener
	{
		final HeadGridAdapter adapter;

		UnmanagedAddPersonClickListener(HeadGridAdapter paramHeadGridAdapter)
		{
			this.adapter = paramHeadGridAdapter;
		}

		public void onClick(View paramView)
		{
			this.adapter.launchAddPerson();
		}
	}
}
