/*
 * Shows a list of chat posts and routes taps either to other screens or to the Handler given at
 * construction. Each post has an avatar, author, location, signature, time, content and the
 * replies it carries. setItems copies the given list and refreshes the view. getView inflates or
 * reuses a row, binds one ChatListBean to it through the ViewHolder, rebuilds its reply rows in
 * addComments and attaches click listeners. Tapping a name or avatar opens a personal page,
 * tapping text posts message 3, long-pressing text posts message 5, and the "more" row starts the
 * detail screen for a result.
 */
package com.fenvetix.cardwatch.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.ChatItemBean;
import com.fenvetix.cardwatch.bean.ChatListBean;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.picasso.PicassoRoundCornerTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {
    /**
     * Holds ChatListBean elements. getView casts each one, so an element of any other type fails
     * when its row is bound.
     */
    private ArrayList items = new ArrayList<>();
    private Context context;
    private Handler handler;

    public ChatListAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Copies the list so that later changes by the caller do not alter what is shown until
     * setItems is called again. The argument must not be null.
     */
    public final void setItems(ArrayList arrayList) {
        this.items = new ArrayList<>(arrayList);
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The row position doubles as the id, so an id refers to a different post after setItems
     * reorders the list.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. The holder is stored as the
        // view's tag so that a reused row skips the view lookups.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.circle_chat_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ChatListBean bean = (ChatListBean) items.get(position);

        // The avatar is resized to 180 by 180 and passed through PicassoRoundCornerTransform with
        // 18 before it is shown.
        Picasso.with(context).load(bean.getAvatarUrl()).resize(180, 180).
                transform(new PicassoRoundCornerTransform(18)).into(holder.imageItem);

        // An empty location or signature falls back to the same placeholder text, so a recycled
        // row never keeps the previous post's values in these two fields.
        if (StringUtil.isNotEmpty(bean.getLocation())) {
            holder.tvLocation.setText(bean.getLocation());
        } else {
            holder.tvLocation.setText("未设置");
        }

        if (StringUtil.isNotEmpty(bean.getSignature())) {
            holder.tvSignture.setText(bean.getSignature());
        } else {
            holder.tvSignture.setText("未设置");
        }

        holder.tvTitle.setText(bean.getCommentUserAlisName());
        holder.tvContent.setText(bean.getContent());

        if (StringUtil.isNotEmpty(bean.getCreateTime())) {
            // createTime holds milliseconds as decimal text. It is shown with the pattern MM-dd
            // HH:mm: month and day, then 24-hour time.
            String friendyTime = DateUtil.formatMillis(Long.parseLong(bean.getCreateTime()), "MM-dd HH:mm");
            holder.tvTime.setText(friendyTime);
        }

        ArrayList<ChatItemBean> commentList = (ArrayList<ChatItemBean>) bean.getReplyList();
        addComments(holder.layoutComment, commentList, bean.getCommentId(), position);

        // replyCount is the total number of replies as decimal text, separate from the replies
        // carried in replyList. For example, "7" shows the more row with a link naming 7 comments,
        // while "3" or less hides it. Text that is not a number makes parseInt throw.
        if (Integer.parseInt(bean.getReplyCount()) > 3) {
            holder.layoutMore.setVisibility(View.VISIBLE);
            holder.tvMore.setText("查看全部" + bean.getReplyCount() + "条评论");
        } else {
            holder.layoutMore.setVisibility(View.GONE);
        }

        // Listeners are set on every bind. This replaces those of a recycled row, so each click
        // acts on the bean and position bound last.
        holder.layoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("circleId", bean.getCircleId());
                intent.putExtra("commentId", bean.getCommentId());
                intent.putExtra("listPosition", position);
                // Starts the detail screen with request code 6, passing the circle id, the comment
                // id and this row's position.
                BusinessLauncher.getInstance().launchForResult("chatDetail", intent, 6);
            }
        });

        holder.imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonalPage(bean.getUserId());
            }
        });

        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonalPage(bean.getUserId());
            }
        });

        holder.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only posts whose replyFlag is "0" can be replied to. Type "0" with an empty
                // replyId marks a reply to the post itself.
                if ("0".equals(bean.getReplyFlag())) {
                    sendReply(bean.getCommentUserAlisName(), bean.getCommentId(), bean.getUserId(), "", "0", position);
                }
            }
        });

        holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press. For other posts, false leaves the event
                // to the view.
                if ("0".equals(bean.getReplyFlag())) {
                    sendSignature(bean.getCommentUserAlisName(), bean.getContent(), bean.getCommentId(), "3");
                    return true;
                }
                return false;
            }
        });

        return convertView;
    }


    /**
     * Rebuilds the reply rows under one post. s is the post's comment id and postion is its list
     * row; both go into each reply's reply message.
     */
    private void addComments(LinearLayout frameLayout, ArrayList<ChatItemBean> arrayList, final String s, final int postion) {
        if (frameLayout == null) {
            return;
        }
        // Views are cleared before the null check, so a recycled row drops the previous post's
        // replies even when this post has none.
        frameLayout.removeAllViews();
        if (arrayList == null) {
            return;
        }
        LinearLayout linearLayout = null;
        int i = 0;
        for (final ChatItemBean commentBean : arrayList) {
            linearLayout = (LinearLayout) LinearLayout.inflate(this.context, R.layout.circle_chat_comment, null);
            CircleImageView circleImageView = (CircleImageView) linearLayout.findViewById(R.id.ivChatImage);
            TextView replyNameView = (TextView) linearLayout.findViewById(R.id.tvReplyName);
            TextView commentNameView = (TextView) linearLayout.findViewById(R.id.tvCommentName);
            TextView contentView = (TextView) linearLayout.findViewById(R.id.tvContent);
            // Child ids follow the reply's index: 0 for the first reply, 1 for the second, and so
            // on.
            linearLayout.setId(i);

            // Reply avatars are center-cropped to 230 by 230 and fall back to the launcher icon
            // when loading fails.
            Picasso.with(context).load(commentBean.getReplyAvatar()).centerCrop().resize(230, 230).
                    error(R.drawable.launcher_icon).into(circleImageView);

            replyNameView.setText(commentBean.getReplyUserAlisName());
            commentNameView.setText(commentBean.getCommentUserAlisName());
            contentView.setText(commentBean.getReplyContent());

            i++;

            replyNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPersonalPage(commentBean.getReplyUserId());
                }
            });

            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPersonalPage(commentBean.getReplyUserId());
                }
            });

            commentNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPersonalPage(commentBean.getCommentUserId());
                }
            });

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A reply is answerable only while its replyState is "0". Type "1" with the
                    // reply's id targets that reply under the parent post's comment id.
                    if ("0".equals(commentBean.getReplyState())) {
                        sendReply(commentBean.getReplyUserAlisName(), s, commentBean.getReplyUserId(), commentBean.getReplyId(), "1", postion);
                    }
                }
            });

            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ("0".equals(commentBean.getReplyState())) {
                        // Type "4" marks a reply's text, in contrast to "3" for a post's text in
                        // getView.
                        sendSignature(commentBean.getReplyUserAlisName(), commentBean.getReplyContent(), commentBean.getReplyId(), "4");
                        return true;
                    }
                    return false;
                }
            });

            frameLayout.addView(linearLayout);

        }
    }

    // Asks the handler (message 3) to open the reply input for a post or comment.
    final void sendReply(String replyName, String commentId, String commentUserId, String replyId, String type, int listPosition) {
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putString("replyName", replyName);
        bundle.putString("replyId", replyId);
        // replyPosition is stored as an int, while every other value in the bundle is a string.
        bundle.putInt("replyPosition", listPosition);
        bundle.putString("type", type);
        bundle.putString("commentUserId", commentUserId);
        bundle.putString("commentId", commentId);
        message.obj = bundle;
        this.handler.sendMessage(message);
    }

    // Hands a long-pressed text to the handler (message 5).
    private void sendSignature(String name, String signStr, String userId, String type) {
        Message message = new Message();
        message.what = 5;
        Bundle bundle = new Bundle();
        bundle.putString("replyName", name);
        // The id passed in is a comment id or a reply id in both calls here, and it is stored
        // under replyId.
        bundle.putString("replyId", userId);
        bundle.putString("signature", signStr);
        bundle.putString("type", type);
        message.obj = bundle;
        this.handler.sendMessage(message);
    }

    // Opens another user's personal page; empty ids and the current user are ignored.
    static void openPersonalPage(String userId) {
        // The current user is matched by the session user's channel number, so tapping one's own
        // name or avatar does nothing.
        if (StringUtil.isEmpty(userId) || userId.equals(ApplicationEx.getInstance().getSession().getUser().getChannelNo())) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        intent.putExtra("type", 2);
        BusinessLauncher.getInstance().launch("circlePersonalMain", intent);
    }

    /**
     * Caches one row's views. The fields are package-private so the generated injector can assign
     * them during ButterKnife.inject.
     */
    static class ViewHolder {
        CircleImageView imageItem;

        LinearLayout llBuildMain;

        TextView tvTitle;

        TextView tvTime;

        TextView tvLocation;

        TextView tvDivide;

        TextView tvSignture;

        TextView tvContent;

        LinearLayout layoutComment;

        RelativeLayout layoutMore;

        TextView tvMore;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }
}
