package unnamed;

import android.graphics.Insets;
import android.graphics.Rect;

/**
 * Immutable class to represent insets.
 */
public final class PaddingInsets {

    /**
     * Instance with all values 0.
     */
    public static final PaddingInsets EMPTY = new PaddingInsets(0, 0, 0, 0);

    /**
     * Fields are declared top, right, bottom, left, but every factory and the constructor take
     * left, top, right, bottom.
     */
    public final int top, right, bottom, left;

    /**
     * Prefer of(), which returns the shared EMPTY for all-zero values.
     */
    public PaddingInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Take the maximum of all insets.
     */
    public static PaddingInsets maxOf(PaddingInsets a, PaddingInsets b) {
        // Component-wise: maxOf((1,5,0,2), (3,4,0,1)) gives (3,5,0,2).
        return of(
                Math.max(a.left, b.left),
                Math.max(a.top, b.top),
                Math.max(a.right, b.right),
                Math.max(a.bottom, b.bottom));
    }

    /**
     * Take the minimum of all insets.
     */
    public static PaddingInsets minOf(PaddingInsets a, PaddingInsets b) {
        return of(
                Math.min(a.left, b.left),
                Math.min(a.top, b.top),
                Math.min(a.right, b.right),
                Math.min(a.bottom, b.bottom));
    }

    /**
     * Creates an Insets instance with the given values.
     *
     * @param left Left inset in pixels
     * @param top Top inset in pixels
     * @param right Right inset in pixels
     * @param bottom Bottom inset in pixels
     * @return Insets instance with the given value
     */
    public static PaddingInsets of(int left, int top, int right, int bottom) {
        // All-zero values return the shared EMPTY instance, so compare with equals, not ==.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        } else {
            return new PaddingInsets(left, top, right, bottom);
        }
    }

    /**
     * Creates an Insets instance with the given values.
     *
     * @param r Rect with inset values where left equals insets.left, top equals insets.top, rigth
     *          equals insets.right, bottom equals insets.bottom
     * @return Insets instance with the given value
     */
    public static PaddingInsets fromRect(Rect r) {
        return of(r.left, r.top, r.right, r.bottom);
    }

    public static PaddingInsets fromInsets(Insets i) {
        return of(i.left, i.top, i.right, i.bottom);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so subclasses never equal this type.
        if (o == null || PaddingInsets.class != o.getClass()) return false;
        PaddingInsets insets = (PaddingInsets) o;
        if (bottom != insets.bottom) return false;
        if (left != insets.left) return false;
        if (right != insets.right) return false;
        return top == insets.top;
    }

    public Insets toInsets() {
        return InsetsFactory.platformOf(left, top, right, bottom);
    }

    @Override
    public int hashCode() {
        // Example: (1,2,3,4) hashes to 31*(31*(31*1+2)+3)+4 = 31810.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @Override
    public String toString() {
        return "Insets{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }

    // Creates the platform Insets from the four values.
    public static abstract class InsetsFactory {
        /**
         * Builds the platform Insets, keeping the left, top, right, bottom order.
         */
        public static Insets platformOf(int left, int top, int right, int bottom) {
            return Insets.of(left, top, right, bottom);
        }
    }
}
