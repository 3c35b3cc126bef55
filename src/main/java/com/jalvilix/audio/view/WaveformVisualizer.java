/*
 * Renders one channel of a ParameterSource as a line graph over a center line and two scale lines,
 * with an optional overlay drawable on top. The waveform is drawn once into an offscreen bitmap
 * held in cachedBitmap, and that bitmap is copied to the canvas on each onDraw. recycleBitmap
 * drops it when the size, channel or source changes or the view is detached, so the next onDraw
 * rebuilds it. Without a source, only the scale lines are drawn, directly and uncached. The x
 * mapping matches WaveformMarkers, so with the same size, inset and source the markers line up
 * with these samples.
 */
package com.jalvilix.audio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ButtonDrawables;
import unnamed.DisplayInfo;
import unnamed.ParameterSource;

/**
 * Displays the waveform of a float buffer cursor, scaled to fit this view's size.
 * <br/>
 * If specified, a mask drawable will be drawn over the content to create
 * rounded corners or rectangular borders for a surrounding plastic case for example.
 * <br/>
 * For long buffers only every n-th sample is drawn; samples in between are neglected.
 * @see android.graphics.drawable.Drawable#setBounds(int,int,int,int)
 */
public class WaveformVisualizer extends View
{
	/**
	 * Same screen-relative scaling as the marker view at half the thickness: a 1600 px short side
	 * gives 2 px.
	 */
	public float				strokeWidth	= DisplayInfo.shortSidePx/800f;
	/**
	 * Channel index passed to scale; changing it through setCurrentCh rebuilds the cached bitmap.
	 */
	public int					currentCh	= 0;
	
	public int					waveformColor;
	public int					scaleColor;
	public int					secondaryScaleColor;
	
	public Paint				paint;
	public ParameterSource		floatBufferCursor;
	public Drawable				overlayMask;
	/**
	 * Holds the rendered waveform; null means it is drawn again on the next onDraw.
	 */
	public BitmapDrawable		cachedBitmap;
	
	
	public WaveformVisualizer(Context context, AttributeSet attr)
	{
		super(context, attr);
		initPaint();
	}

	public WaveformVisualizer(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		initPaint();
	}
	
	
	
