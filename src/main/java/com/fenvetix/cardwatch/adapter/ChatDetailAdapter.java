/*
 * Backs a chat-detail list in which position 0 is a header built from a ChatListBean and each
 * later position shows one ChatItemBean from the stored list, shifted by one. getView binds text,
 * avatars and listeners for each row. Taps on names or avatars open another user's personal page.
 * Taps and long presses on content become Handler messages carrying a Bundle: what 2 for a reply,
 * 4 for a long press. The handler given to the constructor receives them, and callers supply data
 * through setHeaderBean and setItems.
 */
package com.fenvetix.cardwatch.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.ChatItemBean;
import com.fenvetix.cardwatch.bean.ChatListBean;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.component.LineShape;
import com.fenvetix.ui.picasso.PicassoRoundCornerTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 聊天详情列表的adapter，第一项为头部
 *
 */
public class ChatDetailAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list is untyped, but getView casts each element to ChatItemBean, so only that type may
	 * be put in it.
	 */
	private ArrayList items = new ArrayList();
	private Handler handler;
	/**
	 * getView and the header's listeners read this at bind and click time. Setting it does not
	 * redraw the list, so a later notifyDataSetChanged, for example through setItems, is needed.
	 */
	ChatListBean headerBean;

	/**
	 * These are the only two values getItemViewType returns, which is why viewTypeCount is 2.
	 */
	private static int headerViewType = 0;
	private static int itemViewType = 1;
	private static int viewTypeCount = 2;

	/**
	 * 构造函数
	 * 
	 * @param Context
	 *            context
	 * @param Handler
	 *            handler
	 */
	public ChatDetailAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 设置items的adapter
	 */
	public final void setItems(ArrayList list) {
		// The caller's list is copied, so later changes to it have no effect until setItems is
		// called again.
		items = new ArrayList(list);
		notifyDataSetChanged();
	}

	public final void setHeaderBean(ChatListBean bean) {
		headerBean = bean;
	}

	@Override
	public int getCount() {
		// One extra row for the header, so an empty list still gives a count of 1.
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 1 maps to items index 0, and the header row has no item, so it returns null.
		return position > 0 ? items.get(position - 1) : null;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? headerViewType : itemViewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (getItemViewType(position) == headerViewType) {
			// The header is inflated anew on every call; convertView is never reused for it.
			view = LinearLayout.inflate(context,
					R.layout.chat_detail_header_item, null);
			ViewHolder1 viewHolder1 = new ViewHolder1(view);

			// Without a header bean the layout shows its default contents and gets no listeners.
			if (headerBean == null) {
				return view;
			}

			Picasso.with(context).load(headerBean.getAvatarUrl()).resize(180, 180)
					.transform(new PicassoRoundCornerTransform(18))
					.into(viewHolder1.imageItem);

			// A null or empty location or signature is shown as empty text.
			if (StringUtil.isNotEmpty(headerBean.getLocation()))
				viewHolder1.tvLocation.setText(headerBean.getLocation());
			else
				viewHolder1.tvLocation.setText("");

			if (StringUtil.isNotEmpty(headerBean.getSignature()))
				viewHolder1.tvSignture.setText(headerBean.getSignature());
			else
				viewHolder1.tvSignture.setText("");

			viewHolder1.tvTitle.setText(headerBean.getCommentUserAlisName());
			viewHolder1.tvContent.setText(headerBean.getContent());

			// createTime holds epoch milliseconds as a string. A non-numeric value makes
			// Long.parseLong throw NumberFormatException, and an empty one leaves the time view
			// untouched.
			if (StringUtil.isNotEmpty(headerBean.getCreateTime())) {
				String time = DateUtil.formatMillis(
						Long.parseLong(headerBean.getCreateTime()), "");
				viewHolder1.tvTime.setText(time);
			}

			viewHolder1.imageItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					openPersonalPage(headerBean.getUserId());
				}
			});

			viewHolder1.tvTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					openPersonalPage(headerBean.getUserId());
				}
			});

			viewHolder1.tvContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A reply is only offered when the reply flag is "0"; a header reply carries
					// an empty replyId and type.
					if ("0".equals(headerBean.getReplyFlag())) {
						sendReply(headerBean.getCommentUserAlisName(), headerBean.getUserId(), "", "");
					}
				}
			});

			viewHolder1.tvContent.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {

					if ("0".equals(headerBean.getReplyFlag())) {
						sendSignature(headerBean.getCommentUserAlisName(), headerBean.getContent(),
								headerBean.getCommentId(), "3");
						// Returning true consumes the long press; false leaves the event
						// unhandled.
						return true;
					}

					return false;
				}
			});

		} else {
			ViewHolder viewHolder;
			// Item rows are recycled. getItemViewType keeps header views out of convertView here,
			// so the tag is always a ViewHolder.
			if (convertView == null) {
				view = LinearLayout.inflate(context,
						R.layout.chat_detail_item, null);
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				view = convertView;
			}

			if (position <= 0) {
				return null;
			}

			// This uses the same one-position shift as getItem: position 3 reads items.get(2).
			final ChatItemBean bean = (ChatItemBean) items.get(position - 1);

			// Avatars are cropped to 230x230 and fall back to default_head when loading fails.
			Picasso.with(context).load(bean.getReplyAvatar()).centerCrop().resize(230, 230)
					.error(R.drawable.default_head).into(viewHolder.imageHead);
			viewHolder.tvSender.setText(bean.getReplyUserAlisName());
			viewHolder.tvReceiver.setText(bean.getCommentUserAlisName());
			viewHolder.tvContent.setText(bean.getReplyContent());

			// Listeners are set again on every bind, so a recycled row acts on the bean it now
			// shows, which the final local captures.
			viewHolder.tvSender.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openPersonalPage(bean.getReplyUserId());
				}
			});

			viewHolder.imageHead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openPersonalPage(bean.getReplyUserId());
				}
			});

			viewHolder.tvReceiver.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openPersonalPage(bean.getCommentUserId());
				}
			});

			viewHolder.tvContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// For rows, a reply state of "0" enables replying, and the row's replyId and
					// type "1" are passed on.
					if ("0".equals(bean.getReplyState())) {
						sendReply(bean.getReplyUserAlisName(), bean.getReplyUserId(), bean.getReplyId(), "1");
					}
				}
			});

			viewHolder.tvContent
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							if ("0".equals(bean.getReplyState())) {
								// Type "4" marks a long press on a row, while "3" marks one on the
								// header.
								sendSignature(bean.getReplyUserAlisName(), bean.getReplyContent(),
										bean.getReplyId(), "4");
								return true;
							}

							return false;
						}
					});
		}

		return view;
	}

	/**
	 * Holds a non-header row's views; it is bound once on inflate and stored as the view's tag.
	 */
	static class ViewHolder {
		@InjectView(R.id.chat_detail_image_head)
		CircleImageView imageHead;

		@InjectView(R.id.chat_detail_tv_sender)
		TextView tvSender;

		@InjectView(R.id.chat_detail_tv_answer)
		TextView tvAnswer;

		@InjectView(R.id.chat_detail_tv_receiver)
		TextView tvReceiver;

		@InjectView(R.id.tv_content_chat_detail_item)
		TextView tvContent;

		ViewHolder(View parent) {
			ButterKnife.inject(this, parent);

		}
	}

	/**
	 * 列表第一项（头部）的 ViewHolder
	 *
	 */
	static class ViewHolder1 {

		@InjectView(R.id.ll_buildmain)
		LinearLayout llBuildMain;

		@InjectView(R.id.imageview_chat_detail_item_header)
		CircleImageView imageItem;

		@InjectView(R.id.tv_title_chat_detail_item)
		TextView tvTitle;

		@InjectView(R.id.tv_time_chat_detail_item)
		TextView tvTime;

		@InjectView(R.id.tv_location_chat_detail_item)
		TextView tvLocation;

		@InjectView(R.id.tv_divide)
		TextView tvDivide;

		@InjectView(R.id.tv_signture_chat_detail_item)
		TextView tvSignture;

		@InjectView(R.id.tv_content_chat_detail_item)
		TextView tvContent;

		@InjectView(R.id.line_top)
		LineShape lineTop;

		/**
		 * Binds the annotated header fields; this holder is not kept as a tag because the header
		 * view is never reused.
		 */
		ViewHolder1(View parent) {
			ButterKnife.inject(this, parent);
		}

	}

	/**
	 * 发送内容构建一个消息
	 */
	final void sendReply(String replyName, String commentUserId,
			String replyId, String type) {
		Message message = new Message();
		// The receiver tells the two actions apart by what: 2 here, 4 in sendSignature. The Bundle
		// travels in obj rather than through setData, so the receiver must read it from obj.
		message.what = 2;
		Bundle data = new Bundle();
		data.putString("replyName", replyName);
		data.putString("replyId", replyId);
		data.putString("type", type);
		data.putString("commentUserId", commentUserId);
		message.obj = data;
		handler.sendMessage(message);
	}

	/**
	 * 长按内容时构建一个消息
	 */
	final void sendSignature(String replyName, String signature, String replyId,
			String type) {
		Message message = new Message();
		message.what = 4;
		Bundle data = new Bundle();
		data.putString("replyName", replyName);
		data.putString("replyId", replyId);
		data.putString("signature", signature);
		data.putString("type", type);
		message.obj = data;
		handler.sendMessage(message);
	}

	/**
	 * 打开他人的个人主页，当前用户自己则不打开
	 */
	static void openPersonalPage(String userId) {
		// Does nothing for an empty id, or when the id equals the session user's channel number,
		// so tapping your own name or avatar opens nothing.
		if (!StringUtil.isEmpty(userId)
				&& !userId.equals(ApplicationEx.getInstance().getSession().getUser()
						.getChannelNo())) {
			Intent intent = new Intent();
			intent.putExtra("userId", userId);
			// Launches the "circlePersonalMain" target with the user id and a type of 2.
			intent.putExtra("type", 2);
			BusinessLauncher.getInstance().launch("circlePersonalMain", intent);
		}
	}
}
