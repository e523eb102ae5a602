package com.fenvetix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvetix.ui.R;

/**
 * Cell of a DraggableGridView: its own content with a delete badge in the top right corner, shown
 * in edit mode. A tap on the badge tells the OnDeleteClickListener (the grid). An item can be
 * marked as not draggable.
 */
public class DragGridViewItem extends FrameLayout
{
    public interface OnDeleteClickListener
    {
        void onDeleteClick(DragGridViewItem item);
    }

    private final ImageView deleteButton;
    private OnDeleteClickListener deleteClickListener;
    private boolean draggable = true;

    public DragGridViewItem(Context context)
    {
        this(context, null);
    }

    public DragGridViewItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.drawable.ui_choose_cancel);
        deleteButton.setVisibility(GONE);
        deleteButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (deleteClickListener != null)
                {
                    deleteClickListener.onDeleteClick(DragGridViewItem.this);
                }
            }
        });
        addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public final void setOnDeleteClickListener(OnDeleteClickListener listener)
    {
        deleteClickListener = listener;
    }

    public final void showDeleteButton()
    {
        deleteButton.setVisibility(VISIBLE);
        deleteButton.bringToFront();
    }

    public final void hideDeleteButton()
    {
        deleteButton.setVisibility(GONE);
    }

    public final boolean isDraggable()
    {
        return draggable;
    }

    public final void setDraggable(boolean draggable)
    {
        this.draggable = draggable;
    }
}
