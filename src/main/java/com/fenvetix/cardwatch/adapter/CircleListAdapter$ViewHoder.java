package com.fenvetix.cardwatch.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches the row views of a circle list item so getView does not search for them again.
 */
final class CircleListAdapter$ViewHoder
{
  ImageView avatar;
  LinearLayout container;
  TextView descView;
  Button actionButton;
  TextView memberCountView;
  TextView nameView;

  final CircleListAdapter adapter;

  private CircleListAdapter$ViewHoder(CircleListAdapter paramCircleListAdapter)
  {
    adapter = paramCircleListAdapter;
  }

  /**
   * The byte argument is ignored; it only forwards to the private constructor.
   */
  CircleListAdapter$ViewHoder(CircleListAdapter paramCircleListAdapter, byte paramByte)
  {
    this(paramCircleListAdapter);
  }

}
