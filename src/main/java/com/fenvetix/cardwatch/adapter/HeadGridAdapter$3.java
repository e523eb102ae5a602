package com.fenvetix.cardwatch.adapter;

import android.view.View;

/**
 * The "add" cell's click handler when the grid is not manageable.
 */
class HeadGridAdapter$3
  implements View.OnClickListener
{
  final HeadGridAdapter adapter;

  HeadGridAdapter$3(HeadGridAdapter paramHeadGridAdapter)
  {
    this.adapter = paramHeadGridAdapter;
  }

  public void onClick(View paramView)
  {
    this.adapter.launchAddPerson();
  }
}
