package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for support-v7's RecyclerView (no registry serves support-v7), with the members the
 * tree calls. It binds one view holder per adapter item and stacks the item views vertically
 * (LinearLayoutManager), each offset by the item decorations; rebinding happens on every
 * adapter notification. Item touch listeners (ItemTouchHelper) see touches before the items do
 * and may take over the gesture.
 */
public class RecyclerView extends ViewGroup
{
    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private final State state = new State();
    private final List<OnItemTouchListener> touchListeners = new ArrayList<OnItemTouchListener>();
    private OnItemTouchListener activeTouchListener;

    public RecyclerView(Context context)
    {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
        requestLayout();
    }

    public LayoutManager getLayoutManager()
    {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter)
    {
        if (this.adapter != null)
        {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null)
        {
            adapter.recyclerView = this;
        }
        rebind();
    }

    public Adapter getAdapter()
    {
        return adapter;
    }

    public void addItemDecoration(ItemDecoration decoration)
    {
        decorations.add(decoration);
        requestLayout();
    }

    /** The adapter position of an item view of this list, or -1. */
    public int getChildAdapterPosition(View child)
    {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? -1 : holder.position;
    }

    public ViewHolder getChildViewHolder(View child)
    {
        for (ViewHolder holder : holders)
        {
            if (holder.itemView == child)
            {
                return holder;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    void rebind()
    {
        removeAllViews();
        holders.clear();
        if (adapter == null)
        {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++)
        {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getPaddingTop() + getPaddingBottom();
        Rect offsets = new Rect();
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            itemOffsets(child, offsets);
            LayoutParams lp = child.getLayoutParams();
            int childWidth = width - getPaddingLeft() - getPaddingRight() - offsets.left - offsets.right;
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY), 0, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
            height += offsets.top + child.getMeasuredHeight() + offsets.bottom;
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int top = getPaddingTop();
        Rect offsets = new Rect();
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            itemOffsets(child, offsets);
            top += offsets.top;
            int left = getPaddingLeft() + offsets.left;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + offsets.bottom;
        }
    }

    private void itemOffsets(View child, Rect outRect)
    {
        outRect.set(0, 0, 0, 0);
        Rect one = new Rect();
        for (ItemDecoration decoration : decorations)
        {
            one.set(0, 0, 0, 0);
            decoration.getItemOffsets(one, child, this, state);
            outRect.left += one.left;
            outRect.top += one.top;
            outRect.right += one.right;
            outRect.bottom += one.bottom;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void addOnItemTouchListener(OnItemTouchListener listener)
    {
        touchListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            activeTouchListener = null;
        }
        for (OnItemTouchListener listener : touchListeners)
        {
            if (listener.onInterceptTouchEvent(this, ev))
            {
                activeTouchListener = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (activeTouchListener != null)
        {
            activeTouchListener.onTouchEvent(this, ev);
            return true;
        }
        // Taking the gesture lets the item touch listeners keep watching it.
        onInterceptTouchEvent(ev);
        return !touchListeners.isEmpty();
    }

    public interface OnItemTouchListener
    {
        boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e);

        void onTouchEvent(RecyclerView recyclerView, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    public static abstract class Adapter<VH extends ViewHolder>
    {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position)
        {
            return 0;
        }

        public final void notifyDataSetChanged()
        {
            if (recyclerView != null)
            {
                recyclerView.rebind();
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition)
        {
            notifyDataSetChanged();
        }
    }

    public static abstract class ViewHolder
    {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView)
        {
            if (itemView == null)
            {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition()
        {
            return position;
        }
    }

    public static abstract class LayoutManager
    {
    }

    public static abstract class ItemDecoration
    {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state)
        {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static class State
    {
    }
}