	/* Initialize */
	public final void initPaint()
	{
		paint = new Paint(); 
		paint.setAntiAlias(true);
		paint.setDither(false);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	
	
	/* Temp Bitmap */
	public final void recycleBitmap()
	{
		BitmapDrawable cachedBitmap = this.cachedBitmap;
		if (cachedBitmap != null)
		{
			// The field is cleared before recycling so onDraw rebuilds the bitmap instead of
			// drawing a recycled one.
			this.cachedBitmap = null;
			Bitmap cachedBmp = cachedBitmap.getBitmap();
			if (cachedBmp != null && !cachedBmp.isRecycled())
			{
				cachedBmp.recycle();
			}
		}
	}
	
	
	/* Drawing */

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		recycleBitmap();
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (floatBufferCursor != null)
		{
			if (cachedBitmap == null)
			{
				// Sized to the current view; Bitmap.createBitmap requires a width and height above
				// zero.
				Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				BitmapDrawable cachedBitmap_ = new BitmapDrawable(getResources(), bitmap);
				cachedBitmap_.setBounds(new Rect(0,0, getWidth(), getHeight()));
				
				drawWaveform(new Canvas(bitmap));
				
				cachedBitmap = cachedBitmap_;
			}
			
			cachedBitmap.draw(canvas);
		} else{
			drawScale(canvas);
		}
		
		// Drawn last so it covers the waveform or scale.
		if (overlayMask != null)
		{
			overlayMask.draw(canvas);
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if (overlayMask != null)
			overlayMask.setBounds(0, 0, w, h);
		
		// The cached bitmap was created at the old size, so it is dropped and rebuilt.
		recycleBitmap();
	}
	
	
	/**
	 * Maps sample index to x between the insets and value to y around the middle: 1 reaches the
	 * top inset, -1 the bottom inset, 0 the center line.
	 */
	public static void drawSegment(float pos, float vol, float pos2, float vol2, float maxValue, float width, float height, float inset, Canvas canvas, Paint paint)
	{
		final float y0 = 0.5f*height;
		final float yAdd = y0 - inset;
        canvas.drawLine(inset + (float)((double)pos *(width - inset - inset)/maxValue), y0-(vol *yAdd),
        				inset + (float)((double)pos2*(width - inset - inset)/maxValue), y0-(vol2*yAdd), paint);
	}

	public final void drawScale(Canvas canvas)
	{
		final Paint				paint = this.paint;
		final int				inset = ButtonDrawables.getInset();
		final int				width = getWidth();
		final int				height = getHeight();
		final float				strokeWidth = this.strokeWidth;
		
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(scaleColor);
		drawCenterLine(width, height, inset, canvas, paint);
		paint.setColor(secondaryScaleColor);
		drawScaleLines(width, height, inset, canvas, paint);
		// drawScaleLines halved the stroke width on the shared paint, so it is restored here.
		paint.setStrokeWidth(strokeWidth);
	}
	
	public final void drawWaveform(Canvas canvas)
	{
		final ParameterSource	floatBufferCursor = this.floatBufferCursor;
		final Paint				paint = this.paint;
		final int				inset = ButtonDrawables.getInset();
		final int				width = getWidth();
		final int				height = getHeight();
		final int				currentCh = this.currentCh;
		// As in the marker view, this value is the sample count that spans the full width.
		final int				 maxValue = floatBufferCursor.getMinValue();
		final float				strokeWidth = this.strokeWidth;
		
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(scaleColor);
		drawCenterLine(width, height, inset, canvas, paint);
		paint.setColor(secondaryScaleColor);
		drawScaleLines(width, height, inset, canvas, paint);
		paint.setStrokeWidth(strokeWidth);
		
		paint.setColor(waveformColor);
		// Small steps are used as they are; from 30 on the step is rounded down to 30 times a power of two
		int iStepSize = 1;
		// Up to 5000 samples, every sample is drawn. Example: 100000 gives i 21 and step 21;
		// 200000 gives i 41 and step 30; 1000000 gives i 201, and the step doubles from 30 to 60
		// to 120, stopping because 120 ≤ 201 < 240.
		if (maxValue > 5000)
		{
			int i = 1 + maxValue/5000;
			if (i < 30)
			{
				iStepSize = i;
			} else {
				iStepSize = 30;
				// The loop ends because i is at least 30 here, so some power-of-two multiple of 30
				// brackets it.
				while (!(i >= iStepSize && i < iStepSize*2))
					iStepSize *= 2;
			}
		}

		// Each segment joins sample i to sample i+iStepSize, and the condition keeps that end
		// sample below maxValue.
		for (int i=0; i<maxValue-iStepSize; i+=iStepSize)
		{
			drawSegment(i, floatBufferCursor.scale(i, currentCh, false), i+iStepSize, floatBufferCursor.scale(i+iStepSize, currentCh, false), maxValue, width, height, inset, canvas, paint);
		}
	}
	
	public static void drawCenterLine(float width, float height, float thick, Canvas canvas, Paint paint)
	{
		final float y0 = height*0.5f;
		canvas.drawLine(thick, y0, width-thick, y0, paint);
	}
	
	/**
	 * Draws two thinner lines halfway between the center and each inset, with the stroke halved
	 * but kept at least 1 px and left on the paint. Example: height 200 and inset 10 put the lines
	 * at y 55 and 145.
	 */
	public static void drawScaleLines(float width, float height, float thick, Canvas canvas, Paint paint)
	{
		final float y0 = height*0.5f;
		final float yAdd = (y0 - thick)*0.5f;
		float strokeWidth = paint.getStrokeWidth() * 0.5f;
		if (strokeWidth < 1f)
			strokeWidth = 1f;
		paint.setStrokeWidth(strokeWidth);
		canvas.drawLine(thick, y0-yAdd, width-thick, y0-yAdd, paint);		
		canvas.drawLine(thick, y0+yAdd, width-thick, y0+yAdd, paint);		
	}
	
	
	/* Setter */
	
	public void setFloatBufferCursor(ParameterSource floatBufferCursor)
	{
		this.floatBufferCursor = floatBufferCursor;
		// Dropping the bitmap makes the next onDraw render the new source.
		recycleBitmap();
		invalidate();
	}
	
	public void setWaveformColor(int waveformColor)
	{
		this.waveformColor = waveformColor;
	}
	
	public void setScaleColor(int scaleColor)
	{
		this.scaleColor = scaleColor;
	}
	
	public void setSecondaryScaleColor(int secondaryScaleColor)
	{
		this.secondaryScaleColor = secondaryScaleColor;
	}
	
	/**
	 * Only a real change clears the cache and redraws, so repeating the same channel does no work.
	 */
	public void setCurrentCh(int currentCh)
	{
		if (currentCh != this.currentCh)
		{
			this.currentCh = currentCh;
			recycleBitmap();
			invalidate();
		}
	}
	
	/**
	 * No bounds are set and no redraw is requested here; the mask gets its bounds at the next
	 * onSizeChanged.
	 */
	public void setOverlayMask(Drawable overlayMask)
	{
		this.overlayMask = overlayMask;
	}
	
}
