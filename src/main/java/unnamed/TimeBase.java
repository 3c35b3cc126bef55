/*
 * Both fields are final, so a TimeBase never changes after construction; divisionType is a float
 * tested against 0.
 */
package unnamed;

/** A sequence's timing: the division type (0 = ticks per quarter note, else frames per second) and resolution. */
public class TimeBase {
    public final float divisionType;
    public final int resolution;

    public TimeBase(float divisionType, int resolution) {
        this.divisionType = divisionType;
        this.resolution = resolution;
    }
}
