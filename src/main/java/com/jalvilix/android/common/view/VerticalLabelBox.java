/*
 * Shows a single-line label rotated to read bottom to top, like a vertical text view, with a
 * typeface, style and colour shared by every instance. Measurement swaps width and height, and the
 * text size is derived from the width after subtracting the offset from ButtonDrawables. The same
 * offset shifts the drawn text across the view, so text size and placement stay matched.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import unnamed.ButtonDrawables;

/**
 * <p>A vertical TextView with functions for automatically changing font size and typeface when required.</p>
 * 
 */
public class VerticalLabelBox extends DynamicSolidTextView {
	/**
	 * These statics are read only in init, so setGlobalTypeface changes only views constructed
	 * afterwards.
	 */
	public static Typeface typeface = null;
	public static int typefaceStyle = Typeface.NORMAL;
	public static int defaultTextColor = 0xFF999999;
	
	public static void setGlobalTypeface(Typeface tf, int ts) {
		typeface = tf;
		typefaceStyle = ts;
	}

	public VerticalLabelBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public VerticalLabelBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		if (typeface != null) {
			setTypeface(typeface, typefaceStyle);
		}
		setTextColor(defaultTextColor);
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

		// Translating to the bottom edge and rotating by -90 degrees turns the canvas x-axis
		// upward, so the layout draws bottom to top.
		canvas.translate(0, getHeight());
		canvas.rotate(-90);

		float strHeight = textPaint.measureText(getText().toString());
		// Centres the text along the height. For example, a height of 200 and a text 120 px long
		// give an offset of 40.
		float strHeightOffset = (getHeight() - strHeight) * 0.5F;
		// The second value moves the text across the view's width, because the canvas is rotated;
		// it is the same offset that is taken off the width when sizing the text.
		canvas.translate(strHeightOffset, ButtonDrawables.getOffset());

		if (getLayout() != null)
			getLayout().draw(canvas);

		canvas.restore();
	}   

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h!=oldh) {
			// For example, a width of 50 and an offset of 10 give (50 - 10) * 0.72 = 28.8 px.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float)w - ButtonDrawables.getOffset()) * 0.72F);
		}
	}
}
