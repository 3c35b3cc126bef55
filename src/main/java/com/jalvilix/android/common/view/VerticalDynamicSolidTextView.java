/*
 * Draws a single-line label rotated a quarter turn counter-clockwise, so it reads bottom to top,
 * and sizes the text from the view's width. onMeasure swaps the specs so the text's length is laid
 * out against the height, onSizeChanged derives the text size, and onDraw rotates the canvas and
 * centres the text along the height.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * <p>A vertical TextView that will adjust its text size automatically depending on the width of the control.</p>
 * 
 */
public class VerticalDynamicSolidTextView extends DynamicSolidTextView {
	public VerticalDynamicSolidTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public VerticalDynamicSolidTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setGravity(Gravity.TOP | Gravity.LEFT);
	}    

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override
	public void onDraw(Canvas canvas) {
		TextPaint textPaint = getPaint();
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();

		canvas.save();

		// Moving the origin to the bottom-left corner and rotating by -90 degrees makes the canvas
		// x-axis run up the view.
		canvas.translate(0, getHeight());
		canvas.rotate(-90);

		float strHeight = textPaint.measureText(getText().toString());
		// Centres the text along the height. For example, a height of 200 and a text 120 px long
		// give an offset of 40.
		float strHeightOffset = (getHeight() - strHeight) * 0.5F;
		canvas.translate(strHeightOffset, 0);

		if (getLayout() != null)
			getLayout().draw(canvas);

		canvas.restore();
	}   

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs are passed swapped and the result swapped back, so the superclass measures as
		// if the view were lying on its side.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h!=oldh) {
			// A width of 50 px gives a text size of 36 px.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)w * 0.72F);
		}
	}
}
