/*
 * Binds the four views of a contacts row to the public fields of ContactsViewHolder, following
 * ButterKnife's Injector contract. inject looks up each view by resource id in the source and
 * casts it to the field's type. reset sets the same four fields back to null.
 */
package com.fenvetix.cardwatch.activity.sportcircle.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import com.fenvetix.cardwatch.R;

public class ContactsViewHolder$$ViewInjector
  implements ButterKnife.Injector<ContactsViewHolder>
{
  @Override
  public void inject(ButterKnife.Finder finder, ContactsViewHolder holder, Object source)
  {
    // Each lookup is required, so a layout that lacks one of these ids makes inject fail instead
    // of leaving that field null.
    View avatarView = (View)finder.findRequiredView(source, R.id.img_avatar, "field 'imgAvatar'");
    holder.avatarImage = ((ImageView)avatarView);
    View nicknameView = (View)finder.findRequiredView(source, R.id.tv_nickname, "field 'tvNickname'");
    holder.nicknameText = ((TextView)nicknameView);
    View inviteView = (View)finder.findRequiredView(source, R.id.tv_invite, "field 'tvInvite'");
    holder.inviteText = ((TextView)inviteView);
    View joinedView = (View)finder.findRequiredView(source, R.id.tv_joined, "field 'tvJoined'");
    holder.joinedText = ((TextView)joinedView);
  }

  @Override
  public void reset(ContactsViewHolder holder)
  {
    holder.avatarImage = null;
    holder.nicknameText = null;
    holder.inviteText = null;
    holder.joinedText = null;
  }
}
