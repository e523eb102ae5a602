package com.fenvetix.cardwatch.activity.business.jiaoyijilu;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder for section view
 */
class JiaoYiQueryAdapter$SectionViewHolder {
	
    /**
     * Held but not read by the shown code.
     */
    final JiaoYiQueryAdapter adapter;

    TextView expenseView;

    TextView incomeView;

    ImageView arrowView;
    
    TextView monthView;
    
    /**
     * The views are filled in by the adapter after inflation, not here, so they are null until
     * that is done.
     */
    JiaoYiQueryAdapter$SectionViewHolder(final JiaoYiQueryAdapter adapter) {
        this.adapter = adapter;
    }

}
