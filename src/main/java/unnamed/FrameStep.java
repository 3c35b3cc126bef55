package unnamed;

/** A frame count together with the time it spans. */
public class FrameStep {
    public int frames;
    public long nanos;
}
