package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for support-v7's ItemTouchHelper (no registry serves support-v7), drag only: a long
 * press on an item (when the callback allows long-press drag and the item's drag flags are set)
 * picks it up, the item follows the finger, and each time the finger passes over another item the
 * callback's onMove is asked to move it there. Release drops it and calls clearView.
 */
public class ItemTouchHelper
{
    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;

    private final Callback callback;
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;
    private RecyclerView.ViewHolder dragged;
    private float lastY;

    public ItemTouchHelper(Callback callback)
    {
        this.callback = callback;
    }

    public void attachToRecyclerView(final RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public void onLongPress(MotionEvent e)
            {
                if (!callback.isLongPressDragEnabled())
                {
                    return;
                }
                View child = findChildUnder(e.getX(), e.getY(), null);
                if (child != null)
                {
                    startDrag(recyclerView.getChildViewHolder(child));
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
            {
                // Watches every gesture; takes it over once an item is picked up.
                gestureDetector.onTouchEvent(e);
                if (e.getAction() == MotionEvent.ACTION_DOWN)
                {
                    lastY = e.getY();
                }
                return dragged != null;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e)
            {
                onDragEvent(e);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
            {
            }
        });
    }

    /** Picks up the holder's item for dragging, when its drag flags allow it. */
    public void startDrag(RecyclerView.ViewHolder holder)
    {
        if (holder != null && (callback.getMovementFlags(recyclerView, holder) >> 16 & 0xff) != 0)
        {
            dragged = holder;
        }
    }

    private void onDragEvent(MotionEvent event)
    {
        if (dragged == null)
        {
            return;
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                View view = dragged.itemView;
                view.setTranslationY(view.getTranslationY() + event.getY() - lastY);
                lastY = event.getY();
                View target = findChildUnder(event.getX(), event.getY(), view);
                if (target != null)
                {
                    RecyclerView.ViewHolder targetHolder = recyclerView.getChildViewHolder(target);
                    int to = targetHolder.getAdapterPosition();
                    if (callback.onMove(recyclerView, dragged, targetHolder))
                    {
                        view.setTranslationY(0);
                        // The adapter rebinds on notify, so the dragged item now has the holder at its new place.
                        if (recyclerView.getChildCount() > to && recyclerView.getChildViewHolder(recyclerView.getChildAt(to)) != dragged)
                        {
                            dragged = recyclerView.getChildViewHolder(recyclerView.getChildAt(to));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged.itemView.setTranslationY(0);
                callback.clearView(recyclerView, dragged);
                dragged = null;
                break;
            default:
                break;
        }
    }

    private View findChildUnder(float x, float y, View except)
    {
        int margin = callback.getBoundingBoxMargin();
        for (int i = recyclerView.getChildCount() - 1; i >= 0; i--)
        {
            View child = recyclerView.getChildAt(i);
            if (child != except && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() - margin && y < child.getBottom() + margin)
            {
                return child;
            }
        }
        return null;
    }

    public static abstract class Callback
    {
        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public static int makeMovementFlags(int dragFlags, int swipeFlags)
        {
            return (swipeFlags & 0xff) << 8 | (dragFlags & 0xff) << 16;
        }

        public boolean isLongPressDragEnabled()
        {
            return true;
        }

        public boolean isItemViewSwipeEnabled()
        {
            return true;
        }

        public float getMoveThreshold(RecyclerView.ViewHolder viewHolder)
        {
            return .5f;
        }

        public int getBoundingBoxMargin()
        {
            return 0;
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
        }
    }
}
