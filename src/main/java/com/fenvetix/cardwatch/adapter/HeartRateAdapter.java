/*
 * Lists heart-rate records sorted newest first by measure time. notifyDataSetChanged is overridden
 * to sort before notifying, so setItems, addItem, addItems and any outside notification all
 * reorder the list. Each row shows either a single reading, with its end time and the label and
 * unit hidden, or a range from end time to measure time with the label and unit shown. Both kinds
 * of row display the record's minimum value.
 */
package com.fenvetix.cardwatch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.bean.HeartRateListBean;
import com.fenvetix.platform.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HeartRateAdapter extends BaseAdapter
{
  private Context context;
  private ArrayList items = new ArrayList();
  /**
   * The comparator is created once in the constructor and reused for every sort.
   */
  private MyComparator comparator;

  public HeartRateAdapter(Context paramContext)
  {
    this.context = paramContext;
    this.comparator = new MyComparator(this);
  }

  public final void setItems(ArrayList paramArrayList)
  {
    // A null list is ignored and the current items stay in place.
    if (paramArrayList != null)
    {
      // The caller's list is kept by reference, so the sort that follows reorders it in place.
      this.items = paramArrayList;
      notifyDataSetChanged();
    }
  }

  public final void addItem(HeartRateListBean paramHeartRateListBean)
  {
    if (paramHeartRateListBean != null)
    {
      this.items.add(paramHeartRateListBean);
      notifyDataSetChanged();
    }
  }

  public final void addItems(ArrayList paramArrayList)
  {
    if (paramArrayList != null)
    {
      this.items.addAll(paramArrayList);
      notifyDataSetChanged();
    }
  }

  /**
   * Sorting here rather than in each mutator means even a notification from outside the adapter
   * restores the newest-first order.
   */
  public void notifyDataSetChanged()
  {
    sortItems();
    super.notifyDataSetChanged();
  }

  private void sortItems()
  {
    Collections.sort(this.items, this.comparator);
  }

  public int getCount()
  {
    return this.items.size();
  }

  public Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    if (convertView == null)
    {
      holder = new ViewHolder(this);
      convertView = LinearLayout.inflate(this.context, R.layout.heart_rate_adapter, null);
      holder.timeView = ((TextView)convertView.findViewById(R.id.time_view));
      holder.valueView = ((TextView)convertView.findViewById(R.id.value_view));
      holder.labelView = ((TextView)convertView.findViewById(R.id.label_view));
      holder.unitView = ((TextView)convertView.findViewById(R.id.unit_view));
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    // A record counts as a single reading when count is 1 or its item list holds exactly one
    // entry. If neither this nor the range test below matches, for example count 0 with null
    // items, the row's text is not set and a recycled view keeps its old values.
    if ((((HeartRateListBean)this.items.get(position)).getCount() == 1) || ((((HeartRateListBean)this.items.get(position)).getItems() != null) && (((HeartRateListBean)this.items.get(position)).getItems().size() == 1)))
    {
      holder.timeView.setText(DateUtil.formatDateWithPattern(((HeartRateListBean)this.items.get(position)).getEndTime(), "yyyy-MM-dd HH:mm"));
      holder.valueView.setText("" + ((HeartRateListBean)this.items.get(position)).getMinimum());
      // INVISIBLE rather than GONE keeps the label's and unit's space, so single and range rows
      // line up.
      holder.labelView.setVisibility(View.INVISIBLE);
      holder.unitView.setVisibility(View.INVISIBLE);
  }
    else if (((HeartRateListBean)this.items.get(position)).getCount() == 2 || ((HeartRateListBean)this.items.get(position)).getItems() != null && ((HeartRateListBean)this.items.get(position)).getItems().size() > 1) {
        String time = "";
        // The time text takes the form "yyyy-MM-dd HH:mm~HH:mm", with the end time first and the
        // measure time after the tilde.
        time = time + DateUtil.formatDateWithPattern(((HeartRateListBean)this.items.get(position)).getEndTime(), "yyyy-MM-dd HH:mm");
        time = time + "~";
        time = time + DateUtil.formatDateWithPattern(((HeartRateListBean)this.items.get(position)).getMeasureTime(), "HH:mm");
        holder.timeView.setText(time);
        holder.valueView.setText("" + ((HeartRateListBean)this.items.get(position)).getMinimum());
        holder.labelView.setVisibility(View.VISIBLE);
        holder.unitView.setVisibility(View.VISIBLE);
    }
  
 
    return convertView;
  }

  public static class MyComparator
    implements Comparator
  {
    final HeartRateAdapter adapter;

    public MyComparator(HeartRateAdapter paramHeartRateAdapter)
    {
      this.adapter = paramHeartRateAdapter;
    }

    public int compare(Object paramObject1, Object paramObject2)
    {
      // Casting means the list may hold only HeartRateListBean; any other element makes the sort
      // throw ClassCastException.
      return compareByTime((HeartRateListBean)paramObject1, (HeartRateListBean)paramObject2);
    }

    // Newest measurement first
    private static int compareByTime(HeartRateListBean paramHeartRateListBean1, HeartRateListBean paramHeartRateListBean2)
    {
      // Equal times compare as equal.
      if (paramHeartRateListBean1.getMeasureTime() > paramHeartRateListBean2.getMeasureTime())
        return -1;
      // With measure times 200 and 100, the first case returns -1, so 200 sorts first.
      // Collections.sort is stable, so records with equal times keep their existing relative
      // order.
      if (paramHeartRateListBean1.getMeasureTime() < paramHeartRateListBean2.getMeasureTime())
        return 1;
      return 0;
    }
  }

  /**
   * Holds the four text views of a row, looked up once at inflation and reused through the view's
   * tag.
   */
  public static class ViewHolder
  {
    TextView timeView;
    TextView valueView;
    TextView labelView;
    TextView unitView;
    final HeartRateAdapter adapter;

    public ViewHolder(HeartRateAdapter paramHeartRateAdapter)
    {
      this.adapter = paramHeartRateAdapter;
    }
  }
}
