package com.fenvetix.cardwatch.adapter;

import android.widget.ImageView;

/**
 * Holds the banner image view for a recycled row.
 */
final class HomeListAdapter$ViewHoder
{
  ImageView image;

  final HomeListAdapter adapter;

  private HomeListAdapter$ViewHoder(HomeListAdapter paramHomeListAdapter)
  {
    this.adapter = paramHomeListAdapter;
  }

  /**
   * The byte argument is ignored; it only forwards to the private constructor.
   */
  HomeListAdapter$ViewHoder(HomeListAdapter paramHomeListAdapter, byte paramByte)
  {
    this(paramHomeListAdapter);
  }
}
