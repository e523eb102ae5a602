/*
 * Shows a circle's step ranking as list rows, plus one divider row for the entry whose user id
 * contains "target", which displays the target step count. Each normal row shows the rank, a badge
 * for ranks 1 to 3, a shortened name, the step count or a not-synced label for negative counts,
 * and a praise count with its icon. Tapping the steps of another user who is unsynced and not yet
 * reminded opens a confirm dialog that sends SportRankingManager.addRankPraise for this circle.
 * Tapping the praise icon sends addPraise and updates the row at once through applyPraise. The
 * position of the last divider bound is kept in targetPosition, and rows below it show the side
 * avatars.
 */
package com.fenvetix.cardwatch.activity.sportcircle.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRankinfo;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.SportRankingManager;
import com.fenvetix.cardwatch.activity.myhome.myhomeutils.AnimationTool;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.dialog.AlertDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CircleSprotRankAdapter extends BaseAdapter {
    Context context;
    List rankings;
    int rankType;
    public int rankLimit;
    public int targetSteps;
    private LayoutInflater inflater;
    /**
     * View type ids returned by getItemViewType: 0 for the target divider and 1 for a ranking row.
     */
    private static int VIEW_TYPE_TARGET = 0;
    private static int VIEW_TYPE_NORMAL = 1;
    /**
     * Shared holder of the row most recently bound; getView reassigns it on every normal row, so
     * listeners capture a local copy instead.
     */
    private ViewHolder holder = null;
    /**
     * Position of the divider, recorded when getView binds it; -1 until then. Rows bound before
     * the divider is bound therefore hide their side avatars.
     */
    private int targetPosition = -1;
    public String circleId;//圈子id

    public CircleSprotRankAdapter(Context context, List rankings, String circleId, int rankType, int rankLimit, int targetSteps) {
        this.context = context;
        this.rankLimit = rankLimit;
        this.targetSteps = targetSteps;
        inflater = LayoutInflater.from(context);
        this.circleId = circleId;
        this.rankType = rankType;
        // A null list at construction becomes an empty list, so getCount returns 0 instead of
        // failing.
        if (rankings == null) {
            this.rankings = new ArrayList();
        } else {
            this.rankings = rankings;
        }
    }

    @Override
    public int getItemViewType(int position) {
        SportRankinfo rankinfo = getRankinfo(position);
        // The divider is marked only by its user id: any id that contains "target" selects type 0.
        if (rankinfo.getUserId().contains("target")) {
            return VIEW_TYPE_TARGET;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public int getCount() {
        return rankings.size();
    }

    @Override
    public Object getItem(int position) {
        return getRankinfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final SportRankinfo getRankinfo(int location) {
        return (SportRankinfo) rankings.get(location);
    }

    public final void setRankings(List rankings) {
        this.rankings = rankings;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The divider is inflated anew on every call and never reuses the offered view; its text
        // embeds targetSteps.
        if (getItemViewType(position) == VIEW_TYPE_TARGET) {
            targetPosition = position;
            view = inflater.inflate(R.layout.item_for_myhome_sportrank_divider, null);
            ((TextView) view.findViewById(R.id.divider_target_text)).setText(
                    "—目标步数" + this.targetSteps + "要努力呀！—");
        } else {
            // A recycled view may be a divider, which has no tag, so a missing tag forces a fresh
            // ranking row instead of a cast of null.
            if (view != null && view.getTag() != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = inflater.inflate(
                        R.layout.item_for_circle_sportrank_list, null);
                holder = new ViewHolder();
                holder.rankText = (TextView) view
                        .findViewById(R.id.myhome_sportrank_top_text);
                holder.container = (LinearLayout) view
                        .findViewById(R.id.url_open_container);
                holder.avatar = (CircleImageView) view
                        .findViewById(R.id.circle_sportrank_avatar_imageview);
                holder.avatarLeft = (CircleImageView) view
                        .findViewById(R.id.avatar_left_imageview);
                holder.avatarRight = (CircleImageView) view
                        .findViewById(R.id.avatar_right_imageview);
                holder.nameText = (TextView) view
                        .findViewById(R.id.circle_sportrank_name_text);
                holder.stepsText = (TextView) view
                        .findViewById(R.id.circle_sportrank_steps_text);
                holder.hiddenText = (TextView) view
                        .findViewById(R.id.circle_sportrank_hidden_text);
                holder.praiseCount = (TextView) view
                        .findViewById(R.id.circle_sportrank_praise_count_text);
                holder.praiseIcon = (ImageView) view
                        .findViewById(R.id.circle_sportrank_praise_icon_imageview);
                holder.rankBadge = (ImageView) view
                        .findViewById(R.id.circle_sportrank_list_badge);
                view.setTag(holder);
            }

            final SportRankinfo rankinfo = getRankinfo(position);
            // The rank is boxed into the badge's tag and read back as an Integer for the switch;
            // the rank getter must yield a number that boxes to Integer.
            holder.rankBadge.setTag(rankinfo.getRank());
            int rank = (Integer) holder.rankBadge.getTag();

            holder.hiddenText.setVisibility(View.GONE);
            String rankTopString = rankinfo.getRank() + "";
            holder.rankText.setText(String.valueOf(rankTopString));
            // Ranks 1, 2 and 3 get the champion, runner-up and third badges; any other rank,
            // including 0 or negatives, hides the badge so a recycled row loses its old one.
            switch (rank) {
                case 1: {
                    holder.rankBadge.setVisibility(View.VISIBLE);
                    holder.rankBadge.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.icon_sportage_champion));

                    break;
                }
                case 2: {
                    holder.rankBadge.setVisibility(View.VISIBLE);
                    holder.rankBadge.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.icon_sportage_runnerup));

                    break;
                }

                case 3: {
                    holder.rankBadge.setVisibility(View.VISIBLE);
                    holder.rankBadge.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.icon_sportage_third_prize));

                    break;
                }
                default: {
                    holder.rankBadge.setVisibility(View.GONE);
                    break;
                }
            }

            String userNameString = truncateName(rankinfo.getUserName());

            holder.nameText.setText(userNameString);
            int stepCount = rankinfo.getWalkCount();
            String stepCountString;
            // A negative walk count means the user has not synced, so the not-synced label is
            // shown in place of a number; 0 and up are printed as they are.
            if (stepCount < 0) {
                stepCountString = "未同步";
            } else {
                stepCountString = String.valueOf(stepCount);
            }
            String praiseCount = String.valueOf(rankinfo.getPraiseCount());
            holder.stepsText.setText(stepCountString);

            holder.praiseCount.setText(praiseCount);


            // When there is no avatar the image view shows the default avatar.
            if (StringUtil.isNotEmpty(getRankinfo(position).getAvatar())
                    && getRankinfo(position).getAvatar().length() > 0) {
                Picasso.with(context).load(getRankinfo(position).getAvatar()).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
                        .into(holder.avatar);
            } else {
                // With no avatar URL, any pending Picasso load for this recycled image view is
                // cancelled first, so a late result for an earlier row cannot overwrite the
                // default avatar.
                Picasso.with(context).cancelRequest(holder.avatar);
                holder.avatar.setImageResource(R.drawable.default_avatar);
            }

            // Praise flag "1" means already praised: the filled icon and the darker text color are
            // shown. Any other value gets the outline icon and the lighter color.
            if ("1".equals(rankinfo.getPraiseFlag())) {
                holder.praiseIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_sport_after_praise));
                holder.praiseCount.setTextColor(context.getResources().getColor(R.color.black_87));
            } else {
                holder.praiseIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_sport_befor_praise));
                holder.praiseCount.setTextColor(context.getResources().getColor(R.color.black_54));
            }

            // Final copy of this row's holder for the praise listener, since the shared holder
            // field will point to other rows later.
            final ViewHolder viewHolder = holder;

            String notifyFlag = rankinfo.getNotifyFlag();   //0 未提醒        1已经提醒


            // The remind action is offered only when steps are unsynced (negative) and the notify
            // flag is exactly "0".
            if (stepCount <0 && StringUtil.isNotEmpty(notifyFlag) && notifyFlag.equals("0")) {  //没有同步 且没提醒

                holder.stepsText.setEnabled(true);
                // This listener is cleared in the else branch, so a recycled row does not keep an
                // earlier row's remind handler.
                holder.stepsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The user's own row is skipped by comparing its user id with the session
                        // user's channel number, so nobody is asked to remind themselves.
                        if (!rankinfo.getUserId().equals(
                                ApplicationEx.getInstance().getSession().getUser().getChannelNo())) {
                            AlertDialog dialog = new AlertDialog();
                            dialog.setTopMessage("提示");
                            dialog.setMiddleMessage("要提醒" + rankinfo.getUserName() + "同步数据吗？");
                            dialog.setButtonTexts(new String[]{"取消", "确定"});
                            dialog.setDelegate(new AlertDialog.AlertDialogDelegate() {

                                @Override
                                public final void onButtonClick(AlertDialog dialog, View view, int which) {
                                    // Index 1 is the second button text, the confirm choice; index
                                    // 0 only closes the dialog.
                                    if (which == 1) {
                                        SportRankingManager.getInstance().addRankPraise(context, circleId, rankinfo.getUserId(), new SportRankingManager.AddPraiseCallBack() {
                                            @Override
                                            public final void onPraiseAdded() {
                                                // Marks the item captured at bind time and redraws
                                                // the rows.
                                                if (rankinfo != null) {
                                                    // Setting the notify flag to "1" makes the next bind
                                                    // take the else branch, so the steps text is no
                                                    // longer tappable for this user.
                                                    rankinfo.setNotifyFlag("1");
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        });

                                    }

                                }

                            });
                            dialog.showDialog(((FragmentActivity)context).getSupportFragmentManager());
                        }
                    }
                });
            } else {
                // Removes any remind handler left by a recycled row. Unsynced rows that were
                // already reminded are shown disabled; synced rows stay enabled.
                holder.stepsText.setOnClickListener(null);
                holder.stepsText.setClickable(false);
                if (stepCount < 0
                        ) {
                    holder.stepsText.setEnabled(false);
                } else {
                    holder.stepsText.setEnabled(true);
                }

            }


            holder.praiseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The praise tap does nothing on the user's own row, on a row already praised,
                    // or on a row with a negative step count.
                    if (!rankinfo.getUserId().equals(ApplicationEx.getInstance().getSession().getUser().getChannelNo())) {

                        if ("1".equals(rankinfo.getPraiseFlag())) {
                            return;
                        }

                        if (rankinfo.getWalkCount() < 0) { //步数小于0  暂时不能点亮
                            return;
                        }

                        // The request's completion callback is empty; the row is updated locally
                        // by applyPraise instead of waiting for the response.
                        SportRankingManager.getInstance().addPraise(context, rankinfo.getUserId(),
                                rankinfo.getDate(), String.valueOf
                                        (rankType), new SportRankingManager.AddPraiseCallBack() {


                                    @Override
                                    public final void onPraiseAdded() {

                                    }
                                });

                        // The local update runs only when AppUtil.isReady passes for the context.
                        if (AppUtil.isReady(context)) {
                            applyPraise(viewHolder, position);
                        }
                    }

                }
            });


            // Side avatars show only on rows after a known divider. For example, with the divider
            // at 5, row 7 shows them and row 3 hides them.
            if (targetPosition < 0) {
                holder.avatarRight.setVisibility(View.GONE);
                holder.avatarLeft.setVisibility(View.GONE);
            } else if (position > targetPosition) {
                holder.avatarRight.setVisibility(View.VISIBLE);
                holder.avatarLeft.setVisibility(View.VISIBLE);
            } else {
                holder.avatarRight.setVisibility(View.GONE);
                holder.avatarLeft.setVisibility(View.GONE);
            }
        }

        return view;
    }

    class ViewHolder {
        TextView rankText;
        CircleImageView avatar;
        TextView nameText;
        TextView stepsText;
        TextView hiddenText;
        LinearLayout container;
        CircleImageView avatarLeft, avatarRight;
        ImageView rankBadge;
        TextView praiseCount;
        ImageView praiseIcon;
    }

    /**
     * Updates the item at the position and the given row at once. For flag "0" with count 4, the
     * count becomes 5 and the icon switches and animates. For any other flag the count is left
     * unchanged, but the text is still refreshed and the flag becomes "1", so a repeated tap is
     * ignored by the listener's check.
     */
    public final void applyPraise(ViewHolder holder, int position) {
        SportRankinfo rankinfo = (SportRankinfo) rankings.get(position);
        if (rankinfo != null && holder != null) {
            if ("0".equals(rankinfo.getPraiseFlag())) {
                rankinfo.setPraiseCount(rankinfo.getPraiseCount() + 1);
                holder.praiseIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_sport_after_praise));
                AnimationTool.startAnimation(holder.praiseIcon);
            }
            holder.praiseCount.setText(rankinfo.getPraiseCount() + "");
            rankinfo.setPraiseFlag("1");
        }
    }

    /**
     * Names over 14 bytes in the platform's default encoding and over 7 characters are cut to
     * their first 7 characters plus "...". For example, a 16-letter ASCII name becomes its first 7
     * letters plus "...". A 5-character CJK name is 15 bytes in UTF-8 but only 5 characters, so it
     * is kept whole.
     */
    public static String truncateName(String nameString) {
        String truncateString = nameString;
        if (StringUtil.isNotEmpty(nameString)
                && (nameString.getBytes().length > 14 && nameString.length() > 7)) {
            truncateString = nameString.substring(0, 7) + "...";
        }
        return truncateString;
    }

}
