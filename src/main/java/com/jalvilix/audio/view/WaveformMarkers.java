/*
 * Draws selection markers over a waveform: a start marker, an end marker, an optional middle
 * thumb, and optional shading outside the start–end range. onDraw does nothing until a
 * ParameterSource is set. drawMarkers then uses the source's getMinValue result as the full-scale
 * position count, and each static helper maps a position to x as inset +
 * pos*(width-2*inset)/maxValue. One shared Paint is given its color, stroke width and style before
 * each shape. Position setters redraw at once; color, flag and size setters take effect on the
 * next redraw.
 */
package com.jalvilix.audio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ButtonDrawables;
import unnamed.DisplayInfo;
import unnamed.ParameterSource;

public class WaveformMarkers extends View
{
	public int					startColor,
								endColor;
	public int					middleThumbColor;
	public int					middleLineColor;
	
	public ParameterSource		floatBufferCursor;
	/**
	 * Positions use the same units as the source's value; the default -1 maps to an x left of the
	 * inset until a real position is set.
	 */
	public float				startPos	= -1f,
								middlePos	= -1f,
								endPos		= -1f;
	
	public boolean				drawMiddleMarker	= false;
	
	public int					shadowColor;
	public boolean				drawShadowOutside	= false;
	/**
	 * Fraction of the drawable height (height minus both insets) used to size the edge tabs and
	 * the middle thumb.
	 */
	public float				thumbHeightFactor	= 0.2f;
	
	public float				markerLineStrokeWidth;
	
	public Paint				paint;
	/**
	 * Reused by drawThumb on every frame so drawing allocates no RectF.
	 */
	public final RectF			thumbBounds			= new RectF();
		
	public WaveformMarkers(Context context, AttributeSet attr)
	{
		super(context, attr);
		// Line width scales with the screen's short side: 1600 px gives 4 px, 800 px gives 2 px.
		markerLineStrokeWidth = DisplayInfo.shortSidePx/800f*2f;
		initPaint();
	}

	public WaveformMarkers(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		markerLineStrokeWidth = DisplayInfo.shortSidePx/800f*2f;
		initPaint();
	}

	
	/* Initialize */
	public final void initPaint()
	{
		paint = new Paint(); 
		paint.setAntiAlias(false);
		paint.setDither(false);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	
	
	/* Drawing */
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (floatBufferCursor != null)
			drawMarkers(canvas);
	}
	
