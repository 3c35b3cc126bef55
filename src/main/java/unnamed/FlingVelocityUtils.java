/*
 * Finds minimum and maximum fling velocities for an input device, axis and source. On API 34 and
 * later it uses ViewConfiguration's per-device overloads directly. Below that it returns a
 * sentinel when the device lacks the axis for that source, reads a framework dimension for a
 * rotary encoder scrolling, and otherwise falls back to the scaled generic values.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.util.Supplier;

/** Utility methods for accessing {@link ViewConfiguration} fling velocity information. */
public abstract class FlingVelocityUtils {

    /**
     * Maps the resource id to a pixel size: -1, the "no dedicated resource" result of the id
     * lookups below, calls the fallback; 0, which getIdentifier returns when no such resource
     * exists, and a negative pixel size both give defaultValue.
     */
    public static int resolveDimension(
            Resources resources,
            int resourceId,
            Supplier<Integer> fallback,
            int defaultValue
    ) {
        if (resourceId == -1) return fallback.get();
        if (resourceId == 0) return defaultValue;
        int value = resources.getDimensionPixelSize(resourceId);
        return value < 0 ? defaultValue : value;
    }

    public static int getAndroidResourceId(Resources resources, String name, String type) {
        return resources.getIdentifier(name, type, "android");
    }

    /**
     * Only a rotary encoder on the scroll axis has a dedicated framework dimension; every other
     * pair yields -1, sending resolveDimension to the generic value.
     */
    public static int getMaxRotaryFlingVelocityResId(Resources resources, int inputSource,
                                               int axis) {
        if (inputSource == InputDevice.SOURCE_ROTARY_ENCODER
                && axis == MotionEvent.AXIS_SCROLL) {
            return getAndroidResourceId(
                    resources, "config_viewMaxRotaryEncoderFlingVelocity", "dimen");
        }
        return -1;
    }

    public static int getMinRotaryFlingVelocityResId(Resources resources, int inputSource,
                                               int axis) {
        if (inputSource == InputDevice.SOURCE_ROTARY_ENCODER
                && axis == MotionEvent.AXIS_SCROLL) {
            return getAndroidResourceId(
                    resources, "config_viewMinRotaryEncoderFlingVelocity", "dimen");
        }
        return -1;
    }

    public static int getMaxFlingVelocity(Context context, ViewConfiguration config, int deviceId,
                                   int axis, int inputSource) {
        if (Build.VERSION.SDK_INT >= 34) {
            return ViewConfigurationApi34.getScaledMaxFlingVelocity(config, deviceId, axis,
                    inputSource);
        }
        if (!hasMotionRange(deviceId, axis, inputSource)) {
            // Integer.MIN_VALUE as maximum, paired with Integer.MAX_VALUE as minimum in
            // getMinFlingVelocity, leaves an empty velocity range for a device without this axis.
            return Integer.MIN_VALUE;
        }
        Resources resources = context.getResources();
        return resolveDimension(
                resources,
                FlingVelocityUtils.getMaxRotaryFlingVelocityResId(resources, inputSource, axis),
                config::getScaledMaximumFlingVelocity,
                Integer.MIN_VALUE
        );
    }

    public static int getMinFlingVelocity(Context context, ViewConfiguration config, int deviceId,
                                   int axis, int inputSource) {
        if (Build.VERSION.SDK_INT >= 34) {
            return ViewConfigurationApi34.getScaledMinFlingVelocity(config, deviceId, axis,
                    inputSource);
        }
        if (!hasMotionRange(deviceId, axis, inputSource)) {
            return Integer.MAX_VALUE;
        }
        Resources resources = context.getResources();
        return resolveDimension(
                resources,
                FlingVelocityUtils.getMinRotaryFlingVelocityResId(resources, inputSource, axis),
                config::getScaledMinimumFlingVelocity,
                Integer.MAX_VALUE
        );
    }

    /**
     * InputDevice.getDevice gives null for an unknown id and getMotionRange gives null when the
     * device does not report this axis for this source; either makes the result false.
     */
    public static boolean hasMotionRange(int deviceId, int axis, int inputSource) {
        InputDevice device = InputDevice.getDevice(deviceId);
        return device != null && device.getMotionRange(axis, inputSource) != null;
    }

    /**
     * Reached only after the SDK_INT >= 34 checks, where these three-int ViewConfiguration
     * overloads exist.
     */
    public abstract static class ViewConfigurationApi34 {
        public static int getScaledMaxFlingVelocity(
                ViewConfiguration config, int deviceId, int axis, int inputSource
        ) {
            return config.getScaledMaximumFlingVelocity(deviceId, axis, inputSource);
        }

        public static int getScaledMinFlingVelocity(
                ViewConfiguration config, int deviceId, int axis, int inputSource
        ) {
            return config.getScaledMinimumFlingVelocity(deviceId, axis, inputSource);
        }
    }
}
