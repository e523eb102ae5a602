/*
 * Builds and shows a two-entry icon-and-text menu in a PopupWindow placed next to an anchor view,
 * and dims the host Activity while the menu is open. setItems must run first: it inflates the
 * container and the entries, measures the content and creates the window. show then uses that
 * measured size to place the menu beside, above or below the anchor. Clicks on entries come back
 * to this object, which turns the clicked view's id into an index for the registered
 * OnItemClickListener. Dismissing the menu restores the Activity window's alpha through a listener
 * attached in show.
 */
package com.fenvetix.cardwatch.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.LogUtil;

/**
 * 公用popupWindow
 */
public class SelectPopupWindow implements View.OnClickListener {

    /**
     * Root inflated from popup_container. Its measured size drives placement in show, and onClick
     * searches its second child for the clicked entry.
     */
    private LinearLayout contentView;
    private PopupWindow popupWindow;
    private OnItemClickListener listener;
    private View anchorView;
    /**
     * Screen x and y of the anchor, allocated and refilled on each show.
     */
    private int[] location;
    /**
     * Must be an Activity, because show and the dismiss listener cast it to reach its window.
     */
    Context context;
    private ImageView bottomArrow, topArrow;


    public SelectPopupWindow(Context context, View anchor) {
        this.context = context;
        this.anchorView = anchor;
    }

    /**
     * Number of entries that onClick scans. It stays zero until setItems runs, so no click matches
     * before then.
     */
    private int itemCount;

    /**
     * 设置条目
     *
     * @param items  文字
     * @param images 图片
     */
    public final void setItems(String[] items, int[] images) {
        // Without an anchor nothing is built and popupWindow stays null. show then cannot be used,
        // while dismiss tolerates it.
        if (null == anchorView) {
            return;
        }
        itemCount = 2;

        contentView = (LinearLayout) LinearLayout.inflate(context, R.layout.popup_container, null);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.content_container);
        bottomArrow = (ImageView) contentView.findViewById(R.id.bottom_arrow);
        topArrow = (ImageView) contentView.findViewById(R.id.top_arrow);
        int count = 0;
        // Exactly two entries are built whatever the array lengths, so items and images each need
        // at least two elements or the loop throws ArrayIndexOutOfBoundsException.
        int size = 2;
        for (int i = 0; i < size; i++) {
            String text = items[i];
            LinearLayout item = (LinearLayout) LinearLayout.inflate(context, R.layout.hot_ui_main_menu_popup_item, null);
            // Ids follow loop order, 0 then 1, and onClick turns them back into the position
            // passed to the listener.
            item.setId(count);

            ImageView icon = (ImageView) item.findViewById(R.id.button_image);
            TextView name = (TextView) item.findViewById(R.id.button_name);
            View divideLine = item.findViewById(R.id.vertical_divideLine);

            name.setText(text);
            icon.setImageResource(images[count]);
            count++;
            item.setOnClickListener(this);
            // Only the first entry shows its divider, which separates it from the second.
            if (i <= 0) {
                divideLine.setVisibility(View.VISIBLE);
            }
            layout.addView(item);
        }

        // Measuring with UNSPECIFIED gives the wrap-content size before the window is shown. show
        // needs that size for the LEFT, RIGHT and TOP offsets.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * 显示popupWindow
     *
     * @param position 显示位置
     */
    public final void show(Position position) {
        //获取anchor位置坐标
        location = new int[2];
        // location[0] receives the anchor's left edge and location[1] its top, in screen pixels.
        anchorView.getLocationOnScreen(location);

        int menuHeight = contentView.getMeasuredHeight();
        int menuWidth = contentView.getMeasuredWidth();
        new StringBuilder("location[1]  ").append(location[1]);
        LogUtil.log();
        LogUtil.log();
        // Dims the Activity window to 0.7 alpha while the menu is open.
        // RestoreAlphaOnDismissListener sets it back to 1.0.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = 0.7f;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Take an anchor at (300, 800) and a 200×150 menu. LEFT shows at (100, 800). RIGHT shows
        // at (500, 800), since it adds the menu width, not the anchor width. TOP shows at (300,
        // 650), so the menu's bottom meets the anchor's top. BOTTOM drops down under the anchor.
        switch (position) {
            case LEFT:
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - menuWidth, location[1]);
                break;
            case RIGHT:
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + menuWidth, location[1]);
                break;
            case TOP:
                // Only TOP and BOTTOM switch arrow visibility. LEFT and RIGHT keep whatever the
                // layout or an earlier show left.
                topArrow.setVisibility(View.VISIBLE);
                bottomArrow.setVisibility(View.GONE);
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] - menuHeight);
                break;
            case BOTTOM:
                bottomArrow.setVisibility(View.VISIBLE);
                topArrow.setVisibility(View.GONE);
                popupWindow.showAsDropDown(anchorView);
                break;
            default:
                break;
        }
        // Attached after showing. Each show replaces the previous listener.
        popupWindow.setOnDismissListener(new RestoreAlphaOnDismissListener(this));
        popupWindow.update();
    }

    /**
     * 关闭弹窗
     */
    public final void dismiss() {
        // Covers calls made before setItems built the window. A real dismiss fires the restore
        // listener.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 设置listener
     *
     * @param listener 监听
     */
    public final void setOnItemClickListener(OnItemClickListener listener) {
        // Passing null clears the listener, after which clicks are ignored.
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked id with the children of contentView's second child, which must be
        // the entry container, and reports the matching index. A click that matches nothing calls
        // no one.
        for (int i = 0; i < itemCount; i++) {
            if (v.getId() == ((LinearLayout) contentView.getChildAt(1)).getChildAt(i).getId()) {
                if (listener != null) {
                    listener.onItemClick(i);
                }
                break;
            }
        }
    }

    /**
     * Static nested class with an explicit owner reference, used to undo the dimming applied in
     * show.
     */
    private static final class RestoreAlphaOnDismissListener implements PopupWindow.OnDismissListener {
        final SelectPopupWindow owner;

        RestoreAlphaOnDismissListener(SelectPopupWindow popupwindow) {
            owner = popupwindow;
        }

        @Override
        public void onDismiss() {
            // Makes the owner's Activity window fully opaque again and reapplies its attributes.
            WindowManager.LayoutParams layoutparams = ((Activity) owner.context).getWindow().getAttributes();
            layoutparams.alpha = 1.0F;
            ((Activity) owner.context).getWindow().addFlags(2);
            ((Activity) owner.context).getWindow().setAttributes(layoutparams);
        }
    }

    /**
     * 点击监听
     */
    public interface OnItemClickListener {
        /**
         * 点击时回调
         *
         * @param position 点击条目的序号
         */
        void onItemClick(int position);
    }

    /**
     * popupWindow显示位置，跟随anchor
     */
    public enum Position {
        /**
         * Chooses the branch in show. LEFT and RIGHT keep the anchor's top edge, and TOP and
         * BOTTOM line up with its left edge.
         */
        TOP, BOTTOM, LEFT, RIGHT
    }
}
