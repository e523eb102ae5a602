/*
 * Shows one row per CirclePersonInfo contact, with an avatar, a nickname and either a status label
 * or an invite button, for adding people to a circle. The label or button is picked from the
 * item's added state, circle flag and signature. A tap on the invite button passes the circle id
 * from setCircleId and the person to presenter.addPerson. When that completes, the item at the
 * same position is marked added and the list is redrawn if the presenter still has a view.
 * setCircleId should therefore be called before any row can be tapped, and persons must be
 * non-null because getCount reads its size directly.
 */
package com.fenvetix.cardwatch.activity.sportcircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.sportcircle.model.CirclePersonInfo;
import com.fenvetix.cardwatch.activity.sportcircle.presenter.IAddPersonPresenter;
import com.fenvetix.cardwatch.activity.sportcircle.view.ContactsViewHolder;
import com.fenvetix.library.util.PhoneNumberUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.ICallBack;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CircleAddPersonListAdapter extends BaseAdapter {

    String circleId;

    /**
     * Raw list whose items are cast to CirclePersonInfo when rows are bound; setPersons replaces
     * it as a whole.
     */
    List persons;
    Context context;
    IAddPersonPresenter presenter;

    public final void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public CircleAddPersonListAdapter(Context context, IAddPersonPresenter presenter, List persons) {
        this.persons = persons;
        this.context = context;
        this.presenter = presenter;


    }


    public final void setPersons(List persons) {
        this.persons = persons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Standard holder reuse: a new row is inflated only when no recycled view is offered, and
        // its ContactsViewHolder is kept in the view's tag.
        ContactsViewHolder holder = null;
        if (view == null) {
            // Inflating against the parent with attachToRoot false keeps the layout params of the
            // row root, while the ListView adds the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.item_for_circle_add_contacts, viewGroup, false);
            holder = new ContactsViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ContactsViewHolder) view.getTag();
        }
        CirclePersonInfo info = (CirclePersonInfo) persons.get(i);


        holder.nicknameText.setText(info.getNickName());

        // The branches are checked in order, so an added person shows the waiting label whatever
        // the flags. Circle flag "1" with signature "1" shows joined, circle flag "1" with any
        // other signature shows invite, and every other circle flag shows the SMS invite text.
        if (info.isAdded()) {  //等待验证

            holder.joinedText.setText("等待验证");
            holder.joinedText.setVisibility(View.VISIBLE);
            holder.inviteText.setVisibility(View.GONE);
        } else if ("1".equals(info.getCircleFlag())) {
            if ("1".equals(info.getSignature())) {
                holder.joinedText.setText("已加入");
                holder.joinedText.setVisibility(View.VISIBLE);
                holder.inviteText.setVisibility(View.GONE);
            } else {
                holder.inviteText.setText("邀请");
                holder.joinedText.setVisibility(View.GONE);
                holder.inviteText.setVisibility(View.VISIBLE);
            }
        } else {
            holder.inviteText.setText("短信邀请");
            holder.joinedText.setVisibility(View.GONE);
            holder.inviteText.setVisibility(View.VISIBLE);
        }

        // A final reference is needed so the click listener can capture the same item that was
        // bound here.
        final CirclePersonInfo info1 = (CirclePersonInfo) persons.get(i);

        Picasso.with(context).load(info.getAvatar()).placeholder(R.drawable.default_avatar)
                .into(holder.avatarImage);

        holder.inviteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain invite: the person is in circle-flag "1", not yet added and has signature
                // "0". This matches the rows that show the invite text.
                if (!info1.isAdded() && "0".equals(info1.getSignature()) && "1".equals(info1.getCircleFlag())) {

                    presenter.addPerson(circleId, info1, new ICallBack() {
                        @Override
                        public final void onComplete() {
                            refreshAfterAdd();
                        }

                        @Override
                        public final void onError(String s) {
                            ToastUtil.show(context, s);
                        }

                        // Re-reads the item at the captured position after the asynchronous call,
                        // because setPersons may have replaced the list meanwhile. The size check
                        // avoids an out-of-range get if the list has shrunk.
                        private void refreshAfterAdd() {
                            if (persons != null && persons.size() > i) {
                                CirclePersonInfo aAddedPerson = (CirclePersonInfo) persons.get(i);
                                aAddedPerson.setAdded();
                                // Skips the redraw when the presenter's view is gone, so a
                                // finished request does not touch a torn-down screen.
                                if (presenter.isViewAttached()) {
                                    notifyDataSetChanged();
                                }
                            }
                        }

                    });

                }

                // SMS invite path for circle flag "0": the watch flag must pass the mobile-number
                // check, otherwise a toast explains that no SMS can be sent.
                if ("0".equals(info1.getCircleFlag())) {
                    if (!PhoneNumberUtil.isMobileNumber(info1.getWatchFlag())) {
                        ToastUtil.show(context, "此号码不是手机号，无法短信邀请");
                    } else {
                        presenter.addPerson(circleId, info1, new ICallBack() {
                            @Override
                            public final void onComplete() {
                                refreshAfterAdd();
                            }

                            @Override
                            public final void onError(String s) {
                                ToastUtil.show(context, s);
                            }

                            private void refreshAfterAdd() {
                                if (persons != null && persons.size() > i) {
                                    CirclePersonInfo aAddedPerson = (CirclePersonInfo) persons.get(i);
                                    aAddedPerson.setAdded();
                                    if (presenter.isViewAttached()) {
                                        notifyDataSetChanged();
                                    }
                                }
                            }

                        });

                    }

                }

            }
        });

        return view;
    }


}
