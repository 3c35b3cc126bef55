package unnamed;

/** A control slot head (heads). */
public class ControlSlot {
}
