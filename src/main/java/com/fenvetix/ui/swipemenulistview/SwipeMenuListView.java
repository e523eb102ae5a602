package com.fenvetix.ui.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;
import android.database.DataSetObserver;

/**
 * ListView whose rows slide left to show a menu of buttons made by the SwipeMenuCreator. A swipe
 * wider than half the menu leaves it open, a shorter one closes it; a tap on a button tells the
 * OnMenuItemClickListener the row's position and the button's index, and closes the menu unless
 * the listener returns true. Only one row is open at a time.
 */
public class SwipeMenuListView extends ListView
{
    public interface OnMenuItemClickListener
    {
        boolean onMenuItemClick(int position, int index);
    }

    /** Told when a row starts and ends being swiped. */
    public static class OnSwipeListener
    {
        public void onSwipeStart(int position)
        {
        }

        public void onSwipeEnd(int position)
        {
        }
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private RowLayout touchedRow;
    private RowLayout openRow;
    private boolean swiping;

    public SwipeMenuListView(Context context)
    {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator)
    {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener)
    {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener)
    {
        this.swipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Slides the open row back, if any. */
    public void closeMenu()
    {
        if (openRow != null)
        {
            openRow.setOffset(0);
            openRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            touchedRow = child instanceof RowLayout ? (RowLayout) child : null;
            if (openRow != null && openRow != touchedRow)
            {
                closeMenu();
            }
        }
        else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev))
        {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev)
    {
        float dx = ev.getX() - downX;
        return touchedRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalSwipe(ev))
                {
                    swiping = true;
                    if (swipeListener != null)
                    {
                        swipeListener.onSwipeStart(touchedRow.position);
                    }
                }
                if (swiping)
                {
                    int start = touchedRow == openRow ? touchedRow.menuWidth() : 0;
                    touchedRow.setOffset(start + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping)
                {
                    swiping = false;
                    if (touchedRow.offset > touchedRow.menuWidth() / 2)
                    {
                        touchedRow.setOffset(touchedRow.menuWidth());
                        openRow = touchedRow;
                    }
                    else
                    {
                        touchedRow.setOffset(0);
                        if (openRow == touchedRow)
                        {
                            openRow = null;
                        }
                    }
                    if (swipeListener != null)
                    {
                        swipeListener.onSwipeEnd(touchedRow.position);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A row: the adapter's view, with the menu buttons to its right, out of sight until swiped. */
    final class RowLayout extends ViewGroup
    {
        final View content;
        final LinearLayout menuView;
        int position;
        int offset;

        RowLayout(View content, SwipeMenu menu)
        {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++)
            {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                if (item.getTitleSize() > 0)
                {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                if (item.getTitleColor() != 0)
                {
                    button.setTextColor(item.getTitleColor());
                }
                button.setBackgroundDrawable(item.getBackground());
                button.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        boolean keepOpen = menuItemClickListener != null && menuItemClickListener.onMenuItemClick(position, index);
                        if (!keepOpen)
                        {
                            closeMenu();
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(content);
            addView(menuView);
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        int menuWidth()
        {
            return menuView.getMeasuredWidth();
        }

        void setOffset(int offset)
        {
            this.offset = Math.max(0, Math.min(offset, menuWidth()));
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            int width = r - l;
            content.layout(-offset, 0, width - offset, content.getMeasuredHeight());
            menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }

    /** Wraps each row of the given adapter in a RowLayout with a fresh menu. */
    private final class MenuAdapter implements WrapperListAdapter
    {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter)
        {
            this.adapter = adapter;
        }

        public ListAdapter getWrappedAdapter()
        {
            return adapter;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            RowLayout row;
            if (convertView instanceof RowLayout)
            {
                row = (RowLayout) convertView;
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content)
                {
                    row = newRow(content);
                }
            }
            else
            {
                row = newRow(adapter.getView(position, null, parent));
            }
            if (row == openRow && row.position != position)
            {
                openRow = null;
            }
            row.position = position;
            if (row != openRow)
            {
                row.offset = 0;
            }
            return row;
        }

        private RowLayout newRow(View content)
        {
            SwipeMenu menu = new SwipeMenu();
            if (menuCreator != null)
            {
                menuCreator.create(menu);
            }
            return new RowLayout(content, menu);
        }

        public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
        public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
        public int getCount() { return adapter.getCount(); }
        public Object getItem(int position) { return adapter.getItem(position); }
        public long getItemId(int position) { return adapter.getItemId(position); }
        public boolean hasStableIds() { return adapter.hasStableIds(); }
        public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        public boolean isEmpty() { return adapter.isEmpty(); }
    }
}
