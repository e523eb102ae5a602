package com.fenvetix.ui.module.booheescrollview;

import com.nineoldandroids.animation.Animator;

/**
 * Every callback is empty, so attaching this listener adds no behavior to the animation.
 */
class BooheeScrollView$2 implements com.nineoldandroids.animation.Animator.AnimatorListener {
	final BooheeScrollView scrollView;

	@Override
	public final void onAnimationStart(Animator animation) {
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
	}

	BooheeScrollView$2(BooheeScrollView view) {
		scrollView = view;
	}
}
