package com.fenvetix.cardwatch.adapter;

import android.view.View;

/**
 * The "delete" cell's click handler in manageable mode.
 */
class HeadGridAdapter$2
  implements View.OnClickListener
{
  final HeadGridAdapter adapter;

  HeadGridAdapter$2(HeadGridAdapter paramHeadGridAdapter)
  {
    this.adapter = paramHeadGridAdapter;
  }

  public void onClick(View paramView)
  {
    this.adapter.launchDeletePerson();
  }
}
