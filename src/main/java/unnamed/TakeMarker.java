/*
 * A marker pairs a pattern index with a time. span builds both ends of a take on one pattern, so
 * its start and end share patternIndex.
 */
package unnamed;

/** A point in a recording take: the pattern it was recorded on and the song time. */
public class TakeMarker {
    public int patternIndex;
    public double time;

    public TakeMarker(int patternIndex, double time) {
        this.patternIndex = patternIndex;
        this.time = time;
    }

    /** Start and end of one take; end.time is -1 while the take is still running. */
    public static class Span {
        public final TakeMarker start;
        public final TakeMarker end;

        public Span(TakeMarker start, TakeMarker end) {
            this.start = start;
            this.end = end;
        }
    }

    public static Span span(int patternIndex, double start, double end) {
        // Example: span(3, 8.0, -1) gives a take on pattern 3 that starts at beat 8.0 and is still
        // running.
        return new Span(new TakeMarker(patternIndex, start), new TakeMarker(patternIndex, end));
    }
}
