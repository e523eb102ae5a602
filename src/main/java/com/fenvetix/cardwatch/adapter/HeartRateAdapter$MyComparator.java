package com.fenvetix.cardwatch.adapter;

import com.fenvetix.platform.bean.HeartRateListBean;

import java.util.Comparator;

/**
 * Orders heart rate records by measure time, newest first.
 */
public class HeartRateAdapter$MyComparator
  implements Comparator
{
  final HeartRateAdapter adapter;

  public HeartRateAdapter$MyComparator(HeartRateAdapter paramHeartRateAdapter)
  {
    this.adapter = paramHeartRateAdapter;
  }

  public int compare(Object paramObject1, Object paramObject2)
  {
    return compareByTime((HeartRateListBean)paramObject1, (HeartRateListBean)paramObject2);
  }

  // Newest measurement first
  private static int compareByTime(HeartRateListBean paramHeartRateListBean1, HeartRateListBean paramHeartRateListBean2)
  {
    // Equal times compare as equal.
    if (paramHeartRateListBean1.getMeasureTime() > paramHeartRateListBean2.getMeasureTime())
      return -1;
    if (paramHeartRateListBean1.getMeasureTime() < paramHeartRateListBean2.getMeasureTime())
      return 1;
    return 0;
  }
}
