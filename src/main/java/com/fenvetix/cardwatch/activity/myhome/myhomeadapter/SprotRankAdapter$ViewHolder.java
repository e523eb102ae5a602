package com.fenvetix.cardwatch.activity.myhome.myhomeadapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.ui.component.CircleImageView;

/**
 * Caches a row's child views so a recycled row skips repeated findViewById lookups.
 */
class SprotRankAdapter$ViewHolder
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
  
  SprotRankAdapter$ViewHolder(SprotRankAdapter adapter)
  {
    this.adapter = adapter;
  }
}