	public final void drawMarkers(Canvas canvas)
	{
		final ParameterSource	floatBufferCursor = this.floatBufferCursor;
		final Paint				paint = this.paint;
		final int				inset = ButtonDrawables.getInset();
		final int				width = getWidth();
		final int				height = getHeight();
		// This value is the position that maps to the right inset; every position is divided by
		// it.
		final int				maxValue = floatBufferCursor.getMinValue();
		final float				markerLineStrokeWidth = this.markerLineStrokeWidth;

		if (drawShadowOutside)
		{
			paint.setColor(shadowColor);
			// Shading is drawn at half alpha (0x80), and the earlier alpha is put back after both
			// bars.
			final int alpha = paint.getAlpha();
			paint.setAlpha(0x80);
			// Two bars shade the parts outside the selection, from 0 to startPos and from endPos
			// to maxValue.
			drawRangeBar(0, startPos, maxValue, width, height, inset, canvas, paint);
			drawRangeBar(endPos, maxValue, maxValue, width, height, inset, canvas, paint);
			paint.setAlpha(alpha);
		}
		
		paint.setColor(startColor);
		drawEdgeMarker(startPos, true, thumbHeightFactor, maxValue, width, height, inset, canvas, paint);
		// drawEdgeMarker leaves its own stroke width on the paint, so the line width is set again
		// before each position line.
		paint.setStrokeWidth(markerLineStrokeWidth);
		drawPositionLine(startPos, maxValue, width, height, inset, canvas, paint);

		paint.setColor(endColor);
		drawEdgeMarker(endPos, false, thumbHeightFactor, maxValue, width, height, inset, canvas, paint);
		paint.setStrokeWidth(markerLineStrokeWidth);
		drawPositionLine(endPos, maxValue, width, height, inset, canvas, paint);
		
		if (drawMiddleMarker)
		{
			// The thumb is filled, then style returns to STROKE because the shared paint keeps its
			// style for the next frame's lines.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(middleThumbColor);
			drawThumb(middlePos, thumbBounds, thumbHeightFactor, maxValue, width, height, inset, canvas, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(middleLineColor);
			paint.setStrokeWidth(markerLineStrokeWidth);
			drawPositionLine(middlePos, maxValue, width, height, inset, canvas, paint);
		}
	}
	
	/**
	 * Fills the span from start to end with one vertical line whose stroke width equals the span,
	 * centered on its midpoint; spans of zero or negative width draw nothing. Example: width 1000,
	 * inset 10, maxValue 100, start 0, end 25 gives x0 10 and x1 255, so a 245 px stroke centered
	 * at 132.5 runs from the top inset to the bottom inset.
	 */
	public static void drawRangeBar(float start, float end, float maxValue, float width, float height, float inset, Canvas canvas, Paint paint)
	{
		final float y0 = height-inset;
		
		float x0 = (float)((double)start*(width-inset-inset)/maxValue) + inset;
		float x1 = (float)((double)end  *(width-inset-inset)/maxValue) + inset;
		final float w = x1 - x0;
		if (w <= 0)
			return;
		        
		paint.setStrokeWidth(w);
		x0 += w * 0.5f;
		canvas.drawLine(x0, inset, x0, y0, paint);
	}
	
	/**
	 * Draws a rounded box centered vertically on pos, half as wide as it is tall, with a corner
	 * radius of a quarter of its height. Example: height 200, inset 10, factor 0.2 gives w 36, so
	 * the box is 18 wide and 36 tall with radius 9.
	 */
	public static void drawThumb(float pos, RectF thumbBounds, float thumbHeightFactor, float maxValue, float width, float height, float inset, Canvas canvas, Paint paint)
	{
		final float y0 = height*0.5f;
		
        final float x = inset + (float)((double)pos*(width-inset-inset)/maxValue);
        final float w = (height-inset-inset) * thumbHeightFactor;
        final float h = 0.5f*w;
        final float r = w*0.25f;
        
        thumbBounds.set(x-r, y0-h, x+r, y0+h);
        canvas.drawRoundRect(thumbBounds, r, r, paint);
	}
	
	/**
	 * Vertical line at pos from the top inset (y0-yAdd) to the bottom inset (y0+yAdd).
	 */
	public static void drawPositionLine(float pos, float maxValue, float width, float height, float inset, Canvas canvas, Paint paint)
	{
		final float y0 = height*0.5f;
		final float yAdd = y0 - inset;
		
        final float x = inset + (float)((double)pos*(width-inset-inset)/maxValue);
       
        canvas.drawLine(x, y0-(1f*yAdd), x, y0-(yAdd*-1f), paint);
	}
	
	/**
	 * Draws a tab of height h=(height-2*inset)*factor with stroke width h/2. The start tab hangs
	 * from the top inset right of x, and the end tab stands on the bottom inset left of x, so both
	 * lie inside the selection. Example: height 200, inset 10, factor 0.2 gives h 36 and stroke
	 * 18, so the start tab spans y 10 to 46, centered at x+9.
	 */
	public static void drawEdgeMarker(float pos, boolean isStart, float thumbHeightFactor, float maxValue, float width, float height, float inset, Canvas canvas, Paint paint)
	{
		final float y0 = height-inset;
		
        final float x = (float)((double)pos*(width-inset-inset)/maxValue) + inset;
        final float h = (y0-inset) * thumbHeightFactor;
        final float hh = h*0.5f;
        
        paint.setStrokeWidth(hh);
        
        if (isStart)
        {
        	canvas.drawLine(x+hh*0.5f, inset, x+hh*0.5f, h+inset, paint);
        } else {
        	canvas.drawLine(x-hh*0.5f, y0-h, x-hh*0.5f, y0, paint);
        }
	}
	
	
	
	/* Setter */

	public void setFloatBufferCursor(ParameterSource floatBufferCursor)
	{
		this.floatBufferCursor = floatBufferCursor;
		invalidate();
	}

	public void setStartPos(float startPos)
	{
		this.startPos = startPos;
		invalidate();
	}

	public void setMiddlePos(float pos)
	{
		this.middlePos = pos;
		invalidate();
	}

	public void setEndPos(float endPos)
	{
		this.endPos = endPos;
		invalidate();
	}
	
	/**
	 * Flag and color setters do not invalidate; the change shows on the next redraw.
	 */
	public void setDrawMiddleMarker(boolean drawMiddleMarker)
	{
		this.drawMiddleMarker = drawMiddleMarker;
	}

	public void setDrawShadowOutside(boolean drawShadowOutside)
	{
		this.drawShadowOutside = drawShadowOutside;
	}

	public void setStartColor(int startColor)
	{
		this.startColor = startColor;
	}

	public void setMiddleThumbColor(int middleThumbColor)
	{
		this.middleThumbColor = middleThumbColor;
	}

	public void setMiddleLineColor(int middleLineColor)
	{
		this.middleLineColor = middleLineColor;
	}

	public void setEndColor(int endColor)
	{
		this.endColor = endColor;
	}

	public void setShadowColor(int shadowColor)
	{
		this.shadowColor = shadowColor;
	}

	public void setThumbHeightFactor(float thumbHeightFactor)
	{
		this.thumbHeightFactor = thumbHeightFactor;
	}

	public void setMarkerLineStrokeWidth(float markerLineStrokeWidth)
	{
		this.markerLineStrokeWidth = markerLineStrokeWidth;
	}
}
