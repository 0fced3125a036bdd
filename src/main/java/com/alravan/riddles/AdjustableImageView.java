package com.alravan.riddles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * ImageView that, when adjustViewBounds is on and exactly one side is fixed by its parent, sizes
 * the other side from the drawable's aspect ratio.
 */
public class AdjustableImageView extends AppCompatImageView {

	/**
	 * Mirrors the flag so onMeasure can read it. It is set only through setAdjustViewBounds and
	 * stays false until that is called.
	 */
	boolean adjustViewBounds;

	public AdjustableImageView(Context context) {
		super(context);
	}

	public AdjustableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds) {
		this.adjustViewBounds = adjustViewBounds;
		super.setAdjustViewBounds(adjustViewBounds);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final Drawable d = getDrawable();

		// Without a drawable there is no aspect ratio to follow.
		if (d == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		// only when set to adjust the view bounds
		if (adjustViewBounds) {

			//
			// get the actual dimensions
			//
			final int dw = d.getIntrinsicWidth();
			final int dh = d.getIntrinsicHeight();

			// get the size
			final int h = android.view.View.MeasureSpec.getSize(heightMeasureSpec);
			final int w = android.view.View.MeasureSpec.getSize(widthMeasureSpec);

			// get the constraints
			final int hMode = android.view.View.MeasureSpec.getMode(heightMeasureSpec);
			final int wMode = android.view.View.MeasureSpec.getMode(widthMeasureSpec);

			//
			// adjust the dimensions
			//

			// adjust the dimensions to contraints
			if (hMode == android.view.View.MeasureSpec.EXACTLY && wMode != android.view.View.MeasureSpec.EXACTLY) {

				// calculate the new width, since it is not defined
				final int newWidth = (dw * h) / dh;

				// inside a parent that delays pressed state (e.g. a scrollview)
				// the calculated width is used as is
				if (hasDelayedPressParent()) {
					// A 200x100 drawable at exact height 300 gives width 600. Under a delaying
					// parent that width is kept even if it exceeds w.
					setMeasuredDimension(newWidth, h);
				} else {
					// .. keep the height
					setMeasuredDimension(Math.min(newWidth, w), h);
				}

			} else if (wMode == android.view.View.MeasureSpec.EXACTLY && hMode != android.view.View.MeasureSpec.EXACTLY) {

				// Width is fixed, so height follows the drawable ratio. A 200x100 drawable at
				// width 300 gives height 150, capped at h unless a parent delays pressed state.
				final int newHeight = (dh * w) / dw;

				if (hasDelayedPressParent()) {
					// see above for explanation
					setMeasuredDimension(w, newHeight);
				} else {
					// .. keep the width
					setMeasuredDimension(w, Math.min(newHeight, h));
				}

			} else {
				// Both sides fixed, or neither fixed: default ImageView measuring.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/*
	 * Whether any ancestor view group delays the pressed state of its children.
	 */
	private boolean hasDelayedPressParent() {
		// Stops at the first parent that is not a ViewGroup, which is the view root.
		for (ViewParent p = getParent(); p != null && p instanceof ViewGroup; p = p.getParent()) {
			if (((ViewGroup) p).shouldDelayChildPressedState()) {
				return true;
			}
		}

		return false;
	}
}
