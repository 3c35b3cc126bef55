/*
 * Tests whether a motion event's source includes every bit of the given mask.
 */
package unnamed;

import android.view.MotionEvent;

public abstract class InputSourceUtils {

    public static boolean hasSource(MotionEvent event, int expectedSource) {
        int actualSources = event.getSource();

        return (actualSources & expectedSource) == expectedSource;
    }
}
