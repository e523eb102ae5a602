/*
 * Binds MyHomeMessage entries to swipeable rows; each row is a SwipeItemView that wraps
 * message_item content, with a delete button revealed by sliding. The slide listener records an
 * opened row in openItem and closes the previously recorded row when a different row slides. Rows
 * are filled according to the message source code, and avatar taps and openReply launch other
 * screens through BusinessLauncher. A delete tap closes the list's open row, reports the message
 * id to delListener, removes the entry from the backing list and refreshes.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomeadapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.MyHomeMessage;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.utils.DateUtil;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.module.refreshlistview.SwipeItemView;
import com.fenvetix.ui.module.refreshlistview.SwipeRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心适配器类.
 */
public class MyHomeMessageAdapter extends BaseAdapter {
	Context context;
	/**
	 * Kept by reference, so a delete also removes the entry from the caller's list; a null list
	 * becomes an empty one.
	 */
	List messages = null;
	private LayoutInflater inflater;
	SwipeRefreshListView listView;

	public static class ViewHolder {
		CircleImageView avatar;
		TextView nameText, actionText, timeText;
		LinearLayout contentLayout;
		ViewGroup deleteButton;
	}

	private ViewHolder viewHolder = null;

	public Object getItem(int position) {
		return getMessage(position);
	}

	public MyHomeMessageAdapter(Context context, List messages,
			SwipeRefreshListView listView) {
		this.context = context;
		if (messages == null) {
			this.messages = new ArrayList();
		} else {
			this.messages = messages;
		}
		inflater = LayoutInflater.from(context);
		this.listView = listView;
	}

	public int getCount() {
		return this.messages.size();
	}

	private MyHomeMessage getMessage(int position) {
		return (MyHomeMessage) messages.get(position);
	}

