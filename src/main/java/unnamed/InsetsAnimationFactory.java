/*
 * Wraps the platform WindowInsetsAnimation constructor: type mask, interpolator, duration in
 * milliseconds.
 */
package unnamed;

import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class InsetsAnimationFactory {
	public static WindowInsetsAnimation createInsetsAnimation(int x,Interpolator y,long z)
	{
		return new WindowInsetsAnimation(x,y,z);
	}      
}
