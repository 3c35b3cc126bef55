/*
 * Gives empty start and stop tracking callbacks, so subclasses need only supply the other XyPad
 * listener methods.
 */
package unnamed;

import com.jalvilix.android.common.xypad.XyPad;

public abstract class XyPadListenerAdapter implements XyPad.OnXyPadChangeListener {
   @Override
   public void onStartTracking(XyPad pad) {
   }

   @Override
   public void onStopTracking(XyPad pad) {
   }
}
