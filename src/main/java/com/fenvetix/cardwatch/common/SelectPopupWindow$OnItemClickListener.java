package com.fenvetix.cardwatch.common;

/**
 * 点击监听
 */
public interface SelectPopupWindow$OnItemClickListener {
    /**
     * 点击时回调
     *
     * @param position 点击条目的序号
     */
    void onItemClick(int position);
}
