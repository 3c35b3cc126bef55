/*
 * Adds a hidden, non-drawing child view to a container and uses it to watch the container's
 * insets, the updates delivered through y20.z and the container's background color, then passes
 * every change to registered InsetsListener objects. The constructor sets up three sources: a
 * configuration-change override that rereads the background, a y20.x callback that recomputes
 * padding and margin insets, and a y20.z callback that records which edges each h40 changes and
 * reports progress per edge. paddingInsets, marginInsets and backgroundColor hold the last values
 * sent, so listeners hear only real changes and a new listener starts with these values.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InsetsOverlay {
	/**
	 * Listeners are always walked from the last index down, so a listener that removes itself
	 * inside a callback does not cause another to be skipped.
	 */
	public final ArrayList<InsetsListener> listeners = new ArrayList<>();
	public PaddingInsets paddingInsets;
	public PaddingInsets marginInsets;
	public int backgroundColor;
	public final View overlayView;

	public InsetsOverlay(final ViewGroup container) {
		super();

		paddingInsets = PaddingInsets.EMPTY;
		marginInsets = PaddingInsets.EMPTY;

		final Drawable background = container.getBackground();
		// Only a ColorDrawable background yields a color; any other background, or none, counts as
		// Color.TRANSPARENT.
		backgroundColor = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.TRANSPARENT;

		overlayView = new View(container.getContext()) {
			@Override
			public void onConfigurationChanged(Configuration configuration) {
				final int color;
				Drawable background = container.getBackground();
				if (background instanceof ColorDrawable) {
					color = ((ColorDrawable) background).getColor();
				} else {
					color = Color.TRANSPARENT;
				}
				// Listeners hear about the color only when it differs from the stored one, so
				// configuration changes that keep the same background send nothing.
				if (backgroundColor != color) {
					backgroundColor = color;
					for (int i = listeners.size() - 1; i >= 0; i--) {
						listeners.get(i).onBackgroundColorChanged(color);
					}
				}
			}
		};
		// GONE keeps the overlay out of layout and setWillNotDraw(true) skips its drawing, so it
		// takes no space and paints nothing.
		overlayView.setVisibility(View.GONE);
		overlayView.setWillNotDraw(true);

		y20.x(overlayView, (view, holder) -> {
			final PaddingInsets paddingInsets = getInsets(holder);
			final PaddingInsets marginInsets = getStableInsets(holder);
			// Both sets are compared with equals, so listeners are told only when padding or
			// margin insets actually change; the holder is returned as received.
			if (!paddingInsets.equals(this.paddingInsets) || !marginInsets.equals(this.marginInsets)) {
				this.paddingInsets = paddingInsets;
				this.marginInsets = marginInsets;

				for (int i = listeners.size() - 1; i >= 0; i--) {
					listeners.get(i).onBoundsChanged(paddingInsets, marginInsets);
				}
			}
			return holder;
		});

		y20.z(overlayView, new h40.b(0) {
			// Maps each h40 that e saw and that passed affectsSystemBars to the bitmask of edges
			// it changes; b removes the entry and d reads it.
			public final HashMap<h40, Integer> flags = new HashMap<>();

			@Override
			public void b(h40 animation) {
				if (affectsSystemBars(animation)) {
					flags.remove(animation);

					for (int i = listeners.size() - 1; i >= 0; i--) {
						listeners.get(i).onAnimationEnd();
					}
				}
			}

			@Override
			public h40.a e(h40 animation, h40.a bounds) {
				if (affectsSystemBars(animation)) {
					final PaddingInsets lower = bounds.b();
					final PaddingInsets upper = bounds.a();
					// Bits are left 0x1, top 0x2, right 0x4 and bottom 0x8; if only top and bottom
					// differ between bounds.b() and bounds.a(), the mask is 0x2 | 0x8 = 0xA.
					int flags = 0;
					if (lower.left != upper.left) {
						flags |= 0x1;
					}
					if (lower.top != upper.top) {
						flags |= 0x2;
					}
					if (lower.right != upper.right) {
						flags |= 0x4;
					}
					if (lower.bottom != upper.bottom) {
						flags |= 0x8;
					}
					this.flags.put(animation, flags);
				}
				return bounds;
			}

			@Override
			public void c(h40 animation) {
				if (affectsSystemBars(animation)) {
					for (int i = listeners.size() - 1; i >= 0; i--) {
						listeners.get(i).onAnimationStart();
					}
				}
			}

			@Override
			public InsetsHolder d(InsetsHolder insets, List<h40> runningAnimations) {
				// Each edge starts at 1 and is overwritten with animation.a() for every edge an
				// entry's mask marks; one entry with mask 0xA and a() of 0.25 gives left 1, top
				// 0.25, right 1, bottom 0.25. When several entries mark the same edge, the one
				// nearest index 0 wins because the loop runs from the end.
				final RectF insetsInterpolation = new RectF(1f, 1f, 1f, 1f);
				int flags = 0;
				for (int i = runningAnimations.size() - 1; i >= 0; i--) {
					h40 animation = runningAnimations.get(i);
					// An h40 with no stored mask leaves the rect and the combined flags untouched.
					Integer animFlags = this.flags.get(animation);
					if (animFlags != null) {
						int f = animFlags;
						float alpha = animation.a();
						if ((f & 0x1) != 0) {
							insetsInterpolation.left = alpha;
						}
						if ((f & 0x2) != 0) {
							insetsInterpolation.top = alpha;
						}
						if ((f & 0x4) != 0) {
							insetsInterpolation.right = alpha;
						}
						if ((f & 0x8) != 0) {
							insetsInterpolation.bottom = alpha;
						}
						flags |= f;
					}
				}

				// The flags sent are the OR of all masks found, and the insets come from the
				// current holder, not from the stored paddingInsets.
				PaddingInsets newInsets = getInsets(insets);
				for (int i = listeners.size() - 1; i >= 0; i--) {
					listeners.get(i).onAnimationProgress(flags, newInsets, insetsInterpolation);
				}

				return insets;
			}

			public final boolean affectsSystemBars(final h40 animation) {
				return (animation.d() & InsetsHolder.Type.c()) != 0;
			}
		});

		// Index 0 places the overlay before all existing children.
		attachOverlay(container, overlayView, 0);
	}

	public final PaddingInsets getInsets(InsetsHolder compat) {
		// getInsets and getStableInsets both merge the values for Type.c() and Type.d() through
		// PaddingInsets.fromPair; they differ only in reading g or h from the holder.
		return PaddingInsets.fromPair(compat.g(InsetsHolder.Type.c()), compat.g(InsetsHolder.Type.d()));
	}

	public final PaddingInsets getStableInsets(InsetsHolder compat) {
		return PaddingInsets.fromPair(compat.h(InsetsHolder.Type.c()), compat.h(InsetsHolder.Type.d()));
	}

	// Adds the overlay right away, or waits for a child whose attach state differs from the container's to change.
	public static void attachOverlay(final ViewGroup container, final View overlayView, final int index) {
		View pinnedView = null;
		// The scan starts at the last child and stops at the first mismatch, so only that one
		// child is watched.
		for (int i = container.getChildCount() - 1; i >= 0; i--) {
			View child = container.getChildAt(i);
			if (child.isAttachedToWindow() != container.isAttachedToWindow()) {
				pinnedView = child;
				break;
			}
		}
		if (pinnedView != null) {
			pinnedView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View view) {
					container.addView(overlayView, index);
					// Either attach change triggers the add, and the listener then removes itself
					// so the overlay is added only once.
					view.removeOnAttachStateChangeListener(this);
				}

				@Override
				public void onViewDetachedFromWindow(View view) {
					container.addView(overlayView, index);
					view.removeOnAttachStateChangeListener(this);
				}
			});
		} else {
			container.addView(overlayView, index);
		}
	}

	public void detach() {
		// Removal runs later from the overlay's queue and does nothing if by then the overlay has
		// no ViewGroup parent.
		this.overlayView.post(() -> {
			ViewParent parent = this.overlayView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(this.overlayView);
			}
		});
	}

	public void addListener(final InsetsListener listener) {
		// Duplicates are ignored; a new listener is at once given the stored insets and color
		// instead of waiting for the next change.
		if (!listeners.contains(listener)) {
			listeners.add(listener);

			listener.onBoundsChanged(paddingInsets, marginInsets);
			listener.onBackgroundColorChanged(backgroundColor);
		}
	}

	public void removeListener(final InsetsListener listener) {
		listeners.remove(listener);
	}

	public boolean hasListeners() {
		return !listeners.isEmpty();
	}

	public interface InsetsListener {
		/**
		 * changedDirections uses the same edge bits as the masks built in e, and rect holds the
		 * per-edge values built in d.
		 */
		void onAnimationProgress(int changedDirections, PaddingInsets newSystemInsets, RectF rect);

		void onAnimationEnd();

		void onBoundsChanged(PaddingInsets padding, PaddingInsets margin);

		void onBackgroundColorChanged(int backgroundColor);

		void onAnimationStart();
	}
}
