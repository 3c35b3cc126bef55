/*
 * Thin static wrappers: feed each MotionEvent to addMovement, then call computeVelocity before
 * getVelocity reads a result.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.VelocityTracker;

import androidx.core.view.VelocityTrackerCompat;

/**
 * VelocityTracker calls for the fling helpers.
 */
public final class VelocityTrackers {

    public static void addMovement(VelocityTracker tracker, MotionEvent event) {
        tracker.addMovement(event);
    }

    public static void computeVelocity(VelocityTracker tracker, int units) {
        // units scales the result: 1000 gives pixels per second, and 1 gives pixels per
        // millisecond.
        tracker.computeCurrentVelocity(units);
    }

    /** The velocity along a motion axis (MotionEvent.AXIS_*). */
    public static float getVelocity(VelocityTracker tracker, int axis) {
        return VelocityTrackerCompat.getAxisVelocity(tracker, axis);
    }
}
