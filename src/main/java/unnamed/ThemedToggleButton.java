/*
 * Keeps a toggle button's drawable, text and enabled state in fields and applies them by posting
 * runnables to the button. setHighlighted picks the on or off drawable set. setLabel and
 * setEnabledState then choose the current drawable from the checked, highlight and enabled states,
 * and the posted runnable copies the fields onto the button.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.jalvilix.android.common.view.ReleaseAwareTextButton;

public class ThemedToggleButton extends BasePanel {
	public ReleaseAwareTextButton button;
	public Drawable onNormal;
	public Drawable onPressed;
	public Drawable onChecked;
	public Drawable offNormal;
	public Drawable offPressed;
	public Drawable offChecked;
	public Drawable normalDrawable;
	public Drawable pressedDrawable;
	public Drawable checkedDrawable;
	public Drawable disabledDrawable;
	public Drawable currentDrawable;
	public boolean enabled;
	public String text;
	/**
	 * The runnables read the fields when they run, not when posted, so any change made before then
	 * is what appears.
	 */
	public Runnable enabledUpdater = new Runnable() {
		@Override
		public void run() {
			button.setEnabled(enabled);
			button.setText(text);
			button.setBackground(currentDrawable);
		}
	};
	public Runnable backgroundUpdater = new Runnable() {
		@Override
		public void run() {
			button.setBackground(currentDrawable);
			button.setText(text);
		}
	};
	public boolean alternate;
	public boolean highLighted;
	
	public boolean checked;
	
	/**
	 * Reapplies only the drawable set; currentDrawable changes at the next setLabel or
	 * setEnabledState.
	 */
	public void refresh() {
		setHighlighted(highLighted);
	}
	
	public void setLabel(boolean checked, String label, boolean highlighted) {
		this.checked = checked;
		if (enabled) {
			// When checked, the button shows the checked drawable if highlighted and the pressed
			// drawable otherwise; the highlight is kept in alternate for setEnabledState.
			if (checked) {
				this.currentDrawable = highlighted ? checkedDrawable : pressedDrawable;
			} else {
				this.currentDrawable = normalDrawable;
			}
			this.text = label;
			this.alternate = highlighted;
		} else {
			this.currentDrawable = disabledDrawable;
			this.text = null;
			this.alternate = false;
		}
		button.post(backgroundUpdater);
	}
	
	public void setEnabledState(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			if (checked) {
				this.currentDrawable = alternate ? checkedDrawable : pressedDrawable;
			} else {
				this.currentDrawable = normalDrawable;
			}
		} else {
			// The text stays null after re-enabling until setLabel supplies a label.
			this.text = null;
			this.currentDrawable = disabledDrawable;
		}
		button.post(enabledUpdater);
	}

	/**
	 * Only swaps which drawables normal, pressed and checked refer to; nothing is posted to the
	 * button.
	 */
	public void setHighlighted(boolean highlighted) {
		this.highLighted = highlighted;
		if (highlighted) {
			this.normalDrawable = onNormal;
			this.pressedDrawable = onPressed;
			this.checkedDrawable = onChecked;
		} else {
			this.normalDrawable = offNormal;
			this.pressedDrawable = offPressed;
			this.checkedDrawable = offChecked;
		}
	}
}
