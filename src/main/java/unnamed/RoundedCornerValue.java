/*
 * Copies a platform RoundedCorner into plain final fields, so the corner data can be kept without
 * the platform object.
 */
package unnamed;

import android.view.RoundedCorner;

/**
 * A rounded screen corner: its position, radius and centre, copied from the platform object.
 */
public class RoundedCornerValue {
    /**
     * The platform's position constant, radius and centre point, copied unchanged.
     */
    public final int position;
    public final int radius;
    public final int centerX;
    public final int centerY;

    public RoundedCornerValue(int position, int radius, int centerX, int centerY) {
        this.position = position;
        this.radius = radius;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /**
     * Null when the display has no rounded corner there.
     */
    public static RoundedCornerValue fromPlatform(RoundedCorner corner) {
        if (corner == null) {
            return null;
        }
        return new RoundedCornerValue(corner.getPosition(), corner.getRadius(),
                corner.getCenter().x, corner.getCenter().y);
    }
}
