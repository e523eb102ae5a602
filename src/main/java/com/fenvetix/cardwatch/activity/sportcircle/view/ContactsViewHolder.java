/*
 * Holds the views of one contacts row, and the constructor fills them all at once by having
 * ButterKnife inject them from the given view.
 */
package com.fenvetix.cardwatch.activity.sportcircle.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ContactsViewHolder {
    /**昵称*/
    public TextView nicknameText;
    /**头像*/
    public ImageView avatarImage;
    /**邀请*/
    public TextView inviteText;
    /**已加入*/
    public TextView joinedText;

    public ContactsViewHolder(View view) {
        ButterKnife.inject(this, view);
    }
}
