package unnamed;

/**
 * A control slot head (heads). ControlPanel2 reads no member of it in this commit.
 */
public class ControlSlot {
}
