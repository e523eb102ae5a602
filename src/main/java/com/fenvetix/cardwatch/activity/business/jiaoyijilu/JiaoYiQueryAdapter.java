/*
 * BaseAdapter for a pinned-section list of transaction records grouped by month. It holds two
 * lists: records, the JiaoYiRecordBean groups with their detail rows, built up by appendRecords;
 * and items, a flat list of Item display rows handed in through setItems. getView resolves each
 * Item's groupIndex and detailIndex back into records, so the two lists must describe the same
 * data. None of the mutating methods rebuild items or notify the list, so callers do both after
 * changing records. View type 0 is a detail row and type 1 is a month header, and only headers are
 * pinned.
 */
package com.fenvetix.cardwatch.activity.business.jiaoyijilu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class JiaoYiQueryAdapter extends BaseAdapter implements PinnedSectionRefreshListView.PinnedSectionListAdapter {
	private String TAG = "JiaoYiQueryAdapter";
	private Context context;
	/**
	 * Groups of JiaoYiRecordBean in load order. It is null before the first appendRecords and
	 * after clearAll.
	 */
	private List records;
	/**
	 * Flat display rows, each an Item. It is null until setItems is called, and getCount reports 0
	 * while it is null.
	 */
	private List items;
	/**
	 * Returns the Item at that position, or null when items has not been set.
	 */
	@Override
	public Object getItem(int position) {
		return getDisplayItem(position);
	}

	/**
	 * 颜色索引
	 */
	private ColorStateList colorLabel;
	private ColorStateList colorOther;
	private ColorStateList colorSuccess;
	
	/**
	 * The three color state lists are resolved once here, so row binding reuses them instead of
	 * looking them up per row.
	 */
	public JiaoYiQueryAdapter(Context context) {
		this.context = context;
		Resources resouce = context.getResources();
		colorOther = resouce.getColorStateList(R.color.jiaoyijilu_color_2);
		colorSuccess = resouce.getColorStateList(R.color.jiaoyijilu_color_0);
		colorLabel = resouce.getColorStateList(R.color.jiaoyijilu_color_3);
	}
	
	/**
	 * 追加数据
	 * @param list 记录
	 */
	public final void appendRecords(List list){
		
		// The list is created lazily, which also covers the first append after clearAll has nulled
		// it.
		if(records==null){
			records = new ArrayList();
		}
		
		// A null or empty list leaves records unchanged.
		if(list!=null && !list.isEmpty()){
			// list.get(0) relies on the list being non-empty, which the check above ensures.
			if(!records.isEmpty()){
				int sourceLastIndex = records.size()-1;
				JiaoYiRecordBean lastItem = (JiaoYiRecordBean) records.get(sourceLastIndex);
				JiaoYiRecordBean sectionHeader = (JiaoYiRecordBean) list.get(0);
				// Pages can split a month across two loads. For example, with records [A, B] and
				// an incoming list [B', C] where B' has B's month, the details of B' are added to
				// B and only C is appended, giving [A, B+B', C]. getMonth of the last group must
				// not be null.
				if(lastItem.getMonth().equals(sectionHeader.getMonth())){
					// 如果相同的年月份 就添加到该组中
					((JiaoYiRecordBean)records.get(sourceLastIndex)).getDetails().addAll(((JiaoYiRecordBean)list.get(0)).getDetails());
					for (int i = 1; i < list.size(); i++) {
						records.add(list.get(i));
					}
				}else {
					records.addAll(list);
				}
			}else {
				records.addAll(list);
			}
		}
	}

	/**
	 * 清除所有数据
	 */
	public final void clearAll() {
		// Both lists are dropped rather than just emptied, so getRecords returns null and getCount
		// returns 0 until new data arrives.
		if(records!=null){
			records.clear();
			records =null;
		}
		if(items!=null){
			items.clear();
			items =null;
		}
	}

	/**
	 * 删除某条详细信息
	 * 
	 * @param groupIndex 组标记
	 * @param detailIndex 子记录标记
	 */
	public final void removeDetail(int groupIndex, int detailIndex) {
		// Only null records and negative indices are guarded. Indices past the end throw from the
		// List. items is not adjusted, so rows after the removed detail point one index too far
		// until the caller passes rebuilt items.
		if (records != null && groupIndex >= 0 && detailIndex >= 0) {
			final List details = ((JiaoYiRecordBean) records.get(groupIndex)).getDetails();
			details.remove(detailIndex); // 从细单列表中清楚
		}
	}

	/**
	 * Hands out the adapter's own list, not a copy, or null when there is none.
	 */
	public final List<JiaoYiRecordBean> getRecords() {
		return records;
	}

	public final void setItems(List items) {
		this.items = items;
	}
	
	/**
	 * Holds the value last computed by getCount.
	 */
	private int itemCount = 0;
	@Override
	public int getCount() {
		if(items == null){
			itemCount = 0;
		}else{
			itemCount = items.size();
		}
		return itemCount;
	}

	public final JiaoYiDetailBean getDetail(int groupIndex, int detailIndex) {
		// This performs no bounds check. The result is null only when records is null or the
		// stored detail itself is null.
		return records == null ? null : ((JiaoYiRecordBean) records.get(groupIndex)).getDetails().get(detailIndex);
	}
	
	public final Item getDisplayItem(int position) {
		return items == null ? null : (Item) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Sets every non-null detail to the opposite of the group's old flag, then flips the group.
	 * For example, an unchecked group with details [checked, unchecked] ends with both details and
	 * the group checked. bindDetailView hides the status area of checked details, and
	 * bindSectionView shows the arrow for the group's flag.
	 */
	public final synchronized void toggleGroup(int groupIndex) {
		
		if (records != null) {
			final int detailCount = getDetailCount(groupIndex);
			final JiaoYiRecordBean record = (JiaoYiRecordBean) records.get(groupIndex);
			final boolean recordChecked = record.isChecked();
			
			for (int i = 0; i < detailCount; i++) {
				final JiaoYiDetailBean detail = record.getDetails().get(i);
				
				if (detail != null) {
					detail.setChecked(!recordChecked);
				}
			}
			record.setChecked(!recordChecked);
			
		}
	}

	private int getDetailCount(int groupIndex) {
		int count = 0;
		if (records != null) {
			final List details = ((JiaoYiRecordBean) records.get(groupIndex)).getDetails();
			// A group with a null details list counts as empty. An out-of-range groupIndex throws.
			count = details == null ? 0 : details.size();
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item displayItem = getDisplayItem(position);
		// A viewType other than 0 or 1 returns convertView unchanged.
		switch (displayItem.viewType) {
		case 0: // 明细
			convertView = bindDetailView(convertView, displayItem, position);
			break;

		case 1: // 分组标题
			convertView = bindSectionView(convertView, displayItem);
			break;

		default:
			break;
		}

		return convertView;
	}

	private static String formatTime(final long milliseconds) {
		// Zero or negative times show as an empty string instead of an epoch date.
		return (milliseconds > 0) ? DateUtil.formatMillis(milliseconds, "yyyy-MM-dd HH:mm") : "";
	}
	
	private View bindDetailView(View convertView, final Item displayItem, int position) {
		ItemViewHolder viewHolder=null;
		// A fresh row gets its holder stored as the tag, so recycled rows skip the findViewById
		// lookups.
		if(convertView==null){
			convertView=(LayoutInflater.from(context)).inflate(R.layout.item_jiaoyijilu, null);
			viewHolder=new ItemViewHolder(this, convertView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ItemViewHolder) convertView.getTag();
		}
		
		final JiaoYiDetailBean detail = getDetail(displayItem.groupIndex, displayItem.detailIndex);

		// Hides the divider for a row at its section position that is the last detail of a group
		// other than the last group. When detail is non-null, the checked test further down sets
		// the divider again.
		if (position == displayItem.sectionPosition && displayItem.detailIndex+1 == getDetailCount(displayItem.groupIndex) && displayItem.groupIndex+1 != records.size()) {
			viewHolder.divider.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}

		if (detail != null) {
			viewHolder.titleView.setTextColor(colorLabel);
			viewHolder.subtitleView.setTextColor(colorLabel);

			viewHolder.titleView.setText(detail.getTransType());
			viewHolder.subtitleView.setText(detail.getPaymentAmount());
			final String phoneNo = detail.getPaymentAmount();
			// A null or empty payment amount clears any text left from a recycled row.
			if (!TextUtils.isEmpty(phoneNo)) {
				viewHolder.subtitleView.setText(phoneNo);
			} else {
				viewHolder.subtitleView.setText("");
			}
			viewHolder.timeView.setText(formatTime(detail.getTransDate()));

			viewHolder.amountView.setText(detail.getStatusText());
			// getTransState must not be null. Only "00" gets the success color. Other states get
			// the other color, plus a suffix string appended after the status text when the
			// recharge flag is 1.
			if (detail.getTransState().equals("00")) {
				viewHolder.amountView.setTextColor(colorSuccess);
			} else {
				viewHolder.amountView.setTextColor(colorOther);
				if (detail.getReChargeFlag()==1) {
					viewHolder.amountView.append(context.getResources().getString(R.string.jiaoyijilu_yicikuan));
				}
			}

			// Checked details hide their status area and divider.
			viewHolder.statusLayout.setVisibility(detail.isChecked() ? View.GONE : View.VISIBLE);

			viewHolder.divider.setVisibility(detail.isChecked() ? View.GONE : View.VISIBLE);

			final String businessType = detail.getBusinessType();
			// getBusinessType must not be null. Matching is exact and case-sensitive, the three
			// wallet types share one icon, and any unmatched type falls to the last icon.
			if (businessType.equals("charge")) {
				viewHolder.iconView.setImageResource(R.drawable.svg_eletronic);
			} else if (businessType.equals("bc")) {
				viewHolder.iconView.setImageResource(R.drawable.svg_bc);
			} else if (businessType.equals("tc")) {
				viewHolder.iconView.setImageResource(R.drawable.svg_tc);
			} else if (businessType.equals("walletwithdraw")) {
				viewHolder.iconView.setImageResource(R.drawable.svg_wallet_transaction);
			} else if (businessType.equals("walletTransfer")) {
				viewHolder.iconView.setImageResource(R.drawable.svg_wallet_transaction);
			} else if (businessType.equals("credit")) {
				viewHolder.iconView.setImageResource(R.drawable.svg_credit);
			} else if (businessType.equals("walletrecharge")) {
				viewHolder.iconView.setImageResource(R.drawable.svg_wallet_transaction);
			} else {
				viewHolder.iconView.setImageResource(R.drawable.svg_scenic_ticket);
			}
		}
		return convertView;
	}
	
	/**
	 * Expects "month/year": the part before the first "/" is parsed as the month and the part
	 * after it as the year. A value matching the current month and year becomes "本月", and any
	 * other value is returned as given. Input without a "/" yields "", and non-numeric parts throw
	 * NumberFormatException.
	 */
	private static String formatMonth(String time) {
		String monthLabel = "";

		final Calendar c = new GregorianCalendar();
		final String[] date = time.split("/");
		if (date != null && date.length > 1) {
			final int year = Integer.parseInt(date[1]);
			final int month = Integer.parseInt(date[0]);

			// Calendar.MONTH is zero-based, hence the +1 before comparing.
			if (month == (c.get(Calendar.MONTH) + 1) && year == c.get(Calendar.YEAR)) {
				monthLabel = "本月";
			}else{
				monthLabel = time;
			}
		}

		return monthLabel;
	}

	private View bindSectionView(View convertView, final Item displayItem) {
		SectionViewHolder viewHolder=null;
		// Header views are looked up only when a row is inflated and kept in the holder for
		// recycled rows.
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_jiaoyijilu_section, null);
			viewHolder=new SectionViewHolder(this);
			viewHolder.monthView = (TextView) convertView.findViewById(R.id.jiaoyijilu_section_title);
			viewHolder.incomeView = (TextView) convertView.findViewById(R.id.jiaoyijilu_section_income);
			viewHolder.expenseView = (TextView) convertView.findViewById(R.id.jiaoyijilu_section_expense);
			viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.jiaoyijilu_section_icon);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder= (SectionViewHolder) convertView.getTag();
		}

		if (records != null) {
			final JiaoYiRecordBean month = (JiaoYiRecordBean) records.get(displayItem.groupIndex);
			viewHolder.monthView.setText(month ==null ? "": formatMonth(month.getMonth()));
			// Income and expenses go through JiaoYiRecordBean.formatAmount and are prefixed with
			// the yen sign.
			viewHolder.incomeView.setText(month ==null ? "": "¥ " + JiaoYiRecordBean.formatAmount(month.getIncome()));
			viewHolder.expenseView.setText(month ==null ? "": "¥ "+JiaoYiRecordBean.formatAmount(month.getExpenses()));

			// The arrow reflects the group's checked flag, which toggleGroup flips.
			if (month.isChecked()) {
				viewHolder.arrowView.setImageResource(R.drawable.section_down);
			} else {
				viewHolder.arrowView.setImageResource(R.drawable.section_up);
			}
		}

		return convertView;
	}
	
	/**
	 * Must cover every value getItemViewType returns, so Item.viewType has to stay 0 or 1.
	 */
	@Override
	public int getViewTypeCount() {
		//两种类型
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getDisplayItem(position).viewType;
	}

	@Override
	public final boolean isItemViewTypePinned(final int viewType) {
		// Only month headers, type 1, stay pinned at the top while scrolling.
		return viewType == 1;
	}

	/**
	 * One display row. viewType is fixed at construction, groupIndex indexes records, detailIndex
	 * indexes that group's details, and sectionPosition is compared with the row's list position
	 * when choosing divider visibility.
	 */
	public static class Item {
	
			public Item(int viewType) {
				this.viewType = viewType;
			}
		
			public final int viewType;
			public int groupIndex;
			public int detailIndex;
			public int sectionPosition;
	}

	/**
	 * ViewHolder for detail view
	 */
	static class ItemViewHolder {

	    final JiaoYiQueryAdapter adapter;

	    TextView amountView;

	    Button actionButton;

	    View divider;

	    ImageView iconView;

	    LinearLayout rootLayout;

	    RelativeLayout statusLayout;

	    TextView subtitleView;

	    TextView titleView;

	    TextView timeView;

	    /**
	     * Looks up the row's child views once when a detail row is inflated.
	     */
	    public ItemViewHolder(final JiaoYiQueryAdapter popwindow, View view) {
	        adapter = popwindow;
	        titleView = (TextView) view.findViewById(R.id.jiaoyijilu_tiem_title);
	        subtitleView = (TextView) view.findViewById(R.id.jiaoyijilu_item_subtitle);
	        amountView = (TextView) view.findViewById(R.id.jiaoyijilu_item_amount);

	        timeView = (TextView) view.findViewById(R.id.jiaoyijilu_item_time);

	        rootLayout = (LinearLayout) view.findViewById(R.id.jiaoyijilu_item_root_layout);

	        divider = view.findViewById(R.id.jiaoyijilu_item_divider);
	        statusLayout = (RelativeLayout) view.findViewById(R.id.jiaoyijilu_item_status_layout);
	        actionButton = (Button) view.findViewById(R.id.jaoyijilu_item_action_btn);
	        iconView = (ImageView) view.findViewById(R.id.jiaoyijilu_item_icon);
	    }
	}

	/**
	 * ViewHolder for section view
	 */
	static class SectionViewHolder {

	    /**
	     * Its view fields are filled by bindSectionView right after the header row is inflated.
	     */
	    final JiaoYiQueryAdapter adapter;

	    TextView expenseView;

	    TextView incomeView;

	    ImageView arrowView;

	    TextView monthView;

	    SectionViewHolder(final JiaoYiQueryAdapter adapter) {
	        this.adapter = adapter;
	    }

	}
}
