package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.fenvetix.ui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 可拖拽的表格容器
 */
public class DraggableGridView extends ViewGroup implements Handler.Callback, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, Animation.AnimationListener,
		DragGridViewItem.OnDeleteClickListener {

	private static int animationDuration = 200;

	// variables set in XML
	private int numColumns = -1;
	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;
	private int columnWidth = 0;
	private int rowHeight = 0;// item height; the item width is used when not set

	private boolean longClickEditMode = false;

	// variables calculated during onMeasure and used during onLayout
	private int itemWidth = 0;
	int itemHeight = 0;
	private int columnCount = 0;// number of columns

	// state variables used during onLayout
	int draggedIndex = -1;// position of the item currently dragged
	int scrollOffset = 0;// number representing how scrolled we are

	private int leftPadding = 0;// horizontal offset that centers the grid

	// variables used after onMeasure for touch control
	private int viewWidth = 0;
	private int viewHeight = 0;

	// variables used to track user action

	// position of last input
	private int touchDownX = -1;
	int touchDownY = -1;

	private int targetIndex = -1;
	// false when the user has been scrolling, so we don't show the click
	// animation or perform the default action
	private boolean clickEnabled = true;
	// true while the user is touching the view
	boolean touching = false;
	// whether we're waiting for the user to finish editing
	private boolean editMode = false;
	// whether rearranging is allowed
	private boolean allowRearrange = true;

	private boolean overreach = true;// whether we can scroll futher
	// than the contents take us

	// to keep track of children if they're reordered
	private java.util.ArrayList childOrder = new java.util.ArrayList();
	// set when the children have to be laid out again
	boolean needsLayout = false;

	private OnItemClickListener itemClickListener;
	private OnEditModeListener editModeListener;
	private View.OnClickListener userClickListener;
	private View.OnTouchListener userTouchListener;

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	/**
	 * Removal runs here, one message after the delete animation ends, not inside the animation
	 * callback. Returning false still lets the handler's own handleMessage run.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case DELETER_TOKEN: {
			View view = ( View ) msg.obj;
			int index = indexOfChild(view);
			if (index >= 0) {
				// childOrder is kept parallel to the child list, so its entry at the same index is
				// dropped before the view is.
				this.childOrder.remove(index);
				// Calls super because this class's removeView only starts the animation.
				super.removeView(view);
			}
			this.deletingViews.remove(view);
		}
			break;
		}
		return false;
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		userClickListener = listener;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// A negative index appends. Every new child gets -1 in childOrder, meaning it is shown at
		// its own index.
		if (index < 0) {
			childOrder.add(new Integer(-1));
		} else {
			childOrder.add(index, new Integer(-1));
		}

		if (child instanceof DragGridViewItem) {
			((DragGridViewItem) child).setOnDeleteClickListener(this);
		}
	}

	@Override
	public void removeView(View view) {
		// The view stays a child until the delete animation ends and handleMessage removes it.
		animateDelete(view);
	}

	// 删除指定 Index 的 view
	public void removeViewAt(int index) {
		removeView(getChildAt(index));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		needsLayout = false;
		for (int i = 0, count = getChildCount(); i < count; i++) {
			// The dragged child follows the finger in onTouch, so a regular layout pass must not
			// snap it back to its slot.
			if (i != draggedIndex) {
				Point xy = getPositionPoint(i);
				layoutChild(i, xy.x, xy.y, xy.x + itemWidth, xy.y + itemHeight);
			}
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean autoHeight = false;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				autoHeight = true;
			}
			if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			}
		}

		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// if columnWidth is specified but numColumns isn't
		// we want as many columns as can fit in the layout
		if (columnWidth > 0 || numColumns > 0) {
			if (columnWidth > 0 && numColumns <= 0) {
				itemWidth = columnWidth;
				columnCount = 0;
				int extra = 0;
				// Counts how many columns of columnWidth plus spacing fit. With width 100, spacing
				// 10 and view 450: 100, 210, 320 and 430 fit, 540 does not, so 4 columns.
				while ((extra += itemWidth) < viewWidth) {
					columnCount++;
					extra += horizontalSpacing;
				}
			} else if (columnWidth <= 0 && numColumns > 0) {
				columnCount = numColumns;
				// With view 400, 4 columns and spacing 10: (400 - 30) / 4 = 92.
				itemWidth = (viewWidth - (columnCount - 1) * horizontalSpacing) / columnCount;
			} else if (columnWidth >= 0 && numColumns > 0) {
				columnCount = numColumns;
				itemWidth = columnWidth;
				int newViewWidth = itemWidth * columnCount + (columnCount - 1) * horizontalSpacing;
				if (newViewWidth > viewWidth) {
					// shrink the items so that the columns fit
					itemWidth = (viewWidth - (columnCount - 1) * horizontalSpacing) / columnCount;
				}
			}

		} else {// default to four columns sharing the viewWidth
			columnCount = 4;
			itemWidth = (viewWidth - (columnCount - 1) * horizontalSpacing) / columnCount;
		}
		// Guards the divisions and modulos by columnCount further down.
		if (columnCount <= 0) {
			columnCount = 1;
		}
		if (itemWidth < 0) {
			itemWidth = 0;
		}
		if (rowHeight <= 0) {
			itemHeight = itemWidth;
		} else {
			itemHeight = rowHeight;
			if (itemHeight < 0) {
				itemHeight = 0;
			}
		}

		int newViewWidth = itemWidth * columnCount + (columnCount - 1) * horizontalSpacing;
		if (columnCount > 1 && viewWidth < newViewWidth) {
			// This overwrites the configured spacing, so later measure passes start from the
			// reduced value.
			horizontalSpacing = (viewWidth - itemWidth * columnCount) / (columnCount - 1);
			leftPadding = 0;
		} else {
			// Centres the grid: a 430-wide grid in a 450-wide view gets 10 on the left.
			leftPadding = (viewWidth - newViewWidth) / 2;
		}

		int rowCount = ( int ) Math.ceil(( double ) getChildCount() / ( double ) columnCount);
		// Gaps only go between rows. With no children this is -verticalSpacing, hence the clamp.
		int newViewHeight = rowCount * (itemHeight + verticalSpacing) - verticalSpacing;
		if (newViewHeight < 0) {
			newViewHeight = 0;
		}

		// with a WRAP_CONTENT height, fit the height to the rows
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (autoHeight) {
			switch (mode) {
			case MeasureSpec.UNSPECIFIED:
				viewHeight = newViewHeight;
				break;
			case MeasureSpec.AT_MOST:
				if (newViewHeight < viewHeight) {
					viewHeight = newViewHeight;
				}
				break;
			case MeasureSpec.EXACTLY:
				// do nothing
			}
		}

		setMeasuredDimension(viewWidth, viewHeight);

		// children's measurements
		for (int i = 0, count = getChildCount(); i < count; i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		}
	}

	protected int getChildDrawingOrder(int childCount, int i) {
		// Swaps the dragged child to the end. With 5 children and draggedIndex 1, slots 0..4 draw
		// children 0, 2, 3, 4, 1.
		if (draggedIndex == -1) {
			return i;
		} else if (i == childCount - 1) {// always draw dragged view last
			return draggedIndex;
		} else if (i >= draggedIndex) {
			return i + 1;// shift everything back
		} else {
			return i;
		}
	}

	/**
	 * Handles a click on one of the items.
	 */
	public void onClick(View v) {
		if (clickEnabled) {
			if (userClickListener != null) {
				userClickListener.onClick(v);
			}

			int index = getTouchedPosition();
			if (itemClickListener != null && index != -1) {
				getChildAt(index);
			}
		}
	}

	/**
	 * Determines if the user is trying to drag (long press) and it activates
	 * drag mode.
	 */
	public boolean onLongClick(View v) {
		if (clickEnabled && !editMode) {
			int index = getTouchedPosition();
			if (index != -1 && canDragAt(index)) {
				if (longClickEditMode) {
					this.enterEditMode();
				}
				// only start dragging when rearranging is allowed
				if (this.isAllowRearrange()) {
					draggedIndex = index;
					animateDragStart();
				}
				// The long press is consumed even when rearranging is off, so only edit mode may
				// start.
				return true;
			}
		}
		return false;
	}

	/**
	 * Drags the selected view if the user is dragging.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		boolean wasDragging = false;

		if (userTouchListener != null) {
			if (userTouchListener.onTouch(view, event)) {
				return true;
			}
		}

		// when we're deleting, only allow a click on the delete.
		if (deletingViews.size() > 0) {
			// While any delete animation runs, touches do nothing here and a later click is
			// suppressed.
			clickEnabled = false;
			return false;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			clickEnabled = true;
			touchDownX = ( int ) event.getX();
			touchDownY = ( int ) event.getY();
			touching = true;
			// in edit mode, dragging starts right on touch down
			if (editMode && isAllowRearrange()) {
				int index = pointToPosition(touchDownX, touchDownY);
				if (index >= 0) if (canDragAt(index)) {
					draggedIndex = index;
					animateDragStart();
				}
			}
			break;

		// done dragging
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (draggedIndex != -1) {
				View lastView = getChildAt(draggedIndex);
				if (targetIndex != -1) {
					finishDrag();
				} else {
					// Released without reaching a target: the view goes back to its own slot.
					Point xy = getPositionPoint(draggedIndex);
					layoutChild(draggedIndex, xy.x, xy.y, xy.x + itemWidth, xy.y + itemHeight);
				}

				if (lastView != null) {
					// The drag animation uses fillAfter, so the scale and alpha would otherwise
					// persist.
					lastView.clearAnimation();
				}
				targetIndex = -1;
				draggedIndex = -1;
			}
			touching = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// touchDown is reset after every move, so dY is the change since the last event. It is
			// positive when the finger moves up, which scrolls the content down.
			int dY = touchDownY - ( int ) event.getY();
			if (draggedIndex != -1) {// follow the dragged item
				int x = ( int ) event.getX();
				int y = ( int ) event.getY();
				layoutChild(draggedIndex, x - (itemWidth / 2), y - (itemHeight / 2), x - (itemWidth / 2) + itemWidth, y - (itemHeight / 2) + itemHeight);

				int newTarget = findTargetPosition(x, y);

				// No reordering while auto-scroll is moving the content under the finger.
				if (targetIndex != newTarget && !autoScrolling && newTarget != -1) {
					if (canDragAt(newTarget)) {
						animateReorder(newTarget);
						targetIndex = newTarget;
					}
				}
			} else {
				scrollContent(dY);
				// More than 2 px of movement counts as a scroll, not a click.
				if (Math.abs(dY) > 2) {
					clickEnabled = false;
				}

				onLayout(false, getLeft(), getTop(), getRight(), getBottom());
			}
			touchDownX = ( int ) event.getX();
			touchDownY = ( int ) event.getY();
			// The last per-event delta becomes the fling speed used by the scroll runnable after
			// release.
			flingVelocity = dY;
		}

		wasDragging = (draggedIndex != -1);
		return wasDragging;
	}

	boolean autoScrolling = false;
	private Runnable autoScrollRunnable = new AutoScrollRunnable(this);

	float flingVelocity;

	private Map deletingViews = new HashMap();

	private final static int DELETER_TOKEN = 100;

	Handler handler = new Handler(this);

	@Override
	public final void onDeleteClick(DragGridViewItem dragGridViewItem) {
		// Ignores taps during a touch and repeat taps on a view already being deleted.
		if (touching || deletingViews.containsKey(dragGridViewItem)) {
			return;
		}
		indexOfChild(dragGridViewItem);
		// Without a listener, deletion is always allowed.
		if (editModeListener == null || editModeListener.canDelete()) {
			removeView(dragGridViewItem);
		}
	}

	public void onAnimationStart(Animation animation) {

	}

	public void onAnimationEnd(Animation animation) {
		if (animation instanceof DeleteAnimation) {
			View view = (( DeleteAnimation ) animation).getTargetView();
			Message msg = new Message();
			msg.what = DELETER_TOKEN;
			msg.obj = view;
			handler.sendMessage(msg);
		}
	}

	public void onAnimationRepeat(Animation animation) {

	}

	private void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		requestLayout();
	}

	private void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
		requestLayout();
	}

	private void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
		requestLayout();
	}

	private void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
		requestLayout();
	}

	private void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
		requestLayout();
	}

	private void setLongClickEditMode(boolean longClickEditMode) {
		this.longClickEditMode = longClickEditMode;
	}

	private void setOverreach(boolean overreach) {
		this.overreach = overreach;
	}

	private boolean isOverreach() {
		return overreach;
	}

	private boolean isAllowRearrange() {
		return allowRearrange;
	}

	private void setAllowRearrange(boolean allowRearrange) {
		this.allowRearrange = allowRearrange;
	}

	private void enterEditMode()
	{
		this.editMode = true;
		this.updateItemsEditState();
	}

	private boolean isEditMode()
	{
		return editMode;
	}

	private void initListeners() {
		setOnTouchListener(this);
		super.setOnClickListener(this);
		setOnLongClickListener(this);
	}

	/**
	 * Returns the index of the child that contains the coordinates given.
	 *
	 * @param x
	 *            , y: coordinates in the view
	 * @return int: index of the child that contains the
	 *         coordinates (-1 if the calculated position is empty)
	 */
	private int pointToPosition(int x, int y) {
		int col = getColumnAt(x);
		// Converts y from view to content coordinates. An empty cell in the last row yields -1.
		int row = getRowAt(y + scrollOffset);
		if (col != -1 && row != -1) {
			int index = col + row * columnCount;
			if (index < getChildCount()) {
				return index;
			}
		}
		return -1;
	}

	private int getColumnAt(int x) {
		x -= leftPadding;
		if (x <= 0) {
			return -1;// the view doesn't start until x = 0
		}
		// Each column takes itemWidth + horizontalSpacing. The remainder test rejects x in part of
		// that stride, and columns at or past columnCount are rejected too.
		int ret = (x + horizontalSpacing) / (itemWidth + horizontalSpacing);
		int off = (x + horizontalSpacing) % (itemWidth + horizontalSpacing);
		if (ret < columnCount && off <= itemWidth) {
			return ret;
		} else {// index at least off the grid horizontally
			return -1;
		}
	}

	private int getRowAt(int y) {
		int rowCount = ( int ) Math.ceil(( double ) getChildCount() / ( double ) columnCount);
		// y must already be in content coordinates.
		y += verticalSpacing;// assume there is room for spacing before the
		// first row
		int ret = y / (itemHeight + verticalSpacing);
		int off = y % (itemHeight + verticalSpacing);
		if (ret < rowCount && off <= itemHeight) {
			return ret;
		} else {// index at least off the grid vertically
			return -1;
		}
	}

	/**
	 * @param x
	 *            , y
	 * @return target index of the view to whatever is currently under the given
	 *         coordinates
	 */
	private int findTargetPosition(int x, int y) {
		int yBefore = getRowAt(y + scrollOffset);
		if (yBefore == -1) {
			return -1;// no row here
		}

		// Probes a quarter item width to each side. A target exists only when the two probes hit
		// different cells, meaning the finger is near a boundary.
		int xBefore = pointToPosition(x - itemWidth / 4, y);
		int xAfter = pointToPosition(x + itemWidth / 4, y);
		if (xBefore == -1 && xAfter == -1)// didn't hit any
		{
			return -1;
		}
		if (xBefore == xAfter)// included in one box (the same one)
		{
			return -1;
		}
		// Past the last item, the drop slot is one after it.
		if (xAfter < 0) {// the coordinates were on the last item
			if (xBefore >= 0) {
				xAfter = xBefore + 1;
			}
		}
		// Moving forward, the dragged item leaves a gap before the target, so the index drops by
		// one. Dragging index 1 with xAfter 4 gives target 3.
		return (draggedIndex < xAfter) ? xAfter - 1 : xAfter;
	}

	private Point getPositionPoint(int position) {
		int x;
		int y;

		int col = (position) % columnCount;
		int row = (position / columnCount);
		x = (col > 0) ? col * (itemWidth + horizontalSpacing) + leftPadding : leftPadding;
		// With 4 columns, item 100x100, spacing 10 and leftPadding 10, position 5 is column 1, row
		// 1: x = 120, y = 110 - scrollOffset.
		y = (row > 0) ? (itemHeight + verticalSpacing) * row - scrollOffset : -scrollOffset;

		return new Point(x, y);
	}

	private void animateDragStart() {
		View dragged = getChildAt(draggedIndex);

		int x = getPositionPoint(draggedIndex).x + itemWidth / 2;
		int y = getPositionPoint(draggedIndex).y + itemHeight / 2;
		layoutChild(draggedIndex, x - (itemWidth / 2), y - (itemHeight / 2), x - (itemWidth / 2) + itemWidth, y - (itemHeight / 2) + itemHeight);

		AnimationSet a = new AnimationSet(true);
		// Grows from two thirds to full size, pivoting on the absolute point (itemWidth,
		// itemHeight), the item's bottom-right corner.
		ScaleAnimation scale = new ScaleAnimation(0.667F, 1, 0.667F, 1, itemWidth, itemHeight);
		scale.setDuration(animationDuration);
		AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.8F);
		alpha.setDuration(animationDuration);

		a.addAnimation(scale);
		a.addAnimation(alpha);
		// 动画结束后保持最终状态
		a.setFillEnabled(true);
		a.setFillAfter(true);

		dragged.clearAnimation();
		dragged.startAnimation(a);
	}

	/**
	 * Moves views between draggedIndex and newTarget and handles animation.
	 */
	private void animateReorder(int newTarget) {
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View v = getChildAt(i);
			if (i == draggedIndex) {
				continue;
			}
			int newPos = i;
			if (draggedIndex < newTarget && i >= draggedIndex + 1 && i <= newTarget) {
				newPos--;// shift everything back
			} else if (newTarget < draggedIndex && i >= newTarget && i < draggedIndex) {
				newPos++;// shift
			}

			int oldPos = i;
			// childOrder holds the slot each child is currently shown in; -1 means its own index.
			// Children are not re-laid out until finishDrag, so the animation must start from that
			// shown slot.
			if (((Integer) childOrder.get(i)).intValue() != -1) {
				oldPos = ((Integer) childOrder.get(i)).intValue();
			}

			if (oldPos == newPos) {
				continue;
			}

			Point oldXY = getPositionPoint(oldPos);
			Point newXY = getPositionPoint(newPos);
			int oldLeft = v.getLeft();
			int oldTop = v.getTop();
			// Translate values are relative to the child's real layout position, hence the
			// subtraction of getLeft/getTop.
			Point oldOff = new Point(oldXY.x - oldLeft, oldXY.y - oldTop);
			Point newOff = new Point(newXY.x - oldLeft, newXY.y - oldTop);

			TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, oldOff.x, Animation.ABSOLUTE, newOff.x, Animation.ABSOLUTE, oldOff.y, Animation.ABSOLUTE, newOff.y);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setDuration(animationDuration);
			anim.setFillEnabled(true);
			anim.setFillAfter(true);
			v.clearAnimation();
			v.startAnimation(anim);
			childOrder.set(i, newPos);
		}
	}


	/**
	 * Starts the delete animation of the target view.
	 */
	private void animateDelete(View target) {
		// Membership in deletingViews blocks touches and repeated deletes until handleMessage
		// removes the entry.
		deletingViews.put(target, false);// mark the view as being deleted
		Animation a = new DeleteAnimation(this, target);
		a.setAnimationListener(this);
		target.startAnimation(a);
	}

	/**
	 * Moves the dragged view to the target position and adds the children
	 * again in the new order.
	 */
	private void finishDrag() {
		java.util.ArrayList kids = new java.util.ArrayList();
		for (int i = 0, count = getChildCount(); i < count; i++) {
			getChildAt(i).clearAnimation();
			kids.add(getChildAt(i));
		}

		// Children are rebuilt in the new order; every animation was cleared first so nothing
		// keeps a stale offset.
		this.removeAllViews();

		// Moves the dragged view one step at a time by adjacent swaps. A target equal to the size
		// means move it to the end.
		while (draggedIndex != targetIndex) {
			if (targetIndex == kids.size()) {
				kids.add(kids.remove(draggedIndex));
				draggedIndex = targetIndex;
			} else if (draggedIndex < targetIndex) {
				java.util.Collections.swap(kids, draggedIndex, draggedIndex + 1);
				draggedIndex++;
			} else if (draggedIndex > targetIndex) {
				java.util.Collections.swap(kids, draggedIndex, draggedIndex - 1);
				draggedIndex--;
			}
		}

		for (int i = 0, count = kids.size(); i < count; i++) {
			childOrder.set(i, Integer.valueOf(-1));// reset the sorting ArrayList
			this.addView(( View ) kids.get(i));
		}

		onLayout(false, getLeft(), getTop(), getRight(), getBottom());
	}

	final void scrollContent(int deltaY) {
		int maxOverreach = getHeight() / 2;
		int maxY = Math.max(getMaxScroll(), 0);

		int realMaxOverreach = isOverreach() ? maxOverreach : 0;

		// Offset is clamped to [-overreach, maxY + overreach], where overreach is half the height
		// or 0.
		increaseScroll(deltaY);
		if (scrollOffset < -realMaxOverreach) {
			setScrollOffset(-realMaxOverreach);
			flingVelocity = 0;
		} else if (scrollOffset > maxY + realMaxOverreach) {
			setScrollOffset(maxY + realMaxOverreach);
			flingVelocity = 0;
		} else if (scrollOffset < 0) {
			// Within 3 px of the edge it snaps. When released it springs back a third of the
			// distance per call. With overreach off, the first branch already clamps to 0, so pct
			// never divides by 0.
			if (scrollOffset >= -3) {
				setScrollOffset(0);
			} else if (!touching) {
				decreaseScroll(scrollOffset / 3);
			} else {// dragging past over top
				// Dragging is damped by the remaining room: overreach 400 and offset -100 give pct
				// 0.75, so a delta of 20 moves only 15.
				float pct = 1 - ((float) -scrollOffset / ( float ) realMaxOverreach);

				decreaseScroll(deltaY);
				increaseScroll(( int ) (pct * deltaY));
			}
		} else if (scrollOffset > maxY) {
			if (scrollOffset <= maxY + 3) {
				setScrollOffset(maxY);
			} else if (!touching) {
				increaseScroll(((maxY - scrollOffset) / 3));
			} else {
				float pct = 1 - ((scrollOffset - maxY) / ( float ) realMaxOverreach);

				decreaseScroll(deltaY);
				increaseScroll(( int ) (pct * deltaY));
			}
		}
	}

	final int getMaxScroll() {
		int rowCount = ( int ) Math.ceil(( double ) getChildCount() / ( double ) columnCount);
		int rowHeight = itemHeight;
		int contentHeight = rowCount * rowHeight;
		contentHeight += ((rowCount - 1) * verticalSpacing);
		// Negative when the content fits. scrollContent clamps that to 0.
		return contentHeight - getHeight();
	}

	private int getTouchedPosition() {
		return pointToPosition(touchDownX, touchDownY);
	}

	private void initAttributes(AttributeSet attrs) {
		initListeners();
		handler.removeCallbacks(autoScrollRunnable);
		// Starts the 25 ms scroll loop half a second after construction. It reposts itself and is
		// never stopped here.
		handler.postAtTime(autoScrollRunnable, SystemClock.uptimeMillis() + 500);
		this.setChildrenDrawingOrderEnabled(true);

		if (attrs != null) {
			// Default of one column, replaced right after by the XML value, which is -1 when
			// absent.
			this.setNumColumns(1);

			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DraggableGridView);

			this.setHorizontalSpacing(( int ) a.getDimension(R.styleable.DraggableGridView_horizontalSpacing, 0f));
			this.setVerticalSpacing(( int ) a.getDimension(R.styleable.DraggableGridView_verticalSpacing, 0f));
			this.setNumColumns(a.getInt(R.styleable.DraggableGridView_numColumns, -1));
			this.setColumnWidth(( int ) a.getDimension(R.styleable.DraggableGridView_columnWidth, 0f));
			this.setRowHeight(( int ) a.getDimension(R.styleable.DraggableGridView_rowHeight, 0f));
			this.setLongClickEditMode(a.getBoolean(R.styleable.DraggableGridView_isLongClickEditMode, false));
			this.setAllowRearrange(a.getBoolean(R.styleable.DraggableGridView_isAllowRearrange, true));
			this.setOverreach(a.getBoolean(R.styleable.DraggableGridView_isOverreach, true));

			a.recycle();
		}
	}

	private void layoutChild(int i, int x, int y, int r, int b) {
		View child = getChildAt(i);
		if (child != null)
		if (this.isInBounds(x, y, r, b) || this.isInBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom())) {
			child.layout(x, y, r, b);

			if (child instanceof DragGridViewItem) {
				if (isEditMode()) {
					(( DragGridViewItem ) child).showDeleteButton();
				} else {
					(( DragGridViewItem ) child).hideDeleteButton();
				}
			}
		}
	}

	/**
	 * 判断指定的矩形是否与 DraggableGridView 的测量区域相交
	 *
	 * @param x
	 *            , y, r, b
	 * @return boolean: result of the judge
	 */
	private boolean isInBounds(int x, int y, int r, int b) {
		// Inclusive overlap test against the measured size; touching an edge counts as inside.
		return x <= viewWidth && r >= 0 && y <= viewHeight && b >= 0;
	}

	private void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
		needsLayout = true;
	}

	final void increaseScroll(int scrollOffset) {
		this.scrollOffset += scrollOffset;
		// A zero step does not trigger a relayout.
		if (scrollOffset != 0)
			needsLayout = true;
	}

	final void decreaseScroll(int scrollOffset) {
		this.scrollOffset -= scrollOffset;
		if (scrollOffset != 0)
			needsLayout = true;
	}

	private boolean canDragAt(int index) {
		View child = getChildAt(index);
		// Children that are not DragGridViewItem are always draggable.
		return child == null || !(child instanceof DragGridViewItem) || (( DragGridViewItem ) child).isDraggable();
	}

	private void updateItemsEditState() {
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			// Only visible items change now; the others get the state from layoutChild when they
			// scroll in.
			if (isInBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()))
			if (child instanceof DragGridViewItem) {
				if (isEditMode()) {
					(( DragGridViewItem ) child).showDeleteButton();
				} else {
					(( DragGridViewItem ) child).hideDeleteButton();
				}
			}
		}
	}

	// 拖拽时靠近上下边缘自动滚动，松手后惯性滚动
	private static final class AutoScrollRunnable implements Runnable {
		final DraggableGridView owner;

		AutoScrollRunnable(DraggableGridView dragview) {
			owner = dragview;
		}

		public void run() {
			owner.autoScrolling = false;
			if (owner.draggedIndex != -1) {
				int i = owner.touchDownY;
				// While dragging near the top or bottom edge (half an item height), scrolls 20 px per
				// tick.
				if (i < owner.itemHeight / 2 && owner.scrollOffset > 0) {
					owner.decreaseScroll(20);
					owner.autoScrolling = true;
				} else if (i > owner.getBottom() - owner.getTop() - owner.itemHeight
						/ 2 && owner.scrollOffset < owner.getMaxScroll()) {
					owner.increaseScroll(20);
					owner.autoScrolling = true;
				}
			}
			else if (owner.flingVelocity != 0 && !owner.touching) {
				owner.increaseScroll((int) owner.flingVelocity);
				// Fling decays 10% per 25 ms tick: a speed of 20 drops below 0.25 after 42 ticks,
				// about a second. Below 1, the int cast moves nothing.
				owner.flingVelocity *= 0.90000000000000002D;
				if (Math.abs(owner.flingVelocity) < 0.25D) {
					owner.flingVelocity = 0;
				}
				owner.needsLayout = true;
			}

			// to check bounds
			owner.scrollContent(0);
			if (owner.needsLayout) {
				owner.onLayout(false, owner.getLeft(), owner.getTop(),
						owner.getRight(), owner.getBottom());
			}
			owner.handler.postDelayed(this, 25);
		}
	}

	/**
	 * Shrinks a cell of the grid to nothing about its centre; the grid removes the cell when it ends.
	 */
	static class DeleteAnimation extends ScaleAnimation
	{
		private final View targetView;

		DeleteAnimation(DraggableGridView grid, View targetView)
		{
			super(1f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
			this.targetView = targetView;
			setDuration(200);
			setFillAfter(true);
		}

		final View getTargetView()
		{
			return targetView;
		}
	}

	/**
	 * Asked by DraggableGridView before a cell is deleted.
	 */
	public interface OnEditModeListener
	{
		boolean canDelete();
	}

	/**
	 * Click listener slot of DraggableGridView.
	 */
	public interface OnItemClickListener
	{
	}
}
