package com.fenvetix.ui.component;

/**
 * 单项的点击回调接口
 */
public interface CreditScoreView$ItemClickListener {
    /**
     * flag is the item index, 0 to 4, in the order of the title and icon arrays.
     */
    public void onItemClick(int flag);
}
