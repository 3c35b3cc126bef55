/*
 * Three abstract callbacks, each given the VerticalWheel concerned; subclasses implement all
 * three.
 */
package unnamed;

import com.jalvilix.android.common.seekbar.VerticalWheel;

/**
 * Listener of a vertical wheel: the progress while it turns, and the start and end of a touch.
 */
public abstract class WheelListener
{
	public abstract void onProgressChanged(VerticalWheel wheel, int progress, boolean fromUser);

	public abstract void onStartTrackingTouch(VerticalWheel wheel);

	public abstract void onStopTrackingTouch(VerticalWheel wheel);
}
