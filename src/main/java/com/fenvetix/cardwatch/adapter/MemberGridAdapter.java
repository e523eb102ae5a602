/*
 * Grid adapter that shows each circle member as a nickname, shortened if long, above an avatar. It
 * holds the caller's list itself rather than a copy, so the caller's later edits appear after the
 * next notifyDataSetChanged.
 */
package com.fenvetix.cardwatch.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.CircleMemberBean;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.ui.common.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MemberGridAdapter extends BaseAdapter {
    private ArrayList members = new ArrayList();
    private Activity activity;

    public Object getItem(int position) {
        return getMember(position);
    }

    public MemberGridAdapter(Activity activity, ArrayList memberList) {
        this.members.clear();
        // The field now refers to the caller's list, so the clear above affects only the discarded
        // empty list.
        this.members = memberList;
        this.activity = activity;
    }

    /**
     * The caller's list is stored without copying, and the grid is refreshed.
     */
    public final void setMembers(ArrayList memberList) {
        this.members = memberList;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.members.size();
    }

    private CircleMemberBean getMember(int position) {
        return (CircleMemberBean) this.members.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CircleMemberBean member = getMember(position);

        if (convertView == null)
            convertView = this.activity.getLayoutInflater().inflate(
                    R.layout.head_grid_adapter, parent, false);
        TextView nameView = (TextView) ViewHolder.get(convertView, R.id.lingnan_city_list_activity_id_1);
        ImageView avatarView = (ImageView) ViewHolder.get(convertView, R.id.head_grid_adapter_id_1);
        String nickName = member.getName();
        int length = nickName.length();

        // Names longer than 4 characters keep their first 3 characters plus "...", so "Alexander"
        // becomes "Ale...". A 4-character name is shown whole.
        if (length > 4)
            nickName = nickName.substring(0, 3) + "...";
        nameView.setText(nickName);
        // An empty avatar string becomes a null path, for which Picasso shows the placeholder
        // without making a request. Failed loads fall back to the same default head image.
        Picasso.with(this.activity)
                .load(StringUtil.isEmpty(member.getAvatar()) ? null : member.getAvatar()).placeholder(R.drawable.default_head)
                .error(R.drawable.default_head)
                .into(avatarView);
        return convertView;
    }
}
