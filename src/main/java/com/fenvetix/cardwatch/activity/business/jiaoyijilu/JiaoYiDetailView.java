/*
 * Renders a JiaoYiDetailBean as a vertical list of label/value rows, padded 8dp at the sides and
 * 16dp at top and bottom. showDetail decides which rows appear and in what order, and addRow
 * builds each row from two TextViews. Rows are only ever appended, never removed, so each
 * showDetail call adds a complete new set below any earlier one.
 */
package com.fenvetix.cardwatch.activity.business.jiaoyijilu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.DimenUtil;
import com.fenvetix.library.util.StringUtil;

public class JiaoYiDetailView extends LinearLayout {

	/**
	 * Kept for building child views and for dp-to-pixel conversion.
	 */
	private Context context;

	public JiaoYiDetailView(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public JiaoYiDetailView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init()
	{
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(DimenUtil.dip2px(context, 8),
				DimenUtil.dip2px(context, 16),
				DimenUtil.dip2px(context, 8),
				DimenUtil.dip2px(context, 16));
	}

	public final void showDetail(final JiaoYiDetailBean bean)
	{
		// A null bean adds no rows.
		if (bean == null)
			return;

		// The type and terminal rows are always added, even when their values are empty.
		addRow("交易类型", bean.getTransType());
		addRow("交易终端", bean.getTerminal());

		// This braceless if guards the whole inner if/else. With a non-empty trans name, code
		// "U34" shows the trans type under the name label instead of the name.
		if (!StringUtil.isEmpty(bean.getTransName()))
			if (bean.getTransCode().trim().equals("U34")){
				addRow("交易名称", bean.getTransType());
			}else {
				addRow("交易名称", bean.getTransName());
			}

		if (!StringUtil.isEmpty(bean.getMerchantName()))
			addRow("商户名称", bean.getMerchantName());

		// Every minus sign is stripped from the shown amount, so "-12.00" displays as "12.00元";
		// the coupon and fee rows do the same.
		if (!StringUtil.isEmpty(bean.getPaymentAmount())) {
			String amount = bean.getPaymentAmount().contains("-") ?
					bean.getPaymentAmount().replace("-", "") : bean.getPaymentAmount();
			addRow("交易金额", amount+"元");

		}
		if (!StringUtil.isEmpty(bean.getCouponAmount())) {
			String amount = bean.getCouponAmount().contains("-") ?
					bean.getCouponAmount().replace("-", "") : bean.getCouponAmount();
			addRow("优惠券", amount+"元");

		}

		// The payment type is hidden for codes "U29" and "U28", even when it is present.
		if (!StringUtil.isEmpty(bean.getPaymentType()) &&
				!bean.getTransCode().equals("U29") && !bean.getTransCode().equals("U28"))
			addRow("支付方式", bean.getPaymentType());

		if (!StringUtil.isEmpty(bean.getFee())) {
			String amount = bean.getFee().contains("-") ?
					bean.getFee().replace("-", "") : bean.getFee();
			addRow("手续费", amount+"元");

		}

		if (!StringUtil.isEmpty(bean.getPayerAccount()))
			addRow("付款卡号", bean.getPayerAccount());

		if (!StringUtil.isEmpty(bean.getBankName()))
			addRow("收款银行", bean.getBankName());

		if (!StringUtil.isEmpty(bean.getPayeeAccount()))
			addRow("收款卡号", bean.getPayeeAccount());

		if (!StringUtil.isEmpty(bean.getPayerMobile()))
			addRow("汇款手机号", bean.getPayerMobile());

		if (!StringUtil.isEmpty(bean.getPayeeMobile()))
		{
			// Code "U02" labels the payee mobile as the top-up number; every other code labels it
			// as the receiving number.
			if (bean.getTransCode().equals("U02"))
				addRow("充值手机号", bean.getPayeeMobile());
			else
				addRow("收款手机号", bean.getPayeeMobile());
		}

		if (!StringUtil.isEmpty(bean.getPayeeName()))
			addRow("收款人姓名", bean.getPayeeName());

		if (!StringUtil.isEmpty(bean.getBalance()))
			addRow("本期应还金额", bean.getBalance()+"元");

		if (!StringUtil.isEmpty(bean.getCount()))
			addRow("分期期数", bean.getCount());

		StringUtil.isEmpty(bean.getAmount());

		if (!StringUtil.isEmpty(bean.getRemark()))
			addRow("留言", bean.getRemark());

		// The journal number and time rows are always added; a trans date of 0 shows as an empty
		// time.
		addRow("交易流水号", bean.getJournalNo());
		addRow("交易时间", formatDate(bean.getTransDate()));

		// This row only appears once the detail activity has filled the invoice info.
		if (StringUtil.isNotEmpty(bean.getInvoiceInfo())) {
			addRow("发票信息", bean.getInvoiceInfo());
		}
		postInvalidate();
	}


	/**
	 * Each row is a horizontal LinearLayout with 4dp top and bottom margins. It holds a
	 * 100dp-wide, right-aligned grey label at 14sp, then a left-aligned black value at 15sp that
	 * fills the rest of the width, offset by a 15dp margin plus 5dp padding.
	 */
	private void addRow(String key, String value)
	{
		LinearLayout itemlayout = new LinearLayout(context);
		LayoutParams itemLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		itemLP.setMargins(0, DimenUtil.dip2px(context, 4), 0, DimenUtil.dip2px(context, 4));


		TextView keyView = new TextView(context);
		keyView.setTextSize(14);
		keyView.setTextColor(getResources().getColor(R.color.font_grey_dark));
		keyView.setGravity(Gravity.RIGHT);
		ViewGroup.LayoutParams keyLP = new ViewGroup.LayoutParams(
				DimenUtil.dip2px(context, 100), LayoutParams.WRAP_CONTENT);
		keyView.setLayoutParams(keyLP);

		TextView valueView = new TextView(context);
		valueView.setTextColor(getResources().getColor(R.color.font_black));
		valueView.setTextSize(15);
		valueView.setPadding(DimenUtil.dip2px(context, 5), 0, 0, 0);
		valueView.setGravity(Gravity.LEFT);
		LayoutParams valueViewLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		valueViewLP.setMargins(DimenUtil.dip2px(context, 15), 0, 0, 0);

		keyView.setText(key);
		valueView.setText(value);
		
		itemlayout.addView(keyView);
		itemlayout.addView(valueView, valueViewLP);
		addView(itemlayout, itemLP);
	}
	
	
	private static String formatDate(long date)
	{
		// Zero means no date and gives an empty string; any other value is formatted as
		// milliseconds with the pattern below.
		if (date == 0)
			return "";
		
		return DateUtil.formatMillis(date, "yyyy-MM-dd HH:mm:ss");
	}

}
