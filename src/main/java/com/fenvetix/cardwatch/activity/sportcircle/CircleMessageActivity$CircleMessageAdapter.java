package com.fenvetix.cardwatch.activity.sportcircle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.CircleMessageBean;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.ui.component.CircleImageView;
import com.squareup.picasso.Picasso;

/**
 * Adapts the activity's message list; positions double as item ids.
 */
class CircleMessageActivity$CircleMessageAdapter extends BaseAdapter {
    final CircleMessageActivity outer;

    CircleMessageActivity$CircleMessageAdapter(final CircleMessageActivity outer) {
        this.outer = outer;
    }

    @Override
    public int getCount() {
        return outer.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return outer.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleMessageActivity$CircleMessageAdapter$ViewHoder holder;
        // A recycled row keeps its holder in its tag; new rows are inflated and tagged once.
        if (convertView == null) {
            holder = new CircleMessageActivity$CircleMessageAdapter$ViewHoder(this);
            convertView = LinearLayout.inflate(outer.context, R.layout.sports_circle_message_listview_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.circle_message_title_item_tv);
            holder.statusView = (TextView) convertView.findViewById(R.id.circle_message_status_item_tv);
            holder.timeView = (TextView) convertView.findViewById(R.id.circle_message_time_item_tv);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.circle_item_avatar_civ);
            convertView.setTag(holder);
        } else {
            holder = (CircleMessageActivity$CircleMessageAdapter$ViewHoder) convertView.getTag();
        }
        CircleMessageBean bean = (CircleMessageBean) outer.messages.get(position);
        holder.titleView.setText(bean.getTitle());
        holder.timeView.setText(bean.getTime());
        String status = bean.getStatus();
        // Statuses "1", "4" and "6" set their text; others clear the text of a recycled row.
        if ("1".equals(status)) {
            holder.statusView.setText("加入了圈子");
        } else if ("4".equals(status)) {
            holder.statusView.setText("申请已通过");
        } else if ("6".equals(status)) {
            holder.statusView.setText("同意了邀请");
        } else {
            holder.statusView.setText("");
        }
        // With no avatar URL any pending load is cancelled and the default avatar is shown.
        if (StringUtil.isNotEmpty(bean.avatarUrl)) {
            Picasso.with(outer.context).load(bean.avatarUrl).placeholder(R.drawable.circle_default_avatar)
                    .error(R.drawable.circle_default_avatar).into(holder.avatarView);
        } else {
            Picasso.with(outer.context).cancelRequest(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.circle_default_avatar);
        }
        return convertView;
    }
}
