/*
 * StateListDrawable that also sets a color filter from the view state. It uses the pressed filter
 * for pressed, or for checked when checkable, and the default filter for any other state it scans.
 * When state_enabled is absent, the disabled filter overrides them.
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.drawable.StateListDrawable;

public class PressStateDrawable extends StateListDrawable {
	
	public ColorFilter pressedFilter;
	public ColorFilter defaultFilter;
	public ColorFilter disabledFilter;
	public boolean checkable;
	
	public PressStateDrawable(ColorFilter pressedFilter, ColorFilter defaultFilter, ColorFilter disabledFilter, boolean checkable) {
		this.pressedFilter = pressedFilter;
		this.defaultFilter = defaultFilter;
		this.disabledFilter = disabledFilter;
		this.checkable = checkable;
	}
	
	@Override
	public boolean onStateChange(int[] states) {
		boolean isStatePressed = false;
		boolean isStateEnabled = false;
		// Filters are set while the states are scanned, and the loop stops once both pressed and
		// enabled have been seen. For example, {focused, pressed, enabled} sets the default
		// filter, then the pressed filter, then stops.
		for (int i : states) {
			if ((!checkable && i == android.R.attr.state_pressed) || (checkable && i == android.R.attr.state_checked)) {
				setColorFilter(pressedFilter);
				isStatePressed = true;
				if (isStateEnabled) {
					break;
				}
			} else if (i == android.R.attr.state_enabled) {
				isStateEnabled = true;
				if (isStatePressed) {
					break;
				}
			} else {
				setColorFilter(defaultFilter);
			}
		}
		
		// When state_enabled is missing, the disabled filter replaces whatever the loop set.
		if (!isStateEnabled) {
			setColorFilter(disabledFilter);
		}
		return super.onStateChange(states);
	}

}
