package unnamed;

/**
 * Marks the value views (progress bars, rotary knobs, xy pads) that take their value from a
 * progress which they post to the UI thread themselves.
 */
public interface PadValueListener {
}
