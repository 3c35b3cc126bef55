/*
 * Wraps a platform DisplayCutout so callers can ask for safe insets on any API level. Below API 28
 * every inset reads as 0, and from 28 on the calls go through the nested helper to the framework
 * object. Equality and hashing follow the wrapped cutout, so two wrappers are compared by what
 * they hold rather than by identity.
 */
package unnamed;

import android.os.Build;
import android.view.DisplayCutout;

public final class DisplayCutoutCompat {
    public final DisplayCutout displayCutout;

    public DisplayCutoutCompat(DisplayCutout displayCutout) {
        this.displayCutout = displayCutout;
    }

    /**
     * Null in, null out, so callers can pass the platform value straight through.
     */
    public static DisplayCutoutCompat wrap(DisplayCutout displayCutout) { return displayCutout == null ? null : new DisplayCutoutCompat(displayCutout); }

    /**
     * Below API 28 this returns 0 without touching the field; the same holds for the other three
     * insets.
     */
    public int getSafeInsetBottom() { return Build.VERSION.SDK_INT >= 28 ? DisplayCutoutApi28Impl.getSafeInsetBottom(this.displayCutout) : 0; }

    public int getSafeInsetLeft() { return Build.VERSION.SDK_INT >= 28 ? DisplayCutoutApi28Impl.getSafeInsetLeft(this.displayCutout) : 0; }

    public int getSafeInsetRight() { return Build.VERSION.SDK_INT >= 28 ? DisplayCutoutApi28Impl.getSafeInsetRight(this.displayCutout) : 0; }

    public int getSafeInsetTop() { return Build.VERSION.SDK_INT >= 28 ? DisplayCutoutApi28Impl.getSafeInsetTop(this.displayCutout) : 0; }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && DisplayCutoutCompat.class == other.getClass()) {
            DisplayCutoutCompat compat = (DisplayCutoutCompat)other;
            return ObjectUtils2.objectsEqual(this.displayCutout, compat.displayCutout);
        } else {
            return false;
        }
    }

    /**
     * A null cutout hashes to 0.
     */
    @Override
    public int hashCode() { return this.displayCutout == null ? 0 : this.displayCutout.hashCode(); }

    @Override
    public String toString() { return "DisplayCutoutCompat{" + this.displayCutout + "}"; }

    /**
     * Keeps the API 28 method references in a separate class that is reached only after the SDK
     * check.
     */
    public abstract static class DisplayCutoutApi28Impl {
        public static int getSafeInsetBottom(DisplayCutout cutout) { return cutout.getSafeInsetBottom(); }

        public static int getSafeInsetLeft(DisplayCutout cutout) { return cutout.getSafeInsetLeft(); }

        public static int getSafeInsetRight(DisplayCutout cutout) { return cutout.getSafeInsetRight(); }

        public static int getSafeInsetTop(DisplayCutout cutout) { return cutout.getSafeInsetTop(); }
    }
}
