package com.fenvetix.cardwatch.adapter;

import android.view.View;

/**
 * The "add" cell's click handler in manageable mode.
 */
class HeadGridAdapter$1
  implements View.OnClickListener
{
  final HeadGridAdapter adapter;

  HeadGridAdapter$1(HeadGridAdapter paramHeadGridAdapter)
  {
    this.adapter = paramHeadGridAdapter;
  }

  public void onClick(View paramView)
  {
    this.adapter.launchAddPerson();
  }
}
