package com.fenvetix.ui.component;

// 拖拽时靠近上下边缘自动滚动，松手后惯性滚动
class DraggableGridView$1 implements Runnable {
	final DraggableGridView owner;

	DraggableGridView$1(DraggableGridView dragview) {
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
