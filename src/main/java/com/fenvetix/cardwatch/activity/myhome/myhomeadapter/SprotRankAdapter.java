/*
 * Binds a list of SportRankinfo rows to ranking list items, recycling row views through a
 * ViewHolder kept in each view's tag. getView fills in rank, medal, name, step count, praise state
 * and avatar. It renders position 0 as the signed-in user's own row when that row's user id
 * matches the session user's. A tap on the praise icon sends the request through
 * SportRankingManager and then updates the row in place through praiseItem.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomeadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRankinfo;
import com.fenvetix.cardwatch.activity.myhome.myhomeutils.AnimationTool;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.ui.component.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.SportRankingManager;
import com.fenvetix.library.util.AppUtil;

public class SprotRankAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return getRankinfo(position);
	}

	Context context;
	int rankType;
	private LayoutInflater inflater;
	/**
	 * Raw list whose elements must be SportRankinfo, since getRankinfo casts each one.
	 */
	private List rankList;
	/**
	 * Set to true in the constructor; it gates the own-row rendering of position 0 and that row's
	 * medal exception.
	 */
	private boolean showTopRank;
	/**
	 * Holder of the row bound last; getView reassigns it on every call.
	 */
	private ViewHolder viewHolder = null;

	public SprotRankAdapter(Context context, List rankList, int i) {
		this.context = context;
		this.showTopRank = true;
		this.inflater = LayoutInflater.from(context);
		this.rankType = i;
		if (rankList == null) {
			this.rankList = new ArrayList();
		} else {
			this.rankList = rankList;
		}
	}

	@Override
	public int getCount() {
		return this.rankList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public final SportRankinfo getRankinfo(int position) {
		return (SportRankinfo) this.rankList.get(position);
	}

	/**
	 * Unlike the constructor, this keeps a null list as given, so callers must pass a non-null one
	 * for getCount to work.
	 */
	public final void setRankList(List rankList) {
		this.rankList = rankList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sports_rank_listitem, null);
			viewHolder = new ViewHolder(this);
			viewHolder.rankText = (TextView) convertView
					.findViewById(R.id.rank_index);//排名名次
			viewHolder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.avatar_image);//头像
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.nick_name);//昵称
			viewHolder.scoreText = (TextView) convertView
					.findViewById(R.id.scroes);//分数
			viewHolder.rankMsgText = (TextView) convertView
					.findViewById(R.id.rank_msg);//我的排名（第几名）
			viewHolder.praiseCountText = (TextView) convertView
					.findViewById(R.id.praise_count);//点赞数量
			viewHolder.praiseIcon = (ImageView) convertView
					.findViewById(R.id.praise_icon);//点赞的小图标
			viewHolder.medalIcon = (ImageView) convertView
					.findViewById(R.id.medal_icon);//排名的奖牌
			viewHolder.selfMark = convertView
					.findViewById(R.id.self_mark);
			convertView.setTag(viewHolder);
		} else {
			this.viewHolder = (ViewHolder) convertView.getTag();
		}

		SportRankinfo rankinfo = getRankinfo(position);
		// The rank is stored on the medal view's tag and read back, so i equals rankinfo.getRank()
		// and picks the medal case below.
		viewHolder.medalIcon.setTag(Integer.valueOf(rankinfo.getRank()));
		int i = ((Integer) this.viewHolder.medalIcon.getTag()).intValue();
		// The own row needs top rendering on, position 0 and the session user's id; it blanks the
		// rank number and shows the rank message and the self mark instead.
		if ((this.showTopRank) && (position == 0)
				&& (rankinfo.getUserId().equals(ApplicationEx
						.getInstance().getSession().getUser().getUserId()))) {
			this.viewHolder.rankText.setText("");
			this.viewHolder.rankMsgText.setVisibility(View.VISIBLE);
			this.viewHolder.selfMark.setVisibility(View.VISIBLE);
			TextView str =this.viewHolder.rankMsgText;
			// A non-empty server message wins, then the no-ranking text for rank 0, else the rank
			// in the pattern; for example, rank 5 gives "第5名".
			if (StringUtil.isNotEmpty(rankinfo.getRankMsg())) {
				str.setText(rankinfo.getRankMsg());
			} else if (rankinfo.getRank() == 0) {
				str.setText("暂无排名");
			} else {
				str.setText(String.format("第%s名", "" + rankinfo.getRank()));
			}

			if (StringUtil.isEmpty(getRankinfo(position).getAvatar())) {
				this.viewHolder.avatarView
						.setImageResource(R.drawable.portrait_icon);
			}

		} else {
			// Other rows hide the rank message and the self mark, which a recycled own-row view
			// may still show.
			this.viewHolder.rankMsgText.setVisibility(View.GONE);
			this.viewHolder.selfMark.setVisibility(View.GONE);
			this.viewHolder.rankText.setText(String.valueOf("" + rankinfo.getRank()));
		}
		// Ranks 1 to 3 each get their own medal drawable, unless position 0 holds a top-marked row
		// while top rendering is on; any other rank hides the medal.
		switch (i) {
		case 1:
			if ((position != 0) || (!this.showTopRank)
					|| (!rankinfo.isTop())) {
				this.viewHolder.medalIcon.setVisibility(View.VISIBLE);
				this.viewHolder.medalIcon.setImageDrawable(this.context
						.getResources().getDrawable(R.drawable.jinpai));
			}
			break;
		case 2:

			if ((position != 0) || (!this.showTopRank)
					|| (!rankinfo.isTop())) {
				this.viewHolder.medalIcon.setVisibility(View.VISIBLE);
				this.viewHolder.medalIcon.setImageDrawable(this.context
						.getResources().getDrawable(R.drawable.yinpai));
			}

			break;
		case 3:
			if ((position != 0) || (!this.showTopRank)
					|| (!rankinfo.isTop())) {
				this.viewHolder.medalIcon.setVisibility(View.VISIBLE);
				this.viewHolder.medalIcon.setImageDrawable(this.context
						.getResources().getDrawable(R.drawable.tongpai));
			}

			break;

		default:
			this.viewHolder.medalIcon.setVisibility(View.GONE);

		}
		// nick name
		String str = truncateName(rankinfo.getUserName());
		// truncateName shortens long names; for example, the 15-letter ASCII name
		// "ABCDEFGHIJKLMNO" becomes "ABCDEFG...".
		viewHolder.nameText.setText(str);
		// score
		int i_walkCount = rankinfo.getWalkCount();
		// A negative count shows the not-synced text: -1 gives "未同步", while 8200 gives "8200".
		String s = (i_walkCount < 0) ? "未同步" : String.valueOf(i_walkCount);
		viewHolder.scoreText.setText(s);
		// praise count
		viewHolder.praiseCountText.setText(String
				.valueOf(rankinfo.getPraiseCount()));
		// avatarView
		if (StringUtil.isNotEmpty(getRankinfo(position).getAvatar())
				&& getRankinfo(position).getAvatar().length() > 0) {
			
			// Picasso shows the default portrait while loading and when the load fails.
			String url = getRankinfo(position).getAvatar();
			LogUtil.logWithTag(String.valueOf(position), url);
			Picasso.with(context).load(url)
					.placeholder(R.drawable.portrait_icon)
					.error(R.drawable.portrait_icon)
					.into(viewHolder.avatarView);
			
		}

		// Flag "1" means the row is already praised, so it gets the filled icon and a green count;
		// any other value, null included, gets the empty icon and an orange count.
		if ("1".equals(rankinfo.getPraiseFlag())) {
			viewHolder.praiseIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.collection_choose));
			viewHolder.praiseCountText.setTextColor(context.getResources()
					.getColor(R.color.green_50a));
		} else {
			viewHolder.praiseIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.collection_no_choose));
			viewHolder.praiseCountText.setTextColor(context.getResources()
					.getColor(R.color.orange_FF9600));
		}
		ImageView praiseIconView = this.viewHolder.praiseIcon;
		// The holder is copied into a local so the listener keeps this row's views after later
		// getView calls reassign the field.
		ViewHolder holder = this.viewHolder;
		praiseIconView.setOnClickListener(new PraiseClickListener(this, rankinfo, holder, position));
		return convertView;
	}

	/**
	 * Only an item whose flag is "0" gets its count incremented, the filled icon, green text and
	 * the animation. Every non-null case then rewrites the count text and sets the flag to "1".
	 * For example, count 4 with flag "0" shows 5, and a second call leaves 5.
	 */
	public final void praiseItem(ViewHolder holder, int position) {
		SportRankinfo rankinfo = (SportRankinfo) this.rankList
				.get(position);
		if ((rankinfo == null) || (holder == null))
			return;
		if ("0".equals(rankinfo.getPraiseFlag())) {
			rankinfo.setPraiseCount(rankinfo
					.getPraiseCount() + 1);
			holder.praiseCountText.setTextColor(this.context.getResources()
					.getColor(R.color.green_50a));
			holder.praiseIcon.setImageDrawable(this.context.getResources()
					.getDrawable(R.drawable.collection_choose));
			AnimationTool.startAnimation(holder.praiseIcon);
		}
		holder.praiseCountText.setText(rankinfo.getPraiseCount() + "");
		rankinfo.setPraiseFlag("1");

	}

	/**
	 * Shortens the name only when it is non-empty, longer than 14 bytes in the default encoding
	 * and longer than 7 characters, keeping 7 characters plus "...". A 5-character Chinese name is
	 * 15 UTF-8 bytes but stays whole, because its length is 5.
	 */
	public static String truncateName(String name) {
		if (StringUtil.isNotEmpty(name) && name.getBytes().length > 14
				&& name.length() > 7) {
			name = name.substring(0, 7) + "...";
		}
		return name;
	}

	private static final class PraiseClickListener
	  implements View.OnClickListener
	{
	  final SprotRankAdapter adapter;
	  final SportRankinfo rankinfo;
	  final ViewHolder holder;
	  final int position;

	  PraiseClickListener(SprotRankAdapter adapter, SportRankinfo rankinfo, ViewHolder holder, int position)
	  {
	      this.adapter = adapter;
	      this.rankinfo = rankinfo;
	      this.holder = holder;
	      this.position = position;
	  }

	  @Override
	  public void onClick(View view)
	  {
	      // Taps on the user's own entry or on an already-praised one do nothing.
	      if ((this.rankinfo.getUserId().equals(ApplicationEx.getInstance().getSession().getUser().getUserId())) || ("1".equals(this.rankinfo.getPraiseFlag())))
	          return;

	      // The request goes out first; the row is then updated locally without waiting for the
	      // callback, and only when AppUtil.isReady returns true.
	      SportRankingManager.getInstance().addPraise(this.adapter.context, this.rankinfo.getUserId(), this.rankinfo.getDate(), String.valueOf(this.adapter.rankType), new PraiseAddedCallBack(this));
	      if (AppUtil.isReady(adapter.context))
	      {
	    	  adapter.praiseItem(holder,position);
	      }

	  }
	}

	private static final class PraiseAddedCallBack implements SportRankingManager.AddPraiseCallBack {
		final PraiseClickListener listener;

		/**
		 * The body is empty, so no UI work waits on the server's answer.
		 */
		@Override
		public final void onPraiseAdded() {
		}

		PraiseAddedCallBack(PraiseClickListener listener)
	    {
			this.listener = listener;
	    }
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder
	{
	  ImageView medalIcon;
	  CircleImageView avatarView;
	  TextView nameText;
	  ImageView praiseIcon;
	  TextView praiseCountText;
	  TextView rankMsgText;
	  TextView rankText;
	  TextView scoreText;
	  View selfMark;
	  final SprotRankAdapter adapter;

	  ViewHolder(SprotRankAdapter adapter)
	  {
	    this.adapter = adapter;
	  }
	}
}
