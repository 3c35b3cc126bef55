/*
 * Tracks motion velocity on more axes than X and Y through one VelocityTracker. From API 34 axis
 * queries go straight to the platform. Below API 34, rotary-encoder events are also fed to an
 * AxisVelocityTracker per tracker, held in a synchronized WeakHashMap keyed by the tracker.
 * Callers must go through addMovement, then computeCurrentVelocity, before getVelocity, so both
 * trackers see the same events and limits.
 */
package unnamed;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Helper to implement a velocity tracker which extends support to newer axes.
 */
public abstract class VelocityTrackerHelper {

    /**
     * Weak keys let an entry go once its VelocityTracker is no longer referenced elsewhere, and
     * the synchronized wrapper serialises access to the map.
     */
    public static Map extrasByTracker =
            Collections
                    .synchronizedMap(new WeakHashMap());

    public static void addMovement(VelocityTracker tracker,
                                   MotionEvent event) {
        tracker.addMovement(event);
        if (Build.VERSION.SDK_INT < 34
                && event.getSource() == InputDevice.SOURCE_ROTARY_ENCODER) {
            // The extra tracker is created on the first rotary event, so trackers that never see
            // one have no entry.
            if (!extrasByTracker.containsKey(tracker)) {
                extrasByTracker.put(tracker,
                        new AxisVelocityTracker());
            }
            ((AxisVelocityTracker)
                    extrasByTracker
                            .get(tracker)).addMovement(event);
        }
    }

    /**
     * settingIndex is passed as the units argument, with no velocity cap.
     */
    public static void computeVelocity(VelocityTracker tracker, int settingIndex) {
        computeCurrentVelocity(tracker, settingIndex, Float.MAX_VALUE);
    }

    public static void computeCurrentVelocity(
            VelocityTracker tracker, int units, float maxVelocity) {
        tracker.computeCurrentVelocity(units, maxVelocity);
        AxisVelocityTracker extras = getExtras(tracker);
        if (extras != null) {
            extras.limitVelocity(units, maxVelocity);
        }
    }

    public static float getVelocity(
            VelocityTracker tracker, int axis) {
        if (Build.VERSION.SDK_INT >= 34) {
            return VelocityTrackerHelper.Api34.getAxisVelocity(tracker,
                    axis);
        } else {
            if (axis == MotionEvent.AXIS_X) {
                return tracker.getXVelocity();
            }
            if (axis == MotionEvent.AXIS_Y) {
                return tracker.getYVelocity();
            }
            // Other axes below API 34 use the extra tracker and report 0 if no rotary event was
            // ever added.
            AxisVelocityTracker extras = getExtras(tracker);
            if (extras != null) {
                return extras.getVelocity(axis);
            }
            return 0;
        }
    }

    public static AxisVelocityTracker getExtras(
            VelocityTracker tracker) {
        return (AxisVelocityTracker)
                extrasByTracker.get(tracker);
    }

    public static abstract class Api34 {
        public static float getAxisVelocity(
                VelocityTracker tracker, int axis) {
            return tracker.getAxisVelocity(axis);
        }
    }
}