	public long getItemId(int position) {
		return (long) position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled views come from this adapter, so they are SwipeItemView instances that carry a
		// ViewHolder tag.
		SwipeItemView item = (SwipeItemView) convertView;

		final ViewHolder holder;

		if (item == null) {
			View contentView = inflater.inflate(R.layout.message_item, null);
			item = new SwipeItemView(context);
			item.setContentView(contentView);
			holder = new ViewHolder();
			holder.avatar = (CircleImageView) item
					.findViewById(R.id.message_item_avatar);
			holder.contentLayout = (LinearLayout) item
					.findViewById(R.id.message_item_content_layout);
			holder.nameText = (TextView) item
					.findViewById(R.id.message_item_name);
			holder.actionText = (TextView) item
					.findViewById(R.id.message_item_action);
			holder.timeText = (TextView) item
					.findViewById(R.id.message_item_time);
			holder.deleteButton = (ViewGroup) item
					.findViewById(R.id.ll_message_delete);

			// Installed once per created row. When a different row slides, the previously recorded
			// open row is closed first.
			item.setOnSlideListener(new SwipeItemView.OnSlideListener() {

				@Override
				public void onSlide(View view, int status) {
					if (openItem != null && openItem != view) {
						openItem.close();
					}

					// 记住当前滑开的条目
					if (status == 2) {
						openItem = (SwipeItemView) view;
					}
				}
			});
			item.setTag(holder);
		} else {
			holder = (ViewHolder) item.getTag();
		}

		final MyHomeMessage message = getMessage(position);

		String headUrl = "ss";
		// A non-empty avatar URL replaces the fixed default. Picasso shows the default portrait
		// drawable while loading and when the load fails.
		if (StringUtil.isNotEmpty(message.getAvatar())) {
			headUrl = message.getAvatar();
		}

		String name = message.getUserAlisName();

		// An empty alias name falls back to a fixed new-user label.
		if (StringUtil.isEmpty(name)) {
			name = "我是新用户";
		}

		if ("1".equals(message.getSource())) {// 点赞
			holder.nameText.setText(name);
			holder.actionText.setText("赞了你");
			Picasso.with(context).load(headUrl).resize(100, 100)
					.placeholder(R.drawable.module_social_ugc_portrait_default).error(R.drawable.module_social_ugc_portrait_default)
					.into(holder.avatar);

		} else if ("3".equals(message.getSource())) {// 回复
			holder.nameText.setText(name);
			// The reply content is embedded in HTML, so Html.fromHtml renders it in the given
			// color after the reply prefix.
			String flag = "回复了你：<font color=\"#3b4255\">" + message.getContent()
					+ "</font>";
			holder.actionText.setText(Html.fromHtml(flag));
			Picasso.with(context).load(headUrl).resize(100, 100)
					.placeholder(R.drawable.module_social_ugc_portrait_default).error(R.drawable.module_social_ugc_portrait_default)
					.into(holder.avatar);
		} else if ("2".equals(message.getSource())) {// 运动风云榜
			// Source 2 uses a fixed title and resource drawables instead of a network avatar.
			holder.actionText.setText(message.getContent());
			holder.nameText.setText("运动风云榜");
			holder.avatar.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.msg_icon_rank));
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.joker));
		} else if ("4".equals(message.getSource())) {
			// Source 4 shows the name and the raw content with the network avatar. Any other
			// source leaves name, action and avatar as the recycled row last showed them.
			holder.nameText.setText(name);
			holder.actionText.setText(message.getContent());
			Picasso.with(context).load(headUrl).resize(100, 100)
					.placeholder(R.drawable.module_social_ugc_portrait_default).error(R.drawable.module_social_ugc_portrait_default)
					.into(holder.avatar);
		}

		String time = message.getCreateTime();

		if (StringUtil.isNotEmpty(time)) {
			// A non-empty time is passed to DateUtil.parseToRelativeTime with the yyyy-MM-dd
			// HH:mm:ss pattern. An empty time shows a fixed unknown-time label.
			holder.timeText.setText(DateUtil.parseToRelativeTime(time,
					"yyyy-MM-dd HH:mm:ss"));
		} else {
			holder.timeText.setText("时间未知");
		}

		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only sources 1, 3 and 4 open the sender's personal page, passing userId and type
				// 2. This tap also changes the name and time text colors.
				if ("1".equals(message.getSource())
						|| "3".equals(message.getSource())
						|| "4".equals(message.getSource())) {// 跳个人信息
					holder.nameText.setTextColor(context.getResources()
							.getColor(R.color.hero));
					holder.timeText.setTextColor(context.getResources()
							.getColor(R.color.like_thumb_text));
					Intent intent = new Intent();
					intent.putExtra("userId", message.getUserId());
					intent.putExtra("type", 2);
					BusinessLauncher.getInstance().launch("circlePersonalMain", intent);
				}
			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listView.getOpenItem() != null) {
					listView.getOpenItem().close();
				}
				// The listener hears the id before the entry is removed. position is the value
				// captured when this row was bound, and notifyDataSetChanged rebinds the rows so
				// later taps use the shifted positions.
				if (delListener != null) {
					delListener.onDelete(message.getMsgId());
				}
				messages.remove(position);
				notifyDataSetChanged();
			}
		});

		return item;
	}

	/**
	 * Optional; with a null listener the callback is skipped and the entry is still removed
	 * locally.
	 */
	public onDelMsgListener delListener;

	public interface onDelMsgListener {

		void onDelete(String msgId);
	}

	public final void setDelListener(onDelMsgListener delListener) {
		this.delListener = delListener;
	}

	/**
	 * Holds the last row whose slide event carried status 2; nothing here resets it to null.
	 */
	SwipeItemView openItem;

	/**
	 * Launches the reply detail only for source 3 messages whose commentId and circleId are both
	 * non-empty; any other message does nothing. The position must be in range, or the list lookup
	 * throws.
	 */
	public final void openReply(int position) {
		MyHomeMessage message = getMessage(position);

		if ("3".equals(message.getSource())
				&& StringUtil.isNotEmpty(message.getCommentId())
				&& StringUtil.isNotEmpty(message.getCircleId())) {
			Intent intent = new Intent();
			intent.putExtra("replyId", message.getReplyId());
			intent.putExtra("replyType", message.getReplyType());
			intent.putExtra("circleId", message.getCircleId());
			intent.putExtra("commentId", message.getCommentId());
			intent.putExtra("isFromMsg", true);
			BusinessLauncher.getInstance().launch("chatDetail", intent);
		}
	}
}
