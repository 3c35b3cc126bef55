/*
 * Holds one immutable back-gesture sample with value equality, so events can be compared or used
 * as hash keys. equals and hashCode treat the float fields by the same bit rules.
 */
package unnamed;

/**
 * A back-navigation event: the swipe edge, the gesture's progress, the touch point and the frame
 * time. Two events are equal when all fields are.
 */
public final class Event {
    public final int swipeEdge;
    public final float progress;
    public final float touchX;
    public final float touchY;
    public final long frameTimeMillis;

    public Event(int swipeEdge, float progress, float touchX, float touchY, long frameTimeMillis) {
        this.swipeEdge = swipeEdge;
        this.progress = progress;
        this.touchX = touchX;
        this.touchY = touchY;
        this.frameTimeMillis = frameTimeMillis;
    }

    public int getSwipeEdge() {
        return swipeEdge;
    }

    public float getProgress() {
        return progress;
    }

    public float getTouchX() {
        return touchX;
    }

    public float getTouchY() {
        return touchY;
    }

    public long getFrameTimeMillis() {
        return frameTimeMillis;
    }

    @Override
    public boolean equals(Object o) {
        // Any non-Event, null included, is unequal; the class is final, so no subclass can break
        // symmetry.
        if (!(o instanceof Event)) {
            return false;
        }
        Event e = (Event) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, matching
        // floatToIntBits in hashCode, so equal events hash alike.
        return swipeEdge == e.swipeEdge && Float.compare(progress, e.progress) == 0
                && Float.compare(touchX, e.touchX) == 0 && Float.compare(touchY, e.touchY) == 0
                && frameTimeMillis == e.frameTimeMillis;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the multiplier 31, floats by their bit patterns.
        int result = swipeEdge;
        result = 31 * result + Float.floatToIntBits(progress);
        result = 31 * result + Float.floatToIntBits(touchX);
        result = 31 * result + Float.floatToIntBits(touchY);
        return 31 * result + Long.hashCode(frameTimeMillis);
    }

    @Override
    public String toString() {
        return "Event(swipeEdge=" + swipeEdge + ", progress=" + progress + ", touchX=" + touchX
                + ", touchY=" + touchY + ", frameTimeMillis=" + frameTimeMillis + ")";
    }
}
