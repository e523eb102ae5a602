package com.fenvetix.cardwatch.adapter;

import android.widget.TextView;

/**
 * Caches the four text views of a heart rate row.
 */
public class HeartRateAdapter$ViewHolder
{
  TextView timeView;
  TextView valueView;
  TextView labelView;
  TextView unitView;
  final HeartRateAdapter adapter;

  public HeartRateAdapter$ViewHolder(HeartRateAdapter paramHeartRateAdapter)
  {
    this.adapter = paramHeartRateAdapter;
  }
}
