package com.fenvetix.cardwatch.adapter;

import android.view.View;

import com.fenvetix.cardwatch.bean.Advertisement;

/**
 * Finds the clicked ad through the position stored in the view's tag.
 */
class HomeListAdapter$1
  implements View.OnClickListener
{
  final HomeListAdapter adapter;

  HomeListAdapter$1(HomeListAdapter paramHomeListAdapter)
  {
    this.adapter = paramHomeListAdapter;
  }

  public void onClick(View paramView)
  {
    // The tag must be an Integer, as getView sets it; otherwise this cast fails.
    int i = ((Integer)paramView.getTag()).intValue();
    HomeListAdapter.handleAdClick((Advertisement)this.adapter.items.get(i));
  }
}
