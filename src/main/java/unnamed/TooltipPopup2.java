/*
 * Manages one tooltip text view inside a parent ViewGroup. show inflates it, sizes it from the
 * parent's visible height, adds it and at once moves it off screen. Hiding only repositions the
 * view, and removeView detaches it so show can run again. The RepeatingTimer built by startTimer
 * calls scheduleHide on its tick.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.common.view.DynamicSolidTextView;

public abstract class TooltipPopup2 {
	public int style = 0;
	public boolean shown = false;
	public View anchor;
	public Context context;
	public ViewGroup parentView;
	public DynamicSolidTextView tooltipView;

	public TooltipPopup2(final Context context, final View anchor) {
		super();

		this.context = context;
		this.anchor = anchor;
	}

	public void removeView() {
		if (parentView != null && tooltipView != null) {
			parentView.removeView(tooltipView);
			parentView = null;
			tooltipView = null;
		}
	}

	/**
	 * layoutView recomputes height before the view is added; 100 holds only until then.
	 */
	public int height = 100;
	public int padding = 20;
	public float scale = 1f;

	public Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			View tooltipView = TooltipPopup2.this.tooltipView;
			if (tooltipView != null) {
				// Hiding moves the view left of and above the parent by twice its height instead
				// of removing it, so isVisible stays true.
				tooltipView.setX(-500);
				TooltipPopup2.this.tooltipView.setY(-height * 2);
			}
		}
	};

	public void scheduleHide() {
		anchor.post(hideRunnable);
	}

	public void show(final ViewGroup parent, float scale, Typeface typeface, int id) {
		// Does nothing while a tooltip is already held; removeView must clear it first.
		if (tooltipView == null) {
			this.style = id;
			this.typeface = typeface;
			this.parentView = parent;
			this.scale = scale;

			LayoutInflater inflater = LayoutInflater.from(context);
			DynamicSolidTextView tooltipView = (DynamicSolidTextView) inflater.inflate(ResourceIds15.tooltipLayout, null);
			tooltipView.setTypeface(typeface);
			// A class value of 2 or 1 picks its own background; any other value picks one of two
			// compact backgrounds depending on isCompactLayout.
			int screenSizeClass = DisplayInfo.screenSizeClass;
			if (screenSizeClass == 2) {
				tooltipView.setBackgroundResource(IconRes.tooltipBackgroundLarge);
			} else if (screenSizeClass == 1) {
				tooltipView.setBackgroundResource(IconRes.tooltipBackgroundMedium);
			} else {
				tooltipView.setBackgroundResource(ScreenLayout.isCompactLayout() ? IconRes.tooltipBackgroundCompactTall : IconRes.tooltipBackgroundCompact);
			}
			this.tooltipView = tooltipView;

			// layoutView reads parentView and tooltipView, so both must be assigned before this
			// call.
			layoutView();

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);

			parent.addView(tooltipView, lp);

			// The view is added and then at once scheduled to move off screen, so it starts
			// hidden.
			scheduleHide();
		}
	}

	public void showWithDefaultScale(final ViewGroup parent, final Typeface typeface, int id) {
		show(parent, 1f, typeface, id);
	}

	public int anchorLeft = 0, anchorTop = 0, paddingTopValue = 0, paddingBottomValue = 0;
	public final Rect visibleRect = new Rect();

	public void updateAnchorBounds() {
		parentView.getGlobalVisibleRect(visibleRect);
		anchorLeft = visibleRect.left;
		anchorTop = visibleRect.top;
		paddingTopValue = parentView.getPaddingTop();
		paddingBottomValue = parentView.getPaddingBottom();
	}

	public void layoutView() {
		final Rect rect = new Rect();
		parentView.getGlobalVisibleRect(rect);
		anchorLeft = rect.left;
		anchorTop = rect.top;
		paddingTopValue = parentView.getPaddingTop();
		paddingBottomValue = parentView.getPaddingBottom();
		// Example: a visible height of 1000 at scale 1 gives 36 in a normal layout or 45 in a
		// compact one; padding is then (int)(0.5 + 5.4) = 5 or (int)(0.5 + 6.75) = 7, the 0.5
		// rounding to nearest.
		height = (int) (rect.height() * scale * (ScreenLayout.isCompactLayout() ? 0.045f : 0.036f));
		tooltipView.setScaledTextSize(height);
		// This local padding shadows the field, which stays unchanged.
		int padding = (int) (0.5f + height * 0.15f);
		tooltipView.setPadding(padding, 0, padding, 0);
	}

	public boolean isVisible() {
		return (parentView != null && tooltipView != null);
	}

	public RepeatingTimer timer;
	public TickListener timerCallback = new TickListener() {
		@Override
		public void onTick() {
			scheduleHide();
			// Clearing timer after the tick makes the next startTimer build a new one.
			timer = null;
		}
	};

	public Typeface typeface;

	public void startTimer() {
		if (timer != null) {
			// An existing timer is flushed instead of replaced.
			timer.flush();
		} else {
			timer = new RepeatingTimer(1000, 1, timerCallback);
		}
	}
}
